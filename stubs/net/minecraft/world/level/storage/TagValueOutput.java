package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Stand-in for Minecraft's TagValueOutput: collects values into a CompoundTag. */
public final class TagValueOutput {

    private final CompoundTag tag = new CompoundTag();

    /**
     * Ignores reporter and registries, which Minecraft's version uses when encoding.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, Object registries) {
        return new TagValueOutput();
    }

    public <T> List<T> list(String key, Class<T> codec) {
        List<T> list = new ArrayList<>();
        tag.put(key, list);
        return list;
    }

    public CompoundTag buildResult() { return tag; }
}
