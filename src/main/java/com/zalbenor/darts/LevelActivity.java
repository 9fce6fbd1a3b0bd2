/*
 * Runs the start menu: one layout whose panels are swapped by setting their visibility from click
 * handlers, with no new screens needed for menu navigation. onCreate wires the rule and level
 * spinners, the subscribe link, the shared SoundPlayer and the ad banner. The play and create-game
 * buttons show the stored rule's label. They are rebuilt on creation and again in
 * onActivityResult, because the settings, single-player and multiplayer screens are all started
 * for a result. The banner then has to follow this activity's pause, resume and destroy calls, and
 * the volume keys are taken over to change the music stream.
 */
package com.zalbenor.darts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalbenor.darts.engine.SoundPlayer;

public class LevelActivity extends AppCompatActivity
{
  private Spinner throughMethodSpinner = null;
  /**
   * Sent as the through_method extra when creating or joining a multiplayer game; starts at 0.
   */
  int throughMethod = 0;
  private View gameRulePanel;
  private View howToPlayPanel;
  private View mainMenuPanel;
  private View singlePlayerPanel;
  private View multiPlayerPanel;

  /**
   * Puts a NoUnderlineSpan over the whole text so its colour and underline come from the given
   * arguments. Text that is not Spannable is left untouched without any error, so callers must
   * make the TextView hold spannable text first.
   */
  private void applyNoUnderline(TextView textView, int color, boolean bUnderlineText)
  {
    CharSequence text = textView.getText();
    if (text instanceof Spannable)
    {
      Spannable spannable = (Spannable)textView.getText();
      // INCLUSIVE_EXCLUSIVE from 0 to the full length covers every character currently in the
      // text.
      spannable.setSpan(new NoUnderlineSpan(color, bUnderlineText), 0, text.length(), Spannable
          .SPAN_INCLUSIVE_EXCLUSIVE);
    }
  }

  private AdView adView;

  /**
   * Needs setContentView to have run, since the banner is looked up in the layout; onPause,
   * onResume and onDestroy all rely on adView having been set here.
   */
  private void setupAdView()
  {
    adView = findViewById(R.id.adView);
    AdRequest.Builder builder = new AdRequest.Builder();
    AdRequest adRequest = builder.build();
    LevelAdListener listener = new LevelAdListener(this);
    adView.setAdListener(listener);
    adView.loadAd(adRequest);
  }


  /**
   * Paint hook for link text: it replaces the default link colour and underline with a fixed
   * colour and a fixed underline choice. The only caller here passes true, so the subscribe link
   * stays underlined but drawn in white.
   */
  public static class NoUnderlineSpan extends UnderlineSpan {
    private int color;
    private boolean underlined;

    public NoUnderlineSpan(int color, boolean underlined) {
      this.color = color;
      this.underlined = underlined;
    }
    @Override public void updateDrawState(TextPaint tp) {
      tp.setColor(color);
      tp.setUnderlineText(underlined);
    }
  }


  /**
   * Settings are stored as strings, so the value is parsed here. For example, "2" gives 2. A
   * missing key reads as empty text and non-numeric text such as "abc" fails to parse; in both
   * cases the exception is swallowed and defaultValue is returned.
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

  /**
   * Adjusts the music stream, which game sounds are assumed to use. FLAG_SHOW_UI shows the system
   * volume bar and FLAG_PLAY_SOUND plays a feedback tone.
   */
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
   * Called on creation and after every returning screen. It reapplies the stored sound switch to
   * the shared SoundPlayer, so a mute toggled in a game or in settings takes effect here. It then
   * relabels both rule buttons, e.g. the play button reads the button_play text, a space, then the
   * label at index darts_rule (default 1).
   */
  protected void refreshRuleButtons()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    int rule = getIntPreference(prefs, "darts_rule", 1);
    boolean soundOn = prefs.getBoolean("sound", true);
    SoundPlayer.getInstance().setMuted(!soundOn);

    // The stored rule number is used directly as an index, so it must be within the bounds of
    // darts_rule_labels, or this throws.
    String[] options = getResources().getStringArray(R.array.darts_rule_labels);

    ((Button) findViewById(R.id.btnMainMenuPlay501)).setText(getString(R.string.button_play) + " " + options[rule]);
    ((Button) findViewById(R.id.btnMainMenuCreateGame)).setText(getString(R.string.button_create_game) + " " + options[rule]);
  }


  /**
   * Runs for every screen started here with request code 1, whatever its result, so rule labels
   * and mute state always reflect any settings changed there.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    refreshRuleButtons();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, which Android enforces by throwing.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // From Lollipop on, the content is laid out behind a transparent status bar, the window is
    // fullscreen and the navigation bar is black.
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

    setContentView(R.layout.activity_main_menu);
    gameRulePanel = findViewById(R.id.panelGameRule);
    howToPlayPanel = findViewById(R.id.panelHowToPlay);
    singlePlayerPanel = findViewById(R.id.panelSinglePlayer);
    multiPlayerPanel = findViewById(R.id.panelMultiPlayer);
    mainMenuPanel = findViewById(R.id.panelMainMenu);

    TextView textViewRuleDescription = findViewById(R.id.textRuleDescription);
    Spinner spinnerRule = findViewById(R.id.darts_rule_spinner);
    // Picking a rule updates the description text view handed to the listener.
    spinnerRule.setOnItemSelectedListener(new RuleDescriptionListener(this, textViewRuleDescription));
    throughMethodSpinner = findViewById(R.id.darts_level_spinner);
    String [] throughMethodNames = getResources().getStringArray(R.array.darts_level);
    // Uses custom row layouts for the closed spinner and its dropdown, with the text placed in the
    // spinner_text view.
    ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.row, R.id.spinner_text, throughMethodNames);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_row);
    throughMethodSpinner.setAdapter(adapter);
    throughMethodSpinner.setOnItemSelectedListener(new LevelPositionListener(this));
    // Must run after setContentView, since it looks up both buttons.
    refreshRuleButtons();
    // Load sounds on menu activity
    SoundPlayer.getInstance().loadSounds(this);

    TextView subscribeTextView = findViewById(R.id.subscribeTextView);
    // The string holds HTML, so it is converted to styled text with clickable links.
    subscribeTextView.setText(Html.fromHtml(this.getString(R.string.subscrible_content)));
    subscribeTextView.setTextColor(Color.WHITE );
    subscribeTextView.setMovementMethod(LinkMovementMethod.getInstance());
    // setMovementMethod runs before this call, which makes the TextView hold its text as a
    // Spannable. Without that step, applyNoUnderline would have nothing to act on.
    applyNoUnderline( subscribeTextView, Color.WHITE, true );


    // Ads are initialized before the first banner request is made in setupAdView.
    MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    setupAdView();
    }

  @Override
  protected void onPause()
  {
     adView.pause();
    super.onPause();

  }

  @Override
  protected void onResume()
  {
    super.onResume();

    adView.resume();
  }

  @Override
  protected void onDestroy()
  {
    adView.destroy();
    super.onDestroy();
  }

  public void onEmpty(View view)
  {
  }

  /**
   * Opens the multiplayer screen as game creator, passing the current throughMethod; request code
   * 1 makes onActivityResult refresh the labels afterwards.
   */
  public void onCreateGame(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    Intent intentMultiPlayerMainActivity = new Intent(this, MultiPlayerMainActivity.class);

    intentMultiPlayerMainActivity.putExtra("player_role", MultiPlayerMainActivity.PlayerRole.GAME_CREATER);
    intentMultiPlayerMainActivity.putExtra("through_method", throughMethod);
    startActivityForResult(intentMultiPlayerMainActivity, 1);
  }

  public void onGameRuleClose(View view){
    SoundPlayer.getInstance().playClickSound();
    this.gameRulePanel.setVisibility(View.GONE);
  }

  /**
   * The rules and how-to-play panels are overlays, shown and hidden independently of the menu
   * panels.
   */
  public void onGameRule(View view){
    SoundPlayer.getInstance().playClickSound();
    this.gameRulePanel.setVisibility(View.VISIBLE);
  }

  public void onHowToPlay(View view){
    SoundPlayer.getInstance().playClickSound();
    this.howToPlayPanel.setVisibility(View.VISIBLE);
  }

  public void onHowToPlayClose(View view){
    SoundPlayer.getInstance().playClickSound();
    this.howToPlayPanel.setVisibility(View.GONE);
  }

  /**
   * Same as onCreateGame except that the role sent is GAME_JOIN.
   */
  public void onJoinGame(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    Intent intentMultiPlayerMainActivity = new Intent(this, MultiPlayerMainActivity.class);

    intentMultiPlayerMainActivity.putExtra("player_role", MultiPlayerMainActivity.PlayerRole.GAME_JOIN);
    intentMultiPlayerMainActivity.putExtra("through_method", throughMethod);
    startActivityForResult(intentMultiPlayerMainActivity, 1);
  }

  /**
   * Volume keys are consumed, returning true so the default handling is skipped; all other keys go
   * to the default handler.
   */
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
   * Settings may change the rule or sound, and the request code ensures the buttons are refreshed
   * on return.
   */
  public void onOptions(View view){
    SoundPlayer.getInstance().playClickSound();
    Intent i = new Intent(this, SettingsActivity.class);
    startActivityForResult(i, 1);
  }

  /**
   * Returns to the main panel from either the single-player or the multiplayer panel by hiding
   * both.
   */
  public void onMainMenu(View view)
  {
    this.singlePlayerPanel.setVisibility(View.GONE);
    this.multiPlayerPanel.setVisibility(View.GONE);
    this.mainMenuPanel.setVisibility(View.VISIBLE);

  }

  public void onMultiPlayer(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    this.multiPlayerPanel.setVisibility(View.VISIBLE);
    this.mainMenuPanel.setVisibility(View.GONE);

  }

  public void onSinglePlayer(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    this.singlePlayerPanel.setVisibility(View.VISIBLE);
    this.mainMenuPanel.setVisibility(View.GONE);

  }

  /**
   * Starts the local game, which reads the same stored settings on its own; nothing is passed in
   * the intent.
   */
  public void onPlay(View view)
  {
    SoundPlayer.getInstance().playClickSound();
    Intent i = new Intent(this, MainActivity.class);
    startActivityForResult(i, 1);
  }
}
