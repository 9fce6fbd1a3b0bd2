/*
 * Drives the app's screens the way a user reaches them, starting from the menu activity and
 * following each started intent into the next screen. Stored preferences pick the rule, the two
 * player types and the computer's level before a game is built, so each game test first writes
 * them and then clicks through the menu. Game tests wait on the engine's own threads with
 * User.waitFor, while menu tests only need User.idle for work posted to the main thread. Several
 * checks read shared singletons and default preferences, which the test runner resets between
 * tests.
 */
package com.zalbenor.darts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.zalbenor.darts.User.click;
import static com.zalbenor.darts.User.idle;
import static com.zalbenor.darts.User.throwAtTheBull;
import static com.zalbenor.darts.User.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalbenor.darts.engine.SoundPlayer;
import com.zalbenor.darts.engine.rule.ComputeGamePlayer;
import com.zalbenor.darts.engine.rule.CountUpRule;
import com.zalbenor.darts.engine.rule.CricketRule;
import com.zalbenor.darts.engine.rule.GamePlayer;
import com.zalbenor.darts.engine.rule.GameRule;
import com.zalbenor.darts.engine.rule.RoundsRule;
import com.zalbenor.darts.engine.rule.ScoreRule;
import com.zalbenor.darts.item.GameSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The screens as a user reaches them from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application context, so preferences written here are the same default preferences the
     * activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * setup() runs the activity through create, start, resume and visible, so its views are laid
     * out and shown before any click.
     */
    private LevelActivity menu() {
        return Robolectric.buildActivity(LevelActivity.class).setup().get();
    }

    /** The screen the last click started, built as the system builds it. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The shadow records the intent that the last click started; it is null if no screen was
        // started, and then the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent hands the new screen the same extras the menu put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Rule and players are stored as strings, as the preference screen stores them; the menu's
     * play button reads the stored rule into its label, so the label is read back rather than
     * hard-coded.
     */
    private MainActivity game(String rule, String player1, String player2) {
        // commit() writes synchronously, so the activities built just after see the new values.
        prefs.edit().putString("darts_rule", rule).putString("player_1", player1)
                .putString("player_2", player2).commit();
        LevelActivity menu = menu();
        click(menu, "Single player");
        click(menu, ((Button) menu.findViewById(R.id.btnMainMenuPlay501)).getText().toString());
        return next(menu, MainActivity.class);
    }

    private static void waitForTheFirstDart(MainActivity game) throws InterruptedException {
        // The game's first dart exists only after the entry walk finishes on the engine's thread,
        // so throws before this point would be ignored.
        waitFor("the entry walk", () -> game.blockEngine.getGame().currentDart() != null);
    }

    @Test
    public void theMenuOpensWithTheStoredRuleOnItsButtons() {
        LevelActivity menu = menu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.panelMainMenu).getVisibility());
        assertFalse(menu.findViewById(R.id.panelSinglePlayer).isShown());
        assertEquals("Play 501", ((Button) menu.findViewById(R.id.btnMainMenuPlay501)).getText().toString());
        assertEquals("Create game 501", ((Button) menu.findViewById(R.id.btnMainMenuCreateGame)).getText().toString());
        CharSequence subscribe = ((TextView) menu.findViewById(R.id.subscribeTextView)).getText();
        // The subscribe text must carry two clickable link spans, which only holds if the text was
        // set as HTML or another spanned source.
        assertEquals(2, ((Spanned) subscribe).getSpans(0, subscribe.length(), URLSpan.class).length);
        assertTrue(menu.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void theMenuPanelsOpenAndCloseAndTheRulesAreDescribed() {
        LevelActivity menu = menu();
        click(menu, "Single player");
        assertTrue(menu.findViewById(R.id.panelSinglePlayer).isShown());
        assertFalse(menu.findViewById(R.id.panelMainMenu).isShown());
        click(menu, "Back");
        click(menu, "Two devices");
        assertTrue(menu.findViewById(R.id.panelMultiPlayer).isShown());
        click(menu, "Back");
        assertTrue(menu.findViewById(R.id.panelMainMenu).isShown());
        click(menu, "How to play");
        assertTrue(menu.findViewById(R.id.panelHowToPlay).isShown());
        click(menu, "Close");
        assertFalse(menu.findViewById(R.id.panelHowToPlay).isShown());

        click(menu, "Game rules");
        Spinner rules = menu.findViewById(R.id.darts_rule_spinner);
        TextView description = menu.findViewById(R.id.textRuleDescription);
        // Ordered as the spinner's entries: 301, 501, Cricket, Baseball, Round the world.
        int[] texts = {R.string.description_301, R.string.description_501, R.string.description_cricket,
                R.string.description_baseball, R.string.description_round_the_world};
        // Stepping down from the last entry makes every setSelection a change from the previous
        // one, and a Spinner tells its listener only about changes; idle then runs the posted
        // selection callback that sets the description.
        for (int i = texts.length - 1; i >= 0; i--) {
            rules.setSelection(i);
            idle();
            assertEquals(menu.getString(texts[i]), description.getText().toString());
        }
        click(menu, "Close");
        assertFalse(menu.findViewById(R.id.panelGameRule).isShown());
    }

    @Test
    public void theLinkChoiceGoesWithTheTwoDeviceGame() {
        LevelActivity menu = menu();
        click(menu, "Two devices");
        Spinner link = menu.findViewById(R.id.darts_level_spinner);
        // Position 1 of the link spinner is LAN, and that position is what travels as the
        // through_method extra.
        assertEquals("LAN", link.getItemAtPosition(1));
        link.setSelection(1);
        idle();
        click(menu, "Create game 501");
        Intent create = shadowOf(menu).getNextStartedActivity();
        // The create button passes the spinner position and the creating role; the join button
        // below passes position 0 with the joining role.
        assertEquals(1, create.getIntExtra("through_method", -1));
        assertEquals(MultiPlayerMainActivity.PlayerRole.GAME_CREATER, create.getSerializableExtra("player_role"));
        link.setSelection(0);
        idle();
        click(menu, "Join game");
        Intent join = shadowOf(menu).getNextStartedActivity();
        assertEquals(0, join.getIntExtra("through_method", -1));
        assertEquals(MultiPlayerMainActivity.PlayerRole.GAME_JOIN, join.getSerializableExtra("player_role"));
    }

    @Test
    public void settingsShowEachChoiceAndTheMenuFollowsANewRule() {
        LevelActivity menu = menu();
        click(menu, "Settings");
        SettingsActivity settings = next(menu, SettingsActivity.class);
        assertNotNull(settings.getSupportActionBar());
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Each summary shows the entry label for the stored value, so with nothing stored these
        // are the defaults: 501, a human first player, a computer second player and the easy
        // level.
        assertEquals("501", screen.findPreference("darts_rule").getSummary().toString());
        assertEquals("Human", screen.findPreference("player_1").getSummary().toString());
        assertEquals("Computer", screen.findPreference("player_2").getSummary().toString());
        assertEquals("Easy", screen.findPreference("level").getSummary().toString());

        ListPreference rule = (ListPreference) screen.findPreference("darts_rule");
        // The change listener is called by hand, as the list dialog would call it, and must return
        // true for the value to be accepted; setValue then stores "3" and the summary must follow
        // to its label.
        assertTrue(rule.getOnPreferenceChangeListener().onPreferenceChange(rule, "3"));
        rule.setValue("3");
        assertEquals("Baseball", rule.getSummary().toString());
        // The action bar's home item finishes the settings screen rather than starting a new menu.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());

        // Delivering the settings result back to the menu makes it re-read the stored rule; a
        // cancelled result is enough, so the menu refreshes whatever the result code.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Play Baseball", ((Button) menu.findViewById(R.id.btnMainMenuPlay501)).getText().toString());
        assertEquals("Create game Baseball", ((Button) menu.findViewById(R.id.btnMainMenuCreateGame)).getText().toString());
    }

    @Test
    public void theGameIsBuiltForTheStoredRuleAndPlayers() {
        // Indexed by the stored rule number: 0 and 1 are both score rules (301 and 501), 2 is
        // cricket, 3 is baseball and 4 is round the world.
        Class<?>[] rules = {ScoreRule.class, ScoreRule.class, CricketRule.class, RoundsRule.class, CountUpRule.class};
        String[] names = context.getResources().getStringArray(R.array.darts_rules);
        // Level "2" must come out as HARD; with player_1 "1" and player_2 "0" the first player is
        // the computer and the second a human.
        prefs.edit().putString("level", "2").commit();
        for (int id = 0; id < rules.length; id++) {
            MainActivity game = game(String.valueOf(id), "1", "0");
            GameSession session = game.blockEngine.getGame();
            GameRule rule = session.getRuleSet();
            assertSame(rules[id], rule.getClass());
            assertEquals(names[id], rule.getName());
            // The status view must share the engine's session, or it would draw a different game
            // from the one being scored.
            assertSame(session, game.statusView.getBlockEngine().getGame());
            // Only rule 0 (301) needs a double to start, and only rules 0 and 1 (301 and 501) need
            // a double to finish.
            assertEquals(id == 0, rule.isDoubleIn());
            assertEquals(id < 2, rule.isDoubleOut());
            assertEquals(GamePlayer.PlayerType.COMPUTE_PLAYER, rule.getPlayers().get(0).getPlayerType());
            assertEquals(GamePlayer.PlayerType.MANUAL_PLAYER, rule.getPlayers().get(1).getPlayerType());
            assertEquals(ComputeGamePlayer.Level.HARD, session.getLevel());
            // Each game is finished before the loop builds the next one from different stored
            // values.
            game.finish();
        }
    }

    @Test
    public void aStoredSettingThatIsNotANumberFallsBackToTheDefault() {
        // Non-numeric rule, level and player values must each fall back: the rule to 501 both on
        // the menu and in the game, the level to EASY and the second player to a computer.
        prefs.edit().putString("level", "hard").commit();
        MainActivity game = game("Cricket", "0", "x");
        assertEquals("Play 501", ((Button) menu().findViewById(R.id.btnMainMenuPlay501)).getText().toString());
        GameRule rule = game.blockEngine.getGame().getRuleSet();
        assertEquals("501", rule.getName());
        assertEquals(ComputeGamePlayer.Level.EASY, game.blockEngine.getGame().getLevel());
        assertEquals(GamePlayer.PlayerType.COMPUTE_PLAYER, rule.getPlayers().get(1).getPlayerType());
    }

    @Test
    public void aDragAndReleaseThrowsADartThatTheRuleScores() throws InterruptedException {
        // Cricket with two humans, so the first throw is made by the test's drag and not by a
        // computer.
        MainActivity game = game("2", "0", "0");
        waitForTheFirstDart(game);
        GamePlayer first = game.blockEngine.getGame().getRuleSet().getCurrentPlayer();
        throwAtTheBull(game.glSurfaceView);
        // The pop message is the last throw's score as text, shown once the engine has scored the
        // dart.
        waitFor("the pop", () -> "50".equals(game.statusView.getPopMessage()));
        // Entry 6 of the cricket targets is the bull, and the drag aimed at the bull must record
        // 50 on the first player's mark.
        CricketRule.Target bull = ((CricketRule) game.blockEngine.getGame().getRuleSet()).getTargets()[6];
        assertEquals(50, bull.findMark(first).getHits());
    }

    @Test
    public void aComputerPlayerThrowsByItself() throws InterruptedException {
        // Rule 1 is 501 and player_1 "1" makes the first thrower a computer, so no touch input is
        // involved.
        MainActivity game = game("1", "1", "0");
        waitForTheFirstDart(game);
        // Aiming is refused while the computer holds the turn; its dart must still fly and be
        // given a hit.
        assertFalse(game.blockEngine.startAdjust());
        waitFor("the computer's dart", () -> game.statusView.getPopMessage() != null);
        assertNotNull(game.blockEngine.getGame().currentDart().getHit());
    }

    @Test
    public void theScorePanelClosesIntoTheNextGame() throws InterruptedException {
        MainActivity game = game("1", "0", "0");
        waitForTheFirstDart(game);
        GameRule rule = game.blockEngine.getGame().getRuleSet();
        GamePlayer first = rule.getCurrentPlayer();
        // With 50 left, the bull throw brings the first player to zero, which ends the game and
        // shows the score panel.
        first.setRemaining(50);
        throwAtTheBull(game.glSurfaceView);
        // The panel and its fields are looked up by fixed numeric ids, which ResourcesTest style
        // pinning keeps stable.
        View panel = game.findViewById(2131296348);
        waitFor("the score panel", panel::isShown);
        assertEquals("Player 1 wins", ((TextView) game.findViewById(2131296459)).getText().toString());
        assertEquals("1", ((TextView) game.findViewById(2131296416)).getText().toString());
        assertEquals("0", ((TextView) game.findViewById(2131296405)).getText().toString());
        assertEquals("501", ((TextView) game.findViewById(2131296406)).getText().toString());

        game.random.setSeed(5111195811822994797L);  // its first draw is above 0.8: the interstitial is asked for
        // Next game must hide the panel, reset the first player to 501, give the same player the
        // first turn, leave the interstitial unloaded under the test runner and start no other
        // screen.
        click(game, "Next game");
        assertFalse(panel.isShown());
        assertEquals(501, first.getScore());
        assertSame(first, rule.getCurrentPlayer());
        assertFalse(game.interstitialAd.isLoaded());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void soundIsStoredAndReadBackAndTheVolumeKeysStepTheMusic() {
        LevelActivity menu = menu();
        click(menu, "Single player");
        click(menu, "Play 501");
        MainActivity game = next(menu, MainActivity.class);
        assertFalse(SoundPlayer.getInstance().isMuted());
        Button sound = game.findViewById(R.id.btnSound);
        // The button's background drawable is how the sound state is shown, so the resource it was
        // created from is compared before and after the toggle.
        assertEquals(R.drawable.yes_sound, shadowOf(sound.getBackground()).getCreatedFromResId());
        click(game, "Sound");
        // The toggle is stored under "sound", which defaults to true when absent, so false here
        // means the click was saved.
        assertFalse(prefs.getBoolean("sound", true));
        assertEquals(R.drawable.no_sound, shadowOf(sound.getBackground()).getCreatedFromResId());

        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5 so one key press has room to step up; onKeyDown must return true to
        // mark the key as handled by the game.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The menu button finishes the game and returns to the menu that started it for a result.
        click(game, "Menu");
        assertTrue(game.isFinishing());
        // Unmuting by hand before the result arrives shows that the menu re-applies the stored
        // "sound" value rather than keeping the player's current state.
        SoundPlayer.getInstance().setMuted(false);
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(SoundPlayer.getInstance().isMuted());
    }
}
