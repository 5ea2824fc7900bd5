/*
 * Runs the main note editor, a single text field whose text, cursor and backup are saved to
 * private preferences on stop and restored on create. Its colors, size and edit mode follow the
 * settings on each resume. A text watcher records each change as a reversed ActionItem on an undo
 * stack. Undo and redo pop one stack, apply the action, swap it and push it onto the other, while
 * a flag mutes the watcher so these programmatic changes are not recorded. The options menu is
 * rebuilt from the edit state, history sizes and backup each time it is invalidated.
 */
package se.zalrato.scratchpad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

public class MainActivity extends AppCompatActivity {
    /**
     * TEXT, BACKUP, SELSTART and SELEND name values in this activity's private preferences;
     * IS_EDITING names a value in its saved instance state.
     */
    private static final String TEXT = "se.zalrato.scratchpad.TEXT";
    private static final String BACKUP = "se.zalrato.scratchpad.BACKUP";
    private static final String IS_EDITING = "se.zalrato.scratchpad.IS_EDITING";
    private static final String SELSTART = "se.zalrato.scratchpad.SELSTART";
    private static final String SELEND = "se.zalrato.scratchpad.SELEND";
    /**
     * Public because the about screen writes this flag into the default preferences that onResume
     * reads.
     */
    public static final String KEY_APP_BAR_NAME_CLICKABLE = "se.zalrato.scratchpad.APP_BAR_NAME";
    /**
     * Distinct keys make the ViewModel provider hand out two separate history stacks for the same
     * activity.
     */
    private static final String KEY_UNDO_HISTORY = "se.zalrato.scratchpad.UNDO_HISTORY";
    private static final String KEY_REDO_HISTORY = "se.zalrato.scratchpad.REDO_HISTORY";

    private HistoryViewModel undoHistoryViewModel;
    private HistoryViewModel redoHistoryViewModel;
    private Toolbar toolbar;
    private boolean doNotSaveHistory = true; // True! because of the setText from restoreData

    /**
     * Copy of the whole text taken just before each change, so that the replaced part can be cut
     * out of it afterwards.
     */
    private String historyOldText = "";
    /**
     * The last non-empty text that was saved; while it is empty, the restore menu item stays
     * disabled.
     */
    private String backup = "";
    private boolean isEditing = false;
    private int editMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the edit state comes from the bundle; text and cursor come from preferences in
        // restoreData.
        if (savedInstanceState != null) {
            isEditing = savedInstanceState.getBoolean(IS_EDITING);
        }

        setContentView(R.layout.activity_main);
        undoHistoryViewModel =
                ViewModelProviders.of(this).get(KEY_UNDO_HISTORY, HistoryViewModel.class);
        redoHistoryViewModel =
                ViewModelProviders.of(this).get(KEY_REDO_HISTORY, HistoryViewModel.class);

        toolbar = findViewById(R.id.appBar);
        setSupportActionBar(toolbar);

        EditText editText = findViewById(R.id.etData);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Changes made while the flag is set (restoring, undo, redo) leave no trace in the
                // history.
                if (doNotSaveHistory) return;
                historyOldText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (doNotSaveHistory) return;

                ActionItem actionItem = new ActionItem();
                String newText;
                String oldText;

                if (before == 0) {
                    // New text inserted
                    oldText = "";
                    newText = s.subSequence(start, start + count).toString();
                } else {
                    // Text changed
                    oldText = historyOldText.substring(start, start + before);
                    newText = s.subSequence(start, start + count).toString();
                }
                // Example: typing "b" into "ac" at 1 gives start 1, before 0, count 1, so the
                // action replaces "" by "b". After the swap it replaces "b" by "", and undoing it
                // on "abc" yields "ac" with the cursor at 1.
                actionItem.setActionReplaceText(newText, oldText, start);
                actionItem.swap(); // We are saving what shall happen if undo is clicked
                undoHistoryViewModel.push(actionItem); // This is an undo item
                redoHistoryViewModel.deleteAll(); // Forget about all redos
                supportInvalidateOptionsMenu();  // Enable undo and redo menu items
            }
            @Override
            public void afterTextChanged(Editable after) {
            }
        });
        // Runs after the watcher is attached, which is why restoreData has to mute it around its
        // setText.
        restoreData();
    }

    /**
     * Passing false removes any listener set earlier.
     */
    private void enableClickableAppBarName(boolean enable) {
        if (enable) {
            // A toolbar tap copies the whole text, exactly like the menu item.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyAll();  // Do what the menu option "Copy All" does
                }
            });
        } else {
            toolbar.setOnClickListener(null);
        }
    }

    private void restoreData() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        backup = settings.getString(BACKUP, "");

        int selectionStart;
        int selectionEnd;

        EditText editText = findViewById(R.id.etData);
        String editData = editText.getText().toString();
        // Text already in the field, for example text restored by the framework after recreation,
        // wins over the saved copy.
        if (editData.isEmpty()) {
            editData = settings.getString(TEXT, "");
        }

        // Muting the watcher keeps the restore from becoming an undo step.
        doNotSaveHistory = true;
        editText.setText(editData); // Even set empty text to ensure correct format
        doNotSaveHistory = false;

        // Set the cursor position
        selectionStart = settings.getInt(SELSTART, 0);
        selectionEnd = settings.getInt(SELEND, 0);

        // Reset a selection that is out of range or unset
        editData = editText.getText().toString();
        // A stored -1, which the field reports when it has no selection, or a position past the
        // end of the restored text is not a valid selection, so both ends fall back to 0.
        if (selectionStart > editData.length() || selectionEnd > editData.length() ||
                selectionStart == -1 || selectionEnd == -1) {
            selectionStart = 0;
            selectionEnd = 0;
        }
        editText.setSelection(selectionStart, selectionEnd);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Settings are stored as strings, so the numbers are parsed here; the resource defaults
        // apply when a key is unset.
        editMode = Integer.valueOf(
                sp.getString(
                        SettingsFragment.KEY_PREF_EDIT_MODE,
                        getString(R.string.edit_mode_default_value)));
        String bgColor = sp.getString(
                SettingsFragment.KEY_PREF_BG_COLOR,
                getString(R.string.bg_color_default));
        String textColor = sp.getString(
                SettingsFragment.KEY_PREF_TEXT_COLOR,
                getString(R.string.text_color_default));
        int textSize = Integer.valueOf(sp.getString(
                SettingsFragment.KEY_PREF_TEXT_SIZE,
                getString(R.string.text_size_default)));
        // The same color is set on the field and on its scroll container, so no other color shows
        // around short text.
        int bgColorInt = colorTextToEnum(bgColor);

        // Update text view background
        ScrollView scrollView = findViewById(R.id.svPlaceHolder);
        EditText editText = findViewById(R.id.etData);
        editText.setBackgroundColor(bgColorInt);
        scrollView.setBackgroundColor(bgColorInt);

        // Update text view text color
        editText.setTextColor(colorTextToEnum(textColor));
        editText.setTextSize(textSize);

        if (editMode == SettingsFragment.EDIT_MODE_ALWAYS) {
            isEditing = true; // No "Done" button -> "isEditing" never false for read only
        }

        // Stays off until the about screen has stored true for this key.
        enableClickableAppBarName(sp.getBoolean(KEY_APP_BAR_NAME_CLICKABLE, false));
        // Reset action bar to reflect changes correctly
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving here writes the text whenever the screen leaves view, not only when the user taps
        // Done.
        saveData();
    }

    /**
     * Using Preferences to store text between "forced" stops
     */
    private void saveData() {
        // Grab data
        EditText editText = findViewById(R.id.etData);
        String textData = editText.getText().toString();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Storing the text
        editor.putString(TEXT, textData);
        // The selection may be -1; restoreData resets that case when it reads the values back.
        editor.putInt(SELSTART, editText.getSelectionStart());
        editor.putInt(SELEND, editText.getSelectionEnd());

        // Only set backup data if current data is not empty
        if (!textData.isEmpty()) {
            // An empty field never overwrites the backup, so after Delete All the previous text
            // can still be restored.
            editor.putString(BACKUP, textData);
            backup = textData;
        }
        // commit writes synchronously, so the data is stored by the time onStop returns.
        editor.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps read-only or editing state across recreation; onCreate reads it back.
        savedInstanceState.putBoolean(IS_EDITING, isEditing);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Inflates the main menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Updating main menu depending on if editing is activated
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // enable/disable edit icon
            EditText editText = findViewById(R.id.etData);
            MenuItem editItem = menu.findItem(R.id.action_edit);
            // Always-edit mode hides the toggle and keeps the field enabled with the keyboard
            // shown. Otherwise isEditing picks between a Done state and a read-only state in which
            // Delete All is disabled.
            if (editMode == SettingsFragment.EDIT_MODE_ALWAYS) {
                editItem.setVisible(false);
                // isEditing is true here, because onResume forces it in this mode.
                findViewById(R.id.etData).setEnabled(isEditing);
                showSoftKeyboard(editText);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                enableAppBarIcon(
                        menu.findItem(R.id.action_delete_all),
                        !editText.getText().toString().isEmpty());
            } else {
                editItem.setVisible(true);
                if (isEditing) {
                    editItem.setTitle(R.string.action_save);
                    editItem.setIcon(R.drawable.ic_action_done);
                    findViewById(R.id.etData).setEnabled(isEditing);
                    showSoftKeyboard(editText);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    enableAppBarIcon(
                            menu.findItem(R.id.action_delete_all),
                            !editText.getText().toString().isEmpty());
                } else {
                    editItem.setTitle(R.string.action_edit);
                    editItem.setIcon(R.drawable.ic_action_edit);
                    findViewById(R.id.etData).setEnabled(isEditing);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    enableAppBarIcon(menu.findItem(R.id.action_delete_all), false);
                }
            }

            // Enable/disable undo, redo and restore backup
            enableAppBarIcon(menu.findItem(R.id.action_undo), !undoHistoryViewModel.isEmpty());
            enableAppBarIcon(menu.findItem(R.id.action_redo), !redoHistoryViewModel.isEmpty());
            // Restore backup only changes its enabled state; its icon alpha is left unchanged.
            menu.findItem(R.id.action_restore_backup).setEnabled(!backup.isEmpty());
        }
        return true;
    }

    /**
     * Every item passed here must have an icon. Disabled items are dimmed to alpha 130 out of 255.
     */
    private void enableAppBarIcon(MenuItem menuItem, boolean enable) {
        // Enable/disable menu items
        menuItem.setEnabled(enable);
        // Dim the icon so a disabled item is visibly different
        //noinspection ConstantConditions
        menuItem.getIcon().setAlpha(enable ? 255 : 130);
    }

    private void showSoftKeyboard(View view) {
        // The keyboard is requested only if the field actually took focus.
        if (view.requestFocus()) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Maps a color name from settings to a color int. Each color matches its English name, most
     * also match a Swedish one, and any other name gives white.
     */
    private int colorTextToEnum(String colorText) {
        int color;
        switch (colorText) {
            case "Black":
            case "Svart":
                color = Color.BLACK;
                break;
            case "Blue":
            case "Blå":
                color = Color.BLUE;
                break;
            case "Cream":
            case "Grädde":
                color = Color.parseColor("#FFFFCC");
                break;
            case "Cyan":
                color = Color.CYAN;
                break;
            case "Dark Gray":
            case "Mörkgrå":
                color = Color.parseColor("#282828");
                break;
            case "Gray":
            case "Grå":
                color = Color.GRAY;
                break;
            case "Green":
            case "Grön":
                color = Color.GREEN;
                break;
            case "Magenta":
                color = Color.MAGENTA;
                break;
            case "Red":
            case "Röd":
                color = Color.RED;
                break;
            case "Yellow":
            case "Gul":
                color = Color.YELLOW;
                break;
            default:
                color = Color.WHITE;
        }
        return color;
    }

    /**
     * Applies the action to the current text before swapping it, because getNewText uses the
     * direction the action has on its own stack. The swapped action then goes onto the other
     * stack, so the opposite command can reverse it.
     */
    private void useHistory(boolean useUndo) {
        // Handle the history
        doNotSaveHistory = true;

        EditText editText = findViewById(R.id.etData);
        ActionItem actionItem;
        TextItem textItem;
        if (useUndo) {
            // An empty stack pops null, and then neither the text nor the other stack changes.
            actionItem = undoHistoryViewModel.pop();
            if (actionItem != null) {
                textItem = actionItem.getNewText(editText.getText().toString());
                actionItem.swap();  // We are saving what shall happen if redo is clicked
                redoHistoryViewModel.push(actionItem);
                // The flag set above keeps this setText from being recorded as a new edit, which
                // would also clear the redo stack.
                editText.setText(textItem.text);
                editText.setSelection(textItem.cursorAt);
            }
        } else {
            actionItem = redoHistoryViewModel.pop();
            if (actionItem != null) {
                textItem = actionItem.getNewText(editText.getText().toString());
                actionItem.swap(); // We are saving what shall happen if undo is clicked
                undoHistoryViewModel.push(actionItem);
                editText.setText(textItem.text);
                editText.setSelection(textItem.cursorAt);
            }
        }
        // Unmuted only after the text and cursor are set, so the next user change is recorded
        // again.
        doNotSaveHistory = false;

        supportInvalidateOptionsMenu(); // Update menu;
    }

    /**
     * Handling menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        EditText editText;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                // Clears any activities above an existing instance of the target instead of
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.action_edit:
                // Leaving edit mode saves at once instead of waiting for onStop.
                if (isEditing) {
                    saveData();
                }
                isEditing = !isEditing;
                supportInvalidateOptionsMenu();
                break;
            case R.id.action_about:
                intent = new Intent(this, AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.action_undo:
                useHistory(true);
                break;
            case R.id.action_redo:
                useHistory(false);
                break;
            case R.id.action_share:
                share();
                break;
            case R.id.action_delete_all:
                editText = findViewById(R.id.etData);
                if (editText != null) {
                    // The watcher is active here, so the clearing is recorded and can be undone;
                    // the watcher also refreshes the menu.
                    editText.setText("");
                    editText.setSelection(0, 0);
                }
                break;
            case R.id.action_copy_all:
                copyAll();
                break;
            case R.id.action_restore_backup:
                editText = findViewById(R.id.etData);
                if (editText != null) {
                    // Also recorded as a normal edit, and the cursor moves to the start.
                    editText.setText(backup);
                    editText.setSelection(0, 0);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void copyAll() {
        EditText editText = findViewById(R.id.etData);
        if (editText != null) {
            String copyText = editText.getText().toString();
            // Empty text leaves the clipboard as it is.
            if (!copyText.isEmpty()) {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getCopyAllLabel(), copyText);
                clipboard.setPrimaryClip(clip);
            }
        }
    }

    private String getCopyAllLabel() {
        // Label of the form app name, colon, copy-all title, attached to the clip.
        return getString(R.string.app_name) + ": " + getString(R.string.action_copy_all);
    }

    private void share() {
        EditText editText = findViewById(R.id.etData);
        String shareText = editText.getText().toString();
        String subject = getString(R.string.scratch_pad_note);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");  // Share as plain text

        final String EMPTY_TO_IGNORE_RESULTS = "";
        // Pre-fills a single empty recipient address alongside the subject and text.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {EMPTY_TO_IGNORE_RESULTS});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        // Check if there are activities for the intent
        PackageManager packageManager = getPackageManager();
        // Starts the share only if some activity resolves the intent; otherwise a toast is shown
        // instead of calling startActivity.
        if (packageManager.queryIntentActivities(
                intent,
                0).size() > 0) {
            startActivity(intent);
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.no_share_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
