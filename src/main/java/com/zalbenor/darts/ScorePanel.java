/*
 * Wraps the score panel views of an activity. It finds them once in the constructor, then sets the
 * message, the time, the round and two player scores, and shows or hides the panel. The close
 * button hides the panel and then calls the dismiss listener, if one is set. It must be
 * constructed after the activity's content view is set, because every lookup uses findViewById.
 */
package com.zalbenor.darts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ScorePanel {

    private View touchArea = null;
    private TextView timeText = null;
    private TextView roundText = null;
    private TextView scoreText1 = null;
    private TextView scoreText2 = null;
    private TextView messageText = null;
    private Button closeButton;

    /**
     * Last message set; it is stored even when there is no message view.
     */
    private String message;

    private DismissListener dismissListener;

    private Context context = null;

    /**
     * Called by onCloseClick after the panel has been hidden.
     */
    public interface DismissListener {

        void onDismissed();
    }

    private void refreshMessage() {
    }

    public ScorePanel(Activity context) {

        this.context = context;
        touchArea = context.findViewById(R.id.scorePanel);
        touchArea.setOnTouchListener(new PassThroughTouchListener(this));

        messageText = context.findViewById(R.id.textScoreMessage);
        timeText = context.findViewById(R.id.textTime);
        roundText = context.findViewById(R.id.textRound);

        scoreText1 = context.findViewById(R.id.scorePlayer1);
        scoreText2 = context.findViewById(R.id.scorePlayer2);

        if (this.message != null) {
            this.messageText.setText(this.message);
        }

        this.closeButton = context.findViewById(R.id.btnScoreClose);
        this.closeButton.setOnClickListener(new ButtonClickListener(this));
        refreshMessage();
    }

    public void hide() {

        touchArea.setVisibility(View.GONE);
    }

    /**
     * Hides first, so the listener sees the panel already gone.
     */
    public void onCloseClick(View v) {

        this.hide();

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setMessage(String value) {

        this.message = value;

        // The check lets a message be stored even when messageText was not found.
        if (messageText != null) {
            messageText.setText(value);
        }

        refreshMessage();
    }

    /**
     * No null checks here, so all four text views must have been found in the constructor. s2 may
     * be null, as GameEndRunnable passes with only one player.
     */
    public void setScores(String time, String round, String s1, String s2) {

        timeText.setText(time);
        roundText.setText(round);
        scoreText1.setText(s1);
        scoreText2.setText(s2);
    }

    /**
     * Whatever hidden is, the panel itself is made visible.
     */
    public void setButtonHidden(boolean hidden) {

        if (hidden) {
            this.closeButton.setVisibility(View.GONE);
        } else {
            this.closeButton.setVisibility(View.VISIBLE);
        }

        this.touchArea.setVisibility(View.VISIBLE);
    }
}
