/*
 * Exercises the main screen through its toolbar menu and its text field, each test on a fresh
 * launch from Start.launch. The static helpers item, click and type are shared with the About and
 * Settings tests. click runs a menu action as a tap does, and both click and type drain the main
 * looper afterwards, so any work posted by the action or the edit has run before a test checks the
 * result. relaunch destroys the activity and starts it again, so only what the app stored survives
 * into the next checks.
 */
package se.zalrato.scratchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, driven as a user drives them: menu items clicked, text typed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private EditText text;

    @Before
    public void launch() throws Exception {
        controller = Start.launch();
        activity = controller.get();
        text = activity.findViewById(R.id.etData);
    }

    /**
     * Reads the item from the toolbar's own menu, so its title, visibility and enabled state are
     * those the user sees.
     */
    static MenuItem item(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.appBar)).getMenu().findItem(id);
    }

    /** Returns false when the item is disabled, as a tap on it then does nothing. */
    static boolean click(Activity activity, int id) {
        boolean done = ((Toolbar) activity.findViewById(R.id.appBar)).getMenu()
                .performIdentifierAction(id, 0);
        // Runs whatever the action posted to the main thread before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    static void type(EditText text, String typed) {
        // Inserts at the cursor as a keyboard would, instead of replacing the whole text, so each
        // call counts as one edit.
        text.getText().insert(text.getSelectionStart(), typed);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void relaunch() throws Exception {
        controller.pause().stop().destroy();
        launch();
    }

    /**
     * Text saved with Done comes back after a relaunch in a disabled field, with the item reading
     * Edit again.
     */
    @Test
    public void start_showsTheStoredTextReadOnly() throws Exception {
        click(activity, R.id.action_edit);
        type(text, "kept");
        click(activity, R.id.action_edit);
        relaunch();

        assertEquals("Scratch Pad", ((Toolbar) activity.findViewById(R.id.appBar)).getTitle());
        assertEquals("kept", text.getText().toString());
        assertFalse(text.isEnabled());
        assertEquals("Edit", item(activity, R.id.action_edit).getTitle());
        assertTrue(item(activity, R.id.action_settings).isVisible());
    }

    @Test
    public void editThenDone_enablesTheFieldThenSavesAtOnce() {
        InputMethodManager ime =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Edit enables the field, brings up the soft keyboard and renames the item to Done.
        assertTrue(click(activity, R.id.action_edit));
        assertTrue(text.isEnabled());
        assertTrue(shadowOf(ime).isSoftInputVisible());
        assertEquals("Done", item(activity, R.id.action_edit).getTitle());
        type(text, "note");

        click(activity, R.id.action_edit);
        assertFalse(text.isEnabled());
        assertEquals("Edit", item(activity, R.id.action_edit).getTitle());
        // Done stores the text at once in the activity's private preferences under this key,
        // without waiting for a stop.
        assertEquals("note", activity.getPreferences(Context.MODE_PRIVATE)
                .getString("se.zalrato.scratchpad.TEXT", null));
    }

    /**
     * The selection from 2 to 5 covers "llo". After a relaunch the text and both bounds come back,
     * and Restore backup is enabled.
     */
    @Test
    public void stop_keepsTextSelectionAndBackupForTheNextStart() throws Exception {
        click(activity, R.id.action_edit);
        type(text, "hello world");
        text.setSelection(2, 5);
        relaunch();

        assertEquals("hello world", text.getText().toString());
        assertEquals(2, text.getSelectionStart());
        assertEquals(5, text.getSelectionEnd());
        assertTrue(item(activity, R.id.action_restore_backup).isEnabled());
    }

    /**
     * Twelve one-letter edits, a to l, each make one undo step. Ten undos leave "ab" because only
     * the ten newest steps are kept, so an eleventh undo is refused.
     */
    @Test
    public void undoRedo_reverseEachEditTenStepsDeep() {
        click(activity, R.id.action_edit);
        assertFalse(item(activity, R.id.action_undo).isEnabled());
        for (int i = 0; i < 12; i++) {
            type(text, String.valueOf((char) ('a' + i)));
        }
        assertTrue(item(activity, R.id.action_undo).isEnabled());
        assertFalse(item(activity, R.id.action_redo).isEnabled());

        for (int i = 0; i < 10; i++) {
            assertTrue(click(activity, R.id.action_undo));
        }
        assertEquals("ab", text.getText().toString());
        assertFalse(click(activity, R.id.action_undo));

        // Two redos replay c and d. Redo stays enabled because eight undone steps remain.
        click(activity, R.id.action_redo);
        click(activity, R.id.action_redo);
        assertEquals("abcd", text.getText().toString());
        assertTrue(item(activity, R.id.action_redo).isEnabled());

        // A fresh edit discards the remaining redo steps, while undo still takes back the new "!".
        type(text, "!");
        assertEquals("abcd!", text.getText().toString());
        assertFalse(click(activity, R.id.action_redo));
        click(activity, R.id.action_undo);
        assertEquals("abcd", text.getText().toString());
    }

    /**
     * Delete all is refused while the field is read-only and while it is editable but empty. With
     * text, it clears the field as one undoable step. After Done it is refused again, even with
     * text present.
     */
    @Test
    public void deleteAll_onlyWhileEditingWithText_andCanBeUndone() {
        assertFalse(click(activity, R.id.action_delete_all));
        click(activity, R.id.action_edit);
        assertFalse(item(activity, R.id.action_delete_all).isEnabled());
        type(text, "gone");

        assertTrue(click(activity, R.id.action_delete_all));
        assertEquals("", text.getText().toString());
        click(activity, R.id.action_undo);
        assertEquals("gone", text.getText().toString());

        click(activity, R.id.action_edit);
        assertFalse(click(activity, R.id.action_delete_all));
    }

    /**
     * Restore is off at first. "first" is stored by Done, then the field is emptied while editing,
     * and a stop and start follow. Restore brings back "first", and that restore can itself be
     * undone.
     */
    @Test
    public void restoreBackup_putsBackTheLastStoredText() {
        assertFalse(click(activity, R.id.action_restore_backup));
        click(activity, R.id.action_edit);
        type(text, "first");
        click(activity, R.id.action_edit);
        click(activity, R.id.action_edit);
        click(activity, R.id.action_delete_all);
        controller.pause().stop().start().resume();

        assertTrue(click(activity, R.id.action_restore_backup));
        assertEquals("first", text.getText().toString());
        click(activity, R.id.action_undo);
        assertEquals("", text.getText().toString());
    }

    /**
     * With an empty field the clipboard stays untouched. With text, the clip carries that text
     * under a label made of the app name and the action.
     */
    @Test
    public void copyAll_putsTheTextOnTheClipboardUnlessEmpty() {
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        click(activity, R.id.action_copy_all);
        assertFalse(clipboard.hasPrimaryClip());

        click(activity, R.id.action_edit);
        type(text, "copied");
        click(activity, R.id.action_copy_all);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Scratch Pad: Copy all",
                clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }

    /**
     * With no app taking a plain-text ACTION_SEND, share starts nothing and shows a toast. After
     * one target is registered, the started intent carries the text and a fixed subject.
     */
    @Test
    public void share_sendsPlainTextOrToastsWhenNoAppTakesIt() {
        click(activity, R.id.action_edit);
        type(text, "shared");
        click(activity, R.id.action_share);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No app to share with is installed", ShadowToast.getTextOfLatestToast());

        // The shadow package manager returns this ResolveInfo for an intent equal to the one given
        // below, so share then resolves.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "some.mail.app";
        target.activityInfo.name = "some.mail.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        click(activity, R.id.action_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("shared", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Scratch pad note", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
