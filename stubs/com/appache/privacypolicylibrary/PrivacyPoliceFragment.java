// Small working replacement for the privacy-policy library (not served here): shows the policy
// and an Accept button; Accept stores PrivacyPolitycsApplied in the host activity's preferences
// and calls OnAccept.
package com.appache.privacypolicylibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyPoliceFragment extends Fragment {
    private OnPrivacy onPrivacy;

    public void initializeOnAcceptListener(OnPrivacy onPrivacy) {
        this.onPrivacy = onPrivacy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView policy = new TextView(getContext());
        policy.setText("Privacy policy\n\nThis app uses the microphone only to flash the camera light to the sound;"
                + " nothing is recorded or sent. It shows ads, whose providers may use device identifiers.");
        policy.setTextSize(18);
        layout.addView(policy);
        Button accept = new Button(getContext());
        accept.setText("Accept");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                        .putBoolean("PrivacyPolitycsApplied", true).apply();
                onPrivacy.OnAccept();
            }
        });
        layout.addView(accept);
        return layout;
    }
}
