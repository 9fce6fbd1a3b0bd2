/*
 * Draws a scoreboard for a game reached through a BlockEngineProxy session and reads the session's
 * rule again on every draw call, so the panels and the label follow the live game. draw works out
 * the panel geometry from dp constants, passes each player that has a slot to drawPlayer, and then
 * places the target label in a band well above center. drawPlayer and drawLabel both restyle the
 * one Paint passed in, so each sets its own color, alpha, style and text size.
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
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.server.BlockEngineProxy;
import com.zalbenor.darts.server.rule.GameRuleJudgeProxy;

/**
 * Draws the first two players' panels at the left and right edges and, above them, the current
 * target number of a RoundsRule game.
 */
public class ServerScoreRenderer implements OverlayRenderer {
    private Context context = null;
    private BlockEngineProxy engine = null;

    private Drawable defaultIcon = null;
    private Drawable remoteIcon = null;
    private Drawable computerIcon = null;

    public ServerScoreRenderer(Context context, BlockEngineProxy engine) {
        this.context = context;
        this.engine = engine;
        defaultIcon = context.getResources().getDrawable(R.drawable.ic_action_person_dark);
        remoteIcon = context.getResources().getDrawable(R.drawable.ic_action_network_dark);
        computerIcon = context.getResources().getDrawable(R.drawable.ic_action_computer_dark);
    }

    /**
     * Converts dp to pixels by densityDpi over 160, truncating; at 480 dpi, dpToPx(20) is 60.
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
        // With playerHeight 60 px this is 120*6/4 = 180, half of each panel's 360 px height.
        int labelHeight = 2 * playerHeight * 6 / 4;
        Rect[] playerPositions = new Rect[2];

        playerPositions[0] = new Rect(area.left, area.centerY() - labelHeight,
                area.left + playerWidth, area.centerY() + labelHeight);

        playerPositions[1] = new Rect(area.right - playerWidth, area.centerY() - labelHeight,
                area.right, area.centerY() + labelHeight);

        // Every player is counted, but players after the second get no panel.
        int index = 0;
        for (GamePlayer player : engine.getSession().getRule().getPlayers()) {
            if (index < playerPositions.length) {
                drawPlayer(canvas, playerPositions[index], paint, playerHeight, player);
            }
            index++;
        }
        // The band runs from 2.5 to 2 labelHeights above center; with labelHeight 180 that is 450
        // to 360 px up, clear of the panels' top edge at 180.
        Rect labelPosition = new Rect(area.left, area.centerY() - labelHeight * 5 / 2,
                area.right, area.centerY() - labelHeight * 2);
        drawLabel(canvas, labelPosition, paint, playerHeight * 0.8f);
    }

    protected void drawLabel(Canvas canvas, Rect area, Paint paint, float textSize) {
        // The rule may be wrapped in a GameRuleJudgeProxy, so the judge is unwrapped first; a rule
        // that is not a RoundsRule throws ClassCastException here.
        com.zalbenor.darts.engine.rule.RoundsRule judge = (com.zalbenor.darts.engine.rule.RoundsRule)(engine.getSession().getRule() instanceof GameRuleJudgeProxy ? ((GameRuleJudgeProxy)engine.getSession().getRule()).getJudge() : engine.getSession().getRule());
        // The current round indexes the rule's number list to pick the target, so the round must
        // be below that list's length.
        int idx = judge.getNumbers()[judge.getTurnState().getRound()];

        // The target number is passed as the format argument of the string resource.
        String label = context.getResources().getString(R.string.target_point_label, idx);

        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(160);
        paint.setTextSize(textSize);
        // The label is centered horizontally, and area.top is its baseline, so the glyphs rise
        // above the band's top edge.
        float startX = area.centerX() - paint.measureText(label) / 2;
        canvas.drawText(label, startX,
                area.top,
                paint);
    }


    /**
     * Lays the panel out as five equal rows, with a 24 dp avatar inset 2 dp: score in row 0, name
     * in row 1, then one row for each hit dart starting at row 2.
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
        // A 360 px panel, for example, gives 72 px rows.
        float interval = area.height() / 5.f;
        for (int i = 0; i < 4; i++) {
            canvas.drawLine(area.left, area.top + interval * (i + 1), area.right, area.top + interval * (i + 1), paint);
        }

        // The current player is drawn in light green instead of white.
        paint.setColor(player == engine.getSession().getRule().getCurrentPlayer() ? 0xFFAAFFAA : Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Drawable avatar = defaultIcon;

        // A client player shows the network icon only at index 1; any other unlisted case keeps
        // the person icon.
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
        avatar.setBounds(area.left + dpToPx(2), area.top + dpToPx(2), area.left + dpToPx(26), area.top + dpToPx(26));
        avatar.setAlpha(0xBF);
        avatar.draw(canvas);


        // The baseline sits textSize below the top, inside row 0; the name below is drawn at 70%
        // size in row 1.
        canvas.drawText(Integer.toString(player.getScore()), area.left + dpToPx(28), area.top + textSize + interval * 0, paint);
        paint.setTextSize(textSize * 0.7f);
        canvas.drawText(player.getName(), area.left + dpToPx(28), area.top + textSize * 0.8f + interval * 1, paint);

        // draw the dart points
        int rowIdx = 2;
        paint.setTextSize(textSize);
        for (Dart dart : player.getThrownDarts()) {
            // Darts without a hit are skipped and take no row.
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
                // A double 16 reads "16D"; rowIdx only advances after a hit is drawn, so hits fill
                // rows 2, 3 and 4 in order.
                canvas.drawText(score, area.centerX() - paint.measureText(score) / 2, area.top + textSize + interval * rowIdx++, paint);
            }
        }
    }


}
