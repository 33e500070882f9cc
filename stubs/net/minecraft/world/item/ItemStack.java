package net.minecraft.world.item;

import java.io.Serializable;

/** Stand-in for Minecraft's ItemStack: an item id and a count. */
public record ItemStack(String item, int count) implements Serializable {

    @Override
    public String toString() { return count + " " + item; }
}
