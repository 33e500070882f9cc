package net.minecraft.world.level.storage;

import java.util.List;

/** Stand-in for Minecraft's ValueInput: reads saved values back. */
public interface ValueInput {

    <T> List<T> listOrEmpty(String key, Class<T> codec);
}
