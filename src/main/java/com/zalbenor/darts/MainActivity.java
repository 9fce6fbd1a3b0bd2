/*
 * Runs one local darts match. onCreate reads players, computer level and rule from the default
 * shared preferences, then asks ItemFactory for the matching GameSession. That game goes to a
 * BlockEngine shared by the status view and an OpenGL renderer. The surface only draws on request,
 * so engine changes reach the screen through requestRedraw. Listener objects built with this
 * activity feed touches, engine events, score-panel dismissal and ad events back into it.
 * onPostCreate starts the engine's entry phase once creation is done.
 */
package com.zalbenor.darts;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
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
import com.zalbenor.darts.engine.BlockEngine;
import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.gl.OpenGLRender;
import com.zalbenor.darts.item.GameSession;
import com.zalbenor.darts.item.ItemFactory;
import com.zalbenor.darts.view.GameStatusView;

import java.util.Random;

public class MainActivity extends AppCompatActivity
{
  /**
   * Each id equals a stored darts_rule value. loadSettings also uses the same number as an index
   * into the darts_rules name array.
   */
  public enum GameRule
  {
    GAME_301(0), GAME_501(1), GAME_CRICKET(2), GAME_BASEBALL(3), GAME_ROUNDWORD(4);

    private int ruleId;

    private GameRule(int id)
    {
      this.ruleId = id;
    }

    public int getId()
    {
      return this.ruleId;
    }
  }

  /**
   * Indexed by the stored level modulo three, e.g. level 4 gives index 1, NORMAL.
   */
  private final static ComputeGamePlayer.Level levels[] =
  {
        ComputeGamePlayer.Level.EASY,
        ComputeGamePlayer.Level.NORMAL,
        ComputeGamePlayer.Level.HARD
  };

  ScorePanel scorePanel;

  GLSurfaceView glSurfaceView = null;

  GameStatusView statusView = null;

  BlockEngine blockEngine = null;

  private OpenGLRender renderer = null;

  private String ruleName = null;

  /**
   * Only the 301 and 501 rules set these four values and pass them to the game; the other rules
   * keep the defaults.
   */
  private boolean doubleIn = false;
  private boolean doubleOut = false;
  private int targetScore;
  private int turnLimit = 10;
  private ComputeGamePlayer.Level computeLevel;
  private GamePlayer.PlayerType player1Type;
  private GamePlayer.PlayerType player2Type;
  private GameRule rule = GameRule.GAME_501;

  private Button soundButton = null;

  Random random = new Random(System.currentTimeMillis());

  private AdView adView;
  InterstitialAd interstitialAd;

  private void setupAdView()
  {
    adView = findViewById(R.id.adView);

    AdRequest.Builder builder = new AdRequest.Builder();
    AdRequest adRequest = builder.build();

    MainAdListener listener = new MainAdListener(this);
    adView.setAdListener(listener);

    adView.loadAd(adRequest);
  }
  /**
   * Same parsing as the menu: a missing or non-numeric string yields defaultValue.
   */
  protected int getIntPreference(SharedPreferences prefs, String prefsName, int defaultValue)
  {
    String levelText = prefs.getString(prefsName, "");
    int nLevel = defaultValue;
    try
    {
      nLevel = Integer.parseInt(levelText);
    }
    catch (Exception ex)
    {
    }
    return nLevel;
  }

  protected void adjustVolume(boolean bUp)
  {
    AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
    int direction = AudioManager.ADJUST_LOWER;
    if (bUp)
    {
      direction = AudioManager.ADJUST_RAISE;
    }
    mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
  }

  /**
   * Loads a full-screen ad in advance; showInterstitial shows it only once it has finished
   * loading.
   */
  protected void setupInterstitialAd()
  {
    interstitialAd = new InterstitialAd(this);
    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    interstitialAd.loadAd(adRequest);
    MainRefreshAdListener  listener = new MainRefreshAdListener (this);
    interstitialAd.setAdListener(listener);
  }

  /**
   * Must run before the game is built in onCreate, since it sets the rule, players, level and
   * scoring options it uses. It also reapplies the stored sound switch to SoundPlayer.
   */
  protected void loadSettings()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    int level = getIntPreference(prefs, "level", 0);
    this.computeLevel = levels[level % levels.length];

    // player_1 defaults to 0, a manual player; any nonzero value makes it computer-controlled.
    int playerType = getIntPreference(prefs, "player_1", 0);
    this.player1Type = GamePlayer.PlayerType.MANUAL_PLAYER;
    if (playerType != 0)
    {
      this.player1Type = GamePlayer.PlayerType.COMPUTE_PLAYER;
    }

    // player_2 defaults to 1, so the opponent is the computer unless it is set to 0.
    playerType = getIntPreference(prefs, "player_2", 1);
    this.player2Type = GamePlayer.PlayerType.MANUAL_PLAYER;
    if (playerType != 0)
    {
      this.player2Type = GamePlayer.PlayerType.COMPUTE_PLAYER;
    }

    int rule = getIntPreference(prefs, "darts_rule", 1);
    boolean soundOn = prefs.getBoolean("sound", true);
    SoundPlayer.getInstance().setMuted(!soundOn);

    // If no id matches the stored value, rule keeps its previous value, GAME_501 at first.
    for (GameRule r: GameRule.values())
    {
      if (r.getId() == rule)
      {
        this.rule = r;
      }
    }

    String ruleNames[] = getResources().getStringArray(R.array.darts_rules);
    // The raw stored number indexes the names, so it must be within the bounds of darts_rules.
    this.ruleName = ruleNames[rule];

    // Example: 501 gives a 501 target, no double-in, double-out and 20 turns. 301 needs a double
    // to both start and finish, within 10 turns.
    switch (this.rule)
    {
      case GAME_501:
      {
        this.targetScore = 501;
        this.doubleIn = false;
        this.doubleOut = true;
        this.turnLimit = 20;
        break;
      }

      case GAME_301:
      {
        this.targetScore = 301;
        this.doubleIn = true;
        this.doubleOut = true;
        this.turnLimit = 10;
        break;
      }

      default:
      {
        break;
      }
    }
  }

  /**
   * With RENDERMODE_WHEN_DIRTY the GL view draws nothing new until asked. This requests a frame
   * and also queues an InvalidateTask on the view's thread.
   */
  public void requestRedraw()
  {
    glSurfaceView.requestRender();
    glSurfaceView.post(new InvalidateTask(this));
  }

  /**
   * The icon follows the SoundPlayer's current mute state, so it is called after anything that
   * changes it.
   */
  protected void updateSoundButton()
  {
    if (SoundPlayer.getInstance().isMuted()){
      this.soundButton.setBackground(getResources().getDrawable(R.drawable.no_sound));
    }else{
      this.soundButton.setBackground(getResources().getDrawable(R.drawable.yes_sound));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.BLACK);
    }
    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.activity_main_menu_v2);

    glSurfaceView = findViewById(R.id.dartsView);
    statusView = findViewById(R.id.viewGameStatus);
    soundButton = findViewById(R.id.btnSound);

    // The score panel starts hidden; MainTickListener is notified when it is dismissed.
    this.scorePanel = new ScorePanel(this);
    scorePanel.hide();

    MainTickListener listener = new MainTickListener(this);
    scorePanel.setDismissListener(listener);

    // The engine is created and given to the status view before any game exists; the game is
    // attached after the settings are loaded.
    blockEngine = new BlockEngine();
    statusView.setBlockEngine(blockEngine);

    loadSettings();

    if (this.computeLevel == null)
    {
      this.computeLevel = ComputeGamePlayer.Level.EASY;
    }

    GameSession game = null;

    // Baseball, round-word and cricket use their own factory methods without targets or doubles.
    // 301, 501 and any other value fall to the default branch.
    switch (rule)
    {
      case GAME_BASEBALL:
      {
        game = ItemFactory.getInstance().createRoundsGame(this,
            this.ruleName, this.computeLevel,
            this.player1Type, this.player2Type);
        break;
      }

      case GAME_ROUNDWORD:
      {
        game = ItemFactory.getInstance().createCountUpGame(this,
            this.ruleName, this.computeLevel,
            this.player1Type, this.player2Type);
        break;
      }

      case GAME_CRICKET:
      {
        game = ItemFactory.getInstance().createCricketGame(this,
            this.ruleName, this.computeLevel,
            this.player1Type, this.player2Type);
        break;
      }

      default:
      {
        game = ItemFactory.getInstance().createGame(this, ruleName, this.targetScore,
                                              this.turnLimit, computeLevel,
                                              player1Type, player2Type,
                                              doubleIn, doubleOut);
        break;
      }
    }

    // Only a non-null session is attached; otherwise the engine keeps no game.
    if (game != null)
    {
      blockEngine.setGame(game);
    }

    // The GL ES version must be set before setRenderer, which GLSurfaceView enforces.
    glSurfaceView.setEGLContextClientVersion(2);
    renderer = new OpenGLRender(this);
    renderer.setEngine(blockEngine);
    glSurfaceView.setRenderer(renderer);
    // Frames are drawn only on requestRender, which requestRedraw calls.
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    blockEngine.setFrameListener(new MainGameOverListener (this));

    MainTouchListener touchListener = new MainTouchListener (this);
    glSurfaceView.setOnTouchListener(touchListener);

    blockEngine.setListener(new MainEngineListener (this));
    // Makes sure the engine's worker is running; an interrupt is ignored and creation continues.
    try
    {
      blockEngine.ensureWorker();
    }
    catch (InterruptedException e)
    {
    }

    // Load sounds
    SoundPlayer.getInstance().loadSounds(this);
    // Runs after the mute state has been restored by loadSettings, so the icon matches it.
    updateSoundButton();

    setupAdView();

    setupInterstitialAd();
  }

  /**
   * Starts the engine's entry phase after onCreate has fully set up the engine and views. If the
   * wait is interrupted, the start sound is skipped.
   */
  @Override
  public void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    try
    {
      blockEngine.startEnter();
      SoundPlayer.getInstance().playStartSound();
    }
    catch (InterruptedException e)
    {
    }
  }

  @Override
  protected void onPause()
  {
    // The ad and the GL view are paused before super and resumed after it, as on the menu screen.
    adView.pause();
    glSurfaceView.onPause();
    super.onPause();

  }

  @Override
  protected void onResume()
  {
    super.onResume();

    adView.resume();
    glSurfaceView.onResume();

  }

  @Override
  protected void onDestroy()
  {
    // The banner is released before the activity itself is torn down.
    adView.destroy();
    super.onDestroy();
  }

  public void onEmpty(View view)
  {

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        adjustVolume(true);
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        adjustVolume(false);
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Finishing returns to the menu that started this screen for a result, which then refreshes its
   * rule labels.
   */
  public void onMainMenu(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    finish();
  }
  /**
   * Flips the mute state and stores the matching "sound" value, so this screen and the menu
   * restore it next time. commit writes synchronously, before the icon is updated.
   */
  public void onVoice(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    SoundPlayer.getInstance().setMuted(!SoundPlayer.getInstance().isMuted());
    // Save Sound Settings
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = prefs.edit();
    // "sound" means sound on, so the inverse of muted is stored; muted true stores false.
    editor.putBoolean("sound", !SoundPlayer.getInstance().isMuted());
    editor.commit();

    updateSoundButton();
  }

  /**
   * Does nothing if the interstitial has not finished loading yet.
   */
  protected void showInterstitial()
  {
    if (interstitialAd.isLoaded())
    {
      interstitialAd.show();
    }
  }
}
