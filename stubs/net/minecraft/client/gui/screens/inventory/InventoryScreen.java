package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's inventory screen helper that draws a player model. */
public final class InventoryScreen {

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2,
            int size, float yOffset, float mouseX, float mouseY, Player entity) {
        g.lines.add("[model " + entity.getGameProfile().name() + "]");
    }

    private InventoryScreen() {}
}
