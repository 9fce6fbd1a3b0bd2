/*
 * Draws the inherited player panels first, then a yellow label above them showing the current
 * target number of a RoundsRule game. Both parts take their sizes from the same 20 dp unit, so the
 * label keeps the same distance from the panels at any density.
 */
package com.zalbenor.darts.view.scoreboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalbenor.darts.R;
import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.RoundsRule;

/**
 * The local twin of ServerScoreRenderer: the panels of ScoreboardView and, above them, the current
 * target number of a RoundsRule game.
 */
public class CompactScoreboardView extends ScoreboardView {

    public CompactScoreboardView(Context context, BlockEngine engine) {
        super(context, engine);
    }

    @Override
    public void draw(Canvas canvas, Rect area, Paint paint) {
        super.draw(canvas, area, paint);

        int playerHeight = dpToPx(20);
        // This uses the same integer math as the base class. At 480 dpi playerHeight is 60 and
        // labelHeight 180, so the panels span centre ±180 and the label baseline sits 450 px above
        // centre.
        int labelHeight = 2 * playerHeight * 6 / 4;
        // Spans from 2.5 to 2 label heights above the centre; the label's baseline is this rect's
        // top.
        Rect labelPosition = new Rect(area.left, area.centerY() - labelHeight * 5 / 2,
                area.right, area.centerY() - labelHeight * 2);
        drawLabel(canvas, labelPosition, paint, playerHeight * 0.8f);
    }

    protected void drawLabel(Canvas canvas, Rect area, Paint paint, float textSize) {
        // A rule that is not a RoundsRule throws ClassCastException here.
        RoundsRule judge = (RoundsRule) getRule();
        // The current round indexes getNumbers(); a round at or past the array's length throws
        // ArrayIndexOutOfBoundsException.
        int idx = judge.getNumbers()[judge.getTurnState().getRound()];

        String label = getContext().getResources().getString(R.string.target_point_label, idx);

        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        // setColor also replaces the alpha, so alpha must be set after it.
        paint.setAlpha(160);
        paint.setTextSize(textSize);
        // Centres the text by taking half its measured width off the rect's middle.
        float startX = area.centerX() - paint.measureText(label) / 2;
        canvas.drawText(label, startX,
                area.top,
                paint);
    }
}
