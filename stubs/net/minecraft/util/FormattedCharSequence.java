package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's FormattedCharSequence: one line of text as drawn. */
public record FormattedCharSequence(String text) {

    public static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence(text);
    }
}
