/*
 * Runs a count-up game in which each player must hit the numbers 1 to 20 in order. addPlayer pairs
 * each player with a PlayerProgress whose count indexes the next entry of targets. recordScore
 * advances that count only when the hit's number equals that entry, and isCheckOut is true once
 * all 20 are hit. The nested TurnManager keeps a queue of players still to throw this round and a
 * list of those who have thrown; startRound or resetRound must fill it from players before
 * nextPlayer is called. isMatchOver is always false, so advanceRound never ends the match by
 * itself.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dartboard;

import java.util.Vector;

public class CountUpRule implements GameRule {

    /**
     * count is the number of targets already hit, so it is also the index in targets of the next
     * number to hit, from 0 up to 20.
     */
    public static class PlayerProgress {
        private int count;
        private GamePlayer player;

        public PlayerProgress(GamePlayer player) {
            this.player = player;

            reset();
        }

        public GamePlayer getPlayer() {
            return player;
        }

        public void reset() {
            count = 0;
        }
    }

    public static class Target {
        private int value;
        private String label;

        public Target(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Players move from players to finished as nextPlayer hands out turns, and nextRound or reset
     * moves them back; round counts rounds from 0.
     */
    public static class TurnManager implements GameRule.TurnState {
        private int round;

        private Vector<GamePlayer> players = new Vector<>();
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
         * Copies the given players into this manager's own vector, so later removals from the
         * queue leave the rule's roster unchanged.
         */
        public void setPlayers(Vector<GamePlayer> players) {
            this.players.clear();
            finished.clear();

            this.players.addAll(players);
        }

        public GamePlayer getCurrent() {
            return current;
        }

        @Override
        public boolean hasRemainingPlayers() {
            return players.size() > 0;
        }

        /**
         * 切换到队列中的下一位玩家，并重置上一位玩家的投掷数。
         * @return 队列中的下一位玩家
         */
        public GamePlayer nextPlayer() {
            if (current != null) current.resetTurn();
            // firstElement throws NoSuchElementException on an empty queue, so callers check
            // hasRemainingPlayers before asking for the next player.
            current = players.firstElement();
            players.remove(current);

            finished.add(current);

            return current;
        }

        public void nextRound() {
            // Finished players are appended after anyone still queued, so the throwing order is
            // kept only when every player has already thrown this round.
            players.addAll(finished);
            finished.clear();

            ++round;
            for (GamePlayer player : players) {
                player.resetTurn();
            }
        }

        public void reset() {
            players.addAll(finished);
            finished.clear();

            for (GamePlayer player : players) {
                // This ends each player's turn instead of only resetting it, and it puts round
                // back to 0.
                player.endTurn();
            }
            round = 0;
        }
    }

    private String name;
    private TurnManager turnManager = new TurnManager();
    /**
     * players is the match roster; progress holds one entry per player in the same order, and
     * addPlayer adds both together.
     */
    private Vector<GamePlayer> players = new Vector<>();
    private Vector<PlayerProgress> progress = new Vector<>();

    /**
     * Targets in throwing order; a player's count indexes this array, so its length of 20 is also
     * the count that means checkout.
     */
    private Target targets[] = {
            new Target(1, "1"),
            new Target(2, "2"),
            new Target(3, "3"),
            new Target(4, "4"),
            new Target(5, "5"),
            new Target(6, "6"),
            new Target(7, "7"),
            new Target(8, "8"),
            new Target(9, "9"),
            new Target(10, "10"),
            new Target(11, "11"),
            new Target(12, "12"),
            new Target(13, "13"),
            new Target(14, "14"),
            new Target(15, "15"),
            new Target(16, "16"),
            new Target(17, "17"),
            new Target(18, "18"),
            new Target(19, "19"),
            new Target(20, "20")
    };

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
        PlayerProgress i = findProgress(player);
        // Example: after hitting 1 through 20, count is 20, which equals targets.length, so the
        // player has checked out.
        return i.count == targets.length;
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
        PlayerProgress i = findProgress(player);
        if (i != null) {
            // Suggests a single on the next number in the player's sequence; a player without
            // progress gets single 1.
            return new Dartboard.Hit(targets[i.count].getValue(), 1);
        } else {
            return new Dartboard.Hit(1, 1);
        }
    }

    @Override
    public Vector<GamePlayer> getPlayers() {
        return players;
    }

    public void addPlayer(GamePlayer player) {
        players.add(player);
        progress.add(new PlayerProgress(player));
    }

    /**
     * Rebuilds the turn queue from the roster, returns everyone to round 0 and clears every count;
     * resetRound does the first two steps but keeps the counts.
     */
    @Override
    public void startRound() {
        turnManager.setPlayers(players);
        turnManager.reset();

        for (PlayerProgress prog : progress) {
            prog.reset();
        }
    }

    @Override
    public boolean isMatchOver() {
        return false;
    }

    public int getCurrentTarget(GamePlayer player) {
        PlayerProgress p = findProgress(player);
        // Once all 20 are hit, count equals the array length, so the first target's value, 1, is
        // returned instead of reading past the end.
        return (p.count < targets.length ? targets[p.count] : targets[0]).getValue();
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
        return null;
    }

    /**
     * Matches by identity, not equals, and returns null for a player never passed to addPlayer.
     */
    protected PlayerProgress findProgress(GamePlayer player) {
        for (PlayerProgress i : progress) {
            if (i.getPlayer() == player) {
                return i;
            }
        }
        return null;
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
    public TurnManager getTurnState() {
        return turnManager;
    }

    @Override
    public void recordScore(Dartboard.Hit hit, GamePlayer player) {
        PlayerProgress progress = findProgress(player);
        // The multiplier is ignored, so any hit on the current number counts once. Example: with
        // count 4 the target is 5, so a triple 5 stores 5 through setRemaining and moves count to
        // 5, while a hit on 6 changes nothing.
        if (progress.count < targets.length &&
                targets[progress.count].getValue() == hit.value) {
            player.setRemaining(hit.value);
            progress.count++;
        }
    }
}
