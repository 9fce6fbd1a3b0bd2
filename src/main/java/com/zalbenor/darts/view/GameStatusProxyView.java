/*
 * Overlay view that draws game status for a BlockEngineProxy session. It draws a translucent
 * header with the rule name and the 1-based round, a red pop message and a yellow notify message
 * that each fade out over one second after being set, and a scoreboard renderer picked from the
 * session's rule. Every draw goes through drawContent, which lays out the regions, draws the
 * header and messages, then chooses or reuses an OverlayRenderer and draws it over the whole view
 * last. Proxy rules are mapped by their proxy type, other rules by their class.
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
import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.engine.rule.RoundsRule;
import com.zalbenor.darts.engine.rule.ScoreRule;
import com.zalbenor.darts.server.BlockEngineProxy;
import com.zalbenor.darts.server.rule.GameRuleJudgeProxy;
import com.zalbenor.darts.view.scoreboard.OverlayRenderer;
import com.zalbenor.darts.view.scoreboard.ServerHintRenderer;
import com.zalbenor.darts.view.scoreboard.ServerScoreRenderer;
import com.zalbenor.darts.view.scoreboard.ServerCricketRenderer;
import com.zalbenor.darts.view.scoreboard.ServerScoreboardView;

public class GameStatusProxyView extends View {

    /**
     * Source of the session and rule. While it is null or has no session, only the fading messages
     * are drawn, because the header returns early and no renderer gets chosen.
     */
    private BlockEngineProxy blockEngine = null;

    private String turnLabel = null;
    private String easyLabel, normalLabel, hardLabel;
    private String popMessage = null;
    private String notifyMessage = null;
    /**
     * Millisecond timestamps taken when each message is set; each fade is measured from them.
     */
    private long popTime = 0L;
    private long notifyTime = 0L;


    /**
     * Renderer drawn over the whole view; it stays null until a session's rule has been matched,
     * and setBlockEngine resets it.
     */
    private OverlayRenderer ruleView = null;

    public GameStatusProxyView(Context context) {
        this(context, null);
    }

    public GameStatusProxyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameStatusProxyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        turnLabel = context.getResources().getString(R.string.board_turnLabel);
        easyLabel = context.getString(R.string.level_easy);
        normalLabel = context.getString(R.string.level_normal);
        hardLabel = context.getString(R.string.level_hard);
    }


    /**
     * Scales dp by densityDpi over the default density of 160 and truncates. For example, at 480
     * dpi, dpToPx(60) = 60 * 480 / 160 = 180 px.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Synchronized on this view, so two drawContent calls never run at once; the message setters
     * and setBlockEngine take no lock.
     */
    protected synchronized void drawContent(Canvas canvas) {
        if (canvas == null) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The header is the top 60 dp. The pop band spans from 220 dp to 160 dp above the vertical
        // centre, and the notify band reaches 160 dp either side of it. For example, a 1920 px
        // view at 480 dpi has centerY 960, a pop band of 300..480 and a notify band of 480..1440.
        Rect boardBounds = new Rect(0, 0, this.getWidth(), this.getHeight());
        Rect boardScoreboardBounds = new Rect(boardBounds.left, boardBounds.top,
                boardBounds.right, boardBounds.top + dpToPx(60));
        Rect boardPopMessageBounds = new Rect(boardBounds.left, boardBounds.centerY() - dpToPx(220),
                boardBounds.right, boardBounds.centerY() - dpToPx(160));
        Rect boardNotifyMessageBounds = new Rect(boardBounds.left, boardBounds.centerY() - dpToPx(160),
                boardBounds.right, boardBounds.centerY() + dpToPx(160));

        // Header and messages are drawn first and the renderer last over the full bounds, so the
        // renderer paints on top of them.
        drawRuleInfo(canvas, boardScoreboardBounds, paint);
        drawPopMessage(canvas, boardPopMessageBounds, paint);
        drawNotifyMessage(canvas, boardNotifyMessageBounds, paint);

        if (this.blockEngine != null) {
            if (this.blockEngine.getSession() != null){
                GameRule rule = blockEngine.getSession().getRule();
                // Proxy rules are matched by proxy type, not by class. A type with no case leaves
                // any cached renderer in place. The proxy types lead to the same renderer classes
                // as the plain rules below; for example, GAME_BASEBALL and a RoundsRule both give
                // a ServerScoreRenderer.
                if (rule instanceof GameRuleJudgeProxy){
                    GameRuleJudgeProxy proxy = (GameRuleJudgeProxy)rule;
                    switch (proxy.getProxyType()){
                        case GAME_01:
                            // A new renderer is built only when the rule maps to a different
                            // renderer class, or after setBlockEngine. Otherwise the existing one
                            // is reused.
                            if (this.ruleView == null || !(this.ruleView instanceof ServerScoreboardView)) {
                                this.ruleView = new ServerScoreboardView(this.getContext(), this.blockEngine);
                            }
                            break;
                        case GAME_CRICKET:
                            if (this.ruleView == null || !(this.ruleView instanceof ServerCricketRenderer)) {
                                this.ruleView = new ServerCricketRenderer(this.getContext(), this.blockEngine);
                            }
                            break;
                        case GAME_BASEBALL:
                            if (this.ruleView == null || !(this.ruleView instanceof ServerScoreRenderer)) {
                                this.ruleView = new ServerScoreRenderer(this.getContext(), this.blockEngine);
                            }
                            break;
                        case GAME_ROUNDWORLD:
                            if (this.ruleView == null || !(this.ruleView instanceof ServerHintRenderer)) {
                                this.ruleView = new ServerHintRenderer(this.getContext(), this.blockEngine);
                            }
                            break;
                        default:break;
                    }
                }else {
                    // Plain rules are tested by class in this order, so a rule matching several of
                    // these classes takes the first match. A rule matching none of them keeps
                    // whatever renderer is cached.
                    if (this.blockEngine.getSession().getRule() instanceof ScoreRule) {
                        if (this.ruleView == null || !(this.ruleView instanceof ServerScoreboardView)) {
                            this.ruleView = new ServerScoreboardView(this.getContext(), this.blockEngine);
                        }
                    } else if (this.blockEngine.getSession().getRule() instanceof CricketRule) {
                        if (this.ruleView == null || !(this.ruleView instanceof ServerCricketRenderer)) {
                            this.ruleView = new ServerCricketRenderer(this.getContext(), this.blockEngine);
                        }
                    } else if (this.blockEngine.getSession().getRule() instanceof RoundsRule) {
                        if (this.ruleView == null || !(this.ruleView instanceof ServerScoreRenderer)) {
                            this.ruleView = new ServerScoreRenderer(this.getContext(), this.blockEngine);
                        }
                    } else if (this.blockEngine.getSession().getRule() instanceof CountUpRule) {
                        if (this.ruleView == null || !(this.ruleView instanceof ServerHintRenderer)) {
                            this.ruleView = new ServerHintRenderer(this.getContext(), this.blockEngine);
                        }
                    }
                }
            }
        }

        // Until some rule has mapped to a renderer, only the header and messages appear.
        if (this.ruleView != null)
            ruleView.draw(canvas, boardBounds, paint);
    }

    protected void drawNotifyMessage(Canvas canvas, Rect bounds, Paint paint) {
        if (this.notifyMessage == null) return;
        // Alpha falls linearly from 255 to 0 over one second after setNotifyMessage. For example,
        // 0.4 s later alpha = (int)(255 * 0.6) = 153, and from 1 s on nothing is drawn. The fade
        // advances only when the view is redrawn, and the message itself stays set.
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
        // Same one-second fade as the notify message, timed from setPopMessage.
        int alpha = (int) (255.0f * (1.0f - elapsed));
        if (alpha > 0) {
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(alpha);
            paint.setTextSize(dpToPx(82));
            // The baseline sits 1.5 text heights below the band top, which is 123 dp for the 82 dp
            // text.
            canvas.drawText(this.popMessage, bounds.centerX() - paint.measureText(this.popMessage) / 2.0f,
                    bounds.top + paint.getTextSize() + paint.getTextSize() / 2.0f,
                    paint);
        }
    }

    /**
     * Draws nothing without an engine and session. Otherwise it draws a gray band at alpha 160
     * with the rule name and round. Each line is drawn twice: a black copy offset 2 dp right and
     * down, then a white copy on top, which gives a drop shadow.
     */
    protected void drawRuleInfo(Canvas canvas, Rect bounds, Paint paint) {
        if (this.blockEngine == null) return;
        if (this.blockEngine.getSession() == null) return;

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(160);
        canvas.drawRect(bounds,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPx(20));

        String ruleName = blockEngine.getSession().getRule().getName();

        paint.setColor(Color.BLACK);
        canvas.drawText(ruleName, bounds.centerX()-paint.measureText(ruleName)/2.0f +dpToPx(2), bounds.top+paint.getTextSize()+dpToPx(2), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(ruleName, bounds.centerX()-paint.measureText(ruleName)/2.0f, bounds.top+paint.getTextSize(), paint);


        // The round is shown 1-based, so a turn-state round of 0 prints as 1. Its baseline is
        // three text heights (48 dp at the 16 dp size set below) under the band top.
        String turnLabel = this.turnLabel + ":  " + (this.blockEngine.getSession().getRule().getTurnState().getRound()+1);
        paint.setTextSize(dpToPx(16));
        paint.setColor(Color.BLACK);
        canvas.drawText(turnLabel, bounds.centerX()-paint.measureText(turnLabel)/2.0f +dpToPx(2), bounds.top+paint.getTextSize()*3.0f+dpToPx(2), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(turnLabel, bounds.centerX()-paint.measureText(turnLabel)/2.0f, bounds.top+paint.getTextSize()*3.0f, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // The view's own drawing comes first, so the status layers end up on top of it.
        super.draw(canvas);
        this.drawContent(canvas);
    }

    public BlockEngineProxy getBlockEngine() {
        return blockEngine;
    }

    public String getNotifyMessage() {
        return notifyMessage;
    }

    public String getPopMessage() {
        return popMessage;
    }

    /** The next draw builds its renderer for the new engine. */
    public void setBlockEngine(BlockEngineProxy blockEngine) {
        this.blockEngine = blockEngine;
        this.ruleView = null;
    }

    public void setNotifyMessage(String notifyMessage) {
        // Restarts the one-second fade; passing null hides the notify message at the next draw.
        this.notifyTime = System.currentTimeMillis();
        this.notifyMessage = notifyMessage;
    }

    public void setPopMessage(String popMessage) {
        // Restarts the pop message fade; passing null hides it at the next draw.
        this.popTime = System.currentTimeMillis();
        this.popMessage = popMessage;
    }
}
