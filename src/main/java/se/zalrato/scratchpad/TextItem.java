/*
 * Immutable holder pairing a text string with an int cursor position.
 */
package se.zalrato.scratchpad;

public class TextItem {
    public final String text;
    public final int cursorAt;

    public TextItem(String text, int cursorAt) {
        this.text = text;
        this.cursorAt = cursorAt;
    }
}
