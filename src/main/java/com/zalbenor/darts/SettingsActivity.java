/*
 * Settings screen that shows a single PreferenceFragment built from R.xml.preferences in place of
 * the content area. Four preferences share one change listener, which is also called once at bind
 * time with the stored value, so their summaries are filled before any change. The up button
 * finishes the activity, but inside the fragment it starts a new SettingsActivity instead.
 */
package com.zalbenor.darts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Static, so the static bind helper can attach this one listener to all four preferences.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new ListSummaryUpdater();

    @TargetApi(11)
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Preferences must be added before findPreference can return them.
            addPreferencesFromResource(R.xml.preferences);
            setHasOptionsMenu(true);

            // These four keys must exist in R.xml.preferences; otherwise findPreference returns
            // null.
            bindPreferenceSummary(findPreference("darts_rule"));
            bindPreferenceSummary(findPreference("player_1"));
            bindPreferenceSummary(findPreference("player_2"));
            bindPreferenceSummary(findPreference("level"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Masks out the screen size bits and treats xlarge and above as large.
     */
    private static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * The initial call reads the stored value with getString, so all four preferences must be
     * stored as strings.
     */
    private static void bindPreferenceSummary(Preference preference) {

        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only these two fragment classes may be loaded into this activity by name.
     */
    @Override
    protected boolean isValidFragment(String s) {
        return PreferenceFragment.class.getName().equals(s)
                || SettingsFragment.class.getName().equals(s);
    }

    /**
     * No headers are added; the single fragment is attached in onCreate instead.
     */
    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<Header> target) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setupActionBar();

        SettingsFragment userSettings = new SettingsFragment();
        // Replacing android.R.id.content puts the fragment in place of the whole content area.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, userSettings).commit();
    }

    @Override
    public boolean onIsMultiPane() {
        // Multi-pane layout is used only on xlarge screens.
        return isXLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
