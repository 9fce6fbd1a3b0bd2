/*
 * Runs a darts scene as a state machine driven by a message-queue worker. Each phase is an update
 * method that does one tick, pads the tick to about 50 ms and posts its own WorkType code again
 * while the phase lasts. The phases are entering, aiming, auto-firing, dart flight, the follow-up
 * camera move, getting ready and showing a message. One shared EngineState carries the current
 * ACTION_TYPE, start time and duration between ticks, and each loop reposts only while the action
 * still matches its own, so setting a new action ends the old loop. TrajectoryRunners in flights
 * move the player camera and darts, and removeFinished advances them. A turn goes startEnter,
 * startTurn, startAdjust with setYaw/setPitch, fire, a flight scored through the rule set,
 * launchFollowUp, then launchReady, which hands over the next dart or player.
 */
package com.zalbenor.darts.engine;

import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.Player;
import com.zalbenor.darts.trajectory.LinearTrajectory;
import com.zalbenor.darts.trajectory.PiecewiseTrajectory;
import com.zalbenor.darts.trajectory.SplineTrajectory;
import com.zalbenor.darts.trajectory.TrajectoryRunner;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Most methods that read or change the shared state or the flights lock the engine instance.
 */
public class BlockEngine {
    /**
     * Message codes for the worker: every post sends ordinal(), so reordering or inserting
     * constants changes the number posted for each step.
     */
    public enum WorkType {
        kMsgRender,
        kMsgStop,
        kMsgEnter,
        kMsgReady,
        kMsgAdjust,
        kMsgFire,
        kMsgAutoFire,
        kMsgFollowUp,
        kMsgShowMessage;
    }

    /**
     * Pairs a runnable with the WorkType it belongs to; updateReady stores one in
     * EngineState.handler when a round changes on a computer player's turn.
     */
    public interface WorkHandler {
        void run();
        WorkType getWorkType();
    }

    /**
     * Phase held in the shared EngineState. NONE is idle; startEnter accepts only NONE,
     * startAdjust only NONE or ADJUST, and fire only ADJUST.
     */
    public enum ACTION_TYPE {
        ACTION_NONE,
        ACTION_ENTER,
        ACTION_READY,
        ACTION_ADJUST,
        ACTION_FIRE,
        ACTION_AUTOFIRE,
        ACTION_FOLLOWUP,
        ACTION_SHOWMESSAGE;
    }

    /**
     * Score and turn callbacks. When set, onFollowUp and onNextTurn replace the engine's own calls
     * to launchFollowUp and launchReady, so the listener must continue the sequence; with no
     * listener the engine chains those phases itself.
     */
    public interface GameListener {
        /**
         * Receives value × multiplier of the hit, or 0 for a miss or for a dart that reaches Y ≤
         * 0.
         */
        void onScore(int score);

        void onFollowUp();

        void onNextTurn();

        void onRoundChanged(int round);

        /**
         * Called on checkout, or at match end with the rule set's leading player instead of the
         * current one.
         */
        void onPlayerSwitch(GameSession game, GamePlayer gamePlayer);

        /**
         * Called only after a bust, with the player who busted.
         */
        void onPlayerTurn(GamePlayer player);
    }

    /**
     * notifyFrame calls this after each tick and after state changes, so it serves as the redraw
     * signal.
     */
    public interface FrameListener {
        void onFrame();
    }

    /**
     * The payload passed with every post here. startTime is wall-clock milliseconds, duration is
     * seconds compared against (now − startTime) / 1000, and handler is set only by updateReady.
     */
    protected class EngineState extends MessageQueueThread.Payload {
        public ACTION_TYPE action;
        public long startTime;
        public float duration;
        public WorkHandler handler;

        protected EngineState() {
            super();
            this.action = ACTION_TYPE.ACTION_NONE;
            this.startTime = 0L;
            this.duration = 0.0F;
            this.handler = null;
        }
    }

    private GameSession game;
    private MessageQueueThread worker;
    /**
     * Shared by all phases; writing its action is how one loop hands over to the next.
     */
    protected EngineState state;
    private GameListener listener;
    private FrameListener frameListener;
    /**
     * Clock for getElapsedTime only, reset by startTurn; separate from state.startTime, which
     * times the current phase.
     */
    private long startTime;
    /**
     * Aim angles in degrees. They are set by setYaw/setPitch while adjusting, or copied from the
     * dart during auto-fire. adjust writes them into the dart, and updateFlight reads them.
     */
    private float yaw;
    private float pitch;
    /**
     * Active runners for the player camera and darts; removeFinished advances them and drops those
     * that are done.
     */
    private Vector<TrajectoryRunner> flights;

    /**
     * Starts idle with no game and no worker; setGame must come before any start call, since those
     * dereference the game.
     */
    public BlockEngine() {
        this.game = null;
        this.worker = null;
        this.state = new EngineState();
        this.listener = null;
        this.frameListener = null;
        this.startTime = System.currentTimeMillis();
        this.yaw = 0.0F;
        this.pitch = 0.0F;
        this.flights = new Vector<>();
    }

    /**
     * Seconds for the dart to cover the gap from its start Z to the board's height value at the
     * given speed. For example, height 2.4, start Z 0.4 and speed 8 give 0.25 s. A start beyond
     * the board gives a negative time, which updateFlight skips.
     */
    protected double computeTimeToBoard(Dart dart, Dartboard board, double horizontalVelocity) {
        return ((double)board.getHeight() - (double)dart.getStartZ()) / horizontalVelocity;
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * Starts a computer throw: the rule set suggests a target, and the player turns it into an
     * aim. A 2 s linear trajectory then runs from (0, 0) to the aim angles in degrees on the
     * player's last dart, so 0.5 rad becomes about 28.65°. With a null target nothing is queued.
     */
    protected void autoFire(EngineState payload) throws InterruptedException {
        payload.startTime = System.currentTimeMillis();
        payload.action = ACTION_TYPE.ACTION_AUTOFIRE;
        payload.duration = 2.0F;
        GamePlayer gamePlayer = this.getGame().getRuleSet().getCurrentPlayer();
        Dartboard board = this.getGame().getBoard();
        Dartboard.Hit target = this.game.getRuleSet().suggestThrow(gamePlayer);
        if (target != null) {
            GamePlayer.Aim aim = gamePlayer.chooseTarget(board, target);
            LinearTrajectory trajectory = new LinearTrajectory();
            trajectory.setStart(0.0F, 0.0F);
            trajectory.setEnd((float)(aim.horizontalAngle * 180.0F / Math.PI), (float)(aim.verticalAngle * 180.0F / Math.PI));
            trajectory.setDuration(payload.duration);
            this.flights.add(new TrajectoryRunner(trajectory, gamePlayer.getLastDart()));
            this.worker.post(BlockEngine.WorkType.kMsgAutoFire.ordinal(), payload, false);
        }

    }

    /**
     * One aiming tick: writes yaw and pitch into the dart's sway and spin so the view shows the
     * aim. While still adjusting, it pads the tick to 50 ms and queues the next one. A tick that
     * took 20 ms sleeps 30 ms; one that took over 50 ms queues at once.
     */
    protected synchronized void adjust(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        long before = System.currentTimeMillis();
        // Without a dart there is nothing to aim, and the loop ends without reposting.
        if (this.game.currentDart() == null) {
            return;
        } else {
            this.game.currentDart().setSway(this.yaw);
            this.game.currentDart().setSpin(this.pitch);
            this.notifyFrame();
            if (payload.action == ACTION_TYPE.ACTION_ADJUST) {
                long wait = 50L - (System.currentTimeMillis() - before);
                if (wait > 0L) {
                    Thread.sleep(wait);
                }

                this.worker.post(BlockEngine.WorkType.kMsgAdjust.ordinal(), payload, false);
            }

        }
    }

    // Moves the dart away from the thrown darts it overlaps
    protected void resolveCollision(GamePlayer currentPlayer, Dart dart) {
        float newX = dart.getX();
        float newY = dart.getY();
        Vector<DartDistance> distances = new Vector<>();

        // Collects thrown darts closer than twice the other dart's drag, skipping the dart itself.
        for (Dart other : currentPlayer.getThrownDarts()) {
            if (other != dart) {
                float dx = other.getX() - dart.getX();
                float dy = other.getY() - dart.getY();
                float distance = (float)Math.sqrt(dx * dx + dy * dy);
                if (distance < other.getDrag() * 2.0F) {
                    distances.add(new DartDistance(other, distance));
                }
            }
        }

        DartDistance firstDistance;
        // One overlap pushes the dart out along the line from the other dart to 2 × its own drag.
        // With the other at (0, 0), the dart at (0.3, 0.4) and drag 1, the distance is 0.5, so the
        // dart moves to (1.2, 1.6), exactly 2 away.
        if (distances.size() == 1) {
            firstDistance = distances.firstElement();
            if (Math.abs(firstDistance.distance) > 1.0E-6D) {
                newX = firstDistance.getDart().getX() + (dart.getX() - firstDistance.getDart().getX()) * dart.getDrag() * 2.0F / firstDistance.distance;
                newY = firstDistance.getDart().getY() + (dart.getY() - firstDistance.getDart().getY()) * dart.getDrag() * 2.0F / firstDistance.distance;
            } else {
                newX = firstDistance.getDart().getX() + dart.getDrag() * 1.4F;
                newY = firstDistance.getDart().getY() + dart.getDrag() * 1.4F;
            }
        } else {
            // No overlap, or three or more, leaves the dart where it is.
            if (distances.size() != 2) {
                return;
            }

            Dart firstDart = distances.firstElement().getDart();
            Dart secondDart = distances.lastElement().getDart();
            float centerX = (firstDart.getX() + secondDart.getX()) / 2.0F;
            float centerY = (firstDart.getY() + secondDart.getY()) / 2.0F;
            // Unit direction from the first overlapped dart to the second; the dart is set 1.6 ×
            // drag from their midpoint, square to that direction.
            float between = (float)Math.hypot(secondDart.getX() - firstDart.getX(), secondDart.getY() - firstDart.getY());
            float dirX = (secondDart.getX() - firstDart.getX()) / between;
            float dirY = (secondDart.getY() - firstDart.getY()) / between;
            // The side of the pair comes from comparing the dart's X with the midpoint's X. A
            // smaller X takes the (−dirY, dirX) side; otherwise the dart goes to the opposite
            // side.
            if (newX < centerX) {
                newX = centerX - dirY * 2.0F * dart.getDrag() * 0.8F;
                newY = centerY + dirX * 2.0F * dart.getDrag() * 0.8F;
            } else {
                newX = centerX + dirY * 2.0F * dart.getDrag() * 0.8F;
                newY = centerY - dirX * 2.0F * dart.getDrag() * 0.8F;
            }
        }

        dart.setX(newX);
        dart.setY(newY);
    }

    public void setGame(GameSession game) {
        this.game = game;
    }

    /**
     * Enters aiming for the current dart and returns whether it did. It refuses with no dart or
     * while another phase runs. A call during ADJUST resets the dart and posts again.
     */
    public synchronized boolean startAdjust() throws InterruptedException {
        if (this.game.currentDart() == null) {
            return false;
        } else if (this.state.action != ACTION_TYPE.ACTION_NONE && this.state.action != ACTION_TYPE.ACTION_ADJUST) {
            return false;
        } else {
            if (this.game.currentDart() != null) {
                this.game.currentDart().reset();
            }

            this.state.action = ACTION_TYPE.ACTION_ADJUST;
            if (this.worker != null) {
                this.worker.post(BlockEngine.WorkType.kMsgAdjust.ordinal(), this.state, true);
            }

            return true;
        }
    }

    /**
     * Advances every runner to the elapsed seconds since the phase start and drops each one whose
     * advance returns false. Returns false if any runner finished on this call, otherwise true,
     * including when the list is empty.
     */
    protected synchronized boolean removeFinished(float elapsed) {
        boolean result = true;
        Vector<TrajectoryRunner> finishedRunners = new Vector<>();

        for (TrajectoryRunner runner : this.flights) {
            if (!runner.advance(elapsed)) {
                result = false;
                finishedRunners.add(runner);
            }
        }

        this.flights.removeAll(finishedRunners);
        return result;
    }

    /**
     * Starts the entry walk, from idle only. The player follows a 2 s path through five points on
     * a quarter circle of radius 2.44 and ends facing +Z. startTime is updated even when the call
     * is ignored.
     */
    public synchronized void startEnter() throws InterruptedException {
        this.state.startTime = System.currentTimeMillis();
        if (this.state.action == ACTION_TYPE.ACTION_NONE) {
            this.state.action = ACTION_TYPE.ACTION_ENTER;
            Player player = this.game.getPlayer();
            Dartboard board = this.game.getBoard();
            PiecewiseTrajectory trajectory = new PiecewiseTrajectory();
            // π/2 split into four steps of 22.5° gives the five points i = 0…4.
            double deltaRadian = 1.5707963267948966D / 4;

            for(int i = 0; i < 5; ++i) {
                float r = board.getX() + 2.44F;
                double current = deltaRadian * i;
                // At i = 0 the point is (boardX + 2.44, boardZ − 5.38); at i = 4 it is (boardX,
                // boardZ − 2.94), the same X and Z that launchReady returns the player to. Y stays
                // at the player's current Y.
                trajectory.addSegment(r - 2.44F * (float)Math.sin(current), player.getY(), board.getZ() - 2.44F - 0.5F - 2.44F * (float)Math.cos(current));
            }

            trajectory.setEndDirection(0.0F, 0.0F, 1.0F);
            trajectory.setDuration(2.0F);
            this.flights.add(new TrajectoryRunner(trajectory, player));
            player.setLookTo(Player.LookToType.FROM_SHOOTER);
            if (this.worker != null) {
                this.worker.post(BlockEngine.WorkType.kMsgEnter.ordinal(), this.state, true);
            }
        }

    }

    /**
     * Takes effect only while adjusting; during auto-fire or flight the value is dropped, so input
     * cannot change the shot.
     */
    public void setPitch(float pitch) {
        if (this.game.currentDart() == null) {
            return;
        }

        if (this.state.action == ACTION_TYPE.ACTION_ADJUST) {
            this.pitch = pitch;
        }

    }

    /**
     * Auto-fire tick: advances the aim runner, then copies the dart's spin and sway into pitch and
     * yaw, which updateFlight later reads. After the 2 s duration it sets ADJUST only because
     * fire() accepts nothing else, and fire() then launches the throw.
     */
    protected synchronized void updateAutoFire(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        long current = System.currentTimeMillis();
        float elapsed = (float)(current - payload.startTime) / 1000.0F;
        if (payload.action == ACTION_TYPE.ACTION_AUTOFIRE) {
            if (elapsed < payload.duration) {
                this.removeFinished(elapsed);
                this.pitch = this.game.currentDart().getSpin();
                this.yaw = this.game.currentDart().getSway();
                this.notifyFrame();
                long wait = 50L - (System.currentTimeMillis() - current);
                if (wait > 0L) {
                    Thread.sleep(wait);
                }

                this.worker.post(BlockEngine.WorkType.kMsgAutoFire.ordinal(), payload, false);
            } else {
                payload.action = ACTION_TYPE.ACTION_ADJUST;
                this.fire();
            }
        }

    }

    /**
     * Also resets the clock behind getElapsedTime. An interrupt raised inside autoFire is ignored.
     */
    public synchronized void startTurn() {
        this.startTime = System.currentTimeMillis();
        this.game.getRuleSet().startRound();
        // startRound followed by nextPlayer gives the first player a fresh dart. A computer
        // player then fires at once.
        this.game.getRuleSet().nextPlayer().throwDart().reset();
        this.notifyFrame();
        if (this.game.getRuleSet().getCurrentPlayer().getPlayerType() == GamePlayer.PlayerType.COMPUTE_PLAYER) {
            try {
                this.autoFire(this.state);
            } catch (InterruptedException ignored) {
            }
        }

    }

    /**
     * Same gating as setPitch.
     */
    public void setYaw(float yaw) {
        if (this.game.currentDart() == null) {
            return;
        }

        if (this.state.action == ACTION_TYPE.ACTION_ADJUST) {
            this.yaw = yaw;
        }

    }

    /**
     * Entry tick: a frame is drawn even if the action has changed. Once a runner reports finished,
     * the engine goes idle and starts the first turn.
     */
    protected synchronized void updateEnter(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        long current = System.currentTimeMillis();
        float elapsed = (float)(current - payload.startTime) / 1000.0F;
        boolean running = this.removeFinished(elapsed);
        this.notifyFrame();
        if (payload.action == ACTION_TYPE.ACTION_ENTER) {
            if (running) {
                long wait = 50L - (System.currentTimeMillis() - current);
                if (wait > 0L) {
                    Thread.sleep(wait);
                }

                this.worker.post(BlockEngine.WorkType.kMsgEnter.ordinal(), payload, false);
            } else {
                payload.action = ACTION_TYPE.ACTION_NONE;
                this.startTurn();
            }
        }

    }

    protected synchronized void clearFlights() {
        this.flights.clear();
    }

    /**
     * Flight tick: places the dart by projectile motion, using seconds since fire. Yaw splits the
     * speed between forward and vertical, and pitch splits the forward distance into the two
     * horizontal offsets. For example, with v0 10, yaw 30°, pitch 0, g −9.8 at 0.5 s, the forward
     * speed is 8.66 and the upward speed 5. The dart moves 4.33 forward and 2.5 − 1.225 = 1.275
     * up, with a nose angle of atan2(0.1, 8.66) ≈ 0.66°.
     */
    protected void updateFlight(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        synchronized(this) {
            if (this.game.currentDart() == null) {
                return;
            } else {
                double v0 = this.game.currentDart().getMaxSpeed();
                double g = this.game.currentDart().getGravity();
                long current = System.currentTimeMillis();
                double alpha = this.pitch;
                double theta = this.yaw;
                float elapsed = (float)(current - payload.startTime) / 1000.0F;
                double dx = v0 * Math.cos(theta * Math.PI / 180.0D);
                double v0y = v0 * Math.sin(theta * Math.PI / 180.0D);
                double distance = dx * elapsed;
                double dz = -distance * Math.sin(alpha * Math.PI / 180.0D);
                double dx0 = distance * Math.cos(alpha * Math.PI / 180.0D);
                double dy = elapsed * v0y + elapsed * (elapsed * g) / 2.0D;
                double vyt = v0y + elapsed * g;
                // Nose angle in degrees from the current vertical and forward speeds, stored as
                // sway so the dart tilts along its path.
                double orientation = 180.0D * Math.atan2(vyt, dx) / Math.PI;
                this.game.currentDart().setSway((float)orientation);
                float prevZ = this.game.currentDart().getZ();
                this.game.currentDart().move((float)dz, (float)dy, (float)dx0);
                float absZ = this.game.currentDart().getZ();
                // Reaching Y ≤ 0 counts as a 0 × 1 hit; only the listener is told, and recordScore
                // is not called.
                if (this.game.currentDart().getY() <= 0.0F) {
                    payload.action = ACTION_TYPE.ACTION_NONE;
                    this.game.currentDart().setHit(new Dartboard.Hit(0, 1));
                    if (this.listener != null) {
                        this.listener.onScore(0);
                    }

                    payload.action = ACTION_TYPE.ACTION_FOLLOWUP;
                } else if (absZ > this.game.getBoard().getHeight() && prevZ < this.game.getBoard().getHeight()) {
                    // The dart crossed the board plane during this step
                    double horizontal = dx * Math.cos(alpha * Math.PI / 180.0D);
                    double dv = -dx * Math.sin(alpha * Math.PI / 180.0D);
                    // horizontal is the speed toward the board. t is measured from the throw, not
                    // from this tick, so the impact point is computed from the start position.
                    double t = this.computeTimeToBoard(this.game.currentDart(), this.game.getBoard(), horizontal);
                    // A non-positive time skips scoring, and the flight keeps going as FIRE.
                    if (t > 0.0D) {
                        distance = dx * t;
                        dy = v0y * t + g * t * t / 2.0D;
                        // Impact point on the board plane: the dart's start moved by the side
                        // drift and the height change at time t.
                        float x1 = (float)(this.game.currentDart().getStartX() + dv * t);
                        float y1 = (float)(this.game.currentDart().getStartY() + dy);
                        float boardX = this.game.getBoard().getX();
                        float boardY = this.game.getBoard().getY();
                        // The distance from the board centre decides hit or miss; a point exactly
                        // on the radius is a miss.
                        double hitRadius = Math.sqrt((x1 - boardX) * (x1 - boardX) + (y1 - boardY) * (y1 - boardY));
                        float boardRadius = this.game.getBoard().getBoardRadius();
                        Dartboard.Hit hit;
                        // Moves the dart to the exact impact point and pushes it clear of darts
                        // already in the board. It then tests the hit at the final position, so a
                        // collision push can change the field scored.
                        if (hitRadius < boardRadius) {
                            payload.action = ACTION_TYPE.ACTION_NONE;
                            dz = -distance * Math.sin(alpha * Math.PI / 180.0D);
                            dx0 = distance * Math.cos(alpha * Math.PI / 180.0D);
                            this.game.currentDart().move((float)dz, (float)dy, (float)dx0);
                            vyt = v0y + g * t;
                            orientation = 180.0D * Math.atan2(vyt, dx) / Math.PI;
                            this.game.currentDart().setSway((float)orientation);
                            this.resolveCollision(this.game.getRuleSet().getCurrentPlayer(), this.game.currentDart());
                            hit = this.game.getBoard().hitTest(this.game.currentDart().getX(), this.game.currentDart().getY(), this.game.currentDart().getZ());
                            this.game.currentDart().setHit(hit);
                            this.game.getRuleSet().recordScore(hit, this.game.getRuleSet().getCurrentPlayer());
                            if (this.listener != null) {
                                this.listener.onScore(hit.value * hit.multiplier);
                            }

                            payload.action = ACTION_TYPE.ACTION_FOLLOWUP;
                        } else {
                            // On a miss the dart stops at half the room's length from its start
                            // instead of on the board plane, and it scores 0.
                            float halfLength = this.game.getRoom().getInitY() / 2.0F;
                            double edge = halfLength - this.game.currentDart().getStartZ();
                            double tEdge = edge / horizontal;
                            dz = -edge * Math.sin(alpha * Math.PI / 180.0D);
                            dx0 = edge * Math.cos(alpha * Math.PI / 180.0D);
                            dy = v0y * tEdge + g * tEdge * tEdge / 2.0D;
                            this.game.currentDart().move((float)dz, (float)dy, (float)dx0);
                            this.game.currentDart().setHit(new Dartboard.Hit(0, 1));
                            vyt = v0y + g * tEdge;
                            orientation = 180.0D * Math.atan2(vyt, dx) / Math.PI;
                            this.game.currentDart().setSway((float)orientation);
                            this.resolveCollision(this.game.getRuleSet().getCurrentPlayer(), this.game.currentDart());
                            if (this.listener != null) {
                                this.listener.onScore(0);
                            }

                            payload.action = ACTION_TYPE.ACTION_FOLLOWUP;
                        }
                    }
                }

                this.notifyFrame();
                // Still flying: keep the 50 ms cadence. Landed: wait out the tick, then hand off
                // to the listener or start the follow-up camera move directly.
                if (payload.action == ACTION_TYPE.ACTION_FIRE) {
                    long wait = 50L - (System.currentTimeMillis() - current);
                    if (wait > 0L) {
                        Thread.sleep(wait);
                    }

                    this.worker.post(BlockEngine.WorkType.kMsgFire.ordinal(), payload, false);
                } else if (payload.action == ACTION_TYPE.ACTION_FOLLOWUP) {
                    long wait = 50L - (System.currentTimeMillis() - current);
                    if (wait > 0L) {
                        Thread.sleep(wait);
                    }

                    if (this.listener != null) {
                        this.listener.onFollowUp();
                    } else {
                        this.launchFollowUp();
                    }
                }

            }
        }
    }

    /**
     * Launches the throw only from ADJUST. startTime is reset first, on every call, and marks time
     * zero for the flight.
     */
    public synchronized void fire() throws InterruptedException {
        if (this.game.currentDart() == null) {
            return;
        }

        this.state.startTime = System.currentTimeMillis();
        if (this.state.action == ACTION_TYPE.ACTION_ADJUST) {
            this.state.action = ACTION_TYPE.ACTION_FIRE;
            if (this.worker != null) {
                this.worker.post(BlockEngine.WorkType.kMsgFire.ordinal(), this.state, true);
            }
        }

    }

    /**
     * Follow-up tick: plays the camera spline for state.duration seconds, whenever its runner
     * ends. It then clears flights, pauses one second and moves to the next turn. The method is
     * not synchronized as a whole, so the 1 s pause does not hold the engine lock.
     */
    protected void updateFollowUp(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        long current = System.currentTimeMillis();
        float elapsed = (float)(current - payload.startTime) / 1000.0F;
        if (payload.action == ACTION_TYPE.ACTION_FOLLOWUP) {
            if (elapsed < payload.duration) {
                this.removeFinished(elapsed);
                this.notifyFrame();
                long wait = 50L - (System.currentTimeMillis() - current);
                if (wait > 0L) {
                    Thread.sleep(wait);
                }

                this.worker.post(BlockEngine.WorkType.kMsgFollowUp.ordinal(), payload, false);
            } else {
                synchronized(this) {
                    this.notifyFrame();
                    this.clearFlights();
                }

                Thread.sleep(1000L);
                if (this.listener != null) {
                    this.listener.onNextTurn();
                } else {
                    this.launchReady();
                }
            }
        }

    }

    public GameSession getGame() {
        return this.game;
    }

    /**
     * Ready tick: once the camera has returned, puts the player back at its start pose and asks
     * the rule set what comes next. Checkout ends the game, and a pending dart goes to the same
     * player. Otherwise the turn passes on, or the round or match ends.
     */
    protected synchronized void updateReady(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        long current = System.currentTimeMillis();
        float elapsed = (float)(current - payload.startTime) / 1000.0F;
        if (payload.action == ACTION_TYPE.ACTION_READY) {
            if (elapsed < payload.duration) {
                this.removeFinished(elapsed);
                this.notifyFrame();
                long wait = 50L - (System.currentTimeMillis() - current);
                if (wait > 0L) {
                    Thread.sleep(wait);
                }

                this.worker.post(BlockEngine.WorkType.kMsgReady.ordinal(), payload, false);
            } else {
                payload.action = ACTION_TYPE.ACTION_NONE;
                Player player = this.game.getPlayer();
                player.setPosition(player.getStartX(), player.getStartY(), player.getStartZ());
                player.setLookTo(Player.LookToType.FROM_SHOOTER);
                player.setDirection(0.0F, 0.0F, 1.0F);
                this.clearFlights();
                boolean turnCompleted = false;
                boolean gameCompleted = false;
                boolean roundChanged = false;
                // A bust ends the turn and skips the checkout test.
                turnCompleted = this.game.getRuleSet().isBust(this.game.getRuleSet().getCurrentPlayer());
                if (!turnCompleted) {
                    gameCompleted = this.game.getRuleSet().isCheckOut(this.game.getRuleSet().getCurrentPlayer());
                }

                if (gameCompleted) {
                    // finishTurn and onPlayerSwitch run only with a listener; without one, the
                    // score is applied but the turn is not finished.
                    this.game.getRuleSet().applyTurnScore(this.game.getRuleSet().getCurrentPlayer());
                    if (this.listener != null) {
                        this.game.getRuleSet().getTurnState().finishTurn(this.game.getRuleSet().getCurrentPlayer());
                        this.listener.onPlayerSwitch(this.game, this.game.getRuleSet().getCurrentPlayer());
                    }
                } else if (this.game.getRuleSet().getCurrentPlayer().hasPendingDarts() && !turnCompleted) {
                    // Same player, next dart: only when not bust and darts remain.
                    this.game.getRuleSet().getCurrentPlayer().throwDart().reset();
                } else {
                    if (turnCompleted && this.listener != null) {
                        this.listener.onPlayerTurn(this.game.getRuleSet().getCurrentPlayer());
                    }

                    // Once every player has thrown this round, either the match is over or a new
                    // round starts with the next player.
                    if (!this.game.getRuleSet().getTurnState().hasRemainingPlayers()) {
                        if (this.game.getRuleSet().isMatchOver()) {
                            gameCompleted = true;
                            this.game.getRuleSet().getTurnState().finishTurn(this.game.getRuleSet().getCurrentPlayer());
                            if (this.listener != null) {
                                this.listener.onPlayerSwitch(this.game, this.game.getRuleSet().getLeadingPlayer());
                            }
                        } else {
                            this.game.getRuleSet().advanceRound();
                            this.game.getRuleSet().nextPlayer();
                            this.game.getRuleSet().getCurrentPlayer().throwDart().reset();
                            if (this.game.getRuleSet().getCurrentPlayer().getPlayerType() == GamePlayer.PlayerType.COMPUTE_PLAYER) {
                                // On a new round a computer player is not fired here; a
                                // BlockEngineMessageTask goes into the payload's handler instead.
                                payload.handler = new BlockEngineMessageTask(this, payload);
                            }

                            if (this.listener != null) {
                                // The round number reported is the turn state's round + 1.
                                this.listener.onRoundChanged(this.game.getRuleSet().getTurnState().getRound() + 1);
                            }

                            roundChanged = true;
                        }
                    } else {
                        this.game.getRuleSet().nextPlayer();
                        this.game.getRuleSet().getCurrentPlayer().throwDart().reset();
                    }
                }

                this.notifyFrame();
                // A computer player fires at once only when play stayed in the same round: its
                // next dart, or the next player.
                if (!roundChanged && !gameCompleted && this.game.getRuleSet().getCurrentPlayer().getPlayerType() == GamePlayer.PlayerType.COMPUTE_PLAYER) {
                    this.autoFire(payload);
                }
            }
        }

    }

    /**
     * Formats the time since the turn clock started as minutes:seconds, each with at least two
     * digits. 125 000 ms gives "02:05" and 6 000 000 ms gives "100:00"; a negative difference
     * shows "00:00".
     */
    public String getElapsedTime() {
        DecimalFormat format = new DecimalFormat("00");
        long diff = System.currentTimeMillis() - this.startTime;
        if (diff < 0L) {
            diff = 0L;
        }

        int total = (int)(diff / 1000L);
        int min = total / 60;
        int sec = total % 60;
        return format.format(min) + ":" + format.format(sec);
    }

    /**
     * Redraws once without reposting.
     */
    protected synchronized void updateRender(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        this.notifyFrame();
    }

    /**
     * This must run before showMessage, launchFollowUp, launchReady, autoFire or the update steps,
     * since they post without a null check. The start methods skip posting while worker is null.
     */
    public void ensureWorker() throws InterruptedException {
        if (this.worker == null) {
            // Created once and then reused while the field stays set.
            this.worker = new EngineWorker(this);
        }
    }

    /**
     * Message tick: keeps redrawing for the duration set by showMessage, then returns to idle.
     */
    protected synchronized void updateMessage(EngineState payload, MessageQueueThread worker) throws InterruptedException {
        long current = System.currentTimeMillis();
        float elapsed = (float)(current - payload.startTime) / 1000.0F;
        if (payload.action == ACTION_TYPE.ACTION_SHOWMESSAGE) {
            if (elapsed < payload.duration) {
                this.notifyFrame();
                long wait = 50L - (System.currentTimeMillis() - current);
                if (wait > 0L) {
                    Thread.sleep(wait);
                }

                this.worker.post(BlockEngine.WorkType.kMsgShowMessage.ordinal(), payload, false);
            } else {
                payload.action = ACTION_TYPE.ACTION_NONE;
            }
        }

    }

    /**
     * Most update steps call this with the engine locked, so the frame listener runs inside that
     * lock.
     */
    protected void notifyFrame() {
        if (this.frameListener != null) {
            this.frameListener.onFrame();
        }

    }

    /**
     * Overwrites whatever phase is running, so that phase's loop stops reposting at its next tick;
     * the message lasts 1 s.
     */
    public synchronized void showMessage() throws InterruptedException {
        this.state.startTime = System.currentTimeMillis();
        this.state.action = ACTION_TYPE.ACTION_SHOWMESSAGE;
        this.state.duration = 1.0F;
        this.worker.post(BlockEngine.WorkType.kMsgShowMessage.ordinal(), this.state, false);
    }

    /**
     * Camera move after a throw: a 2 s spline with two lists of five evenly spaced points. The
     * first runs from the player's position to 0.3 past the board's +X edge at 0.15 less Z. The
     * second runs from (player X, player Y − 0.4, player Z + boardZ) to the board centre.
     */
    public void launchFollowUp() throws InterruptedException {
        this.state.startTime = System.currentTimeMillis();
        this.state.action = ACTION_TYPE.ACTION_FOLLOWUP;
        this.state.duration = 2.0F;
        Player player = this.game.getPlayer();
        Dartboard board = this.game.getBoard();
        SplineTrajectory trajectory = new SplineTrajectory();
        float boardZ = board.getZ();
        float sx = player.getX();
        float sy = player.getY();
        float sz = player.getZ();
        float px1 = board.getX() + board.getBoardRadius() + 0.3F;
        float py1 = board.getY();
        float pz1 = board.getZ() - 0.15F;
        float px2 = player.getX();
        float py2 = player.getY() - 0.4F;
        float pz2 = player.getZ() + boardZ;
        float ex = board.getX();
        float ey = board.getY();
        float ez = board.getZ();

        for(int i = 0; i < 5; ++i) {
            // Points i = 0…4 split each segment into quarters; i = 2 is the midpoint.
            trajectory.addFirstPoint(sx + (px1 - sx) / 4 * i, sy + (py1 - sy) / 4 * i, sz + (pz1 - sz) / 4 * i);
            trajectory.addSecondPoint(px2 + (ex - px2) / 4 * i, py2 + (ey - py2) / 4 * i, pz2 + (ez - pz2) / 4 * i);
        }

        trajectory.setDuration(2.0F);
        this.flights.add(new TrajectoryRunner(trajectory, player));
        player.setLookTo(Player.LookToType.LOOK_DIRECTION);
        this.worker.post(BlockEngine.WorkType.kMsgFollowUp.ordinal(), this.state, false);
    }

    /**
     * Brings the player back after the follow-up. The first list runs from the current position to
     * (boardX, start Y, boardZ − 2.94), where the entry path ends. The second runs from the board
     * centre to (boardX, start Y − 0.4, boardZ + that Z). With boardZ 5 the stop is at Z 2.06, and
     * the second list ends at Z 7.06.
     */
    public void launchReady() throws InterruptedException {
        this.state.startTime = System.currentTimeMillis();
        this.state.action = ACTION_TYPE.ACTION_READY;
        this.state.duration = 2.0F;
        Player player = this.game.getPlayer();
        Dartboard board = this.game.getBoard();
        float boardZ = board.getZ();
        SplineTrajectory trajectory = new SplineTrajectory();
        float sx = player.getX();
        float sy = player.getY();
        float sz = player.getZ();
        float px = board.getX();
        float py = player.getStartY();
        float pz = board.getZ() - 2.44F - 0.5F;
        float ex = board.getX();
        float ey = board.getY();
        float ez = board.getZ();
        float lookY = py - 0.4F;
        float lookZ = boardZ + pz;

        for(int i = 0; i < 5; ++i) {
            trajectory.addFirstPoint(sx + (px - sx) / 4 * i, sy + (py - sy) / 4 * i, sz + (pz - sz) / 4 * i);
            trajectory.addSecondPoint(ex + (px - ex) / 4 * i, ey + (lookY - ey) / 4 * i, ez + (lookZ - ez) / 4 * i);
        }

        trajectory.setDuration(this.state.duration);
        this.flights.add(new TrajectoryRunner(trajectory, player));
        player.setLookTo(Player.LookToType.LOOK_DIRECTION);
        this.worker.post(BlockEngine.WorkType.kMsgReady.ordinal(), this.state, false);
    }

    /**
     * Pairs an overlapped dart with its distance from the dart being placed; resolveCollision
     * reads the distance field directly.
     */
    private static class DartDistance {
        private Dart dart;
        private float distance;

        public DartDistance(Dart dart, float distance) {
            this.dart = dart;
            this.distance = distance;
        }

        public Dart getDart() {
            return this.dart;
        }
    }
}
