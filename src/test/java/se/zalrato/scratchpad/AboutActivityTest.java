/*
 * Drives the About screen the way a user reaches it, through the main toolbar's About item, and
 * checks what it shows, where its buttons lead and the switch behind its icon. Each test begins
 * from the launcher activity that Start.launch brings up. openAbout captures the intent that the
 * menu click started, stops the main activity and builds AboutActivity from that same intent.
 * Which links can resolve is set per test by install, which registers one activity with an intent
 * filter in Robolectric's package manager. With checkActivities on, an intent that nothing takes
 * finds no activity, so the tests can see what the screen does then.
 */
package se.zalrato.scratchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The About screen from the main menu, its links and the hidden switch. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Kept for the whole test so the main activity can be stopped while About runs and restarted
     * afterwards, as a return from About would do.
     */
    private ActivityController<? extends Activity> main;

    @Before
    public void launch() throws Exception {
        main = Start.launch();
        // Starting an intent that no installed app takes throws, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * Mirrors the lifecycle order on a device. The click must be handled, the started intent is
     * captured, and main is paused and stopped before About is set up to resumed.
     */
    private ActivityController<AboutActivity> openAbout() {
        assertTrue(MainActivityTest.click(main.get(), R.id.action_about));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(AboutActivity.class, intent).setup();
    }

    /**
     * Makes an activity in packageName resolvable for this action and data scheme. The component
     * is named packageName plus ".Main", and the links test removes it by that same name.
     * CATEGORY_DEFAULT is added because implicit intents started as activities are matched with
     * that category, so a filter without it would not match.
     */
    private static void install(String packageName, String action, String scheme) {
        ShadowPackageManager pm =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void about_showsIconAndVersion_andUpGoesToItsParentMainActivity() {
        AboutActivity about = openAbout().get();
        assertNotNull(((ImageView) about.findViewById(R.id.ivAppIcon)).getDrawable());
        assertEquals("Version 1.79",
                ((TextView) about.findViewById(R.id.version)).getText().toString());

        // Under Robolectric the activity manager takes no Up: the tap is handled and the parent
        // that it goes up to comes from the manifest.
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        // getSupportParentActivityIntent takes the parent from the manifest, so this shows that Up
        // from About leads to MainActivity.
        assertEquals(MainActivity.class.getName(),
                about.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /**
     * Rate aims at the store package while it is installed. Once that package is removed and only
     * a browser remains, More apps falls back to a web link with no package set.
     */
    @Test
    public void links_tryThePlayStoreThenTheWeb() {
        install("com.android.vending", Intent.ACTION_VIEW, "https");
        Activity about = openAbout().get();
        about.findViewById(R.id.bRate).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals("com.android.vending", rate.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=se.zalrato.scratchpad",
                rate.getDataString());

        // Uses the same component name that install built for the store package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName("com.android.vending", "com.android.vending.Main"));
        install("a.browser", Intent.ACTION_VIEW, "https");
        about.findViewById(R.id.bMoreApps).performClick();
        Intent moreApps = shadowOf(about).getNextStartedActivity();
        // A null package leaves the intent implicit, open to any https handler that resolves it.
        assertNull(moreApps.getPackage());
        assertEquals(about.getString(R.string.link_all_apps_web), moreApps.getDataString());

        // Privacy has no package preference; here the browser installed above is what takes it.
        about.findViewById(R.id.bPrivacy).performClick();
        assertEquals(about.getString(R.string.privacy_link),
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    /**
     * Nothing is installed at first, so each button's intent finds no activity. Nothing is started
     * and one toast appears per click, which is why the count reaches two. After a mail app is
     * registered for SENDTO with the mailto scheme, Contact us sends a bare mailto: URI, with the
     * recipient and subject carried as extras.
     */
    @Test
    public void contactUs_writesAnEmail_andToastsWhenNothingOpensALink() {
        Activity about = openAbout().get();
        about.findViewById(R.id.bRate).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.bContactUs).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());

        install("a.mail.app", Intent.ACTION_SENDTO, "mailto");
        about.findViewById(R.id.bContactUs).performClick();
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals("mailto:", email.getDataString());
        assertEquals("scratchpad@zalrato.se", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Scratch Pad", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void twoTapsOnTheIcon_makeTheToolbarCopyAll_anotherCountTurnsItOff() {
        // The text is set on main before About opens, so the clipboard can be checked for this
        // exact value.
        EditText text = main.get().findViewById(R.id.etData);
        text.setText("secret");
        ClipboardManager clipboard = (ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        ActivityController<AboutActivity> about = openAbout();
        about.get().findViewById(R.id.ivAppIcon).performClick();
        about.get().findViewById(R.id.ivAppIcon).performClick();
        // The setting takes effect only on main, so About is destroyed and main restarted and
        // resumed before the toolbar is clicked.
        about.pause().stop().destroy();
        main.restart().resume();
        main.get().findViewById(R.id.appBar).performClick();
        assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clearing the clip first lets hasPrimaryClip show that the later toolbar click copied
        // nothing after a single icon tap.
        clipboard.clearPrimaryClip();
        about = openAbout();
        about.get().findViewById(R.id.ivAppIcon).performClick();
        about.pause().stop().destroy();
        main.restart().resume();
        main.get().findViewById(R.id.appBar).performClick();
        assertFalse(clipboard.hasPrimaryClip());
    }
}
