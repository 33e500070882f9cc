package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stand-in for Minecraft's server: offline-mode players, commands, ticks, and the
 * lifecycle events NeoForge posts. A dedicated server, or a singleplayer/LAN one.
 */
public class MinecraftServer {

    /** The address clients join this server by. */
    public static final String ADDRESS = "localhost";

    private final boolean dedicated;
    private final Map<UUID, ServerPlayer> playerData = new HashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(boolean dedicated) { this.dedicated = dedicated; }

    public boolean isDedicatedServer() { return dedicated; }

    public PlayerList getPlayerList() { return playerList; }

    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    /**
     * Posts only ServerTickEvent.Post; the real server posts Pre too, and ticks its levels between
     * them.
     */
    public void tick() { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this)); }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        new ArrayList<>(playerList.players.values()).forEach(p -> p.connection.close());
    }

    /** Runs a typed command line as an operator. */
    public int runCommand(String line) { return commands.execute(line, new CommandSourceStack(4)); }

    /** A client joins as {@code name} from {@code ip}, with or without the mod. */
    public ServerPlayer.Connection connect(String name, String ip, boolean modded) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Kept only in memory for the run; the real server loads and saves player data in the
        // world folder.
        ServerPlayer player = playerData.computeIfAbsent(uuid, id -> new ServerPlayer(this, new GameProfile(id, name)));
        player.connection = player.new Connection(ip, modded);
        playerList.players.put(uuid, player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player.connection;
    }

    public static final class PlayerList {
        private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

        public ServerPlayer getPlayer(UUID uuid) { return players.get(uuid); }

        public void remove(ServerPlayer player) {
            if (players.remove(player.getUUID()) != null) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            }
        }
    }
}
