/*
 * Shows the app's settings screen and keeps each listed preference's summary in step with its
 * stored value. onCreate builds the screen from the preferences XML. onResume writes the current
 * summaries and registers the fragment as a change listener, and onPause unregisters it. While the
 * fragment is resumed, each change to one of the four keys rewrites only that preference's
 * summary.
 */
package se.zalrato.scratchpad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Edit mode values double as indices into the edit_mode_entries array, so 1 selects its second
     * entry.
     */
    public static final int EDIT_MODE_USE_BUTTON = 0;
    public static final int EDIT_MODE_ALWAYS = 1;

    public static final String KEY_PREF_EDIT_MODE = "se.zalrato.scratchpad.EDITMODE";
    public static final String KEY_PREF_TEXT_SIZE = "se.zalrato.scratchpad.TEXTSIZE";
    public static final String KEY_PREF_BG_COLOR = "pref_bg_color";
    public static final String KEY_PREF_TEXT_COLOR = "pref_text_color";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        // Each summary shows the stored string, or the resource default when the key has not been
        // saved yet.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

             String bgColor = sp.getString(KEY_PREF_BG_COLOR, getString(R.string.bg_color_default));
        findPreference(KEY_PREF_BG_COLOR).setSummary(bgColor);

        String textColor = sp.getString(KEY_PREF_TEXT_COLOR,getString(R.string.text_color_default));
        findPreference(KEY_PREF_TEXT_COLOR).setSummary(textColor);

        String textSize = sp.getString(KEY_PREF_TEXT_SIZE,getString(R.string.text_size_default));
        findPreference(KEY_PREF_TEXT_SIZE).setSummary(textSize);

        // Edit mode is stored as a numeric string and is parsed to an int so it can index the
        // entries array.
        int editModeValue = Integer.valueOf(sp.getString(KEY_PREF_EDIT_MODE,
                getString(R.string.edit_mode_default_value)));
        findPreference(KEY_PREF_EDIT_MODE).setSummary(getEditModeText(editModeValue));

        // Registering here and unregistering in onPause means summaries update live only while the
        // fragment is resumed.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    /**
     * The mode must be at least zero and below the array length, or the array lookup throws.
     */
    private String getEditModeText(int mode) {
        return getResources().getStringArray(R.array.edit_mode_entries)[mode];
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    /**
     * Executes when a shared preference on any of the screens change
     * so that the summary is immediately updated.
     * */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Color and size summaries show the raw stored string, while edit mode is mapped to its
        // display text.
        if ( key.equals(KEY_PREF_BG_COLOR) || key.equals(KEY_PREF_TEXT_COLOR)
                || key.equals(KEY_PREF_TEXT_SIZE)) {
            Preference pref = findPreference(key);
            pref.setSummary(sharedPreferences.getString(key, ""));
        } else if(key.equals(KEY_PREF_EDIT_MODE)) {
            Preference pref = findPreference(key);
            int value = Integer.valueOf(sharedPreferences.getString(key,""));
            pref.setSummary(getEditModeText(value));
        }
    }
}
