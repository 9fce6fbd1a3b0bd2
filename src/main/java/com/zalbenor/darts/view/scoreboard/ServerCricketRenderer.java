/*
 * Draws a cricket overlay for a session held by a BlockEngineProxy. Up to two player cards sit at
 * the left and right edges, centred vertically. Below them is a strip with one column per cricket
 * target, holding the target's label and one hit mark per entry. draw sizes everything from one 20
 * dp text size and calls drawPlayerCard, then drawMarks; both read the rule through the proxy's
 * session and set every paint property they use. The session must be set before draw runs, and its
 * rule, or the judge it wraps, must be a CricketRule.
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
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.server.BlockEngineProxy;
import com.zalbenor.darts.server.rule.GameRuleJudgeProxy;

import java.util.Vector;

/**
 * Draws up to two player cards beside the vertical centre of the render bounds and a cricket mark
 * strip below them. Both read the rule from the session of a BlockEngineProxy.
 */
public class ServerCricketRenderer implements OverlayRenderer {
    private Context context;
    private BlockEngineProxy engine;
    /**
     * Loaded once. Both cards share these drawables, which is why drawPlayerCard sets their bounds
     * and alpha on every draw.
     */
    private Drawable humanIcon = null;
    private Drawable remoteIcon = null;
    private Drawable computerIcon = null;

    public ServerCricketRenderer(Context context, BlockEngineProxy engine){
        this.context = context;
        this.engine = engine;

        humanIcon = context.getResources().getDrawable(R.drawable.ic_account_circle_white_24dp);
        remoteIcon = context.getResources().getDrawable(R.drawable.ic_usb_white_24dp);
        computerIcon = context.getResources().getDrawable(R.drawable.ic_android_white_24dp);
    }

    /**
     * Converts dp to whole pixels, truncating; 20 dp at 480 dpi gives 20*480/160 = 60 px.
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
        // dpToPx truncates before the float conversion, so the text size is a whole number of
        // pixels, e.g. 60 at 480 dpi.
        float textSize = dpToPx(20);
        // Half the card height, equal to three text sizes: a 60 px text size gives 180, so each
        // card is 360 px tall and centred on centerY.
        int cardHeight = (int)(textSize * 2 * 6 / 4);

        // Each card is 90 dp wide (270 px at 480 dpi); the first is flush with the left edge and
        // the second with the right.
        Rect[] playerCardRects = {
            new Rect(renderBounds.left, renderBounds.centerY()-cardHeight, renderBounds.left+dpToPx(90), renderBounds.centerY()+cardHeight),
            new Rect(renderBounds.right-dpToPx(90), renderBounds.centerY()-cardHeight, renderBounds.right, renderBounds.centerY()+cardHeight)
        };

        int i = 0;
        // Players are read from the session rule as is, whether or not it is a GameRuleJudgeProxy;
        // only drawMarks unwraps it.
        Vector<GamePlayer> players =engine.getSession().getRule().getPlayers();
        for (GamePlayer player : players) {
            // Only the first two players get a card; further players are counted but not drawn.
            if (i<playerCardRects.length) {
                drawPlayerCard(c, playerCardRects[i], drawingPaint, textSize, player);
            }
            i++;
        }

        // At 480 dpi the padding is 90 px. With cardHeight 180, the strip spans centre+450 to
        // centre+720, which is 270 px tall.
        int stripPadding = dpToPx(30);
        // The strip runs from 2.5 to 4 half-card heights below centre, under the cards, inset 30
        // dp on each side.
        Rect markStripRect = new Rect(renderBounds.left + stripPadding,
                renderBounds.centerY() + (int)(cardHeight*2.5f),
                renderBounds.right - stripPadding,
                renderBounds.centerY() + (int)(cardHeight*4.0f)
        );

        // Target labels and marks use 80% of the card text size, 48 px at 480 dpi.
        drawMarks(c, markStripRect, drawingPaint, textSize*0.8f);
    }

    /**
     * Draws target labels along the strip's top edge in white. Below them it draws yellow hit
     * marks column by column, each mark's shape chosen by its hits divided by the target's value.
     */
    protected void drawMarks(Canvas c, Rect bounds, Paint drawingPaint, float textSize){
        CricketRule cricketRule;
        // The session rule may be wrapped in a GameRuleJudgeProxy, in which case the cricket rule
        // is its judge. Either way the result must be a CricketRule, or the cast throws
        // ClassCastException.
        if(engine.getSession().getRule() instanceof GameRuleJudgeProxy){
            cricketRule = (CricketRule) ((GameRuleJudgeProxy)engine.getSession().getRule()).getJudge();
        }else{
            cricketRule = (CricketRule) engine.getSession().getRule();
        }

        // Integer division leaves the remainder unused at the right: a 1000 px strip with 7
        // targets gives 142 px columns and 6 spare pixels.
        int icons = cricketRule.getTargets().length;
        // One equal column per target; an empty target array would divide by zero here.
        int iconWidth = bounds.width()/icons;
        drawingPaint.setTextSize(textSize);
        drawingPaint.setColor(Color.WHITE);
        // setColor also sets alpha, so the alpha must be applied after the colour.
        drawingPaint.setAlpha(160);
        drawingPaint.setStyle(Paint.Style.FILL);
        // All labels are drawn in a first pass, so the paint is switched to the yellow stroke only
        // once for the marks.
        for(int i=0; i< cricketRule.getTargets().length; i++){
            CricketRule.Target target = cricketRule.getTargets()[i];

            //draw target label
            float offsetX = (iconWidth - drawingPaint.measureText(target.getLabel()))/2.0f;
            // The baseline sits on bounds.top, so labels are drawn just above the strip, centred
            // in their column.
            c.drawText(target.getLabel(),
                    bounds.left + i * iconWidth + offsetX,
                    bounds.top,
                    drawingPaint
                    );
        }


        //命中标记
        drawingPaint.setColor(Color.YELLOW);
        // Alpha again has to follow setColor, or the yellow would be fully opaque.
        drawingPaint.setAlpha(160);
        drawingPaint.setStyle(Paint.Style.STROKE);
        // With the STROKE style, the circle in the default case is drawn as a ring, not a disc.
        drawingPaint.setStrokeWidth(dpToPx(2));

        // Gap between stacked marks; mark j starts at top + j*textSize + gap*(j+1), so the first
        // mark sits one gap below the labels.
        int lineMarkinv = dpToPx(8);
        // Each mark row is textSize tall plus one gap, and bounds.bottom is never read, so many
        // rows keep going past the strip. At 480 dpi (48 px text, 24 px gap), row 0 spans top+24
        // to top+72 and row 1 spans top+120 to top+168. Three rows end at top+216, inside the 270
        // px strip.
        for(int i=0; i< cricketRule.getTargets().length; i++){
            CricketRule.Target target = cricketRule.getTargets()[i];

            // Rows stack in the order of the getMarks() vector; j is both the element index and
            // the row.
            for(int j=0; j<target.getMarks().size();j++){
                // Integer division: 40 hits on a target valued 20 give 2, and hits below the value
                // give 0. A target value of 0 would throw ArithmeticException.
                int hitP = target.getMarks().elementAt(j).getHits()/target.getValue();

                switch (hitP){
                    // Below one full value: a horizontal dash, textSize wide, through the middle
                    // of the mark's row.
                    case 0:
                        c.drawLine(bounds.left + i * iconWidth + iconWidth/2 - textSize/2,
                                bounds.top + (j+0.5f)*textSize +lineMarkinv*(j+1),
                            bounds.left + i * iconWidth + iconWidth/2 + textSize/2,
                                bounds.top + (j+0.5f)*textSize+lineMarkinv*(j+1),
                                drawingPaint
                        );
                        break;
                    // One: a single diagonal from top-left to bottom-right.
                    case 1:
                        c.drawLine(bounds.left + i * iconWidth + iconWidth/2 - textSize/2,
                                bounds.top + j*textSize +lineMarkinv*(j+1),
                                bounds.left + i * iconWidth + iconWidth/2 + textSize/2,
                                bounds.top + (j+1.0f)*textSize+lineMarkinv*(j+1),
                                drawingPaint
                        );
                        break;
                    // Two: both diagonals, forming a cross.
                    case 2:
                        c.drawLine(bounds.left + i * iconWidth + iconWidth/2 - textSize/2,
                                bounds.top + j*textSize + lineMarkinv*(j+1),
                                bounds.left + i * iconWidth + iconWidth/2 + textSize/2,
                                bounds.top + (j+1.0f)*textSize + lineMarkinv*(j+1),
                                drawingPaint
                        );
                        // The second stroke runs from bottom-left to top-right, crossing the first
                        // at the centre of the mark's square.
                        c.drawLine(bounds.left + i * iconWidth + iconWidth/2 - textSize/2,
                                bounds.top + (j+1.0f)*textSize + lineMarkinv*(j+1),
                                bounds.left + i * iconWidth + iconWidth/2 + textSize/2,
                                bounds.top + j*textSize + lineMarkinv*(j+1),
                                drawingPaint
                        );
                        break;
                    // Three or more: the cross plus a circle of diameter textSize centred on the
                    // mark.
                    default:
                        //画圈
                        c.drawLine(bounds.left + i * iconWidth + iconWidth/2 - textSize/2,
                                bounds.top + j*textSize + lineMarkinv*(j+1),
                                bounds.left + i * iconWidth + iconWidth/2 + textSize/2,
                                bounds.top + (j+1.0f)*textSize + lineMarkinv*(j+1),
                                drawingPaint
                        );
                        c.drawLine(bounds.left + i * iconWidth + iconWidth/2 - textSize/2,
                                bounds.top + (j+1.0f)*textSize + lineMarkinv*(j+1),
                                bounds.left + i * iconWidth + iconWidth/2 + textSize/2,
                                bounds.top + j*textSize + lineMarkinv*(j+1),
                                drawingPaint
                        );
                        // The ring is inscribed in the same square the cross spans, so the cross's
                        // ends reach past the ring at the corners.
                        c.drawCircle(bounds.left + i * iconWidth + iconWidth/2,
                                bounds.top + (j+0.5f)*textSize + lineMarkinv*(j+1),
                                textSize/2,
                                drawingPaint);
                        break;
                }

            }
        }
    }

    /**
     * The card is split into five equal rows: score, name, then one row per dart. The Paint is
     * shared with the caller, so every colour, style and size used is set here.
     */
    protected void drawPlayerCard(Canvas c, Rect bounds, Paint drawingPaint, float textSize, GamePlayer player) {
        // Fill first, then outline, so the black border is drawn over the grey body.
        drawingPaint.setColor(Color.GRAY);
        drawingPaint.setStyle(Paint.Style.FILL);
        drawingPaint.setAlpha(160);
        c.drawRect(bounds, drawingPaint);

        // The outline and the four row dividers both use this black stroke, so the dividers must
        // be drawn before the colour changes.
        drawingPaint.setColor(Color.BLACK);
        drawingPaint.setStyle(Paint.Style.STROKE);
        drawingPaint.setStrokeWidth(1f);
        drawingPaint.setAlpha(160);
        c.drawRect(bounds, drawingPaint);

        drawingPaint.setTextSize(textSize);

        // Float division keeps the rows even; a 360 px card gives 72 px rows.
        float lineInv = (float)bounds.height() / 5;
        for(int i=1; i<=4; i++){
            c.drawLine(bounds.left, bounds.top + i*lineInv, bounds.right, bounds.top + i*lineInv, drawingPaint);
        }

        // The player returned by getCurrentPlayer is drawn in light green, all others in white.
        drawingPaint.setColor(player == engine.getSession().getRule().getCurrentPlayer() ? 0xffaaffaa : Color.WHITE);
        drawingPaint.setStyle(Paint.Style.FILL);

        //draw player type icon
        Drawable icon = humanIcon;
        // There is no default branch: any other type keeps humanIcon from the line above.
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
                icon = player.getIndex() == 1 ? remoteIcon : humanIcon;
                break;
        }
        // A 24 dp icon inset 2 dp; text starts at 28 dp, clear of the icon's right edge at 26 dp.
        icon.setBounds(bounds.left + dpToPx(2),
                bounds.top + dpToPx(2),
                bounds.left + dpToPx(26),
                bounds.top + dpToPx(26)
        );
        // 191 of 255 is about 75% opacity, the same as 0xBF in ScoreboardView.
        icon.setAlpha(191);
        icon.draw(c);

        // The score baseline is one text size below the card top, in row 0. The name, at 0.7 size,
        // sits 0.8 text sizes into row 1: top+48+72 = top+120 with 60 px text.
        c.drawText(Integer.toString(player.getScore()), bounds.left + dpToPx(28), bounds.top + textSize + 0*lineInv, drawingPaint);
        drawingPaint.setTextSize(textSize * 0.7f);
        c.drawText(player.getName(), bounds.left + dpToPx(28), bounds.top + textSize * 0.8f + 1*lineInv, drawingPaint);

        // Back to full size for the dart rows after the smaller name.
        drawingPaint.setTextSize(textSize);
        // Dart rows start at row 2, so rows 2 to 4 hold three darts; a fourth would be drawn below
        // the card.
        int i=2;
        for (Dart dart : player.getThrownDarts()) {
            // Darts without a hit are skipped and use no row.
            if(dart.getHit() == null){
                continue;
            }

            // Rings other than 2 and 3 keep the plain value.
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

            // i advances only for drawn darts, so a skipped dart leaves no empty row.
            c.drawText(msg, bounds.centerX() - drawingPaint.measureText(msg)/2, bounds.top + textSize + i*lineInv, drawingPaint);
            i++;
        }
    }

}
