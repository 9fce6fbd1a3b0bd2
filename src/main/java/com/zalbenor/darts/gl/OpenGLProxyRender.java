/*
 * Changes only where the base renderer finds its session: getSession reads a BlockEngineProxy
 * instead of a BlockEngine, and both drawing passes are inherited unchanged.
 */
package com.zalbenor.darts.gl;

import android.content.Context;

import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.server.BlockEngineProxy;

/**
 * The multiplayer renderer: draws the session of a proxy. A joiner's proxy has no session until
 * the host sends it, and until then frames are only cleared.
 */
public class OpenGLProxyRender extends OpenGLRender {

    private volatile BlockEngineProxy proxy;

    public OpenGLProxyRender(Context context) {
        super(context);
    }

    /**
     * This overloads the base setEngine rather than overriding it; getSession here reads only
     * proxy, so a BlockEngine passed through the base method is not drawn.
     */
    public void setEngine(BlockEngineProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    protected GameSession getSession() {
        // A single volatile read, so the null check and getSession use the same proxy even if
        // setEngine runs on another thread in between.
        BlockEngineProxy current = proxy;
        return current == null ? null : current.getSession();
    }
}
