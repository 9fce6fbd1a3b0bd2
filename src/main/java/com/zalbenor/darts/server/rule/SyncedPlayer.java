package com.zalbenor.darts.server.rule;

import com.zalbenor.darts.item.Player;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.server.NetworkSyncable;

/**
 * Holds a channel, but the overridden setLookTo only calls the superclass and sends nothing over
 * it.
 */
public class SyncedPlayer extends Player implements NetworkSyncable {
    private GameServer.DataChannel channel = null;

    public SyncedPlayer(float x, float y, float z, int angle, GameServer.DataChannel channel) {
        super(x, y, z, angle);

        this.channel = channel;
    }

    @Override
    public void setLookTo(LookToType lookToType) {
        super.setLookTo(lookToType);
    }

}
