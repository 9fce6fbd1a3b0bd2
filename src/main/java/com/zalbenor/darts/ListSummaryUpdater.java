/*
 * Preference change listener that shows the new value as the preference summary. For list
 * preferences it shows the matching display entry instead of the stored value.
 */
package com.zalbenor.darts;

import android.preference.ListPreference;
import android.preference.Preference;

final class ListSummaryUpdater implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String stringValue = newValue.toString();

        if(preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // findIndexOfValue returns a negative index when the value is not among the list's
            // values, and the summary is then cleared to null.
            int index = listPreference.findIndexOfValue(stringValue);

            preference.setSummary(
                    index >= 0
                    ? listPreference.getEntries()[index]
                    : null);
        } else {
            preference.setSummary(stringValue);
        }

        // Returning true accepts the change so the new value is kept.
        return true;
    }
}
