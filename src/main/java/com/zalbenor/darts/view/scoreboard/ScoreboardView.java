/*
 * Draws score panels for the first two players of a rule at the left and right edges of the area,
 * centred vertically. draw sizes both panels in dp and hands each player to drawPlayer. drawPlayer
 * fills, outlines and splits a panel into five rows, then writes the avatar, score, name and hit
 * darts. The rule comes from getRule, which subclasses override to read another source. The three
 * avatar drawables are loaded once and shared by both panels.
 */
package com.zalbenor.darts.view.scoreboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.zalbenor.darts.R;
import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.item.Dart;

/**
 * Draws the first two players' panels of a ScoreRule game at the left and right edges, reading the
 * rule from the game of a local BlockEngine.
 */
public class ScoreboardView implements OverlayRenderer {
    private Context context = null;
    private BlockEngine engine = null;

    /**
     * Loaded once in the constructor; drawPlayer picks one of these per player type.
     */
    private Drawable defaultIcon = null;
    private Drawable remoteIcon = null;
    private Drawable computerIcon = null;

    public ScoreboardView(Context context, BlockEngine engine) {
        this.context = context;
        this.engine = engine;
        defaultIcon = context.getResources().getDrawable(R.drawable.ic_action_person_dark);
        remoteIcon = context.getResources().getDrawable(R.drawable.ic_action_network_dark);
        computerIcon = context.getResources().getDrawable(R.drawable.ic_action_computer_dark);
    }

    /**
     * Scales by densityDpi/160 and truncates; at 480 dpi, 90 dp gives 270 px.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    public Context getContext() {
        return context;
    }

    /**
     * Needs a non-null engine whose game is set. ServerScoreboardView passes a null engine and
     * overrides this method.
     */
    protected GameRule getRule() {
        return engine.getGame().getRule();
    }

    @Override
    public void draw(Canvas canvas, Rect area, Paint paint) {

        int playerWidth = dpToPx(90);
        int playerHeight = dpToPx(20);
        // Integer math giving three player heights; each panel is twice this tall.
        int labelHeight = 2 * playerHeight * 6 / 4;
        Rect[] playerPositions = new Rect[2];

        // At 480 dpi each panel is 270 px wide and 360 px tall (centre ±180), flush with the
        // area's left edge. The second panel mirrors it at the right edge.
        playerPositions[0] = new Rect(area.left, area.centerY() - labelHeight,
                area.left + playerWidth, area.centerY() + labelHeight);

        playerPositions[1] = new Rect(area.right - playerWidth, area.centerY() - labelHeight,
                area.right, area.centerY() + labelHeight);

        int index = 0;
        // Players past the second still advance index but get no panel.
        for (GamePlayer player : getRule().getPlayers()) {
            if (index < playerPositions.length) {
                // The 20 dp playerHeight doubles as the text size, e.g. 60 px at 480 dpi.
                drawPlayer(canvas, playerPositions[index], paint, playerHeight, player);
            }
            index++;
        }
    }


    protected void drawPlayer(Canvas canvas, Rect area, Paint paint, float textSize, GamePlayer player) {
        // fill the rect
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        // setColor resets alpha, so the 160 alpha comes after it. The border below repeats the
        // same order.
        paint.setAlpha(160);
        canvas.drawRect(area, paint);

        // set its border
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAlpha(160);
        canvas.drawRect(area, paint);

        // draw the row separators
        paint.setTextSize(textSize);
        // Five equal rows: score, name, then up to three darts.
        float interval = area.height() / 5.f;
        // Four lines divide the panel into five rows. With a 360 px panel the interval is 72 px,
        // so the lines fall at 72, 144, 216 and 288.
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(area.left, area.top + interval * (i + 1), area.right, area.top + interval * (i + 1), paint);
        }

        // The current player is drawn in light green instead of white.
        paint.setColor(player == getRule().getCurrentPlayer() ? 0xFFAAFFAA : Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Drawable avatar = defaultIcon;

        // A type not listed here keeps defaultIcon.
        switch (player.getPlayerType()) {
            case COMPUTE_PLAYER:
                avatar = computerIcon;
                break;
            case SERVER_REMOTE_PLAYER:
                avatar = remoteIcon;
                break;
            case CLIENT_PLAYER:
                // Only a client-side player at index 1 gets the network icon.
                if (player.getIndex() == 1) {
                    avatar = remoteIcon;
                }
                break;
            default:
                avatar = defaultIcon;
                break;
        }
        // Both panels share these drawables, so bounds are reset before every draw.
        avatar.setBounds(area.left + dpToPx(2), area.top + dpToPx(2), area.left + dpToPx(26), area.top + dpToPx(26));
        avatar.setAlpha(0xBF);
        avatar.draw(canvas);


        // Each baseline sits below its row's top. The score is one text size down (top+60 at 60
        // px). The name is 0.8 text sizes into row 1, giving top+48+72 = top+120.
        canvas.drawText(Integer.toString(player.getScore()), area.left + dpToPx(28), area.top + textSize + interval * 0, paint);
        paint.setTextSize(textSize * 0.7f);
        canvas.drawText(player.getName(), area.left + dpToPx(28), area.top + textSize * 0.8f + interval * 1, paint);

        // draw the dart points
        int rowIdx = 2;
        // Restores the full size after the smaller name text.
        paint.setTextSize(textSize);
        for (Dart dart : player.getThrownDarts()) {
            // Darts without a hit are skipped and take no row.
            if (dart.getHit() != null) {
                String score = Integer.toString(dart.getHit().value);
                // Multiplier 1, or any value other than 2 and 3, adds no suffix.
                switch (dart.getHit().multiplier) {
                    case 2:
                        score += "D";
                        break;
                    case 3:
                        score += "T";
                        break;
                }
                // rowIdx grows only for drawn darts. Rows 2 to 4 lie inside the panel; a fourth
                // hit would land at row 5, below it.
                canvas.drawText(score, area.centerX() - paint.measureText(score) / 2, area.top + textSize + interval * rowIdx++, paint);
            }
        }
    }


}
