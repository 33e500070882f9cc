package net.minecraft.client.gui.components;

import java.util.function.BiFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in for Minecraft's text field: a value cut to its max length, shown through its formatter, or its hint. */
public class EditBox {

    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, pos) -> FormattedCharSequence.forward(text, Style.EMPTY);

    /**
     * Every argument is ignored here, unlike the real text field, which takes its font, bounds and
     * message from them.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {}

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() { return value; }

    public void setHint(Component hint) { this.hint = hint; }

    public void addFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }

    @Override
    public String toString() {
        return value.isEmpty() && hint != null ? "<" + hint.getString() + ">" : "\"" + formatter.apply(value, 0).text() + "\"";
    }
}
