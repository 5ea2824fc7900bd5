/*
 * Gives every Robolectric test here the same starting point, so none of them names the launcher
 * activity. The activity class is found only through the manifest's launcher declaration and is
 * loaded by name. launch returns a controller that is already resumed with the main looper
 * drained, so callers can read the screen at once.
 */
package se.zalrato.scratchpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start under Robolectric, its host here: does what a launcher does (resolves the
 * MAIN/LAUNCHER intent from the manifest and takes that activity to resumed), then prints the main
 * screen. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Limiting the intent to the app's own package keeps other launcher entries out of the
        // resolution.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // Makes the intent explicit for the component being built, as a launcher's intent would
        // be.
        intent.setClassName(context, launcher.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent);
        // setup takes the activity through create, start, post-create, resume and visible, so
        // menus and views are ready.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void launch_printsTheMainScreen() throws Exception {
        Activity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.appBar);
        EditText text = activity.findViewById(R.id.etData);
        System.out.println("== " + toolbar.getTitle() + " ==");
        System.out.println("text (" + (text.isEnabled() ? "editable" : "read-only") + "): \""
                + text.getText() + "\"");
        Menu menu = toolbar.getMenu();
        // Walks every menu item but prints only visible ones, tagging any that are disabled.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println("menu: " + item.getTitle()
                        + (item.isEnabled() ? "" : " (disabled)"));
            }
        }
    }
}
