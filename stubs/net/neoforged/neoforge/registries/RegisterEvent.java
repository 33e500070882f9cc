package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's registration event, posted on the mod bus while the game loads. */
public final class RegisterEvent extends Event {}
