package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's server world: only knows its server. */
public record ServerLevel(MinecraftServer server) {

    public MinecraftServer getServer() { return server; }
}
