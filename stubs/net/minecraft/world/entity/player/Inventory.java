package net.minecraft.world.entity.player;

import java.util.List;
import java.util.TreeMap;

import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player inventory: 36 slots. */
public final class Inventory {

    private final TreeMap<Integer, ItemStack> slots = new TreeMap<>();

    /** Puts the stack into the first empty slot. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < 36; slot++) {
            // Never merges with an equal stack here, as the real inventory does before using an
            // empty slot.
            if (slots.putIfAbsent(slot, stack) == null) return true;
        }
        return false;
    }

    public void clearContent() { slots.clear(); }

    public void save(List<ItemStackWithSlot> out) {
        slots.forEach((slot, stack) -> out.add(new ItemStackWithSlot(slot, stack)));
    }

    public void load(List<ItemStackWithSlot> in) {
        clearContent();
        in.forEach(s -> slots.put(s.slot(), s.stack()));
    }

    @Override
    public String toString() { return slots.isEmpty() ? "empty" : slots.values().toString(); }
}
