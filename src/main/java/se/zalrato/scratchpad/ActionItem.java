/*
 * Describes one reversible edit of a string: inserting text, removing a range, or replacing text
 * at a position. getNewText applies it to a given text and returns the new text with a cursor
 * position. swap exchanges the two strings, so one object can move between the undo and redo
 * stacks.
 */
package se.zalrato.scratchpad;

public class ActionItem {
    enum ACTION_TYPE {
        ADD_TEXT,
        REMOVE_TEXT,
        REPLACE_TEXT
    }

    private String textToAdd;
    private String textToRemove;
    private int start = 0;
    private int count = 0;
    private ACTION_TYPE actionType = ACTION_TYPE.REMOVE_TEXT; // Just set something reasonable

    /**
     * The default action inserts an empty string at 0, so applying it returns the text unchanged
     * with the cursor at 0.
     */
    public ActionItem(){
        setActionAddText("", 0);
    }

    public ActionItem(String textToAdd, int start) {
        setActionAddText(textToAdd, start);
    }

    public ActionItem(int start, int count) {
        setActionRemoveText(start, count);
    }

    public void setActionAddText(String textToAdd, int start) {
        this.textToAdd = textToAdd;
        this.start = start;
        this.actionType = ACTION_TYPE.ADD_TEXT;
    }

    public void setActionRemoveText(int start, int count) {
        this.start = start;
        this.count = count;
        this.actionType = ACTION_TYPE.REMOVE_TEXT;
    }

    public void setActionReplaceText(String textToAdd, String textToRemove, int start) {
        this.textToAdd = textToAdd;
        this.textToRemove = textToRemove;
        this.start = start;
        actionType = ACTION_TYPE.REPLACE_TEXT;
    }

    public void swap() {
        // Exchanges the added and removed text so the action works in the opposite direction
        String tmp = textToAdd;
        // Only the strings trade places; start and the action type stay as they are.
        textToAdd = textToRemove;
        textToRemove = tmp;
    }

    public TextItem getNewText(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        TextItem retVal;

        switch (actionType) {
            case ADD_TEXT:
                // Example: "abc" with "X" at 1 gives "aXbc" with the cursor at 2.
                sb.insert(start, textToAdd);
                retVal = new TextItem(
                        sb.toString(),
                        start + textToAdd.length());
                break;

            case REMOVE_TEXT:
                sb.delete(start, start + count);
                retVal = new TextItem(
                        sb.toString(),
                        start);
                break;

            case REPLACE_TEXT:
                // Only the length of textToRemove is used, not its content. For example, "abcd"
                // with start 1, remove "bc" and add "X" gives "aXd" with the cursor at 2.
                sb.delete(start, start + textToRemove.length());
                sb.insert(start, textToAdd);
                retVal = new TextItem(
                        sb.toString(),
                        start + textToAdd.length());
                break;

            default:
                retVal = new TextItem(
                        "Not supported",
                        0);
        }
        return retVal;
    }
}
