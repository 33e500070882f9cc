/*
 * Keeps every account in memory in a map keyed by UUID, and persists the whole map as one JSON
 * document through ecolib's per-mod data store. load must run first because it obtains the store;
 * before that and after clear, save does nothing. Callers change Account objects from get or
 * getOrCreate directly and then call save.
 */
package ru.zallevex.palmauth.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ru.zallevex.ecolib.api.RTNServices;
import ru.zallevex.ecolib.api.data.ModDataStorage;
import ru.zallevex.palmauth.PalmAuth;

/**
 * Account storage on top of ecolib's ModDataStorage: one file for the whole mod.
 */
public final class AuthStorage {

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * A plain Gson-mapped record whose field names become JSON keys; inventory is null when
     * nothing is parked.
     */
    public static final class Account {
        public String email = "";
        public String password = "";        // hashed via PasswordHasher
        public String sessionHash = "";     // plain token (not a hash — local secret)
        public long sessionIssuedAt = 0L;
        public String sessionIp = "";
        public String registerDate = "";
        public long lastLoginAt = 0L;
        public String inventory = null;     // base64(gzip(nbt)) while parked
    }

    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();
    private ModDataStorage store;

    public void load() {
        store = RTNServices.data().forMod(PalmAuth.MODID);
        // Clears first so a reload never mixes old and new entries; if parsing fails, the map
        // keeps whatever was read before the error.
        accounts.clear();
        String json = store.load();
        if (json == null || json.isBlank()) {
            PalmAuth.LOGGER.info("[PALM] no account file yet, starting fresh.");
            return;
        }
        try {
            JsonObject root = GSON.fromJson(json, JsonObject.class);
            // The expected layout is a "players" object mapping UUID strings to account objects.
            JsonObject players = root.getAsJsonObject("players");
            if (players != null) {
                for (String key : players.keySet()) {
                    accounts.put(UUID.fromString(key),
                            GSON.fromJson(players.get(key), Account.class));
                }
            }
            PalmAuth.LOGGER.info("[PALM] loaded {} accounts (encrypted).", accounts.size());
        } catch (Exception e) {
            PalmAuth.LOGGER.error("[PALM] failed to parse account data!", e);
        }
    }

    /**
     * Writes {"version":1,"players":{uuid: account}} in full each time. Being synchronized,
     * concurrent callers run one after another.
     */
    public synchronized void save() {
        if (store == null) return;
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        JsonObject players = new JsonObject();
        accounts.forEach((uuid, acc) -> players.add(uuid.toString(), GSON.toJsonTree(acc)));
        root.add("players", players);
        store.save(GSON.toJson(root));
    }

    public Account get(UUID uuid) { return accounts.get(uuid); }

    public boolean isRegistered(UUID uuid) {
        Account acc = accounts.get(uuid);
        // An account can exist without a password when it was created only to park an inventory.
        return acc != null && !acc.password.isEmpty();
    }

    public boolean emailInUse(String email) {
        String lower = email.toLowerCase(Locale.ROOT);
        return accounts.values().stream().anyMatch(acc -> acc.email.toLowerCase(Locale.ROOT).equals(lower));
    }

    public Account getOrCreate(UUID uuid) {
        // Creates and stores a blank account when none exists.
        return accounts.computeIfAbsent(uuid, k -> new Account());
    }

    public void clear() {
        accounts.clear();
        store = null;
    }
}
