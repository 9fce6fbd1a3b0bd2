package com.zalbenor.darts.server.rule;

import com.zalbenor.darts.item.Player;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.server.NetworkSyncable;

/**
 * Holds a channel, but the overridden movement methods only call the superclass and send nothing
 * over it.
 */
public class SyncedPlayer extends Player implements NetworkSyncable {
    private GameServer.DataChannel channel = null;

    public SyncedPlayer(float x, float y, float z, int angle, GameServer.DataChannel channel) {
        super(x, y, z, angle);

        this.channel = channel;
    }

    @Override
    public void move(float dx, float dy, float dz) {
        super.move(dx, dy, dz);
    }

    @Override
    public void setLookTo(LookToType lookToType) {
        super.setLookTo(lookToType);
    }

    @Override
    public void moveTo(float speed, float x, float z) {
        super.moveTo(speed, x, z);
    }

}
