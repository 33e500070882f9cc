package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's server started event. */
public final class ServerStartedEvent extends Event {}
