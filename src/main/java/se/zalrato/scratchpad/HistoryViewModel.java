/*
 * Keeps a bounded stack of edit actions that, as a ViewModel, outlives configuration changes. push
 * drops the oldest entry once ten are held, and pop returns the newest entry or null when the
 * stack is empty.
 */
package se.zalrato.scratchpad;

import androidx.lifecycle.ViewModel;

import java.util.LinkedList;

public class HistoryViewModel extends ViewModel {
    private static final int MAX_LIST_SIZE = 10;
    private static final int FIRST_LIST_INDEX = 0;

    private final LinkedList<ActionItem> history = new LinkedList<>();

    public void push(ActionItem actionItem) {
        // The eleventh push discards the first action pushed.
        if (history.size() >= MAX_LIST_SIZE) {
            history.remove(FIRST_LIST_INDEX);
        }
        history.add(actionItem);
    }

    public ActionItem pop() {
        ActionItem actionItem;
        if (history.isEmpty()) {
            actionItem = null;
        } else {
            actionItem = history.get(history.size() - 1);
            history.remove(history.size() - 1);
        }
        return actionItem;
    }

    public boolean isEmpty() {
        return history.isEmpty();
    }

    public void deleteAll() {
        history.clear();
    }
}
