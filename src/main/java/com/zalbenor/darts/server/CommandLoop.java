/*
 * Runs on the server's executor thread, reading integer command codes from the server's channel
 * and applying them to its engine. It stops when stopRequested is set or an IOException ends the
 * loop, and running is true for the loop's lifetime. Each command code and its payload are read
 * together under the channel's read lock, and the engine calls are made after that lock is
 * released.
 */
package com.zalbenor.darts.server;

import java.io.IOException;

class CommandLoop implements Runnable {
    final GameServer session;

    CommandLoop(GameServer server) {
        this.session = server;
    }

    @Override
    public void run() {
        // Cleared on entry, so a stop requested before the thread starts is discarded.
        session.stopRequested = false;
        session.running = true;

        while (!session.stopRequested) {
            try {
                int cmd;
                float yaw = 0, pitch = 0;
                synchronized (session.channel.getReadLock()) {
                    cmd = session.channel.readCommand();
                    switch (cmd) {
                        case 1001:
                            // Command 1001 carries two floats, pitch first, then yaw.
                            pitch = session.channel.readFloat();
                            yaw = session.channel.readFloat();
                            break;
                    }
                }
                switch (cmd) {
                    case 1001:
                        session.engine.setPitch(pitch);
                        session.engine.setYaw(yaw);
                        break;
                    case 1002:
                        try {
                            boolean ok = session.engine.startAdjust();
                            synchronized (session.channel.getWriteLock()) {
                                session.channel.writeCode(ok ? 2001 : 2002);
                            }
                        } catch (InterruptedException ignored) {
                        }
                        break;
                    case 1003:
                        try {
                            session.engine.fire();
                        } catch (InterruptedException ignored) {
                        }
                        break;
                }
            } catch (IOException e) {
                // An EOFException at end of stream is an IOException, so a closed input also ends
                // the loop here.
                if (session.errorHandler != null) {
                    session.errorHandler.onError(e);
                }
                break;
            }
        }
        session.running = false;
    }
}
