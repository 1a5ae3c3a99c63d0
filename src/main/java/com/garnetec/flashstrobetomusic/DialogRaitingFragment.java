/*
 * Rating screen, shown as a support fragment, with five star buttons, a back button and a send
 * button. Every tap goes through onClick to translateIdToIndex, which updates the stars, the
 * background and the feedback field and returns a code. That code is handed to the host activity,
 * which must implement OnSelect. The fragment keeps its own SoundPool for the send sound, created
 * with the view and released with it in onDestroyView.
 */
package com.garnetec.flashstrobetomusic;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class DialogRaitingFragment extends Fragment implements View.OnClickListener, SoundPool.OnLoadCompleteListener {

    View rootView;
    ImageButton btn_back, btn_star1, btn_star2, btn_star3, btn_star4, btn_star5, btn_send;
    PercentRelativeLayout dialogLayout;
    EditText edit;
    TextView textViewDialog;
    SoundPool sp;
    /**
     * Upper bound on how many sounds the pool plays at once.
     */
    final int MAX_STREAMS = 5;
    int soundIdClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_rating, container, false);

        // A new pool is built each time the view is created, and the matching release in
        // onDestroyView keeps one pool per view.
        this.sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        sp.setOnLoadCompleteListener(this);
        // load returns the sample id at once while decoding continues in the background;
        // onLoadComplete is called when it ends and does nothing here.
        soundIdClick = sp.load(getContext(), R.raw.send, 1);

        edit = (EditText) rootView.findViewById(R.id.Edit_text);

        dialogLayout = (PercentRelativeLayout) rootView.findViewById(R.id.dialogLayout);

        // The whole layout also takes clicks; its id is not handled in translateIdToIndex, so a
        // tap on it reports -1.
        dialogLayout.setOnClickListener(this);

        textViewDialog = (TextView) rootView.findViewById(R.id.textViewDialog);
        // Typeface.createFromAsset throws if font.ttf is not in the assets folder.
        textViewDialog.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font.ttf"));

        btn_back = (ImageButton) rootView.findViewById(R.id.btn_back);
        btn_star1 = (ImageButton) rootView.findViewById(R.id.btn_star1);
        btn_star2 = (ImageButton) rootView.findViewById(R.id.btn_star2);
        btn_star3 = (ImageButton) rootView.findViewById(R.id.btn_star3);
        btn_star4 = (ImageButton) rootView.findViewById(R.id.btn_star4);
        btn_star5 = (ImageButton) rootView.findViewById(R.id.btn_star5);
        btn_send = (ImageButton) rootView.findViewById(R.id.btn_send);

        btn_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_star1.setOnClickListener(this);
        btn_star2.setOnClickListener(this);
        btn_star3.setOnClickListener(this);
        btn_star4.setOnClickListener(this);
        btn_star5.setOnClickListener(this);

        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {

        int buttonIndex = translateIdToIndex(view.getId());

        // The cast throws ClassCastException if the host activity does not implement OnSelect.
        OnSelect listener = (OnSelect) getActivity();
        listener.onDialogRatingSelected(buttonIndex);
    }

    /**
     * Maps the tapped view to the code passed to OnSelect: stars one to three give 3, stars four
     * and five give 1, send gives 2, back gives 4, and any other id stays -1. For example, tapping
     * the second star fills stars one and two, switches the background to bcg2, shows the send
     * button and text field, and returns 3.
     */
    int translateIdToIndex(int id) {
        int pos=-1;
        switch (id) {
            case R.id.btn_star1:
                btn_star1.setBackgroundResource(R.drawable.star1);
                dialogLayout.setBackgroundResource(R.drawable.bcg2);
                btn_send.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                pos=3;
                break;
            case R.id.btn_star2:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                dialogLayout.setBackgroundResource(R.drawable.bcg2);
                btn_send.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                pos=3;
                break;
            case R.id.btn_star3:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                dialogLayout.setBackgroundResource(R.drawable.bcg2);
                btn_send.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                pos=3;
                break;
            case R.id.btn_star4:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                btn_star4.setBackgroundResource(R.drawable.star1);
                // High ratings fill the stars but do not reveal the feedback field or the send
                // button.
                pos=1;
                break;
            case R.id.btn_star5:
                btn_star1.setBackgroundResource(R.drawable.star1);
                btn_star2.setBackgroundResource(R.drawable.star1);
                btn_star3.setBackgroundResource(R.drawable.star1);
                btn_star4.setBackgroundResource(R.drawable.star1);
                btn_star5.setBackgroundResource(R.drawable.star1);
                pos=1;
                break;
            case R.id.btn_back:
                pos=4;
                break;
            case R.id.btn_send:
                // Send plays the sound, swaps its icon and shows a toast before reporting 2.
                sp.play(soundIdClick, 1, 1, 0, 0, 1);
                btn_send.setBackgroundResource(R.drawable.send2);
                Toast.makeText(getContext(), getString(R.string.send), Toast.LENGTH_SHORT).show();
                pos=2;
                break;
        }
        return pos;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the pool's native resources; onCreateView makes a new pool if the view is created
        // again.
        sp.release();
    }

}
