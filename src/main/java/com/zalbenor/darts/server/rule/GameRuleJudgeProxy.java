/*
 * Wraps another GameRule and forwards the GameRule calls to it. For the calls that move a match
 * along, it also writes an integer code, often followed by a player index or hit fields, to the
 * shared channel. Each message is written inside the channel's write lock so its fields stay
 * contiguous with messages from other writers on that channel. Write failures are caught and the
 * wrapped rule still gets the call, so play continues even if a peer misses a message.
 */
package com.zalbenor.darts.server.rule;

import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.engine.rule.RoundsRule;
import com.zalbenor.darts.engine.rule.ScoreRule;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.server.NetworkSyncable;

import java.io.IOException;
import java.util.Vector;

public class GameRuleJudgeProxy implements GameRule, NetworkSyncable {
    private GameRule judge;
    /**
     * Returned by getTurnState, so finishTurn called through it is reported; calls made on the
     * wrapped rule's own turn state are not.
     */
    private TurnProxy turnProxy = new TurnProxy();
    private GameServer.DataChannel channel;

    public enum ProxyType {
        GAME_01, GAME_BASEBALL, GAME_CRICKET, GAME_ROUNDWORLD
    }

    private ProxyType proxyType;

    public GameRuleJudgeProxy(GameRule judge, GameServer.DataChannel channel) {
        // The types are checked in order and the first match wins; a rule of none of these four
        // types leaves proxyType null.
        if (judge instanceof ScoreRule) {
            proxyType = ProxyType.GAME_01;
        } else if (judge instanceof CricketRule) {
            proxyType = ProxyType.GAME_CRICKET;
        } else if (judge instanceof RoundsRule) {
            proxyType = ProxyType.GAME_BASEBALL;
        } else if (judge instanceof CountUpRule) {
            proxyType = ProxyType.GAME_ROUNDWORLD;
        }
        this.judge = judge;
        this.channel = channel;
    }

    @Override
    public void startRound() {
        // The wrapped rule starts the round before 2011 is sent; an IOException is printed and not
        // passed on.
        judge.startRound();
        try {
            synchronized (channel.getWriteLock()) {
                channel.writeCode(2011);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recordScore(Dartboard.Hit hit, GamePlayer player) {
        // 2029 goes out first: the joiner replays it, then the totals the wrapped rule sends set
        // the final scores.
        try {
            // Three ints follow the code: player index, hit value, multiplier. A null hit or
            // player throws NullPointerException here, before the wrapped rule records anything.
            synchronized (channel.getWriteLock()) {
                channel.writeCode(2029);
                channel.writeInt(player.getIndex());
                channel.writeInt(hit.value);
                channel.writeInt(hit.multiplier);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        judge.recordScore(hit, player);
    }

    @Override
    public boolean isCheckOut(GamePlayer player) {
        return judge.isCheckOut(player);
    }

    @Override
    public GamePlayer nextPlayer() {
        GamePlayer player = judge.nextPlayer();
        try {
            synchronized (channel.getWriteLock()) {
                // Only the code is written; the chosen player is returned to the caller but not
                // sent.
                channel.writeCode(2008);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player;
    }

    @Override
    public boolean isBust(GamePlayer player) {
        return judge.isBust(player);
    }

    @Override
    public GamePlayer getCurrentPlayer() {
        return judge.getCurrentPlayer();
    }

    @Override
    public void applyTurnScore(GamePlayer player) {
        try {
            synchronized (channel.getWriteLock()) {
                // Sent before the wrapped rule applies the turn score, whereas finishTurn reports
                // after the wrapped call.
                channel.writeCode(2009);
                channel.writeInt(player.getIndex());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        judge.applyTurnScore(player);
    }

    @Override
    public Dartboard.Hit suggestThrow(GamePlayer player) {
        return judge.suggestThrow(player);
    }

    @Override
    public Vector<GamePlayer> getPlayers() {
        return judge.getPlayers();
    }

    @Override
    public boolean isMatchOver() {
        return judge.isMatchOver();
    }

    @Override
    public boolean advanceRound() {
        boolean res = judge.advanceRound();
        try {
            synchronized (channel.getWriteLock()) {
                // The result is returned even if the write fails; unlike the other reporting calls
                // here, the exception is not printed.
                channel.writeCode(2005);
            }
        } catch (IOException ignored) {
        }
        return res;
    }

    @Override
    public GamePlayer getLeadingPlayer() {
        return judge.getLeadingPlayer();
    }

    @Override
    public String getName() {
        return judge.getName();
    }

    @Override
    public void resetRound() {
        judge.resetRound();
    }

    @Override
    public boolean isDoubleIn() {
        return judge.isDoubleIn();
    }

    @Override
    public boolean isDoubleOut() {
        return judge.isDoubleOut();
    }

    @Override
    public TurnState getTurnState() {
        return turnProxy;
    }

    /**
     * An inner class that reads the outer judge on each call, so it always delegates to whatever
     * turn state the wrapped rule returns at that moment.
     */
    public class TurnProxy implements TurnState {
        @Override
        public int getRound() {
            return judge.getTurnState().getRound();
        }

        @Override
        public void finishTurn(GamePlayer player) {
            judge.getTurnState().finishTurn(player);

            try {
                synchronized (channel.getWriteLock()) {
                    // Code 2010 plus the player index, sent after the wrapped turn state has
                    // finished the turn.
                    channel.writeCode(2010);
                    channel.writeInt(player.getIndex());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean hasRemainingPlayers() {
            return judge.getTurnState().hasRemainingPlayers();
        }
    }

    public GameRule getJudge() {
        return judge;
    }

    /**
     * Null when the constructor matched none of the four rule types.
     */
    public ProxyType getProxyType() {
        return proxyType;
    }
}
