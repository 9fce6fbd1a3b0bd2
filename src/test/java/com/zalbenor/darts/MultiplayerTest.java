/*
 * Runs two MultiPlayerMainActivity instances in one Robolectric process, one hosting and one
 * joining. They connect over the LAN, over shadowed Bluetooth sockets bridged by polling threads,
 * or to a peer that does not exist. Each test builds both sides through start, waits with waitFor
 * for the other side to catch up, and throws darts through the User helpers. It then compares the
 * host's GameSession with the joiner's mirror. Private fields are read by reflection to reach
 * sockets and the host's scheduler.
 */
package com.zalbenor.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalbenor.darts.User.click;
import static com.zalbenor.darts.User.idle;
import static com.zalbenor.darts.User.throwAtTheBull;
import static com.zalbenor.darts.User.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.item.Dart;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.server.rule.GameRuleJudgeProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

/** Two devices, each started from its own menu, playing one game. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    /**
     * Positions in darts_level_spinner; start selects one of them before pressing a button.
     */
    private static final int BLUETOOTH = 0, LAN = 1;

    /** Opens the two-device panel on a fresh menu, picks the link and presses the button. */
    private static ActivityController<MultiPlayerMainActivity> start(int link, String button) {
        // A fresh menu on each call, so host and joiner come from separate activity instances.
        LevelActivity menu = Robolectric.buildActivity(LevelActivity.class).setup().get();
        click(menu, "Two devices");
        ((Spinner) menu.findViewById(R.id.darts_level_spinner)).setSelection(link);
        // Lets the main looper run the spinner's selection callback before the button is pressed.
        idle();
        click(menu, button);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The intent the menu fired carries the chosen link and role into the multiplayer
        // activity.
        return Robolectric.buildActivity(MultiPlayerMainActivity.class, intent).setup();
    }

    private static String waitTitle(MultiPlayerMainActivity device) {
        View panel = device.findViewById(2131296501);
        // A hidden wait panel reads as an empty title, which the tests use to tell that the game
        // has started.
        return panel.isShown() ? ((TextView) device.findViewById(2131296504)).getText().toString() : "";
    }

    /**
     * Both the host's session and the joiner's mirror must show player 2 as current before the
     * joiner throws.
     */
    private static void waitForTheJoinersTurn(GameSession hosted, GameSession mirrored) throws InterruptedException {
        waitFor("the joiner's turn", () -> hosted.getRuleSet().getCurrentPlayer().getIndex() == 2
                && mirrored.getRuleSet().getCurrentPlayer().getIndex() == 2);
    }

    private static GamePlayer player(GameSession session, int index) {
        // Players are numbered from 1 here, so player 1 is element 0.
        return session.getRuleSet().getPlayers().get(index - 1);
    }

    @Test
    public void aGameOverLan() throws InterruptedException {
        // Written before either activity starts, so both read it when they set up LAN discovery.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lan_broadcast_address", "127.0.0.1").commit();
        ActivityController<MultiPlayerMainActivity> hosting = start(LAN, "Create game");
        MultiPlayerMainActivity host = hosting.get();
        assertEquals("Waiting for a player to join", waitTitle(host));
        MultiPlayerMainActivity joiner = start(LAN, "Join game").get();
        // Connect stays disabled until a peer in the list is chosen, which performClick does
        // below.
        assertFalse(joiner.connectButton.isEnabled());

        RadioGroup peers = joiner.findViewById(2131296329);
        waitFor("the host in the list", () -> peers.getChildCount() > 0);
        assertTrue(((TextView) peers.getChildAt(0)).getText().toString().endsWith("(127.0.0.1)"));
        peers.getChildAt(0).performClick();
        assertTrue(joiner.connectButton.isEnabled());
        click(joiner, "Connect");

        // The host reaches its session through remoteSession's engine and the joiner through
        // remoteEngine. All four must be non-null before the sessions are compared.
        waitFor("the game on both devices", () -> joiner.remoteEngine != null && joiner.remoteEngine.getSession() != null
                && host.remoteSession != null && host.remoteSession.getEngine().getGame() != null);
        BlockEngine engine = host.remoteSession.getEngine();
        GameSession hosted = engine.getGame(), mirrored = joiner.remoteEngine.getSession();
        assertEquals("", waitTitle(host));
        assertEquals(hosted.getRuleSet().getName(), mirrored.getRuleSet().getName());
        assertEquals(player(hosted, 2).getName(), player(mirrored, 2).getName());

        waitFor("the host's first dart", () -> mirrored.currentDart() != null && hosted.currentDart() != null);
        // With 40 remaining, the 50-point bull shows on the joiner as the pop message "50". Player
        // 1's mirrored score is still 40 once the turn passes.
        player(hosted, 1).setRemaining(40);
        throwAtTheBull(host.glView);
        waitFor("the host's score on the joiner", () -> "50".equals(joiner.statusView.getPopMessage()));
        Dart thrown = hosted.currentDart();
        assertEquals(thrown.getHit().value, mirrored.currentDart().getHit().value);
        // The dart's depth crosses the link as a float, so it is compared within 1e-4.
        assertEquals(thrown.getZ(), mirrored.currentDart().getZ(), 1e-4);

        waitForTheJoinersTurn(hosted, mirrored);
        assertEquals(40, player(mirrored, 1).getScore());
        // Setting player 2's remainder to the bull's 50 makes this throw end the game, which the
        // score panel reports below.
        player(hosted, 2).setRemaining(50);
        throwAtTheBull(joiner.glView);
        View hostPanel = host.findViewById(2131296348), joinerPanel = joiner.findViewById(2131296348);
        waitFor("the score panels", () -> hostPanel.isShown() && joinerPanel.isShown());
        assertEquals("Player 2 wins", ((TextView) joiner.findViewById(2131296459)).getText().toString());
        assertEquals("0", ((TextView) joiner.findViewById(2131296406)).getText().toString());
        assertEquals(View.GONE, joiner.findViewById(2131296412).getVisibility());

        // Next game on the host resets the mirrored score to 501 once the joiner's panel has
        // closed.
        click(host, "Next game");
        waitFor("the joiner's panel to close", () -> !joinerPanel.isShown());
        assertEquals(501, player(mirrored, 2).getScore());

        click(host, "Menu");
        assertTrue(host.isFinishing());
        // Destroying the host drops the link, which the joiner reports as a failed connection. The
        // host's private scheduler is then polled until its executor has terminated.
        hosting.pause().stop().destroy();
        waitFor("the joiner to see the game closed", () -> waitTitle(joiner).startsWith("Could not connect"));
        waitFor("the host's command thread to end", () -> ((ExecutorService) field(host.remoteSession, "scheduler")).isTerminated());
    }

    @Test
    public void aHostThatCannotListenSaysSo() throws Exception {
        // Holding this port makes the host's listen fail. try-with-resources frees the port only
        // after the host has been destroyed.
        try (ServerSocket taken = new ServerSocket(11002)) {
            ActivityController<MultiPlayerMainActivity> hosting = start(LAN, "Create game");
            MultiPlayerMainActivity host = hosting.get();
            // The server error is shown by hiding this view, while the title still reads as
            // waiting.
            waitFor("the server error", () -> host.findViewById(2131296505).getVisibility() == View.GONE);
            assertEquals("Waiting for a player to join", waitTitle(host));
            hosting.pause().stop().destroy();
        }
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only the runtime class's own fields, not inherited ones. A
            // missing name fails the test through AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The air between two RFCOMM sockets: what one side writes, the other reads. The sockets'
     * pipes wake a reader only on flush, which the game never calls, so the air looks for bytes.
     */
    private static void carry(InputStream from, OutputStream to) {
        // Polling available() moves bytes without a flush on the writing side. Each pass copies at
        // most 1024 bytes and flushes the target, so 3000 waiting bytes move in passes of 1024,
        // 1024 and 952. An IOException or interrupt ends the loop silently.
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int n = from.available();
                    if (n > 0) {
                        n = from.read(buffer, 0, Math.min(n, buffer.length));
                        to.write(buffer, 0, n);
                        to.flush();
                    } else {
                        Thread.sleep(2);
                    }
                }
            } catch (IOException | InterruptedException ended) {
            }
        });
        // As a daemon, the bridge cannot keep the JVM alive after the tests finish.
        thread.setDaemon(true);
        thread.start();
    }

    /** The marks on the bull; the host's rule is wrapped for the link. */
    private static int bullHits(GameSession session, int player) {
        // The host's rule is unwrapped to its judge; the joiner's mirror is cast directly.
        GameRule rule = session.getRuleSet();
        if (rule instanceof GameRuleJudgeProxy) {
            rule = ((GameRuleJudgeProxy) rule).getJudge();
        }
        return ((CricketRule) rule).getTargets()[6].findMark(player(session, player)).getHits();
    }

    @Test
    public void aGameOverBluetooth() throws Exception {
        // Set before the host starts; the mirrored rule is asserted to be Cricket further down.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("darts_rule", "2").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the host asks to enable it. The test delivers that result by hand,
        // after which the host asks to become discoverable.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice hostDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(hostDevice).setName("Host phone");
        // The joiner's peer list is built from this bonded set and shows each device as name and
        // address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(hostDevice));

        MultiPlayerMainActivity host = start(BLUETOOTH, "Create game").get();
        Intent enable = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(host).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
                shadowOf(host).getNextStartedActivityForResult().intent.getAction());

        MultiPlayerMainActivity joiner = start(BLUETOOTH, "Join game").get();
        RadioGroup peers = joiner.findViewById(2131296329);
        waitFor("the paired host in the list", () -> peers.getChildCount() > 0);
        assertEquals("Host phone & (00:11:22:33:44:55)", ((TextView) peers.getChildAt(0)).getText().toString());
        peers.getChildAt(0).performClick();
        click(joiner, "Connect");

        // The joiner's connect socket appears asynchronously, so the test polls for it before
        // wiring the shadows.
        waitFor("the joiner's socket", () -> field(joiner.connection, "connectSocket") != null);
        BluetoothSocket joinerSide = (BluetoothSocket) field(joiner.connection, "connectSocket");
        BluetoothServerSocket server = (BluetoothServerSocket) field(host.connection, "serverSocket");
        // Simulates an incoming connection on the host's server socket, which produces the
        // host-side socket.
        BluetoothSocket hostSide = shadowOf(server).deviceConnected(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
        // Two bridges, one per direction, carry what each socket writes to what the other reads.
        carry(shadowOf(joinerSide).getOutputStreamSink(), shadowOf(hostSide).getInputStreamFeeder());
        carry(shadowOf(hostSide).getOutputStreamSink(), shadowOf(joinerSide).getInputStreamFeeder());

        waitFor("the game on both devices", () -> joiner.remoteEngine != null && joiner.remoteEngine.getSession() != null
                && host.remoteSession != null && host.remoteSession.getEngine().getGame() != null);
        GameSession hosted = host.remoteSession.getEngine().getGame(), mirrored = joiner.remoteEngine.getSession();
        assertEquals("Cricket", mirrored.getRuleSet().getName());

        waitFor("the host's first dart", () -> mirrored.currentDart() != null && hosted.currentDart() != null);
        // Each dart waits for its hit to reach the joiner and for the bull marks to match on both
        // sides. It then waits for the host to move to the next dart, so the three throws never
        // overlap.
        for (int dart = 1; dart <= 3; dart++) {
            Dart next = hosted.currentDart();
            throwAtTheBull(host.glView);
            waitFor("the host's dart " + dart + " on the joiner", () -> next.getHit() != null
                    && bullHits(mirrored, 1) == bullHits(hosted, 1));
            waitFor("the walk back", () -> hosted.currentDart() != next);
        }
        // The darts crowd each other off the inner bull: it closes, and what lands after scores.
        assertEquals(75, bullHits(hosted, 1));
        assertTrue(player(hosted, 1).getScore() > 0);
        waitForTheJoinersTurn(hosted, mirrored);
        // Scores are compared only after the turn has passed to the joiner.
        assertEquals(player(hosted, 1).getScore(), player(mirrored, 1).getScore());

        throwAtTheBull(joiner.glView);
        // The joiner's bull lands as 50 hits for player 2 on the host, which also pops "50".
        waitFor("the joiner's dart on the host", () -> bullHits(hosted, 2) == 50);
        assertEquals("50", host.statusView.getPopMessage());
    }

    @Test
    public void aFailedConnectSaysSo() throws Exception {
        MultiPlayerMainActivity joiner = start(LAN, "Join game").get();
        RadioGroup peers = joiner.findViewById(2131296329);
        // An announcement with no server behind it: the joiner lists the device, but connecting to
        // it fails.
        byte[] announcement = "ACK_DISCOVER|Nobody".getBytes();
        try (DatagramSocket air = new DatagramSocket()) {
            waitFor("the announced device in the list", () -> {
                try {
                    // Sent again on every poll until the joiner has listed the device.
                    air.send(new DatagramPacket(announcement, announcement.length, InetAddress.getLoopbackAddress(), 11002));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                return peers.getChildCount() > 0;
            });
        }
        peers.getChildAt(0).performClick();
        click(joiner, "Connect");
        waitFor("the failure", () -> waitTitle(joiner).startsWith("Could not connect"));
    }
}
