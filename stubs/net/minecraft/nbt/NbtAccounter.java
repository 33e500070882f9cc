package net.minecraft.nbt;

/** Stand-in for Minecraft's NBT size accounting (the stand-in counts nothing). */
public final class NbtAccounter {

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }

    private NbtAccounter() {}
}
