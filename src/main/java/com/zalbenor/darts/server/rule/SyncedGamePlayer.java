/*
 * Decorates a GamePlayer so its turn and score changes are echoed over the server's channel.
 * Reads, addDart and setName go straight to the wrapped player. setScore, setRemaining, throwDart,
 * endTurn and resetTurn first call the wrapped player, then write a code and the player index
 * under the channel's write lock, plus the new value for score and remaining. IOExceptions from
 * these writes are silently dropped.
 */
package com.zalbenor.darts.server.rule;

import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.server.NetworkSyncable;

import java.io.IOException;
import java.util.Vector;

/*
 * Wraps a GamePlayer and reports its state changes over the channel.
 */
public class SyncedGamePlayer extends GamePlayer implements NetworkSyncable {
    private GamePlayer player;
    private GameServer.DataChannel channel;

    public SyncedGamePlayer(GamePlayer player, GameServer.DataChannel channel) {
        // The base class gets the wrapped player's index, though getIndex is overridden to ask the
        // wrapped player each time.
        super(player.getIndex());
        this.player = player;
        this.channel = channel;
    }

    @Override
    public Aim chooseTarget(Dartboard dartboard, Dartboard.Hit target) {
        return player.chooseTarget(dartboard, target);
    }

    @Override
    public Dart getLastDart() {
        return player.getLastDart();
    }

    @Override
    public void setScore(int score) {
        player.setScore(score);

        try {
            synchronized (channel.getWriteLock()) {
                channel.writeCode(2012);
                channel.writeInt(player.getIndex());
                // Code 2012: the index, then the score argument as given.
                channel.writeInt(score);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void addDart(Dart dart) {
        player.addDart(dart);
    }

    @Override
    public void setName(String name) {
        player.setName(name);
    }

    @Override
    public Vector<Dart> getThrownDarts() {
        return player.getThrownDarts();
    }

    @Override
    public void setRemaining(int remaining) {
        player.setRemaining(remaining);

        try {
            synchronized (channel.getWriteLock()) {
                channel.writeCode(2013);
                channel.writeInt(player.getIndex());
                // Code 2013: the index, then the remaining argument as given.
                channel.writeInt(remaining);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public int getTurnStart() {
        return player.getTurnStart();
    }

    @Override
    public int getIndex() {
        return player.getIndex();
    }

    @Override
    public String getName() {
        return player.getName();
    }

    @Override
    public PlayerType getPlayerType() {
        return player.getPlayerType();
    }

    @Override
    public int getScore() {
        return player.getScore();
    }

    @Override
    public boolean hasPendingDarts() {
        return player.hasPendingDarts();
    }

    @Override
    public Dart throwDart() {
        // The dart is kept in the inherited lastDart field and returned; getLastDart still asks
        // the wrapped player instead.
        lastDart = player.throwDart();

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2016 carries only the thrower's index, not the dart's details.
                channel.writeCode(2016);
                channel.writeInt(player.getIndex());
            }
        } catch (IOException ignored) {
        }
        return lastDart;
    }

    @Override
    public void endTurn() {
        player.endTurn();

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2015 with the index only, sent after the wrapped player ends its turn.
                channel.writeCode(2015);
                channel.writeInt(player.getIndex());
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void resetTurn() {
        player.resetTurn();

        try {
            synchronized (channel.getWriteLock()) {
                // Code 2014 with the index only, sent after the wrapped turn is reset.
                channel.writeCode(2014);
                channel.writeInt(player.getIndex());
            }
        } catch (IOException ignored) {
        }
    }
}
