package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's server-side player; its data stays with the server for the whole run. */
public class ServerPlayer extends Player {

    private final MinecraftServer server;
    public Connection connection;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    public ServerLevel level() { return new ServerLevel(server); }

    /** The stand-in has no registries. */
    public Object registryAccess() { return null; }

    /** The player's connection: the one link between the stand-in server and client. */
    public final class Connection {
        public final ServerPlayer player = ServerPlayer.this;
        /** False for a client without the mod: it drops what the server sends it. */
        public final boolean modded;
        public boolean open = true;
        private final String ip;

        public Connection(String ip, boolean modded) {
            this.ip = ip;
            this.modded = modded;
        }

        /** One process, no real network: no delay. */
        public int latency() { return 0; }

        public SocketAddress getRemoteAddress() { return new InetSocketAddress(ip, 25565); }

        public void disconnect(Component reason) {
            if (!open) return;
            System.out.println("[kick] " + reason.getString());
            close();
        }

        /** Ends the connection from either side: the server sees the logout, the client is back on the title screen. */
        public void close() {
            if (!open) return;
            open = false;
            server.getPlayerList().remove(player);
            Minecraft.getInstance().connectionClosed(this);
        }
    }
}
