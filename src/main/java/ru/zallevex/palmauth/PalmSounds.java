/*
 * Declares the mod's sound events in a deferred register so they are added to the game registry
 * during registration.
 */
package ru.zallevex.palmauth;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Custom sound events registered by the mod.
 */
public final class PalmSounds {

    /**
     * Entries are keyed under the palmauth namespace, such as palmauth:disconnect.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, PalmAuth.MODID);

    /** Played on entering the world. */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTER_WORLD = SOUNDS.register(
            "enter_world", () -> SoundEvent.createVariableRangeEvent(PalmAuth.id("enter_world")));

    /** Played on disconnect. */
    public static final DeferredHolder<SoundEvent, SoundEvent> DISCONNECT = SOUNDS.register(
            "disconnect", () -> SoundEvent.createVariableRangeEvent(PalmAuth.id("disconnect")));

    /**
     * Must be called during mod construction, as PalmAuth does. Until registration runs, the
     * ENTER_WORLD and DISCONNECT holders have no registered entry to resolve to.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }

    private PalmSounds() {}
}
