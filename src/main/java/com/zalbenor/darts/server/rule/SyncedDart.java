/*
 * Decorates a Dart so that changes to it are mirrored over the server's channel. All state lives
 * in the wrapped dart, and getters forward to it. Spin, sway, move, position, hit and reset
 * changes are applied to the wrapped dart first, then announced as a code, the dart's index and
 * the new values, written under the channel's write lock. IOExceptions from these writes are
 * dropped, leaving the wrapped dart changed without any report.
 */
package com.zalbenor.darts.server.rule;

import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.server.NetworkSyncable;

import java.io.IOException;

public class SyncedDart extends Dart implements NetworkSyncable {
    /**
     * Source of every value this class returns and of the index sent with every message.
     */
    private Dart dart;
    private GameServer.DataChannel channel;

    public SyncedDart(Dart dart, GameServer.DataChannel channel) {
        this.dart = dart;
        this.channel = channel;
    }

    @Override
    public Vector3 getDirection() {
        return dart.getDirection();
    }

    @Override
    public void setX(float x) {
        // setX, setY, setZ and setDirection forward without sending anything; only setPosition and
        // move report coordinates.
        dart.setX(x);
    }

    @Override
    public float getGravity() {
        return dart.getGravity();
    }

    @Override
    public void setY(float y) {
        dart.setY(y);
    }

    @Override
    public float getSpin() {
        return dart.getSpin();
    }

    @Override
    public void setZ(float z) {
        dart.setZ(z);
    }

    @Override
    public int getIndex() {
        return dart.getIndex();
    }

    @Override
    public float getZ() {
        return dart.getZ();
    }

    @Override
    public float getX() {
        return dart.getX();
    }

    @Override
    public float getY() {
        return dart.getY();
    }

    @Override
    public void setSpin(float spin) {
        dart.setSpin(spin);
        try {
            synchronized (channel.getWriteLock()) {
                channel.writeCode(2019);
                // Code 2019: the dart index, then the spin float exactly as passed in, not read
                // back from the dart.
                channel.writeInt(dart.getIndex());
                channel.writeFloat(spin);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void move(float dx, float dy, float dz) {
        dart.move(dx, dy, dz);

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2021 sends the offsets, not the resulting coordinates: two move(1, 0, 0)
                // calls send dx = 1 twice, so a peer must get each message to reach x + 2.
                channel.writeCode(2021);
                channel.writeInt(dart.getIndex());
                channel.writeFloat(dx);
                channel.writeFloat(dy);
                channel.writeFloat(dz);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void setHit(Dartboard.Hit hit) {
        dart.setHit(hit);

        try {
            synchronized (channel.getWriteLock()) {
                // hit must not be null. Its fields are read after the wrapped dart has
                // already accepted it, so null throws NullPointerException with the change applied
                // but unsent.
                channel.writeCode(2017);
                channel.writeInt(dart.getIndex());
                // The same value and multiplier fields that GameRuleJudgeProxy writes for code
                // 2029, here prefixed by the dart index instead of a player index.
                channel.writeInt(hit.value);
                channel.writeInt(hit.multiplier);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public DartType getType() {
        return dart.getType();
    }

    @Override
    public float getDrag() {
        return dart.getDrag();
    }

    @Override
    public void setSway(float sway) {
        dart.setSway(sway);

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2020: the dart index, then the sway float as passed in.
                channel.writeCode(2020);
                channel.writeInt(dart.getIndex());
                channel.writeFloat(sway);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void setPosition(float x, float y, float z) {
        dart.setPosition(x, y, z);

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2022 carries absolute coordinates, so unlike 2021 one message sets the
                // position whatever was missed before.
                channel.writeCode(2022);
                channel.writeInt(dart.getIndex());
                channel.writeFloat(x);
                channel.writeFloat(y);
                channel.writeFloat(z);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public Dartboard.Hit getHit() {
        return dart.getHit();
    }

    @Override
    public float getMaxSpeed() {
        return dart.getMaxSpeed();
    }

    @Override
    public float getSway() {
        return dart.getSway();
    }

    @Override
    public void reset() {
        dart.reset();

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2018 carries only the index, sent after the wrapped dart has reset.
                channel.writeCode(2018);
                channel.writeInt(dart.getIndex());
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void setDirection(float dirX, float dirY) {
        dart.setDirection(dirX, dirY);
    }

    @Override
    public float getStartX() {
        return dart.getStartX();
    }

    @Override
    public float getStartY() {
        return dart.getStartY();
    }

    @Override
    public float getStartZ() {
        return dart.getStartZ();
    }
}
