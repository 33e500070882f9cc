/*
 * Drives each joining player through authentication on the server: joining freezes and blinds the
 * player, parks their inventory in the account record and asks the client for a stored session
 * token. Incoming payload handlers advance a per-player PendingState, and each handler ignores any
 * message that arrives in the wrong phase, so the client cannot skip steps. A valid token, a
 * correct password, or a passed captcha after registration each lead to the character screen.
 * Confirming that screen restores the inventory, lifts the freeze and effects and issues a new
 * token. Storage must be loaded through onServerStarted before anyone joins, and tickTimeouts must
 * be called periodically to kick players stuck before DONE.
 */
package ru.zallevex.palmauth.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.network.PacketDistributor;

import ru.zallevex.ecolib.api.RTNEconomyAPI;
import ru.zallevex.ecolib.api.RTNServices;
import ru.zallevex.palmauth.PalmAuth;
import ru.zallevex.palmauth.PalmConfig;
import ru.zallevex.palmauth.net.PalmPayloads;

/**
 * Core auth state machine — the server owns the flow, the client only renders.
 *
 *  WAIT_SESSION  -> mod asked for session token (QuerySessionPayload)
 *  AUTH_SCREEN   -> no valid session: show auth screen
 *  AWAIT_CAPTCHA -> register submitted: wait for the captcha result
 *  CHARACTER_SCREEN -> login/captcha ok: show character screen with data
 *  DONE          -> confirmed on character screen: unfreeze, grant session
 */
public final class AuthManager {

    public enum Phase { WAIT_SESSION, AUTH_SCREEN, AWAIT_CAPTCHA, CHARACTER_SCREEN, DONE }

    /**
     * One instance per online player, created at join and removed at leave. joinedAtMillis is
     * never reset, so both timeouts count from the moment of joining.
     */
    public static final class PendingState {
        public Phase phase = Phase.WAIT_SESSION;
        public long joinedAtMillis = System.currentTimeMillis();
        /**
         * pendingEmail and pendingPassword hold registration input between handleRegister and a
         * passed captcha, and are emptied once the account is written.
         */
        public String pendingEmail = "";
        public String pendingPassword = "";
        public boolean registering = false;
    }

    private static final AuthStorage STORAGE = new AuthStorage();
    private static final Map<UUID, PendingState> PENDING = new ConcurrentHashMap<>();
    /**
     * Attempt windows are keyed by IP address text, so all players sharing an address share one
     * limit; entries stay until the server stops.
     */
    private static final Map<String, RateLimiter.Window> RATE = new ConcurrentHashMap<>();

    public static AuthStorage storage() { return STORAGE; }
    public static PendingState pending(UUID uuid) { return PENDING.get(uuid); }

    /* ------------------------------------------------------- lifecycle */

    public static void onServerStarted() {
        STORAGE.load();
    }

    /**
     * Saves before clearing, because clear drops the store handle and any later save then does
     * nothing.
     */
    public static void onServerStopping() {
        STORAGE.save();
        STORAGE.clear();
        PENDING.clear();
        RATE.clear();
    }

    public static void onPlayerJoin(ServerPlayer player) {
        UUID uuid = player.getUUID();
        PENDING.put(uuid, new PendingState());
        RTNServices.freeze().freeze(uuid, "palm: awaiting auth");
        applyEffects(player);
        // Stashing happens after the freeze, and the player holds an empty inventory until it is
        // restored at confirm or leave.
        stashInventory(player);
        PacketDistributor.sendToPlayer(player,
                new PalmPayloads.QuerySessionPayload("rtn-palm-1"));
    }

    public static void onPlayerLeave(ServerPlayer player) {
        UUID uuid = player.getUUID();
        PendingState st = PENDING.remove(uuid);
        // Only players short of DONE still have a parked inventory; players who reached DONE had
        // it restored at confirm.
        if (st != null && st.phase != Phase.DONE) {
            // give the stashed inventory back
            restoreInventory(player);
            STORAGE.save();
        }
        // Unfreeze runs for every leaving player, whatever phase they reached.
        RTNServices.freeze().unfreeze(uuid);
    }

    /**
     * Example: with a 10 s session timeout and a 300 s auth timeout, a player still in
     * WAIT_SESSION at 11 s is kicked as lacking the mod, and a player in AUTH_SCREEN at 301 s is
     * kicked for timing out.
     */
    public static void tickTimeouts(MinecraftServer server) {
        long now = System.currentTimeMillis();
        long sessionTimeout = PalmConfig.SESSION_RESPONSE_TIMEOUT_SECONDS.get() * 1000L;
        long authTimeout = PalmConfig.AUTH_TIMEOUT_SECONDS.get() * 1000L;
        PENDING.forEach((uuid, st) -> {
            if (st.phase == Phase.DONE) return;
            long waited = now - st.joinedAtMillis;
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            // Players no longer online are skipped; onPlayerLeave removes their state.
            if (p == null) return;
            if (st.phase == Phase.WAIT_SESSION && waited > sessionTimeout) {
                p.connection.disconnect(Component.translatable("palmauth.kick.no_mod"));
            } else if (waited > authTimeout) {
                p.connection.disconnect(Component.translatable("palmauth.kick.timeout"));
            }
        });
    }

    /* ------------------------------------------------------- handlers */

    public static void handleSessionToken(ServerPlayer player, String token) {
        // The token is only accepted in WAIT_SESSION, so a repeated or late token cannot move a
        // later phase.
        UUID uuid = player.getUUID();
        PendingState st = PENDING.get(uuid);
        if (st == null || st.phase != Phase.WAIT_SESSION) return;

        AuthStorage.Account acc = STORAGE.get(uuid);
        boolean valid = false;
        // An empty token never matches, even against an account whose stored token is empty.
        if (acc != null && !token.isEmpty() && token.equals(acc.sessionHash)) {
            // Example: 30 days gives 30 × 86,400,000 = 2,592,000,000 ms; a token issued longer ago
            // than that is stale.
            long ttl = PalmConfig.SESSION_TTL_DAYS.get() * 86_400_000L;
            boolean fresh = System.currentTimeMillis() - acc.sessionIssuedAt < ttl;
            // With IP binding enabled, the current address must equal the one recorded when the
            // token was issued.
            boolean ipOk = !PalmConfig.BIND_SESSION_TO_IP.get() || ip(player).equals(acc.sessionIp);
            valid = fresh && ipOk;
        }
        if (valid) {
            st.phase = Phase.CHARACTER_SCREEN;
            sendCharacterScreen(player);
        } else {
            st.phase = Phase.AUTH_SCREEN;
            // The flag tells the client whether to offer login or registration.
            PacketDistributor.sendToPlayer(player,
                    new PalmPayloads.ShowAuthScreenPayload(STORAGE.isRegistered(uuid)));
        }
    }

    /**
     * Checks the input in a fixed order and reports only the first failure. On success it keeps
     * the input and waits for the captcha without creating an account yet.
     */
    public static void handleRegister(ServerPlayer player, String email, String password) {
        UUID uuid = player.getUUID();
        PendingState st = PENDING.get(uuid);
        if (st == null || st.phase != Phase.AUTH_SCREEN) return;
        // Every attempt counts, including ones that fail validation, and reaching the limit
        // disconnects the player.
        if (rateLimited(player)) return;

        if (STORAGE.isRegistered(uuid)) {
            error(player, "palmauth.error.already_registered");
            return;
        }
        if (!email.matches("^[\\w.+-]+@[\\w-]+\\.[\\w.-]+$") || email.length() > 120) {
            error(player, "palmauth.error.bad_email");
            return;
        }
        // Both bounds are inclusive: with a minimum of 8, lengths 8 through 64 pass.
        if (password.length() < PalmConfig.MIN_PASSWORD_LENGTH.get() || password.length() > 64) {
            error(player, "palmauth.error.bad_password");
            return;
        }
        // The comparison ignores case, so an address that differs only in letter case counts as
        // taken.
        if (STORAGE.emailInUse(email)) {
            error(player, "palmauth.error.email_in_use");
            return;
        }
        st.pendingEmail = email;
        st.pendingPassword = password;
        st.registering = true;
        st.phase = Phase.AWAIT_CAPTCHA;
    }

    /**
     * An account with an empty password, such as one created only to park an inventory, counts as
     * not registered here.
     */
    public static void handleLogin(ServerPlayer player, String password) {
        UUID uuid = player.getUUID();
        PendingState st = PENDING.get(uuid);
        if (st == null || st.phase != Phase.AUTH_SCREEN) return;
        if (rateLimited(player)) return;

        AuthStorage.Account acc = STORAGE.get(uuid);
        if (acc == null || acc.password.isEmpty()) {
            error(player, "palmauth.error.not_registered");
            return;
        }
        if (!PasswordHasher.verify(password, acc.password)) {
            error(player, "palmauth.error.wrong_password");
            return;
        }
        st.phase = Phase.CHARACTER_SCREEN;
        sendCharacterScreen(player);
    }

    public static void handleCaptcha(ServerPlayer player, boolean isHuman, long reactionMillis) {
        UUID uuid = player.getUUID();
        PendingState st = PENDING.get(uuid);
        // Needs the AWAIT_CAPTCHA phase and a registration in progress.
        if (st == null || st.phase != Phase.AWAIT_CAPTCHA || !st.registering) return;

        // Example: with a minimum of 300 ms, a reported reaction of 120 ms is treated as a bot
        // even when isHuman is true.
        boolean bot = !isHuman
                || reactionMillis < PalmConfig.CAPTCHA_MIN_REACTION_MS.get(); // bots "react" instantly
        if (bot) {
            // A failed captcha returns the player to the auth screen so they can submit again.
            st.phase = Phase.AUTH_SCREEN;
            error(player, "palmauth.error.captcha_failed");
            return;
        }
        // create the account now
        AuthStorage.Account acc = STORAGE.getOrCreate(uuid);
        acc.email = st.pendingEmail;
        // Only the hash is stored, and the plain password is removed from the pending state just
        // after.
        acc.password = PasswordHasher.hash(st.pendingPassword);
        acc.registerDate = Instant.now().toString();
        st.pendingEmail = "";
        st.pendingPassword = "";
        st.registering = false;
        // The save happens before the screen is sent, so the new account persists even if the
        // player leaves straight away.
        STORAGE.save();
        st.phase = Phase.CHARACTER_SCREEN;
        sendCharacterScreen(player);
    }

    public static void handleCharacterConfirm(ServerPlayer player) {
        UUID uuid = player.getUUID();
        PendingState st = PENDING.get(uuid);
        if (st == null || st.phase != Phase.CHARACTER_SCREEN) return;
        st.phase = Phase.DONE;
        // The inventory and effects are restored before the freeze is lifted.
        restoreInventory(player);
        removeEffects(player);
        RTNServices.freeze().unfreeze(uuid);
        RTNServices.session().markAuthenticated(player);

        // (re)issue the local session token
        AuthStorage.Account acc = STORAGE.getOrCreate(uuid);
        // Each confirm issues a fresh random token, which replaces the previous one.
        acc.sessionHash = UUID.randomUUID().toString();
        acc.sessionIssuedAt = System.currentTimeMillis();
        acc.sessionIp = ip(player);
        STORAGE.save();
        // The client receives the token to present on its next join.
        PacketDistributor.sendToPlayer(player, new PalmPayloads.SessionUpdatePayload(acc.sessionHash));
        PalmAuth.LOGGER.info("[PALM] {} authenticated.", player.getGameProfile().name());
    }

    /* ------------------------------------------------------- character screen */

    private static void sendCharacterScreen(ServerPlayer player) {
        // These defaults are sent when the ecolib economy or playtime services throw
        // IllegalStateException.
        double balance = 0;
        String symbol = "®";
        long playSeconds = 0, afkSeconds = 0;
        try {
            RTNEconomyAPI eco = RTNServices.economy();
            balance = eco.getBalance(player.getUUID());
            symbol = eco.currencySymbol();
            var pt = RTNServices.playtime().getPlaytime(player.getUUID());
            playSeconds = pt.totalSeconds();
            afkSeconds = pt.afkSeconds();
        } catch (IllegalStateException ignored) {
            // ecolib services not available — send defaults
        }
        int level = player.experienceLevel;
        long xp = player.totalExperience;
        long nextXp = player.getXpNeededForNextLevel();
        int ping = player.connection.latency();
        AuthStorage.Account acc = STORAGE.getOrCreate(player.getUUID());
        // Records this login time and sends the previous one, which is 0 on a first login.
        long prevLogin = acc.lastLoginAt;
        acc.lastLoginAt = System.currentTimeMillis();
        STORAGE.save();

        // Data and news are sent before the payload that opens the screen.
        PacketDistributor.sendToPlayer(player, new PalmPayloads.CharacterDataPayload(
                level, xp, nextXp, balance, symbol, ping, playSeconds, afkSeconds, prevLogin));
        PacketDistributor.sendToPlayer(player,
                new PalmPayloads.NewsPayload(NewsManager.get()));
        PacketDistributor.sendToPlayer(player,
                new PalmPayloads.ShowCharacterScreenPayload(player.getGameProfile().name()));
    }

    /* ------------------------------------------------------- helpers */

    private static void error(ServerPlayer player, String key) {
        PacketDistributor.sendToPlayer(player, new PalmPayloads.AuthErrorPayload(key));
    }

    /**
     * Returns true after disconnecting the player once their IP has used up its attempts for the
     * current minute.
     */
    private static boolean rateLimited(ServerPlayer player) {
        String ip = ip(player);
        RateLimiter.Window w = RATE.computeIfAbsent(ip, k -> new RateLimiter.Window());
        if (!w.tryAcquire(PalmConfig.MAX_ATTEMPTS_PER_MINUTE.get())) {
            player.connection.disconnect(Component.translatable("palmauth.kick.rate_limit"));
            return true;
        }
        return false;
    }

    /**
     * Prefers the numeric host address. Otherwise it falls back to the address's string form, or
     * "?" when there is no address.
     */
    private static String ip(ServerPlayer player) {
        SocketAddress addr = player.connection.getRemoteAddress();
        if (addr instanceof InetSocketAddress inet && inet.getAddress() != null) {
            return inet.getAddress().getHostAddress();
        }
        return addr == null ? "?" : addr.toString();
    }

    private static void applyEffects(ServerPlayer player) {
        // A duration of -1 makes the effect infinite, and the final false hides its particles.
        player.addEffect(new MobEffectInstance(
                MobEffects.BLINDNESS, -1, 0, true, false));
        // Amplifier 4 is Resistance V, which blocks all damage while the player waits.
        player.addEffect(new MobEffectInstance(
                MobEffects.RESISTANCE, -1, 4, true, false));
    }

    private static void removeEffects(ServerPlayer player) {
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.RESISTANCE);
    }

    private static void stashInventory(ServerPlayer player) {
        try {
            AuthStorage.Account acc = STORAGE.getOrCreate(player.getUUID());
            if (acc.inventory != null) {
                // already stashed in a previous session this server run?
                // don't overwrite the real inventory with an empty one later
                player.getInventory().clearContent();
                return;
            }
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                    player.registryAccess());
            // Slots are written as an "inv" list of slot-tagged stacks. That tag is then stored as
            // gzip-compressed NBT encoded in Base64 text.
            player.getInventory().save(out.list("inv", ItemStackWithSlot.CODEC));
            CompoundTag root = out.buildResult();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            NbtIo.writeCompressed(root, bos);
            acc.inventory = Base64.getEncoder().encodeToString(bos.toByteArray());
            // The save happens before the clear, so the items are on disk before they leave the
            // player.
            STORAGE.save();
            player.getInventory().clearContent();
        } catch (Exception e) {
            PalmAuth.LOGGER.error("[PALM] failed to stash inventory of {}", player.getUUID(), e);
        }
    }

    private static void restoreInventory(ServerPlayer player) {
        try {
            AuthStorage.Account acc = STORAGE.get(player.getUUID());
            // Nothing happens when there is no account or no parked inventory.
            if (acc == null || acc.inventory == null) return;
            byte[] raw = Base64.getDecoder().decode(acc.inventory);
            CompoundTag root = NbtIo.readCompressed(
                    new ByteArrayInputStream(raw), NbtAccounter.unlimitedHeap());
            ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING,
                    player.registryAccess(), root);
            player.getInventory().load(in.listOrEmpty("inv", ItemStackWithSlot.CODEC));
            // Emptying the field after loading keeps the next join from treating the account as
            // already stashed.
            acc.inventory = null;
            STORAGE.save();
        } catch (Exception e) {
            PalmAuth.LOGGER.error("[PALM] failed to restore inventory of {}", player.getUUID(), e);
        }
    }
}
