/*
 * Runs a two-device darts game, as host or joiner, over a LAN or Bluetooth link chosen by the
 * launching intent. onCreate sets up the views, the score panel, the wait dialog, the rule
 * settings and the GL renderer. onPostCreate enables the link if needed, then startSession either
 * hosts, by listening and becoming discoverable, or joins, by discovering peers. Discovered peers
 * become radio buttons; choosing one and pressing connect calls connectTo, and the connection
 * listener then wires the remote engine into the renderer and the status view. onDestroy shuts
 * down the session according to the role and closes the link.
 */
package com.zalbenor.darts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalbenor.darts.connection.DeviceLink;
import com.zalbenor.darts.connection.bluetooth.BluetoothLink;
import com.zalbenor.darts.connection.lan.LanLink;
import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.gl.OpenGLProxyRender;
import com.zalbenor.darts.server.BlockEngineProxy;
import com.zalbenor.darts.server.GameServer;
import com.zalbenor.darts.view.GameStatusProxyView;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class MultiPlayerMainActivity extends AppCompatActivity {


    /**
     * GameEndRunnable shows this panel at game end; a MultiTickListener receives its dismissal.
     */
    ScorePanel scorePanel;

    Button connectButton = null;
    Button soundButton = null;
    /**
     * A LanLink or BluetoothLink chosen in onCreate; discovery, listening, connecting and shutdown
     * all go through it.
     */
    DeviceLink connection = null;

    /**
     * Rule name read from the darts_rules string array, indexed by the stored rule id.
     */
    String ruleName = null;
    boolean startDoubled = false;
    boolean doubleOut = false;
    /**
     * Holds 10 only until loadSettings sets it from the chosen rule.
     */
    int turnLimit = 10;


    /**
     * Starts as GAME_501 and keeps that value when no rule id matches the stored preference.
     */
    MainActivity.GameRule rule = MainActivity.GameRule.GAME_501;
    /**
     * Set only in the switch of loadSettings, to 301 or 501.
     */
    int targetScore;


    OpenGLProxyRender renderer = null;
    GLSurfaceView glView = null;
    GameStatusProxyView statusView = null;

    /**
     * Created in RemoteConnectionListener.onConnected; null until a connection is made.
     */
    BlockEngineProxy remoteEngine = null;
    GameServer remoteSession = null;

    /**
     * Peers already reported during discovery. It stops a repeated name/address pair from adding a
     * second radio button.
     */
    Set<PeerInfo> seenPeers = new HashSet<PeerInfo>();
    /**
     * Created along with the activity; NotifyMessageRunnable uses it for delayed posts.
     */
    Handler handler = new Handler();
    /**
     * Peer list panel; hidden for the host, and hidden again once onConnect starts a connection.
     */
    private View peerPanel;

    /**
     * Shared panel that shows the waiting, connecting, failed, closed and unsupported-link
     * messages.
     */
    MessagePanel waitDialog;
    private AdView adView;
    /**
     * Reloaded by InterstitialAdListener after each close.
     */
    InterstitialAd interstitialAd;

    /**
     * Finds the banner view and loads one ad with a default request; AdErrorListener receives its
     * load events.
     */
    private void loadBannerAd() {

        adView = findViewById(R.id.adView);
        AdRequest adRequest = (new AdRequest.Builder()).build();

        adView.setAdListener(new AdErrorListener(this));
        adView.loadAd(adRequest);
    }

    /**
     * The preference is stored as text, so it is parsed here. A missing or non-numeric value such
     * as "abc" returns defVal, while "3" returns 3.
     */
    protected int getIntPreference(SharedPreferences pref, String key, int defVal) {
        int result;
        String text = pref.getString(key, "");
        try {
            result = Integer.parseInt(text);
        } catch (Exception ex) {
            result = defVal;
        }
        return result;
    }

    /**
     * Receives the result of request 102. hostGame has already called startListening without
     * waiting for this result.
     */
    protected void onDiscoverableResult(int resultCode, Intent data) {
    }

    /**
     * Raises or lowers the music stream by one step, plays the feedback sound and shows the system
     * volume UI.
     */
    protected void adjustVolume(boolean bUp) {

        AudioManager audioManager;

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                bUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Result of request 101. Only RESULT_OK starts the session; a refused enable leaves the screen
     * unchanged.
     */
    protected void onEnableResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            startSession();
        }
    }

    /**
     * Creates the interstitial with the ad unit id from resources and starts loading it.
     * showInterstitial later shows it only if loading has finished.
     */
    protected void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new InterstitialAdListener(this));
    }

    /**
     * Reads the rule id and the sound flag from the default preferences. With no stored rule,
     * ruleValue is 1, and rule becomes the GameRule whose id is 1, if one exists.
     */
    protected void loadSettings() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int ruleValue = getIntPreference(sharedPref, "darts_rule", 1);
        boolean soundEnabled = sharedPref.getBoolean("sound", true);

        // Muting is set on the shared SoundPlayer instance, so it applies to all later sounds.
        SoundPlayer.getInstance().setMuted(!soundEnabled);

        // The loop keeps the last GameRule whose id equals the stored value; with no match, rule
        // keeps its current value.
        for (MainActivity.GameRule r : MainActivity.GameRule.values()) {
            if (r.getId() == ruleValue) {
                rule = r;
            }
        }

        String[] rules = getResources().getStringArray(R.array.darts_rules);
        // The array is indexed by the stored id itself, so its entries must be in rule-id order.
        ruleName = rules[ruleValue];

        // GAME_301 gives 301 with double start, double out and 10 turns; GAME_501 gives 501 with
        // double out and 20 turns. Any other rule leaves these fields unchanged.
        switch (rule) {
            case GAME_301:
                targetScore = 301;
                startDoubled = true;
                doubleOut = true;
                turnLimit = 10;
                break;
            case GAME_501:
                targetScore = 501;
                startDoubled = false;
                doubleOut = true;
                turnLimit = 20;
                break;
        }
    }

    /**
     * The GL view renders only on request, so this asks for one frame and then posts a redraw of
     * the overlay.
     */
    public void refreshGlView() {
        glView.requestRender();
        glView.post(new InvalidateRunnable(this));
    }


    /**
     * Shows the icon that matches SoundPlayer's current mute state; called at start and after each
     * toggle.
     */
    protected void updateSoundButton() {

        if (SoundPlayer.getInstance().isMuted()) {
            soundButton.setBackground(getResources().getDrawable(R.drawable.no_sound));
        } else {
            soundButton.setBackground(getResources().getDrawable(R.drawable.yes_sound));
        }
    }

    /**
     * 101 answers requestEnable. 102 comes back from requestDiscoverable in hostGame and goes to
     * onDiscoverableResult, which does nothing with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 101:
                onEnableResult(resultCode, data);
                break;
            case 102:
                onDiscoverableResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Does nothing until a peer button has set selectedPeer. Discovery is cancelled before
     * connectTo is called with that peer's name and address.
     */
    public void onConnect(View view) {

        if (selectedPeer != null) {

            peerPanel.setVisibility(View.GONE);

            waitDialog.setMessage(R.string.multi_connecting_title, "", true);
            waitDialog.show();

            refreshGlView();

            connection.cancelDiscovery();
            connection.connectTo(selectedPeer.name, selectedPeer.address);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestFeature must be called before setContentView, so it runs this early.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // On Lollipop and later the layout draws under a transparent status bar, and the window
        // paints the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_multi_player_main);

        peerPanel = findViewById(R.id.peerPanel);

        glView = findViewById(R.id.surfaceView);
        statusView = findViewById(R.id.gameStatusProxyView);
        connectButton = findViewById(R.id.btnConnect);
        soundButton = findViewById(R.id.voiceButton);

        // ScorePanel looks up its views in its constructor, so it must be created after
        // setContentView.
        scorePanel = new ScorePanel(this);
        scorePanel.hide();

        scorePanel.setDismissListener(new MultiTickListener(this));

        waitDialog = new MessagePanel(this, R.id.waitDialog, R.id.waitDialogTitle,
                R.id.waitDialogMessage, R.id.waitProgress);
        waitDialog.hide();

        // The role comes from the launching intent; without player_role, the activity joins a
        // game.
        Object tag = getIntent().getSerializableExtra("player_role");
        if (tag != null) {
            playerRole = (PlayerRole) tag;
        } else {
            playerRole = PlayerRole.GAME_JOIN;
        }

        // A through_method of 1 selects LAN; any other value, including an absent extra (0),
        // selects Bluetooth.
        int linkIndex = getIntent().getIntExtra("through_method", 0);

        loadSettings();

        if (linkIndex == 1) {

            connection = new LanLink(this);
        } else {

            connection = new BluetoothLink(this);
        }

        // The GLSurfaceView API requires the ES 2 context version to be set before setRenderer.
        glView.setEGLContextClientVersion(2);

        renderer = new OpenGLProxyRender(this);
        glView.setRenderer(renderer);
        // The render mode can only be set after setRenderer; from then on, frames come only from
        // requestRender.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        updateSoundButton();

        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Shuts down the session by role, closes the link if it is still enabled, then releases the
     * banner ad.
     */
    @Override
    protected void onDestroy() {

        if (connection != null) {
            shutdownSession();
        }

        if (connection.isEnabled()) {
            connection.close();
        }

        adView.destroy();
        super.onDestroy();
    }

    /**
     * Click handler with an empty body; clicks routed here have no effect.
     */
    public void onEmpty(View view) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume keys are consumed here and adjust the music stream; other keys go to the default
        // handling.
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                adjustVolume(false);
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:

                adjustVolume(true);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onLeave(View view) {
        finish();
    }

    /**
     * Unlike onLeave, this plays the click sound before finishing.
     */
    public void onMainMenu(View view) {
        SoundPlayer.getInstance().playClickSound();
        finish();
    }

    @Override
    protected void onPause() {

        adView.pause();
        super.onPause();
    }

    /**
     * Runs once all views exist. With a supported link, the host shows a waiting message with its
     * local name, and the joiner keeps the peer list visible. A disabled link is first enabled
     * through request 101; otherwise the session starts at once. With no supported link, only the
     * message R.string.link_not_supported is shown.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        if (connection.isSupported()) {

            switch (playerRole) {

                case GAME_CREATER:

                    peerPanel.setVisibility(View.GONE);
                    waitDialog.setMessage(R.string.multi_waiting_title, connection.getLocalName(), true);
                    waitDialog.show();

                    break;
                case GAME_JOIN:

                    waitDialog.hide();
                    break;
            }

            if (!connection.isEnabled()) {

                connection.requestEnable(101);

            } else {

                startSession();
            }
        } else {

            switch (playerRole) {

                case GAME_CREATER:
                    peerPanel.setVisibility(View.GONE);
                    break;
                case GAME_JOIN:
                    break;
                default:
                    return;
            }

            waitDialog.setMessage(R.string.link_not_supported, "", false);
            waitDialog.show();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        adView.resume();
    }

    /**
     * Toggles mute and stores the new flag under "sound", the key loadSettings reads. commit
     * writes synchronously, then the icon is updated.
     */
    public void onVoice(View view) {

        SoundPlayer.getInstance().playClickSound();
        SoundPlayer.getInstance().setMuted(!SoundPlayer.getInstance().isMuted());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sharedPref.edit();

        ed.putBoolean("sound", !SoundPlayer.getInstance().isMuted());
        ed.commit();

        updateSoundButton();
    }

    /**
     * Does nothing if the interstitial has not finished loading.
     */
    protected void showInterstitial() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Both listeners are set before startDiscovery, so discovery and later connectTo callbacks
     * reach them.
     */
    protected void joinGame() {

        connection.setConnectionListener(new RemoteConnectionListener(this));
        connection.setDiscoveryListener(new PeerDiscoveryListener(this));
        connection.startDiscovery(120);
    }

    /**
     * Branches by role. It is called from onPostCreate when the link is already enabled, or from
     * onEnableResult after the link has been enabled.
     */
    protected void startSession() {

        switch (playerRole) {
            case GAME_CREATER:
                hostGame();
                break;
            case GAME_JOIN:
                joinGame();
                break;
        }
    }

    /**
     * Registers ConnectionCallback for incoming connections and asks to become discoverable with
     * request 102. It then starts listening without waiting for that result.
     */
    protected void hostGame() {

        connection.setServerListener(new ConnectionCallback(this));
        connection.requestDiscoverable(102);
        connection.startListening();
    }

    protected void disconnectClient() {

        connection.disconnect();
        connection.close();
    }

    /**
     * Counterpart of startSession: the joiner disconnects and closes, and the host stops its
     * server and closes.
     */
    protected void shutdownSession() {

        switch (playerRole) {
            case GAME_CREATER:
                closeHostSession();
                break;
            case GAME_JOIN:
                disconnectClient();
                break;
        }
    }

    protected void closeHostSession() {

        connection.stopServer();
        connection.close();
    }

    public enum PlayerRole {

        GAME_CREATER,
        GAME_JOIN,
    }

    /**
     * Set in onCreate, before onPostCreate and the session methods read it.
     */
    private PlayerRole playerRole = null;


    /**
     * equals and hashCode both use name and address, so seenPeers treats equal pairs as one. The
     * hash joins the strings, so "ab"+"c" and "a"+"bc" collide, but equals still tells them apart.
     */
    class PeerInfo {

        /**
         * Public so that PeerSelectListener can fill them after using the empty constructor.
         */
        public String name;
        public String address;

        public PeerInfo() {
        }

        public PeerInfo(String name, String address) {
            this.name = name;
            this.address = address;
        }

        @Override
        public boolean equals(Object obj) {
            PeerInfo other = (PeerInfo) obj;
            return this.name.equals(other.name) && this.address.equals(other.address);
        }

        @Override
        public int hashCode() {
            String code = this.name + this.address;
            return code.hashCode();
        }
    }

    /**
     * Set by PeerSelectListener when a peer button is clicked; onConnect acts only when it is
     * non-null.
     */
    PeerInfo selectedPeer;

    Random random = new Random(System.currentTimeMillis());
}
