package net.minecraft.nbt;

import java.util.HashMap;

/** Stand-in for Minecraft's CompoundTag: a map of named values. */
public final class CompoundTag extends HashMap<String, Object> {}
