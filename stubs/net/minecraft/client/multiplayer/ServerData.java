package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's server entry: the address the client joined. */
public final class ServerData {

    public final String ip;

    public ServerData(String ip) { this.ip = ip; }
}
