package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Stand-in for Minecraft's draw recorder: keeps what a screen draws as lines of text. */
public final class GuiGraphicsExtractor {

    public final List<String> lines = new ArrayList<>();

    public void centeredText(Font font, Component text, int x, int y, int color) { lines.add(text.getString()); }

    public void text(Font font, Component text, int x, int y, int color) { lines.add(text.getString()); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { lines.add(text.text()); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add("[fill " + (x2 - x1) + "x" + (y2 - y1) + "]");
    }

    /** A bundled texture is found on the classpath under assets/; a dynamic one must be registered. */
    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u0, float u1, float v0, float v1) {
        boolean found = Minecraft.getInstance().getTextureManager().has(texture)
                || getClass().getResource("/assets/" + texture.namespace() + "/" + texture.path()) != null;
        // A missing texture is only noted in the line, where Minecraft draws a placeholder.
        lines.add("[blit " + texture + (found ? "" : " (missing texture)") + "]");
    }
}
