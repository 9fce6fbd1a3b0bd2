/*
 * Plays a rounds game over the numbers 1 to 9, where the TurnManager's round index picks
 * numbers[round] as the only number that scores that round. recordScore adds value times
 * multiplier for hits on that number, and suggestThrow proposes its triple. isMatchOver waits for
 * round index 8 to finish, with the queue empty and the current player out of darts. After that,
 * isCheckOut accepts the player whose score no other player beats. startRound or resetRound must
 * fill the turn queue before nextPlayer is called.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dartboard;

import java.util.Vector;

/**
 * 数数游戏。
 */
public class RoundsRule implements GameRule {

    /**
     * Players move from order to finished as they throw; nextRound and reset move them back, so the
     * throwing order is the same every round.
     */
    public static class TurnManager implements TurnState {
        private int round;

        private Vector<GamePlayer> order = new Vector<>();
        private Vector<GamePlayer> finished = new Vector<>();
        private GamePlayer current = null;

        @Override
        public int getRound() {
            return round;
        }

        @Override
        public void finishTurn(GamePlayer player) {
            player.resetTurn();
        }

        /**
         * Copies the roster into order and empties finished, so later queue moves never touch the
         * rule's own players vector.
         */
        public void setPlayers(Vector<GamePlayer> players) {
            order.clear();
            finished.clear();

            order.addAll(players);
        }

        @Override
        public boolean hasRemainingPlayers() {
            return order.size() > 0;
        }

        public GamePlayer getCurrent() {
            return current;
        }

        /**
         * 判断本轮是否结束：当前玩家没有未投完的飞镖，且队列中已没有玩家。
         */
        public boolean isRoundOver() {
            // A current player with darts left keeps the round open even when the queue is empty;
            // with no current player, only the empty queue decides.
            if (current != null && current.hasPendingDarts()) {
                return false;
            }

            return order.size() == 0;
        }

        /**
         * 切换到队列中的下一位玩家，并重置上一位玩家的投掷数。
         * @return 队列中的下一位玩家
         */
        public GamePlayer nextPlayer() {
            if (current != null) current.resetTurn();
            // Throws NoSuchElementException when order is empty, so callers check
            // hasRemainingPlayers first.
            current = order.firstElement();
            order.remove(current);

            finished.add(current);

            return current;
        }

        public void nextRound() {
            order.addAll(finished);
            finished.clear();

            // round is the index into numbers read by suggestThrow, recordScore and isMatchOver.
            ++round;
            for (GamePlayer player : order) {
                player.resetTurn();
            }
        }

        public void reset() {
            order.addAll(finished);
            finished.clear();

            // Unlike nextRound, this ends each turn and zeroes round, so play starts again at
            // numbers[0].
            for (GamePlayer player : order) {
                player.endTurn();
            }
            round = 0;
        }
    }

    private String name;
    private TurnManager turnManager = new TurnManager();
    private Vector<GamePlayer> players = new Vector<>();

    private int numbers[] = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    @Override
    public boolean isDoubleIn() {
        return false;
    }

    @Override
    public boolean isDoubleOut() {
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isCheckOut(GamePlayer player) {
        // Nobody checks out before the last round ends; after it, a tie for top score still
        // returns true, since only a strictly higher score blocks it.
        if (isMatchOver()) {
            for (GamePlayer player1 : getPlayers()) {
                if (player1 != player && player1.getScore() > player.getScore()) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public GamePlayer nextPlayer() {
        return turnManager.nextPlayer();
    }

    @Override
    public boolean isBust(GamePlayer player) {
        return false;
    }

    @Override
    public GamePlayer getCurrentPlayer() {
        return turnManager.getCurrent();
    }

    @Override
    public void applyTurnScore(GamePlayer player) {
    }

    @Override
    public Dartboard.Hit suggestThrow(GamePlayer player) {
        // Example: in round index 2 the suggestion is triple 3.
        return new Dartboard.Hit(numbers[turnManager.getRound()], 3);
    }

    @Override
    public Vector<GamePlayer> getPlayers() {
        return players;
    }

    public void addPlayer(GamePlayer player) {
        players.add(player);
    }

    @Override
    public void startRound() {
        turnManager.setPlayers(players);
        turnManager.reset();
    }

    @Override
    public boolean isMatchOver() {
        // numbers has 9 entries, so this is true only in round index 8, and only once isRoundOver
        // holds.
        return turnManager.isRoundOver() && turnManager.getRound() + 1 == numbers.length;
    }

    @Override
    public boolean advanceRound() {
        if (isMatchOver()) {
            return false;
        } else {
            turnManager.nextRound();
            return true;
        }
    }

    @Override
    public GamePlayer getLeadingPlayer() {
        // Requires at least one player; with equal scores the player added earliest stays in
        // front.
        GamePlayer p = players.firstElement();
        for (GamePlayer player : players) {
            if (player.getScore() > p.getScore()) {
                p = player;
            }
        }
        return p;
    }

    @Override
    public TurnManager getTurnState() {
        return turnManager;
    }

    public int[] getNumbers() {
        return numbers;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void resetRound() {
        turnManager.setPlayers(players);
        turnManager.reset();
    }

    @Override
    public void recordScore(Dartboard.Hit hit, GamePlayer player) {
        // Example: in round index 4 the number is 5, so a double 5 adds 10 while a hit on 6 adds
        // nothing.
        if (hit.value == numbers[turnManager.getRound()]) {
            player.setRemaining(player.getScore() + hit.value * hit.multiplier);
        }
    }
}
