/*
 * Checks the settings screen and that its values reach the main screen. The first test opens
 * settings from the main menu and builds SettingsActivity from the started intent. It then reads
 * the four list preferences from the framework fragment the activity hosts and checks that their
 * summaries follow the chosen entries. After main restarts, it checks the new colours, text size
 * and edit mode. The second test stores a background colour name that the lists don't offer before
 * launch, and checks the defaults the main screen falls back to.
 */
package se.zalrato.scratchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen from the main menu, and the settings' effect back on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The field's background is a plain ColorDrawable, so its colour can be compared as an int.
     */
    private static int background(EditText text) {
        return ((ColorDrawable) text.getBackground()).getColor();
    }

    @Test
    public void settings_showValuesAndApplyOnTheMainScreen() throws Exception {
        ActivityController<? extends Activity> main = Start.launch();
        assertTrue(MainActivityTest.click(main.get(), R.id.action_settings));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Fragment commits run asynchronously, so idling makes sure the preference fragment is
        // attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment)
                settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference editMode =
                (ListPreference) fragment.findPreference(SettingsFragment.KEY_PREF_EDIT_MODE);
        ListPreference bgColor =
                (ListPreference) fragment.findPreference(SettingsFragment.KEY_PREF_BG_COLOR);
        ListPreference textColor =
                (ListPreference) fragment.findPreference(SettingsFragment.KEY_PREF_TEXT_COLOR);
        ListPreference textSize =
                (ListPreference) fragment.findPreference(SettingsFragment.KEY_PREF_TEXT_SIZE);
        // Before any change the summaries show the defaults: button edit mode, white on black,
        // size 18.
        assertEquals("Use button", editMode.getSummary());
        assertEquals("White", bgColor.getSummary());
        assertEquals("Black", textColor.getSummary());
        assertEquals("18", textSize.getSummary());

        // Edit mode is stored as "1" and shown as Always editable. The colours are stored by name,
        // and the size as a number string.
        editMode.setValue("1");
        bgColor.setValue("Dark Gray");
        textColor.setValue("Yellow");
        textSize.setValue("24");
        assertEquals("Always editable", editMode.getSummary());
        assertEquals("Dark Gray", bgColor.getSummary());
        assertEquals("Yellow", textColor.getSummary());
        assertEquals("24", textSize.getSummary());
        settings.pause().stop().destroy();

        // Main applies the stored settings when it comes back, and idling runs anything it posted
        // on resume.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = main.get().findViewById(R.id.etData);
        // Dark Gray comes out as #282828. Size 24 is in sp, so the pixel size is 24 times
        // scaledDensity.
        assertEquals(Color.parseColor("#282828"), background(text));
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        assertEquals(24f * text.getResources().getDisplayMetrics().scaledDensity,
                text.getTextSize(), 0.01f);
        // Always editable hides the Edit item and leaves the field enabled without any tap.
        assertFalse(MainActivityTest.item(main.get(), R.id.action_edit).isVisible());
        assertTrue(text.isEnabled());
    }

    @Test
    public void useButtonMode_andUnknownColourNames() throws Exception {
        // commit writes synchronously, so the unknown name is stored before launch reads it. It
        // ends up as a white background.
        PreferenceManager.getDefaultSharedPreferences(
                        RuntimeEnvironment.getApplication())
                .edit().putString(SettingsFragment.KEY_PREF_BG_COLOR, "Purple").commit();
        Activity activity = Start.launch().get();
        EditText text = activity.findViewById(R.id.etData);
        assertEquals(Color.WHITE, background(text));
        assertTrue(MainActivityTest.item(activity, R.id.action_edit).isVisible());
        assertFalse(text.isEnabled());
    }
}
