/*
 * Full-screen dialog fragment that shows a layout chosen by the caller and passes its two button
 * taps to MainActivity. initDialog stores the activity and layout id, and also puts the id into
 * the arguments bundle, which onCreate reads back when the dialog is rebuilt. onCreateView
 * inflates that layout, wires both buttons to onClick and scales the textViewDial text for the
 * screen size. onStart then stretches the window to fill the screen.
 */
package com.garnetec.flashstrobetomusic;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Dialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = Dialog.class.getSimpleName();
    private MainActivity activity;
    View dialogView;
    int layoutID;
    boolean isShowing;

    public void initDialog(MainActivity activity, int layoutID) {
        this.activity = activity;
        this.layoutID = layoutID;
        Bundle arguments = new Bundle();
        arguments.putInt("layoutID", layoutID);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system recreates without initDialog gets both back here.
        activity = (MainActivity) getActivity();
        layoutID = getArguments().getInt("layoutID");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutID must be set through initDialog before the fragment is first shown, because
        // inflation happens here.
        dialogView = inflater.inflate(layoutID, null);
        // The chosen layout must contain btn_first, btn_second and textViewDial; otherwise
        // findViewById returns null and these calls throw.
        dialogView.findViewById(R.id.btn_first).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_second).setOnClickListener(this);
        TextView dial = (TextView) dialogView.findViewById(R.id.textViewDial);

        setTextSizesDpi(dial, 20, getActivity());

        setStyle(STYLE_NORMAL, getTheme());
        return dialogView;
    }

    /**
     * Scales defTextSize by the screen size class, each step 1.5 times the one before: small 1,
     * normal 1.5, large 2.25, xlarge 3.375, and an undefined size keeps the base value. For
     * example, 20 on a large screen gives 45, which TextView.setTextSize(float) reads as scaled
     * pixels.
     */
    public static void setTextSizesDpi(TextView _textView, int defTextSize, Context con) {
        int screenLayout = con.getResources().getConfiguration().screenLayout;

        // Masking keeps only the size bits of screenLayout, so the switch compares against the
        // SCREENLAYOUT_SIZE constants alone.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        float buffer=defTextSize;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                buffer *= 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                buffer *= 1.5;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                buffer *= 2.25;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                buffer *= 3.375;
                break;
            default:

        }

        _textView.setTextSize(buffer);
    }

    @Override
    public void onClick(View v) {
        // Both buttons play the activity's click sound and raise its two static counters before
        // closing; only btn_second also shows the ad.
        switch (v.getId()) {
            case R.id.btn_first:
                activity.sp.play(activity.soundIdClick, 1, 1, 0, 0, 1);
                MainActivity.countADS++;
                MainActivity.actionCounter++;
                dismiss();
                // Cleared after dismiss so code that checks isShowing sees the dialog as closed.
                isShowing = false;
                break;
            case R.id.btn_second:
                activity.sp.play(activity.soundIdClick, 1, 1, 0, 0, 1);
                MainActivity.countADS++;
                MainActivity.actionCounter++;

                // The layout tells the activity which mode the ad unlocks, also after recreation.
                activity.currentDialogId = layoutID;
                activity.showUnityAd();

                dismiss();
                isShowing = false;
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        android.app.Dialog d = getDialog();
        if (d != null) {
            // The window can be sized only once it exists in onStart; getDialog returns null when
            // the fragment is used as an embedded view instead of a dialog.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

}
