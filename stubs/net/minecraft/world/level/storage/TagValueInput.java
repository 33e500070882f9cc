package net.minecraft.world.level.storage;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Stand-in for Minecraft's TagValueInput: reads values out of a CompoundTag. */
public final class TagValueInput implements ValueInput {

    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) { this.tag = tag; }

    /**
     * Ignores reporter and registries, which Minecraft uses when decoding.
     */
    public static ValueInput create(ProblemReporter reporter, Object registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public <T> List<T> listOrEmpty(String key, Class<T> codec) {
        return tag.get(key) instanceof List<?> list ? list.stream().map(codec::cast).toList() : List.of();
    }
}
