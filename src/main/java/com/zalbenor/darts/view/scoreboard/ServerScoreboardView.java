/*
 * Reuses ScoreboardView's panels for a session held by a BlockEngineProxy, changing only where the
 * rule is read from.
 */
package com.zalbenor.darts.view.scoreboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.server.BlockEngineProxy;

/**
 * The panels of ScoreboardView, reading the rule from the session of a BlockEngineProxy; nothing
 * is drawn while the proxy has no session.
 */
public class ServerScoreboardView extends ScoreboardView {
    private BlockEngineProxy engine = null;

    public ServerScoreboardView(Context context, BlockEngineProxy engine) {
        // The base class gets a null engine, so its getRule must never run; the override below
        // reads the proxy instead.
        super(context, null);
        this.engine = engine;
    }

    @Override
    protected GameRule getRule() {
        return engine.getSession().getRule();
    }

    @Override
    public void draw(Canvas canvas, Rect area, Paint paint) {
        // Returning while the session is null keeps getRule from dereferencing it.
        if (engine.getSession() == null) return;
        super.draw(canvas, area, paint);
    }
}
