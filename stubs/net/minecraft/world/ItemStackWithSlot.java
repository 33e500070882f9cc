package net.minecraft.world;

import java.io.Serializable;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ItemStackWithSlot: a stack as saved, with its inventory slot. */
public record ItemStackWithSlot(int slot, ItemStack stack) implements Serializable {

    /** The stand-in's codec is the saved type itself: tags hold serializable values. */
    public static final Class<ItemStackWithSlot> CODEC = ItemStackWithSlot.class;
}
