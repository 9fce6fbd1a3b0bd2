/*
 * Paints a two-player cricket scoreboard over a given area. draw sizes everything from a few dp
 * constants converted through dpToPx, puts a panel for each of the first two players of the
 * engine's rule at the left and right edges, and lays out a target board below them. drawPlayer
 * fills each panel with an avatar, the score, the name and the hit darts. drawCricketBoard writes
 * one column per cricket target and draws its marks. Both helpers restyle the single Paint passed
 * in, so each one sets color, alpha, style and text size before drawing and does not rely on what
 * the other left behind.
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
import com.zalbenor.darts.item.Dart;

public class BlockScoreRenderer implements OverlayRenderer {
    private Context context = null;
    /**
     * Read again on every draw, so the board shows the game's current rule, players and marks.
     */
    private BlockEngine engine = null;

    /**
     * Loaded once in the constructor and reused on every frame; drawPlayer sets their bounds and
     * alpha again on each call.
     */
    private Drawable defaultIcon = null;
    private Drawable remoteIcon = null;
    private Drawable computerIcon = null;

    public BlockScoreRenderer(Context context, BlockEngine engine) {
        this.context = context;
        this.engine = engine;
        defaultIcon = context.getResources().getDrawable(R.drawable.ic_action_person_dark);
        remoteIcon = context.getResources().getDrawable(R.drawable.ic_action_network_dark);
        computerIcon = context.getResources().getDrawable(R.drawable.ic_action_computer_dark);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero; at 320 dpi,
     * dpToPx(90) gives 180 and dpToPx(2) gives 4.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    public Context getContext() {
        return context;
    }

    @Override
    public void draw(Canvas canvas, Rect area, Paint paint) {

        int playerWidth = dpToPx(90);
        int playerHeight = dpToPx(20);
        // The integer math runs left to right: with playerHeight 40 px this is 80*6/4 = 120, a
        // half-height, so each panel spans 240 px centered on the area.
        int labelHeight = 2 * playerHeight * 6 / 4;
        Rect[] playerPositions = new Rect[2];
        playerPositions[0] = new Rect(area.left, area.centerY() - labelHeight,
                area.left + playerWidth, area.centerY() + labelHeight);
        playerPositions[1] = new Rect(area.right - playerWidth, area.centerY() - labelHeight,
                area.right, area.centerY() + labelHeight);

        int lateralPadding = dpToPx(30);

        // index counts every player, but only the first two get a panel and the rest are skipped.
        int index = 0;
        for (GamePlayer player : engine.getGame().getRule().getPlayers()) {
            if (index < playerPositions.length) {
                drawPlayer(canvas, playerPositions[index], paint, playerHeight, player);
            }
            index++;
        }
        // The board starts 2.5 labelHeights below center, below the panels' bottom edge at one
        // labelHeight, and ends at 4 labelHeights; with labelHeight 120 it is the band from +300
        // to +480 px.
        Rect labelPosition = new Rect(area.left + lateralPadding, area.centerY() + labelHeight * 5 / 2,
                area.right - lateralPadding, area.centerY() + labelHeight * 4 / 1);
        drawCricketBoard(canvas, labelPosition, paint, playerHeight * 0.8f);
    }

    protected void drawCricketBoard(Canvas canvas, Rect area, Paint paint, float textSize) {
        // Only a CricketRule is supported here; any other rule makes this cast throw
        // ClassCastException.
        com.zalbenor.darts.engine.rule.CricketRule rule = (com.zalbenor.darts.engine.rule.CricketRule)engine.getGame().getRule();

        int totalTargets = rule.getTargets().length;
        // Each target gets an equal integer column width, and any leftover pixels stay at the
        // right edge.
        int spaceWidth = area.width() / totalTargets;
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setAlpha(160);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < rule.getTargets().length; i ++) {
            com.zalbenor.darts.engine.rule.CricketRule.Target t = rule.getTargets()[i];
            // Each label is centered in its column, with area.top as its baseline so it sits just
            // above the mark cells.
            canvas.drawText(t.getLabel(),
                    area.left + spaceWidth * i + (spaceWidth - paint.measureText(t.getLabel())) / 2,
                    area.top, paint);
        }

        paint.setColor(Color.YELLOW);
        paint.setAlpha(160);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(2));

        // Mark j fills a textSize-tall cell that starts after j+1 gaps of cellHeight: with
        // textSize 32 and cellHeight 16, mark 0 spans top+16 to top+48 and mark 1 spans top+64 to
        // top+96.
        int cellHeight = dpToPx(8);
        for (int i = 0; i < rule.getTargets().length; i ++) {
            com.zalbenor.darts.engine.rule.CricketRule.Target t = rule.getTargets()[i];
            for (int j = 0; j < t.getMarks().size(); j ++) {
                com.zalbenor.darts.engine.rule.CricketRule.Mark mark = t.getMarks().elementAt(j);
                // Integer division of hits by the target's value picks the symbol; for example 40
                // hits on the 20 target gives 2 and draws an X.
                switch (mark.getHits() / t.getValue()) {
                    case 2:
                        // The two diagonals of the textSize-wide square centered in the column
                        // form the X.
                        canvas.drawLine(area.left + spaceWidth * i + spaceWidth / 2 - textSize / 2,
                                area.top + textSize * j + cellHeight * (j + 1),
                                area.left + spaceWidth * i + spaceWidth / 2 + textSize / 2,
                                area.top + textSize * (j + 1) + cellHeight * (j + 1),
                                paint);
                        canvas.drawLine(area.left + spaceWidth * i + spaceWidth / 2 - textSize / 2,
                                area.top + textSize * (j + 1) + cellHeight * (j + 1),
                                area.left + spaceWidth * i + spaceWidth / 2 + textSize / 2,
                                area.top + textSize * j + cellHeight * (j + 1),
                                paint);
                        break;
                    // A quotient of 1 draws only the diagonal from top-left to bottom-right.
                    case 1:
                        canvas.drawLine(area.left + spaceWidth * i + spaceWidth / 2 - textSize / 2,
                                area.top + textSize * j + cellHeight * (j + 1),
                                area.left + spaceWidth * i + spaceWidth / 2 + textSize / 2,
                                area.top + textSize * (j + 1) + cellHeight * (j + 1),
                                paint);
                        break;
                    // A quotient of 0 draws a horizontal dash across the middle of the cell.
                    case 0:
                        canvas.drawLine(area.left + spaceWidth * i + spaceWidth / 2 - textSize / 2,
                                area.top + textSize * (j + 0.5f) + cellHeight * (j + 1),
                                area.left + spaceWidth * i + spaceWidth / 2 + textSize / 2,
                                area.top + textSize * (j + 0.5f) + cellHeight * (j + 1),
                                paint);
                        break;
                    default:
                        // closed target: cross with a circle around it
                        canvas.drawLine(area.left + spaceWidth * i + spaceWidth / 2 - textSize / 2,
                                area.top + textSize * j + cellHeight * (j + 1),
                                area.left + spaceWidth * i + spaceWidth / 2 + textSize / 2,
                                area.top + textSize * (j + 1) + cellHeight * (j + 1),
                                paint);
                        canvas.drawLine(area.left + spaceWidth * i + spaceWidth / 2 - textSize / 2,
                                area.top + textSize * (j + 1) + cellHeight * (j + 1),
                                area.left + spaceWidth * i + spaceWidth / 2 + textSize / 2,
                                area.top + textSize * j + cellHeight * (j + 1),
                                paint);
                        // The circle shares the cell's center and has radius textSize/2, so it is
                        // inscribed in the square whose corners the diagonals join.
                        canvas.drawCircle(area.left + spaceWidth * i + spaceWidth / 2,
                                area.top + textSize * (j + 0.5f) + cellHeight * (j + 1),
                                textSize / 2,
                                paint);
                        break;
                }
            }
        }
    }


    /**
     * Splits the panel into five equal rows: score in row 0, name in row 1, and hit darts from row
     * 2 down, beside a 24 dp avatar in the top-left corner.
     */
    protected void drawPlayer(Canvas canvas, Rect area, Paint paint, float textSize, GamePlayer player) {
        // fill the rect
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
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
        // With a 240 px panel each row is 48 px; the four separators reuse the 1 px black stroke
        // set for the border.
        float interval = area.height() / 5.f;
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(area.left, area.top + interval * (i + 1), area.right, area.top + interval * (i + 1), paint);
        }

        // The current player is drawn in light green instead of white.
        paint.setColor(player == engine.getGame().getRule().getCurrentPlayer() ? 0xFFAAFFAA : Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Drawable avatar = defaultIcon;

        // Computer players get the computer icon and server-side remote players the network icon;
        // a client player gets the network icon only at index 1, and every other case keeps the
        // person icon.
        switch (player.getPlayerType()) {
            case COMPUTE_PLAYER:
                avatar = computerIcon;
                break;
            case SERVER_REMOTE_PLAYER:
                avatar = remoteIcon;
                break;
            case CLIENT_PLAYER:
                if (player.getIndex() == 1) {
                    avatar = remoteIcon;
                }
                break;
            default:
                avatar = defaultIcon;
                break;
        }
        // The icon is a 24 dp square inset 2 dp from the top-left corner, and the text starts at
        // 28 dp, which leaves a 2 dp gap to its right.
        avatar.setBounds(area.left + dpToPx(2), area.top + dpToPx(2), area.left + dpToPx(26), area.top + dpToPx(26));
        avatar.setAlpha(0xBF);
        avatar.draw(canvas);


        // The baseline is textSize below the top, so the score sits inside row 0, for example 40
        // px down in a 48 px row.
        canvas.drawText(Integer.toString(player.getScore()), area.left + dpToPx(28), area.top + textSize + interval * 0, paint);
        paint.setTextSize(textSize * 0.7f);
        // The name is drawn at 70% size with its baseline 0.8 textSize into row 1, for example 32
        // + 48 = 80 px from the top.
        canvas.drawText(player.getName(), area.left + dpToPx(28), area.top + textSize * 0.8f + interval * 1, paint);

        // draw the dart points
        int rowIdx = 2;
        // The name line shrank the text, so the full size is set again for the dart rows.
        paint.setTextSize(textSize);
        for (Dart dart : player.getThrownDarts()) {
            // Darts without a hit are skipped and take no row; doubles get a D suffix,
            // trebles a T, and other multipliers none.
            if (dart.getHit() != null) {
                String score = Integer.toString(dart.getHit().value);
                switch (dart.getHit().multiplier) {
                    case 2:
                        score += "D";
                        break;
                    case 3:
                        score += "T";
                        break;
                }
                // Each label is centered in the panel, and rowIdx advances only after a hit is
                // drawn, so hits fill consecutive rows from row 2; a treble 20 reads "20T".
                canvas.drawText(score, area.centerX() - paint.measureText(score) / 2, area.top + textSize + interval * rowIdx++, paint);
            }
        }
    }


}
