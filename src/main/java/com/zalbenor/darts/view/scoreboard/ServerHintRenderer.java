/*
 * Draws a scoreboard overlay: player cards at the left and right edges around the vertical centre,
 * and a yellow target hint line above them. Each draw call reads the players and the current
 * player from engine.getSession().getRule(), so the picture follows the session's state at the
 * time of drawing. One caller-supplied Paint is shared by every step, and each step resets the
 * colour, style, alpha and text size it relies on. The three player-type icons are loaded once in
 * the constructor, and their bounds and alpha are set again on every card.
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
import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.server.BlockEngineProxy;
import com.zalbenor.darts.server.rule.GameRuleJudgeProxy;

import java.util.Vector;

/**
 * Draws the same player cards as BlockHintRenderer plus a count-up target hint, reading the rule
 * from a BlockEngineProxy session.
 */
public class ServerHintRenderer implements OverlayRenderer {
    private Context context;
    private BlockEngineProxy engine;
    private Drawable humanIcon = null;
    private Drawable remoteIcon = null;
    private Drawable computerIcon = null;

    public ServerHintRenderer(Context context, BlockEngineProxy engine){
        this.context = context;
        this.engine = engine;

        humanIcon = context.getResources().getDrawable(R.drawable.ic_account_circle_white_24dp);
        remoteIcon = context.getResources().getDrawable(R.drawable.ic_usb_white_24dp);
        computerIcon = context.getResources().getDrawable(R.drawable.ic_android_white_24dp);

    }

    /**
     * Scales by densityDpi over DENSITY_DEFAULT (160) and truncates, so 20dp at 480 dpi gives
     * 20*480/160 = 60 px.
     */
    protected int dpToPx(double dp) {
        float dpi = getContext().getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public Context getContext(){
        return context;
    }

    @Override
    public void draw(Canvas c, Rect renderBounds, Paint drawingPaint) {
        float textSize = dpToPx(20);
        // This equals textSize*3. At 480 dpi that is 180 px, and each card spans centerY plus or
        // minus cardHeight, so 360 px tall.
        int cardHeight = (int)(textSize * 2 * 6 / 4);

        // Both cards are 90dp wide, one flush with each side of renderBounds.
        Rect[] playerCardRects = new Rect[]{
            new Rect(renderBounds.left, renderBounds.centerY()-cardHeight, renderBounds.left+dpToPx(90), renderBounds.centerY()+cardHeight),
            new Rect(renderBounds.right-dpToPx(90), renderBounds.centerY()-cardHeight, renderBounds.right, renderBounds.centerY()+cardHeight)
        };

        // Only the first two players get a card. Later players are counted but not drawn.
        int i = 0;
        Vector<GamePlayer> players =engine.getSession().getRule().getPlayers();
        for (GamePlayer player : players) {
            if (i<playerCardRects.length) {
                drawPlayerCard(c, playerCardRects[i], drawingPaint, textSize, player);
            }
            i++;
        }

        // The hint text's baseline is this rect's top, 2.5 card heights above the centre (450 px
        // at 480 dpi), well clear of the cards.
        Rect turnHintRect = new Rect(renderBounds.left, renderBounds.centerY() - (int)(cardHeight*2.5f),
                renderBounds.right, renderBounds.centerY() - (int)(cardHeight*2.0f));

        drawHint(c, turnHintRect, drawingPaint, textSize*0.8f);
    }

    protected void drawHint(Canvas c, Rect bounds, Paint drawingPaint, float textSize){
        GamePlayer player = engine.getSession().getRule().getCurrentPlayer();
        // No hint until a current player exists.
        if(player==null){
            return;
        }

        // Only manual, client and server-local players get a hint. Remote and computer players
        // return early.
        if(player.getPlayerType() != GamePlayer.PlayerType.MANUAL_PLAYER
                && player.getPlayerType() != GamePlayer.PlayerType.CLIENT_PLAYER
                && player.getPlayerType() != GamePlayer.PlayerType.SERVER_LOCAL_PLAYER){
            return;
        }

        if(player.getPlayerType() == GamePlayer.PlayerType.CLIENT_PLAYER){
            if(player.getIndex() == 1){//shown as remote player, no hint
                return;
            }
        }

        // The rule may be wrapped in a GameRuleJudgeProxy, in which case its judge is used. Either
        // way the object must be a CountUpRule, or the cast throws ClassCastException.
        CountUpRule countUpRule = null;
        if(engine.getSession().getRule() instanceof GameRuleJudgeProxy){
            countUpRule = (CountUpRule) ((GameRuleJudgeProxy)engine.getSession().getRule()).getJudge();
        }else{
            countUpRule = (CountUpRule) engine.getSession().getRule();
        }
        // The current target fills the format argument of the string resource.
        String text = context.getResources().getString(R.string.template_name_look_at, countUpRule.getCurrentTarget(countUpRule.getCurrentPlayer()));

        drawingPaint.setColor(Color.YELLOW);
        drawingPaint.setStyle(Paint.Style.FILL);
        drawingPaint.setAlpha(160);
        drawingPaint.setTextSize(textSize);
        // Subtracting half the measured width centres the text on bounds.centerX().
        c.drawText(text,
                bounds.centerX() - drawingPaint.measureText(text)/2,
                bounds.top,
                drawingPaint
        );
    }

    /**
     * Splits the card into five equal rows: row 0 holds the score, row 1 the name, and rows 2 to 4
     * the darts. A 360 px card gives lineInv = 72.
     */
    protected void drawPlayerCard(Canvas c, Rect bounds, Paint drawingPaint, float textSize, GamePlayer player) {
        drawingPaint.setColor(Color.GRAY);
        drawingPaint.setStyle(Paint.Style.FILL);
        drawingPaint.setAlpha(160);
        c.drawRect(bounds, drawingPaint);

        // The border and the four row lines are drawn with the black stroke set here, before the
        // paint switches back to fill for text.
        drawingPaint.setColor(Color.BLACK);
        drawingPaint.setStyle(Paint.Style.STROKE);
        drawingPaint.setStrokeWidth(1f);
        drawingPaint.setAlpha(160);
        c.drawRect(bounds, drawingPaint);

        drawingPaint.setTextSize(textSize);

        float lineInv = (float)bounds.height() / 5;
        for(int i=1; i<=4; i++){
            c.drawLine(bounds.left, bounds.top + i*lineInv, bounds.right, bounds.top + i*lineInv, drawingPaint);
        }

        // The current player is highlighted in light green.
        drawingPaint.setColor(player == engine.getSession().getRule().getCurrentPlayer() ? 0xffaaffaa : Color.WHITE);
        drawingPaint.setStyle(Paint.Style.FILL);

        //draw player type icon
        Drawable icon = humanIcon;
        // Types not listed in the switch keep humanIcon.
        switch (player.getPlayerType()){
            case SERVER_REMOTE_PLAYER:
                icon = remoteIcon;
                break;
            case SERVER_LOCAL_PLAYER:
                icon = humanIcon;
                break;
            case COMPUTE_PLAYER:
                icon = computerIcon;
                break;
            case MANUAL_PLAYER:
                icon = humanIcon;
                break;
            case CLIENT_PLAYER:
                // A client player at index 1 gets the remote icon, matching the early return for
                // that index in drawHint.
                icon = player.getIndex() == 1 ? remoteIcon : humanIcon;
                break;
        }
        // The 24dp icon sits 2dp in from the top-left corner. Text starts at 28dp, just to its
        // right.
        icon.setBounds(bounds.left + dpToPx(2),
                bounds.top + dpToPx(2),
                bounds.left + dpToPx(26),
                bounds.top + dpToPx(26)
        );
        icon.setAlpha(191);
        icon.draw(c);

        // The score baseline is textSize below the card top. The name below it uses 0.7 of the
        // size and sits one row lower.
        c.drawText(Integer.toString(player.getScore()), bounds.left + dpToPx(28), bounds.top + textSize + 0*lineInv, drawingPaint);
        drawingPaint.setTextSize(textSize * 0.7f);
        c.drawText(player.getName(), bounds.left + dpToPx(28), bounds.top + textSize * 0.8f + 1*lineInv, drawingPaint);

        // Restores the full text size after the smaller name.
        drawingPaint.setTextSize(textSize);
        // Dart rows start at row 2; a fourth dart would fall below the card. Darts without a
        // hit take no row.
        int i=2;
        for (Dart dart : player.getThrownDarts()) {
            if(dart.getHit() == null){
                continue;
            }

            // A hit with value 20 and multiplier 3 becomes "20T". Multiplier 1 gets no suffix.
            String msg = Integer.toString(dart.getHit().value);
            //ring 2 gets a "D" suffix, ring 3 a "T" suffix
            switch (dart.getHit().multiplier) {
                case 2:
                    msg += "D";
                    break;
                case 3:
                    msg+="T";
                    break;
            }

            // Each dart is centred in row i, with its baseline at top + textSize + i*lineInv.
            c.drawText(msg, bounds.centerX() - drawingPaint.measureText(msg)/2, bounds.top + textSize + i*lineInv, drawingPaint);
            i++;
        }
    }

}
