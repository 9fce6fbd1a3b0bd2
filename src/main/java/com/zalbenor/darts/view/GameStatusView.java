/*
 * Overlay view that draws game status for a local BlockEngine. It draws a translucent header with
 * the rule name, the 1-based round and the difficulty level, a red pop message and a yellow notify
 * message that fade out over one second, and a scoreboard renderer chosen from the game's rule
 * class. drawContent runs on every draw: it lays out the regions, draws the header and messages,
 * then picks or reuses an OverlayRenderer and draws it last over the full view. setBlockEngine
 * must supply an engine with a game before the first draw, because both drawContent and
 * drawRuleInfo dereference it directly.
 */
package com.zalbenor.darts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.darts.R;
import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.RoundsRule;
import com.zalbenor.darts.engine.rule.ScoreRule;
import com.zalbenor.darts.view.scoreboard.BlockScoreRenderer;
import com.zalbenor.darts.view.scoreboard.BlockHintRenderer;
import com.zalbenor.darts.view.scoreboard.CompactScoreboardView;
import com.zalbenor.darts.view.scoreboard.OverlayRenderer;
import com.zalbenor.darts.view.scoreboard.ScoreboardView;

public class GameStatusView extends View {

    /**
     * Must be set before the view is first drawn; both the header and the renderer choice read its
     * game.
     */
    private BlockEngine blockEngine = null;

    private String turnLabel = null;
    /**
     * Labels appended to the round text in the header, chosen by the game's level.
     */
    private String easyLabel, normalLabel, hardLabel;
    private String popMessage = null;
    private String notifyMessage = null;
    /**
     * Millisecond timestamps taken when each message is set; the one-second fades are measured
     * from them.
     */
    private long popTime = 0L;
    private long notifyTime = 0L;


    /**
     * Renderer drawn over the whole view; setBlockEngine sets it back to null.
     */
    private OverlayRenderer ruleView = null;

    public GameStatusView(Context context) {
        this(context, null);
    }

    public GameStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        turnLabel = context.getResources().getString(R.string.board_turnLabel);
        easyLabel = context.getString(R.string.level_easy);
        normalLabel = context.getString(R.string.level_normal);
        hardLabel = context.getString(R.string.level_hard);
    }


    /**
     * Scales dp by densityDpi over the default density of 160 and truncates. For example, at 240
     * dpi, dpToPx(16) = 16 * 240 / 160 = 24 px.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Synchronized on this view, so two drawContent calls never overlap; the setters take no lock.
     */
    protected synchronized void drawContent(Canvas canvas) {
        if (canvas == null) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The header is the top 60 dp. The pop band spans from 220 dp to 160 dp above the vertical
        // centre, and the notify band reaches 160 dp either side of it.
        Rect boardBounds = new Rect(0, 0, this.getWidth(), this.getHeight());
        Rect boardScoreboardBounds = new Rect(boardBounds.left, boardBounds.top,
                boardBounds.right, boardBounds.top + dpToPx(60));
        Rect boardPopMessageBounds = new Rect(boardBounds.left, boardBounds.centerY() - dpToPx(220),
                boardBounds.right, boardBounds.centerY() - dpToPx(160));
        Rect boardNotifyMessageBounds = new Rect(boardBounds.left, boardBounds.centerY() - dpToPx(160),
                boardBounds.right, boardBounds.centerY() + dpToPx(160));

        // Header and messages are drawn before the renderer, which is drawn last over the full
        // bounds and so paints on top.
        drawRuleInfo(canvas, boardScoreboardBounds, paint);
        drawPopMessage(canvas, boardPopMessageBounds, paint);
        drawNotifyMessage(canvas, boardNotifyMessageBounds, paint);

        // Rule classes are tested in this order, so a rule matching several takes the first. A
        // rule matching none keeps any cached renderer.
        if (this.blockEngine.getGame().getRule() instanceof ScoreRule) {
            // A new renderer is built only when the rule maps to a different renderer class, or
            // after setBlockEngine.
            if (this.ruleView == null || !(this.ruleView instanceof ScoreboardView)) {
                this.ruleView = new ScoreboardView(this.getContext(), this.blockEngine);
            }
        } else if (this.blockEngine.getGame().getRule() instanceof CricketRule) {
            if (this.ruleView == null || !(this.ruleView instanceof BlockScoreRenderer)) {
                this.ruleView = new BlockScoreRenderer(this.getContext(), this.blockEngine);
            }
        } else if (this.blockEngine.getGame().getRule() instanceof RoundsRule) {
            if (this.ruleView == null || !(this.ruleView instanceof CompactScoreboardView)) {
                this.ruleView = new CompactScoreboardView(this.getContext(), this.blockEngine);
            }
        } else if (this.blockEngine.getGame().getRule() instanceof CountUpRule) {
            if (this.ruleView == null || !(this.ruleView instanceof BlockHintRenderer)) {
                this.ruleView = new BlockHintRenderer(this.getContext(), this.blockEngine);
            }
        }


        // Until a rule has mapped to a renderer, only the header and messages show.
        if (this.ruleView != null)
            ruleView.draw(canvas, boardBounds, paint);
    }

    protected void drawNotifyMessage(Canvas canvas, Rect bounds, Paint paint) {
        if (this.notifyMessage == null) return;
        // Alpha falls linearly from 255 to 0 over one second after setNotifyMessage. For example,
        // 0.25 s later alpha = (int)(255 * 0.75) = 191, and from 1 s on nothing is drawn until the
        // message is set again.
        float elapsed = (System.currentTimeMillis() - this.notifyTime) / 1000.0f;
        int alpha = (int) (255.0f * (1.0f - elapsed));
        if (alpha > 0) {
            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(alpha);
            paint.setTextSize(dpToPx(100));
            // The text is centred horizontally, with its baseline half a text height below the
            // band's centre.
            canvas.drawText(this.notifyMessage, bounds.centerX() - paint.measureText(this.notifyMessage) / 2.0f,
                    bounds.centerY() + paint.getTextSize() / 2.0f,
                    paint);
        }
    }

    protected void drawPopMessage(Canvas canvas, Rect bounds, Paint paint) {
        if (this.popMessage == null) return;
        float elapsed = (System.currentTimeMillis() - this.popTime) / 1000.0f;
        // Same one-second fade, timed from setPopMessage.
        int alpha = (int) (255.0f * (1.0f - elapsed));
        if (alpha > 0) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(alpha);
            paint.setTextSize(dpToPx(82));
            // The baseline sits 1.5 text heights, 123 dp at 82 dp text, below the band top.
            canvas.drawText(this.popMessage, bounds.centerX() - paint.measureText(this.popMessage) / 2.0f,
                    bounds.top + paint.getTextSize() + paint.getTextSize() / 2.0f,
                    paint);
        }
    }

    /**
     * Draws a gray band at alpha 160 with the rule name and the round text. Each line is drawn as
     * a black copy offset 2 dp right and down, then a white copy on top, giving a drop shadow.
     */
    protected void drawRuleInfo(Canvas canvas, Rect bounds, Paint paint) {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(160);
        canvas.drawRect(bounds,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPx(20));

        String ruleName = blockEngine.getGame().getRule().getName();

        paint.setColor(Color.BLACK);
        canvas.drawText(ruleName, bounds.centerX()-paint.measureText(ruleName)/2.0f +dpToPx(2), bounds.top+paint.getTextSize()+dpToPx(2), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(ruleName, bounds.centerX()-paint.measureText(ruleName)/2.0f, bounds.top+paint.getTextSize(), paint);


        // The round is shown 1-based, so a turn-state round of 0 prints as 1.
        String turnLabel = this.turnLabel + ":  " + (this.blockEngine.getGame().getRule().getTurnState().getRound()+1);
        // EASY, NORMAL and HARD append their own label, and any other level falls back to the easy
        // label. For example, round 0 on HARD gives the turn label, then ":  1 (", the hard label
        // and ")".
        switch (this.blockEngine.getGame().getLevel()){
            case EASY: turnLabel += " (" + this.easyLabel + ")";break;
            case HARD: turnLabel += " (" + this.hardLabel + ")";break;
            case NORMAL: turnLabel += " (" + this.normalLabel + ")";break;
            default: turnLabel += " (" + this.easyLabel + ")";break;
        }
        paint.setTextSize(dpToPx(16));
        paint.setColor(Color.BLACK);
        // The baseline sits three text heights, 48 dp at 16 dp text, below the band top.
        canvas.drawText(turnLabel, bounds.centerX()-paint.measureText(turnLabel)/2.0f +dpToPx(2), bounds.top+paint.getTextSize()*3.0f+dpToPx(2), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(turnLabel, bounds.centerX()-paint.measureText(turnLabel)/2.0f, bounds.top+paint.getTextSize()*3.0f, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // The view's own drawing comes first, so the status layers end up on top.
        super.draw(canvas);
        this.drawContent(canvas);
    }

    public BlockEngine getBlockEngine() {
        return blockEngine;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }

    public String getPopMessage() {
        return popMessage;
    }

    /** The next draw builds its renderer for the new engine. */
    public void setBlockEngine(BlockEngine blockEngine) {
        this.blockEngine = blockEngine;
        this.ruleView = null;
    }

    public void setNotifyMessage(String notifyMessage) {
        // Restarts the one-second fade; null hides the notify message at the next draw.
        this.notifyTime = System.currentTimeMillis();
        this.notifyMessage = notifyMessage;
    }

    public void setPopMessage(String popMessage) {
        // Restarts the pop message fade; null hides it at the next draw.
        this.popTime = System.currentTimeMillis();
        this.popMessage = popMessage;
    }
}
