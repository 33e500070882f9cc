/*
 * Keeps the client's per-server session data in a JSON file under the game's config folder. The
 * file is loaded lazily on the first get() and rewritten in full on each save(). Entries are keyed
 * by the current server address, so handlers and screens share the same Entry object and persist
 * their changes by calling save().
 */
package ru.zallevex.palmauth.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import ru.zallevex.palmauth.PalmAuth;

/**
 * Client-side persistence of session tokens, one entry per server
 * (keyed by server address). The file lives in the game config folder.
 */
public final class ClientSessionStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first get(); load() always leaves it non-null.
     */
    private static Data data;

    public static final class Entry {
        public String sessionHash = "";
        public String serverName = "";
        public String lastEmail = "";
    }

    public static final class Data {
        public boolean showCharacterScreen = true;
        public Map<String, Entry> sessions = new HashMap<>();
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("palm-auth-client.json");
    }

    public static synchronized Data get() {
        if (data == null) load();
        return data;
    }

    /** Server key for the current multiplayer connection, or "singleplayer" if there is none. */
    public static String currentServerKey() {
        Minecraft mc = Minecraft.getInstance();
        ServerData server = mc.getCurrentServer();
        // Any connection without server data falls back to this one shared key.
        return server != null ? server.ip : "singleplayer";
    }

    public static Entry entryForCurrentServer() {
        // A missing entry is created in memory only and reaches the file on the next save().
        return get().sessions.computeIfAbsent(currentServerKey(), k -> new Entry());
    }

    private static void load() {
        // Defaults are set first, so a missing, unreadable or malformed file leaves a fresh Data
        // with an empty map.
        data = new Data();
        try {
            Path f = file();
            if (Files.exists(f)) {
                String json = Files.readString(f, StandardCharsets.UTF_8);
                Data parsed = GSON.fromJson(json, Data.class);
                // A parse that yields null or has no sessions map is discarded, and the defaults
                // are kept.
                if (parsed != null && parsed.sessions != null) {
                    data = parsed;
                }
            }
        } catch (Exception e) {
            PalmAuth.LOGGER.warn("[PALM] failed to read client session file", e);
        }
    }

    public static synchronized void save() {
        try {
            Path f = file();
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(get()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PalmAuth.LOGGER.warn("[PALM] failed to save client session file", e);
        }
    }

    private ClientSessionStore() {}
}
