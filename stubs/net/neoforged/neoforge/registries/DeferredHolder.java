package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/** Stand-in for NeoForge's DeferredHolder: an entry's value once its register has run. */
public final class DeferredHolder<R, T extends R> {

    final Identifier id;
    final Supplier<? extends T> factory;
    T value;

    DeferredHolder(Identifier id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public T get() {
        if (value == null) throw new IllegalStateException("registry object " + id + " is not registered yet");
        return value;
    }
}
