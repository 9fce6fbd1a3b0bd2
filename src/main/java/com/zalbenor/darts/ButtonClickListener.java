/*
 * Forwards clicks on the score panel's close button to ScorePanel.onCloseClick, which hides the
 * panel and notifies its dismiss listener.
 */
package com.zalbenor.darts;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    final ScorePanel panel;

    ButtonClickListener(ScorePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.onCloseClick(v);
    }
}
