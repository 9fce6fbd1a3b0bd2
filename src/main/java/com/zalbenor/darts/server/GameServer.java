package com.zalbenor.darts.server;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.item.GameSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs a BlockEngine and drives it with commands read from the input stream.
 */
public class GameServer implements NetworkSyncable {
    BlockEngine engine;
    /**
     * Set by CommandLoop. The loop checks stopRequested only between commands, so a stop takes
     * effect after the next blocking read returns or fails.
     */
    boolean running = false;
    boolean stopRequested = false;
    BlockEngine.FrameListener listener = null;

    BlockEngine.GameListener eventHandler = null;
    BlockEngineProxy.Listener errorHandler = null;
    private BlockEngine.FrameListener stateListener = new ServerFrameListener(this);
    private BlockEngine.GameListener eventListener = new ServerGameListener(this);

    private ScheduledExecutorService scheduler;

    /**
     * The channel must exist before CommandLoop is submitted, because the loop reads
     * session.channel at once. The listeners are attached before ensureWorker. If ensureWorker
     * is interrupted, the command loop is never started.
     */
    public GameServer(InputStream in, OutputStream out) {
        channel = new DataChannel(in, out);

        // The command loop occupies this executor's only thread until it exits; the executor is
        // shut down once it is handed the loop, so its thread ends with it.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        this.engine = new BlockEngine();
        engine.setFrameListener(this.stateListener);
        engine.setListener(this.eventListener);

        try {
            engine.ensureWorker();
            scheduler.execute(new CommandLoop(this));
            scheduler.shutdown();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void runEngine() throws InterruptedException {
        engine.startEnter();
    }

    public void setEventHandler(BlockEngine.GameListener handler) {
        this.eventHandler = handler;
    }

    public void setListener(BlockEngine.FrameListener l) {
        this.listener = l;
    }

    public void addItem(GameSession session) {
        engine.setGame(session);
    }

    public void setErrorHandler(BlockEngineProxy.Listener l) {
        this.errorHandler = l;
    }

    public void startTurn() {
        engine.startTurn();
    }

    public BlockEngine getEngine() {
        return engine;
    }

    /**
     * The null initializer runs before the constructor body, so the constructor's assignment is
     * kept.
     */
    DataChannel channel = null;

    public DataChannel getChannel() {
        return channel;
    }

    /**
     * Big-endian DataInput and DataOutput streams. Callers hold writeLock around a whole
     * code-plus-arguments message, and readLock around reads, so frames from different threads
     * never interleave.
     */
    public static class DataChannel {
        private DataInputStream input;
        private DataOutputStream output;
        protected Object writeLock = new Object();
        protected Object readLock = new Object();

        public DataChannel(InputStream in, OutputStream out) {
            input = new DataInputStream(in);
            output = new DataOutputStream(out);
        }

        public Object getReadLock() {
            return readLock;
        }

        public void writeFloat(float v) throws IOException {
            output.writeFloat(v);
        }

        /**
         * Writes the same four-byte int as writeInt. It is used for the leading message code.
         */
        public void writeCode(int code) throws IOException {
            output.writeInt(code);
        }

        /**
         * writeUTF uses modified UTF-8 with a two-byte length prefix. Strings that encode to more
         * than 65535 bytes throw UTFDataFormatException.
         */
        public void writeString(String str) throws IOException {
            output.writeUTF(str);
        }

        public void writeBoolean(boolean value) throws IOException {
            output.writeBoolean(value);
        }

        public Object getWriteLock() {
            return writeLock;
        }

        public void writeInt(int code) throws IOException {
            output.writeInt(code);
        }

        public int readCommand() throws IOException {
            return input.readInt();
        }

        public float readFloat() throws IOException {
            return input.readFloat();
        }
    }

}
