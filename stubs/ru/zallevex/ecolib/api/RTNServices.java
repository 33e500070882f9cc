package ru.zallevex.ecolib.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zallevex.ecolib.api.data.ModDataStorage;

/**
 * EcoLib stand-in: a small working replacement of the library's services, written
 * from PALM's calls. State lives in memory and in {@code <game dir>/ecolib/}.
 */
public final class RTNServices {

    private static final Logger LOGGER = LoggerFactory.getLogger("EcoLib");
    private static final Session SESSION = new Session();
    private static final Freeze FREEZE = new Freeze();
    private static final RTNEconomyAPI ECONOMY = new RTNEconomyAPI();
    private static final Playtime PLAYTIME = new Playtime();
    private static final Data DATA = new Data();

    public static Session session() { return SESSION; }
    public static Freeze freeze() { return FREEZE; }
    public static RTNEconomyAPI economy() { return ECONOMY; }
    public static Playtime playtime() { return PLAYTIME; }
    public static Data data() { return DATA; }

    /** Auth guard: while a mod guards, a player counts as authenticated only once it says so, until logout. */
    public static final class Session {
        private final Set<UUID> authenticated = ConcurrentHashMap.newKeySet();
        private String guard;

        public void enableAuthGuard(String modId) {
            if (guard == null) {
                NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                        e -> authenticated.remove(e.getEntity().getUUID()));
            }
            guard = modId;
            LOGGER.info("[EcoLib] auth guard enabled for {}", modId);
        }

        public void markAuthenticated(ServerPlayer player) {
            authenticated.add(player.getUUID());
            LOGGER.info("[EcoLib] {} authenticated", player.getGameProfile().name());
        }

        public boolean isAuthenticated(UUID player) { return guard == null || authenticated.contains(player); }
    }

    public static final class Freeze {
        private final Set<UUID> frozen = ConcurrentHashMap.newKeySet();

        public void freeze(UUID player, String reason) {
            if (frozen.add(player)) LOGGER.info("[EcoLib] froze {}: {}", player, reason);
        }

        public void unfreeze(UUID player) {
            if (frozen.remove(player)) LOGGER.info("[EcoLib] unfroze {}", player);
        }

        public boolean isFrozen(UUID player) { return frozen.contains(player); }
    }

    /** Play and AFK time, read from {@code ecolib/playtime.json} (uuid -> {totalSeconds, afkSeconds}). */
    public static final class Playtime {
        public record Entry(long totalSeconds, long afkSeconds) {}

        public Entry getPlaytime(UUID player) {
            JsonObject o = read("playtime.json").getAsJsonObject(player.toString());
            if (o == null) return new Entry(0, 0);
            return new Entry(o.has("totalSeconds") ? o.get("totalSeconds").getAsLong() : 0,
                    o.has("afkSeconds") ? o.get("afkSeconds").getAsLong() : 0);
        }
    }

    public static final class Data {
        public ModDataStorage forMod(String modId) { return new ModDataStorage(dir().resolve(modId + ".json")); }
    }

    static Path dir() { return FMLEnvironment.gameDir.resolve("ecolib"); }

    /** One of EcoLib's own files as a JSON object; empty when absent. */
    static JsonObject read(String name) {
        Path file = dir().resolve(name);
        try {
            return Files.isRegularFile(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private RTNServices() {}
}
