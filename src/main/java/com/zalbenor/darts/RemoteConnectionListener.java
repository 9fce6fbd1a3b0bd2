/*
 * Connection listener for the joining side. Status changes post runnables that show the
 * connecting, failed or closed message in the wait dialog. On connect it builds a remote engine
 * over the two streams and hands it to the renderer and the status view. It then attaches the
 * frame, error, touch and game listeners before calling prepare.
 */
package com.zalbenor.darts;

import com.zalbenor.darts.connection.DeviceLink;
import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.server.BlockEngineRemoteProxy;

import java.io.InputStream;
import java.io.OutputStream;

class RemoteConnectionListener implements DeviceLink.ConnectionListener {

    final MultiPlayerMainActivity activity;
    /**
     * Both fields are set to the same activity.
     */
    final MultiPlayerMainActivity owner;

    RemoteConnectionListener(MultiPlayerMainActivity activity) {
        this.activity = activity;
        this.owner = activity;
    }

    @Override
    public void onConnecting() {

        activity.soundButton.post(new ShowConnectingRunnable(this));
    }

    @Override
    public void onConnected(InputStream is, OutputStream os) {

        // Only the dialog dismissal is posted; the engine setup below runs on the thread that
        // delivered this callback.
        activity.soundButton.post(new DismissDialogTask(this));

        activity.remoteEngine = new BlockEngineRemoteProxy(activity, is, os);
        activity.renderer.setEngine(activity.remoteEngine);

        activity.statusView.setBlockEngine(activity.remoteEngine);
        activity.remoteEngine.setFrameListener(new EngineListener(this));
        activity.remoteEngine.setErrorListener(new ServerListener(this));

        activity.glView.setOnTouchListener(new GameTouchListener(this));

        // All listeners are attached before prepare runs, so they are in place for any events it
        // triggers.
        activity.remoteEngine.setGameListener(new ClientEngineListener(this));

        // If prepare fails, the failure is shown and the ready sound is not played.
        try {
            activity.remoteEngine.prepare();
            SoundPlayer.getInstance().playStartSound();
        } catch (Exception e) {
            onError();
        }
    }

    @Override
    public void onError() {

        activity.connectButton.post(new ShowFailedRunnable(this));
    }

    @Override
    public void onClose() {

        activity.connectButton.post(new ShowClosedRunnable(this));
    }
}
