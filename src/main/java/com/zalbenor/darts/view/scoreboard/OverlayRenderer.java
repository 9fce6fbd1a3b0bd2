/*
 * Lets each game view swap in its own scoreboard drawing behind one draw call.
 */
package com.zalbenor.darts.view.scoreboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a rule's scoreboard over the status view; area is the whole view and the paint is shared
 * with the header.
 */
public interface OverlayRenderer {
    void draw(Canvas canvas, Rect area, Paint paint);
}
