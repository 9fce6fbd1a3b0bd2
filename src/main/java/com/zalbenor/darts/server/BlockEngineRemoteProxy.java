/*
 * Runs the game from a pair of streams. prepare() creates the RemoteQueueThread and starts a
 * ReceiveLoop on a single-thread scheduler. begin, finish and resume each build a trajectory for
 * the player and add it to flights. Each one then posts a TimedTask that handles itself again
 * about every 50 ms: it advances every runner by the seconds since the task was created and tells
 * the frame listener to redraw. Aiming follows the same status gate as the local proxy. The
 * session must be assigned before begin, finish, resume or startAdjust, because they read it
 * without null checks.
 */
package com.zalbenor.darts.server;

import android.app.Activity;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.MessageQueueThread;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dartboard;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.Player;
import com.zalbenor.darts.trajectory.PiecewiseTrajectory;
import com.zalbenor.darts.trajectory.SplineTrajectory;
import com.zalbenor.darts.trajectory.TrajectoryRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BlockEngineRemoteProxy implements BlockEngineProxy, NetworkSyncable {
	public static interface RemoteCallback {
		void run();
	}
	
	/**
	 * Payload that carries a callback through the queue for the aim messages.
	 */
	protected class AngleTask extends MessageQueueThread.Payload {
		public RemoteCallback callback = null;
	}
	
	/**
	 * startTime is in wall-clock milliseconds and is the origin for every tick of the same task;
	 * duration is in seconds, and begin leaves it at zero because the entry walk ends when a
	 * flight completes.
	 */
	protected class TimedTask extends MessageQueueThread.Payload {
		public long startTime = 0;
		public float duration = 0;
	}
	
	public static enum WorkType {
		kMsgStop,
		kMsgAdjust,
		kMsgSetAngle,
		kMsgFire,
		kMsgFollowUp,
		kMsgReady,
		kMsgEnter
	}
	
	public static enum STATUS_TYPE {
		STATUS_NONE,
		STATUS_ADJUST,
		STATUS_SETANGLE,
		STATUS_FIRE
	}
	
	MessageQueueThread workQueue = null;
	
	STATUS_TYPE status = STATUS_TYPE.STATUS_NONE;
	
	GameSession session = null;
	Activity activity = null;
	BlockEngine.GameListener gameUpdateListener = null;
	private BlockEngine.FrameListener frameListener = null;
	Listener errorListener = null;
	boolean receiving = false;
	boolean stopped = false;
	/**
	 * Set at construction, so getLabel shows the time since this proxy was made.
	 */
	private long startTime = System.currentTimeMillis();
	/**
	 * Runners being animated; they are added and removed under this object's lock.
	 */
	private Vector<TrajectoryRunner> flights = new Vector<TrajectoryRunner>();
	private DataInputStream input;
	private DataOutputStream output;
	private ScheduledExecutorService scheduler;
	
	/**
	 * Gives access to the data streams together with one lock for reading and one for writing. The
	 * methods take no lock themselves, so a caller holds the matching lock around a series of
	 * calls to keep one message's values together.
	 */
	class StreamIO {
		private Object writeLock = new Object();
		private Object readLock = new Object();
		private StreamIO() {}
		
		public Object getWriteLock() {
			return writeLock;
		}
		
		public void writeFloat(float value) throws IOException {
			output.writeFloat(value);
		}
		
		public void writeInt(int value) throws IOException {
			output.writeInt(value);
		}
		
		public Object getReadLock() {
			return readLock;
		}
		
		public boolean readBoolean() throws IOException {
			return input.readBoolean();
		}
		
		public int readInt() throws IOException {
			return input.readInt();
		}
		
		public float readFloat() throws IOException {
			return input.readFloat();
		}
		
		/**
		 * Same wire format as readInt: a four-byte big-endian int.
		 */
		public int readCount() throws IOException {
			return input.readInt();
		}
		
		/**
		 * Reads DataInput's UTF format: a two-byte length followed by modified UTF-8 bytes.
		 */
		public String readString() throws IOException {
			return input.readUTF();
		}
	}
	
	BlockEngineRemoteProxy.StreamIO io = new StreamIO();
	
	/**
	 * Linear search over the rule set's players by index; returns null when none matches.
	 */
	protected GamePlayer findPlayerById(int id) {
		for(GamePlayer player: session.getRuleSet().getPlayers()) {
			if (player.getIndex() == id) return player;
		}
		
		return null;
	}
	
	public BlockEngineRemoteProxy(Activity _activity,
			InputStream _in, OutputStream _out) {
		activity = _activity;
		input = new DataInputStream(_in);
		output = new DataOutputStream(_out);
		
		// Single thread, so the ReceiveLoop started in prepare() runs alone on it.
		scheduler = Executors.newSingleThreadScheduledExecutor();
	}
	
	@Override
	public synchronized void halt() {
	}
	
	@Override
	public void setAngle(float pitch, float yaw) throws Exception {
		if (status != STATUS_TYPE.STATUS_ADJUST) return;
		
		AngleTask task = new AngleTask();
		task.callback = new RemoteSetAngleCallback(this, pitch, yaw);
		workQueue.post(WorkType.kMsgSetAngle.ordinal(), task, false);
	}
	
	@Override
	public void setGameListener(BlockEngine.GameListener listener) {
		gameUpdateListener = listener;
	}
	
	@Override
	public void setFrameListener(BlockEngine.FrameListener listener) {
		frameListener = listener;
	}
	
	protected void runSetAngle(AngleTask task, MessageQueueThread queue)
	throws InterruptedException {
		task.callback.run();
	}
	
	protected synchronized void runEnter(TimedTask task, MessageQueueThread queue)
	throws InterruptedException {
		long startTime = System.currentTimeMillis();
		
		// t is the seconds since the task was created; for example, 1250 ms gives 1.25f.
		float t = (startTime - task.startTime)/1000.0f;
		boolean complete = updateFlights(t);
		notifyFrame();
		// complete stays true only while every runner is still moving; as soon as one reports that
		// it is done, the walk stops posting itself.
		if (complete) {
			long elapsed = System.currentTimeMillis() - startTime;
			// Keeps a 50 ms pace: a frame that took 12 ms sleeps 38 ms, and one that took 60 ms
			// reposts straight away.
			long interval = 50 - elapsed;
			if (interval > 0)
				Thread.sleep(interval);
			workQueue.post(WorkType.kMsgEnter.ordinal(), task, false);
		} else {
			// halt() does nothing in this class, so ending the walk only means that no further
			// tick is posted.
			halt();
		}
	}
	
	@Override
	public void setErrorListener(Listener listener) {
		errorListener = listener;
	}
	
	/**
	 * Finished runners are collected and removed after the loop, because removing from the Vector
	 * while the for-each loop runs would throw ConcurrentModificationException.
	 */
	protected synchronized boolean updateFlights(float t) {
		boolean complete = true;
		Vector<TrajectoryRunner> removals = new Vector<TrajectoryRunner>();
		for(TrajectoryRunner runner : flights) {
			if (!runner.advance(t)) {
				removals.add(runner);
				complete = false;
			}
		}
		flights.removeAll(removals);
		
		return complete;
	}
	
	@Override
	public  void begin() throws InterruptedException {
		synchronized(this) {
			TimedTask task = new TimedTask();
			task.startTime = System.currentTimeMillis();
			Player player = session.getPlayer();
			Dartboard dartboard = session.getBoard();
			PiecewiseTrajectory trace = new PiecewiseTrajectory();
			// quarter-circle approach path toward the board
			double dA = (Math.PI/2)/4;
			for(int i = 0; i < 5; ++i)
				trace.addSegment(dartboard.getX() + 2.44f -
						(float)Math.sin(dA*i)*2.44f,
						player.getY(),
						dartboard.getZ() - 2.44f - 0.5f -
						(float)Math.cos(dA*i)*2.44f);
			// The walk ends facing +z, toward the board.
			trace.setEndDirection(0, 0, 1);
			trace.setDuration(2.0f);
			flights.add(new TrajectoryRunner(trace, player));
			player.setLookTo(Player.LookToType.FROM_SHOOTER);
			// Without prepare() the flight is registered but no tick animates it.
			if(workQueue != null)
				workQueue.post(WorkType.kMsgEnter.ordinal(), task, true);
		}
	}
	
	protected void runFollowUp(TimedTask task, MessageQueueThread queue)
	throws InterruptedException {
		long startTime = System.currentTimeMillis();
		
		float t = (startTime - task.startTime)/1000.0f;
		// Ticks until duration has passed; the last step draws once more and empties flights under
		// the lock.
		if(t < task.duration) {
			updateFlights(t);
			notifyFrame();
			long elapsed = System.currentTimeMillis() - startTime;
			long interval = 50 - elapsed;
			if (interval > 0)
				Thread.sleep(interval);
			workQueue.post(WorkType.kMsgFollowUp.ordinal(), task, false);
		} else {
			synchronized(this) {
				notifyFrame();
				clearFlights();
			}
		}
	}
	
	@Override
	public void prepare() throws InterruptedException {
		// The queue exists before the receiver starts, so an early 2003 can begin the entry walk.
		workQueue = new RemoteQueueThread(this);
		scheduler.execute(new ReceiveLoop(this));
		// The thread ends with the loop.
		scheduler.shutdown();
	}
	
	protected synchronized void runReady(TimedTask task, MessageQueueThread queue)
	throws InterruptedException {
		long startTime = System.currentTimeMillis();
		
		float t = (startTime - task.startTime)/1000.0f;
		if(t < task.duration) {
			updateFlights(t);
			notifyFrame();
			long elapsed = System.currentTimeMillis() - startTime;
			long interval = 50 - elapsed;
			if (interval > 0)
				Thread.sleep(interval);		
			workQueue.post(WorkType.kMsgReady.ordinal(), task, false);
		} else {
			// At the end the player is put back at the start position, facing +z from the
			// shooter's view, wherever the spline left it.
			Player player = session.getPlayer();
			player.setPosition(player.getStartX(), player.getStartY(),
					player.getStartZ());
			player.setLookTo(Player.LookToType.FROM_SHOOTER);
			player.setDirection(0, 0, 1);
			clearFlights();
			notifyFrame();
		}
	}
	
	@Override
	public void finish() throws Exception {
		TimedTask task = new TimedTask();
		task.startTime = System.currentTimeMillis();
		task.duration = 2.0f;
		Player player = session.getPlayer();
		Dartboard dartboard = session.getBoard();
		SplineTrajectory curve = new SplineTrajectory();
		// Any earlier flight is dropped, so only this curve moves the player.
		flights.clear();
		float dZ = dartboard.getZ();
		float startX = player.getX();
		float startY = player.getY();
		float startZ = player.getZ();
		// The first control point lies 0.3 past the board's right edge and 0.15 in front of it;
		// the second lies 0.4 below the player, at the player's z plus the board's z.
		float c1X = dartboard.getX() + dartboard.getBoardRadius() + 0.3f;
		float c1Y = dartboard.getY();
		float c1Z = dartboard.getZ() - 0.15f;
		float c2X = player.getX();
		float c2Y = player.getY() - 0.4f;
		float c2Z = player.getZ() + dZ;
		float endX = dartboard.getX();
		float endY = dartboard.getY();
		float endZ = dartboard.getZ();
		// Each set gets five evenly spaced points: the first set runs from the player to c1, the
		// second from c2 to the board center. The product is a float, so dividing by 4 is not an
		// integer division, and i = 2 gives the exact midpoint.
		for(int i=0; i< 5; ++i) {
			curve.addFirstPoint(startX + (c1X - startX)*i/4,
					startY + (c1Y - startY)*i/4,
					startZ + (c1Z - startZ)*i/4);
			curve.addSecondPoint(c2X + (endX - c2X)*i/4,
					c2Y + (endY - c2Y)*i/4,
					c2Z + (endZ - c2Z)*i/4);
		}
		curve.setDuration(2.0f);
		flights.add(new TrajectoryRunner(curve, player));
		player.setLookTo(Player.LookToType.LOOK_DIRECTION);
		workQueue.post(WorkType.kMsgFollowUp.ordinal(), task, false);
	}

	@Override
	public String getLabel() {
		DecimalFormat fmt = new DecimalFormat("00");
		long elapsed = System.currentTimeMillis() - startTime;
		// A clock that goes backward shows 00:00 instead of a negative time.
		if(elapsed < 0) elapsed = 0;
		elapsed = elapsed / 1000;
		int secs = (int)elapsed;
		int mins = secs / 60;
		secs = secs % 60;
		// Minutes are not capped: 125300 ms gives "02:05", and 6000 s gives "100:00".
		return fmt.format(mins) + ":" + fmt.format(secs);
	}

	@Override
	public void endAdjust() throws Exception {
		if (status != STATUS_TYPE.STATUS_ADJUST) return;
		
		status = STATUS_TYPE.STATUS_NONE;
		
		AngleTask task = new AngleTask();
		// The fire message carries a FinishCallback; status is already cleared, so any setAngle
		// still pending on the queue is the last to apply.
		task.callback = new FinishCallback(this);
		workQueue.post(WorkType.kMsgFire.ordinal(), task, false);
	}

	@Override
	public boolean startAdjust() throws Exception {
		// Refuses adjustment when the current player's index is 1, and nothing is posted.
		if (session.getRuleSet().getCurrentPlayer().getIndex() == 1)
			return false;

		AngleTask task = new AngleTask();
		task.callback = new StopCallback(this);

		workQueue.post(WorkType.kMsgAdjust.ordinal(), task, false);

		return true;
	}

	@Override
	public void pause() throws Exception {
	}

	@Override
	public GameSession getSession() {
		return session;
	}

	@Override
	public void resume() throws Exception {
		TimedTask task = new TimedTask();
		task.startTime = System.currentTimeMillis();
		task.duration = 2.0f;
		Player player = session.getPlayer();
		Dartboard dartboard = session.getBoard();
		float dZ = dartboard.getZ();
		SplineTrajectory curve = new SplineTrajectory();
		float startX = player.getX();
		float startY = player.getY();
		float startZ = player.getZ();
		float c1X = dartboard.getX();
		// c1 sits 2.94 in front of the board at the player's starting height. The second set runs
		// from the board center to endZ = boardZ + c1Z, which is 2 * boardZ - 2.94.
		float c1Y = player.getStartY();
		float c1Z = dartboard.getZ() - 2.44f - 0.5f;
		float c2X = dartboard.getX();
		float c2Y = dartboard.getY();
		float c2Z = dartboard.getZ();
		float endX = dartboard.getX();
		float endY = c1Y - 0.4f;
		float endZ = dZ + c1Z;
		for(int i=0; i< 5; ++i) {
			curve.addFirstPoint(startX + (c1X - startX)*i/4,
					startY + (c1Y - startY)*i/4,
					startZ + (c1Z - startZ)*i/4);
			curve.addSecondPoint(c2X + (endX - c2X)*i/4,
					c2Y + (endY - c2Y)*i/4,
					c2Z + (endZ - c2Z)*i/4);
		}
		curve.setDuration(task.duration);
		flights.add(new TrajectoryRunner(curve, player));
		player.setLookTo(Player.LookToType.LOOK_DIRECTION);
		// kMsgReady ticks the curve for two seconds, and runReady then puts the player back at the
		// start.
		workQueue.post(WorkType.kMsgReady.ordinal(), task, false);
	}

	protected synchronized void clearFlights() {
		flights.clear();
	}

	/**
	 * Draws a frame while holding the lock, so it cannot overlap an update of flights.
	 */
	protected synchronized void refresh() {
		notifyFrame();
	}

	protected void notifyFrame() {
		if (frameListener != null) {
			frameListener.onFrame();
		}
	}
}
