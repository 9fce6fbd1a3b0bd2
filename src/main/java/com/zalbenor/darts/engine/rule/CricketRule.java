/*
 * Runs a cricket game over the numbers 20 down to 15 and the bull, scored as 25. Each Target holds
 * one Mark per player, created in addPlayer, and recordScore adds the hit's value times its
 * multiplier to the thrower's Mark until it reaches three times the target value, which closes it.
 * Later hits on a number the player has closed score points while some other player still has it
 * open. isMatchOver is true once every player has closed every target, and isCheckOut accepts a
 * player who has closed all targets and whose score no other player beats. The nested TurnManager
 * must be filled by startRound or resetRound before nextPlayer is used.
 */
package com.zalbenor.darts.engine.rule;

import com.zalbenor.darts.item.Dartboard;

import java.util.Vector;

/**
 * 板球（Cricket）游戏。
 */
public class CricketRule implements GameRule {

    /**
     * Keeps a queue of players still to throw this round and the list of those who already have;
     * round counts from 0 and goes up in nextRound.
     */
    public static class TurnManager implements TurnState {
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
         * Copies the players into its own queue and empties finished, so later queue changes leave
         * the rule's roster alone.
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
            // The queue must not be empty, as firstElement throws NoSuchElementException; callers
            // check hasRemainingPlayers first.
            current = players.firstElement();
            players.remove(current);

            finished.add(current);

            return current;
        }

        public void nextRound() {
            // Finished players go after any still queued, so the order is unchanged only when
            // everyone has thrown this round.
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

            // Ends each player's turn rather than only resetting it, then sets round back to 0.
            for (GamePlayer player : players) {
                player.endTurn();
            }
            round = 0;
        }
    }

    /**
     * One scoring number and its per-player Marks; the number is closed for the table only when
     * every player's Mark is closed.
     */
    public static class Target {
        private Vector<Mark> marks = new Vector<>();
        private int value;
        private String label;

        public Target(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public Mark findMark(GamePlayer player) {
            for (Mark mark : marks) {
                if (mark.getPlayer() == player) {
                    return mark;
                }
            }
            return null;
        }

        public String getLabel() {
            return label;
        }

        public int getValue() {
            return value;
        }

        public void addMark(Mark m) {
            marks.add(m);
        }

        public Vector<Mark> getMarks() {
            return marks;
        }

        /**
         * With no marks, meaning no players were added, the loop never runs and the target counts
         * as closed.
         */
        public boolean isClosed() {
            for (Mark mark : marks) {
                if (!mark.isClosed()) {
                    return false;
                }
            }
            return true;
        }

        public void reset() {
            for (Mark mark : marks) {
                mark.reset();
            }
        }
    }

    /**
     * hits is the value-weighted total a player has put on one target, held at three times the
     * target value once the mark closes.
     */
    public static class Mark {
        private int hits;
        private boolean closed;
        private GamePlayer player;

        public Mark(GamePlayer player) {
            this.player = player;
        }

        public GamePlayer getPlayer() {
            return player;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public int getHits() {
            return hits;
        }

        public boolean isClosed() {
            return closed;
        }

        public void reset() {
            hits = 0;
            closed = false;
        }
    }

    private String name;
    private TurnManager turnManager = new TurnManager();
    private Vector<GamePlayer> players = new Vector<>();

    /**
     * Order matters: suggestThrow walks this array front to back, so the highest open number is
     * suggested first and the bull last.
     */
    private Target targets[] = {
            new Target(20, "20"),
            new Target(19, "19"),
            new Target(18, "18"),
            new Target(17, "17"),
            new Target(16, "16"),
            new Target(15, "15"),
            new Target(25, "B")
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
        // First pass: an open mark for this player on any target means no checkout, and break
        // moves on to the next target once the player's closed mark is found.
        for (Target i : targets) {
            for (Mark j : i.getMarks()) {
                if (j.getPlayer() == player) {
                    if (j.isClosed()) {
                        break;
                    } else {
                        return false;
                    }
                }
            }
        }

        // Second pass: only a strictly higher score from another player blocks the checkout, so a
        // tie for top score still counts.
        for (GamePlayer player1 : getPlayers()) {
            if (player1 != player && player1.getScore() > player.getScore()) {
                return false;
            }
        }
        return true;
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
        // Prefers the first target this player has not closed, then the first target some other
        // player still has open, and falls back to triple 10 when every target is closed.
        for (Target i : targets) {
            Mark j = i.findMark(player);
            if (j != null && !j.isClosed()) {
                // Numbers up to 20 are suggested as triples; the bull, value 25, is suggested with
                // multiplier 2.
                if (i.getValue() <= 20) {
                    return new Dartboard.Hit(i.getValue(), 3);
                } else {
                    return new Dartboard.Hit(i.getValue(), 2);
                }
            }
        }
        for (Target i : targets) {
            if (!i.isClosed()) {
                if (i.getValue() <= 20) {
                    return new Dartboard.Hit(i.getValue(), 3);
                } else {
                    return new Dartboard.Hit(i.getValue(), 2);
                }
            }
        }
        return new Dartboard.Hit(10, 3);
    }

    @Override
    public Vector<GamePlayer> getPlayers() {
        return players;
    }

    public void addPlayer(GamePlayer player) {
        players.add(player);

        for (Target i : targets) {
            i.addMark(new Mark(player));
        }
    }

    @Override
    public void startRound() {
        // Rebuilds the turn queue, returns to round 0 and clears every mark; resetRound repeats
        // the first two steps but keeps the marks.
        turnManager.setPlayers(players);
        turnManager.reset();

        for (Target t : targets) {
            t.reset();
        }
    }

    @Override
    public boolean isMatchOver() {
        for (Target i : targets) {
            if (!i.isClosed()) {
                return false;
            }
        }
        return true;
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
        // Needs at least one player, as firstElement throws on an empty roster; on a tie the
        // earlier player stays, because only a strictly higher score replaces p.
        GamePlayer p = players.firstElement();
        for (GamePlayer player : players) {
            if (player.getScore() > p.getScore()) {
                p = player;
            }
        }
        return p;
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

    public Target[] getTargets() {
        return targets;
    }

    @Override
    public void recordScore(Dartboard.Hit hit, GamePlayer player) {
        for (Target target : targets) {
            // A hit on a number that is not a target, such as 5, matches nothing and is ignored.
            if (target.getValue() == hit.value) {

                int points = 0;
                for (Mark mark : target.getMarks()) {
                    if (mark.getPlayer() == player) {
                        if (mark.isClosed()) {
                            // The player already closed this number, so the whole hit scores; for
                            // example, a triple 18 gives 54.
                            points = hit.value * hit.multiplier;
                        } else {
                            // 累计到三倍分值即关闭，超出部分计为得分
                            mark.hits += hit.value * hit.multiplier;
                            // Example on 20: with 40 stored, a triple 20 makes 100, which reaches
                            // 60, so the mark closes, points become 40 and hits is held at 60.
                            if (mark.hits >= target.getValue() * 3) {
                                mark.setClosed(true);
                                points = mark.hits - target.getValue() * 3;
                                mark.hits = target.getValue() * 3;
                            }
                        }
                        break;
                    }
                }

                // Points count only while some player still has this target open; the throw that
                // closes the last open mark makes isClosed true, so its excess scores nothing.
                if (points > 0 && !target.isClosed()) {
                    player.setRemaining(player.getScore() + points);
                }
                break;
            }
        }
    }
}
