/*
 * Plain unit tests, run without Robolectric, for the edit records behind undo and redo and for the
 * history that holds them. getNewText applies an ActionItem to a string and returns both the text
 * and the cursor position. HistoryViewModel is checked as a stack capped at ten items.
 */
package se.zalrato.scratchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that undo and redo rest on: ActionItem's edits and the bounded history. */
public class HistoryTest {
    private static void assertText(String text, int cursorAt, TextItem item) {
        assertEquals(text, item.text);
        assertEquals(cursorAt, item.cursorAt);
    }

    @Test
    public void actionItem_addsRemovesAndReplacesAtStart() {
        // Inserting "s" at 3 in "cat" gives "cats" with the cursor at 4. Removing one character at
        // 1 leaves "ct". Replacing "el" at 1 with "a" gives "halo", with the cursor at 1 + 1 = 2.
        assertText("cats", 4, new ActionItem("s", 3).getNewText("cat"));
        assertText("ct", 1, new ActionItem(1, 1).getNewText("cat"));
        ActionItem replace = new ActionItem();
        replace.setActionReplaceText("a", "el", 1);
        assertText("halo", 2, replace.getNewText("hello"));
    }

    @Test
    public void actionItem_swapGivesTheInverseOfAReplacement() {
        ActionItem item = new ActionItem();
        item.setActionReplaceText("a", "el", 1);
        item.swap();
        // The swapped item puts "el" back at 1, so the cursor ends at 1 + 2 = 3.
        assertText("hello", 3, item.getNewText("halo"));
    }

    @Test
    public void history_keepsTheTenNewestAndPopsNewestFirst() {
        HistoryViewModel history = new HistoryViewModel();
        assertNull(history.pop());
        // Eleven items, "0" to "10", are pushed, but only "10" down to "1" pop back, so the oldest
        // was dropped.
        for (int i = 0; i < 11; i++) {
            history.push(new ActionItem(String.valueOf(i), 0));
        }
        for (int i = 10; i >= 1; i--) {
            assertEquals(String.valueOf(i), history.pop().getNewText("").text);
        }
        assertTrue(history.isEmpty());
        assertNull(history.pop());
    }
}
