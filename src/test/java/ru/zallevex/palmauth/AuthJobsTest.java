/*
 * Boots one dedicated server for the class against a local HTTP feed that serves the news JSON.
 * Tests then drive registration, login, return by token, inventory holding, kicks, news reloads
 * and restarts through PalmHost.run, and check what is printed and what is saved. The feed's
 * status and body are static volatile fields that a test can switch mid-run, and HITS counts the
 * requests served so that tests can wait for a fetch. State carries across tests: servesTheNews
 * puts status and body back after failing them, and two tests stop the server and start it again
 * with PalmExample.start.
 */
package ru.zallevex.palmauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zallevex.palmauth.PalmHost.register;
import static ru.zallevex.palmauth.PalmHost.run;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.zallevex.palmauth.example.PalmExample;
import ru.zallevex.palmauth.net.PalmPayloads;
import ru.zallevex.palmauth.server.AuthManager;
import ru.zallevex.palmauth.server.NewsManager;
import ru.zallevex.palmauth.server.PasswordHasher;
import ru.zallevex.palmauth.server.ServerEvents;

/** The jobs of a dedicated server, each from typed actions; every test joins from its own IP (the rate limit counts by IP). */
class AuthJobsTest {

    /**
     * Three items, while the boot config sets maxEntries = 2, so only two should be kept; the
     * first content is 300 characters so that servesTheNews can check it is cut to 220.
     */
    private static final String FEED = "{\"items\":[{\"title\":\"Item one\",\"content\":\"" + "x".repeat(300)
            + "\"},{\"title\":\"Item two\"},{\"title\":\"Item three\"}]}";
    /**
     * Incremented only after the body is written and the exchange closed, so a rise shows that a
     * fetch got its bytes, not that the mod has parsed them yet.
     */
    private static final AtomicInteger HITS = new AtomicInteger();
    /**
     * Volatile because the HttpServer handler thread reads status and body while the test thread
     * changes them.
     */
    private static volatile int status = 200;
    private static volatile String body = FEED;
    private static HttpServer feed;
    /**
     * Kept from boot because every PalmHost.run call resets the shared output buffer, so only
     * loadsTheMod can still see the boot lines.
     */
    private static String bootLog;

    @BeforeAll
    static void boot() throws Exception {
        // Port 0 lets the OS pick a free loopback port; the port is read back below to build the
        // news URL.
        feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/news.json", exchange -> {
            // Body and status are read on each request, so a test's change takes effect on the
            // next fetch.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte count sends a fixed Content-Length; for the "500" body that
            // count is 3.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            HITS.incrementAndGet();
        });
        feed.start();
        // Path and text are given as a pair for PalmHost.boot to write; the URL points at the
        // local feed and the first argument asks for a dedicated server.
        bootLog = PalmHost.boot(true, "config/palmauth-common.toml", "[news]\nurl = \"http://127.0.0.1:"
                + feed.getAddress().getPort() + "/news.json\"\nmaxEntries = 2\n");
    }

    @AfterAll
    static void stopFeed() { feed.stop(0); }

    /**
     * A name-based UUID from "OfflinePlayer:" + name, the offline-mode scheme these tests expect
     * joined players to get, so accounts can be looked up by name.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loadsTheMod() throws Exception {
        for (String line : new String[] {"loading palmauth 1.3.0 (PALM)", "auth guard enabled for palmauth",
                "[PALM] initialised", "registered sound_event palmauth:enter_world", "registered sound_event palmauth:disconnect",
                "[PALM] no account file yet"}) {
            // The line itself is the failure message, so a failing run names the missing log line.
            assertTrue(bootLog.contains(line), line);
        }
        assertEquals(12, PayloadRegistrar.PAYLOADS.size());
        assertTrue(PayloadRegistrar.PAYLOADS.values().stream().allMatch(e -> e.version().equals("1")));
        assertEquals(2, PalmConfig.NEWS_MAX_ENTRIES.get());
        // await polls up to 100 times at 50 ms, about five seconds, and returns quietly on
        // timeout, which is why an assertion follows it.
        PalmHost.await(() -> HITS.get() > 0);
        assertTrue(HITS.get() > 0, "news fetched on server start");
    }

    @Test
    void registersThroughTheCaptcha() throws Exception {
        // A name that has not been seen gets the register form, recognised by its Confirm password
        // field.
        assertTrue(run("join Alice 10.0.2.1", "screen").contains("Confirm password"));
        // Each step below corrects one field so that a single form check fails at a time: email,
        // then length, then match.
        assertTrue(run("type 3 alice", "type 4 secret123", "type 5 secret123", "click 6", "screen")
                .contains("Enter a valid email address."));
        assertTrue(run("type 3 alice@example.com", "type 4 short", "type 5 short", "click 6", "screen").contains("too short"));
        assertTrue(run("type 5 secret12", "type 4 secret123", "click 6", "screen").contains("do not match"));
        // Clicking at once after confirming, without the wait that register() inserts, must fail
        // the captcha and leave the auth screen up.
        String tooFast = run("type 5 secret123", "click 6", "click 1", "screen");
        assertTrue(tooFast.contains("Captcha failed") && tooFast.contains("== AuthScreen"), tooFast);
        assertTrue(run("click 2").isEmpty());
        // register() returns a String[], which Java passes as the whole varargs list; empty output
        // means no error was printed.
        assertTrue(run(register("alice@example.com", "secret123")).isEmpty());
        assertTrue(run("screen").contains("== CharacterScreen"));
        String stored = AuthManager.storage().get(uuid("Alice")).password;
        // The stored value must verify against the password yet not contain it in plain text.
        assertTrue(PasswordHasher.verify("secret123", stored) && !stored.contains("secret123"));

        // the server's own checks
        String again = run("leave", "join Alice 10.0.2.1", "click 2", "type 3 alice@example.com", "type 4 secret123",
                "type 5 secret123", "click 6", "screen");
        // Rejoining under the same name reaches the server, which refuses to register the account
        // a second time.
        assertTrue(again.contains("This account is already registered."), again);
        // The email is retyped in upper case, so the in-use check must ignore case.
        assertTrue(run("leave", "join Bob 10.0.2.2", "type 3 ALICE@example.com", "type 4 secret123", "type 5 secret123",
                "click 6", "screen").contains("This email is already in use."));
        // Sending payloads straight to the server skips the client form, so these replies come
        // from the server's own email and length checks.
        ClientPacketDistributor.sendToServer(new PalmPayloads.RegisterPayload("bob@example", "secret123"));
        assertTrue(run("", "screen").contains("Enter a valid email address."));
        ClientPacketDistributor.sendToServer(new PalmPayloads.RegisterPayload("bob@example.com", "short"));
        assertTrue(run("", "screen").contains("too short"));
        // None of Bob's rejected attempts may leave an account behind.
        assertFalse(AuthManager.storage().isRegistered(uuid("Bob")));
    }

    @Test
    void showsTheCharacterScreenAndEnters() throws Exception {
        UUID dave = uuid("Dave");
        // Written before the join so the character screen can show them: 12.5 prints as 12.50,
        // 3700 s as 1h 1m (the 40 s dropped) and 125 s of AFK as 2m 5s.
        PalmHost.write("ecolib/economy.json", "{\"" + dave + "\": 12.5}");
        PalmHost.write("ecolib/playtime.json", "{\"" + dave + "\": {\"totalSeconds\": 3700, \"afkSeconds\": 125}}");
        // News arrives after start, so wait for the list to fill before the screen needs its first
        // title.
        PalmHost.await(() -> !NewsManager.get().isEmpty());
        run("join Dave 10.0.3.1", "xp 5");
        String screen = run(register("dave@example.com", "secret123")) + run("screen");
        for (String line : new String[] {"[blit palmauth:textures/gui/bg_character.png]", "Dave", "[model Dave]", "Level 5",
                "Balance: 12.50 ®", "Ping: 0 ms", "Playtime: 1h 1m", "AFK: 2m 5s", "Never", "News",
                NewsManager.get().get(0).title()}) {
            assertTrue(screen.contains(line), line + " in " + screen);
        }
        String entered = run("click 1", "screen", "player");
        // Entering must play the sound, close the screen, clear the effects and unfreeze the
        // player.
        assertTrue(entered.contains("[sound] palmauth:enter_world") && entered.contains("no screen"), entered);
        assertTrue(entered.contains("effects []") && entered.contains("frozen false, authenticated true"), entered);
        String token = AuthManager.storage().get(dave).sessionHash;
        // The session token issued on entry must also be saved in the client's config file for a
        // later join.
        assertTrue(Files.readString(PalmHost.dir.resolve("config/palm-auth-client.json")).contains("\"sessionHash\": \"" + token));

        String back = run("leave", "join Dave 10.0.3.1", "screen");
        // The Never shown on the first visit must be gone once Dave has entered before.
        assertTrue(back.contains("== CharacterScreen") && !back.contains("Never"), back);
        // The disconnect sound is printed during the following ticks, and the title screen appears
        // after one more tick.
        assertTrue(run("click 2", "tick 8").contains("[sound] palmauth:disconnect"));
        assertTrue(run("tick", "screen").contains("== TitleScreen"));
        assertNull(AuthManager.pending(dave), "the server saw the logout");
    }

    @Test
    void logsIn() throws Exception {
        run("join Erin 10.0.4.1");
        run(register("erin@example.com", "secret123"));
        String login = run("leave", "join Erin 10.0.4.1", "screen");
        assertTrue(login.contains("== AuthScreen") && !login.contains("Confirm password"), login);
        // Clicking with nothing typed must give the too-short message.
        assertTrue(run("click 4", "screen").contains("too short"));
        assertTrue(run("type 3 secret124", "click 4", "screen").contains("Wrong password."));
        assertTrue(run("type 3 secret123", "click 4", "screen").contains("== CharacterScreen"));
        // A name that was never registered fails login even with a password long enough to pass.
        assertTrue(run("leave", "join Fred 10.0.4.2", "click 1", "type 3 secret123", "click 4", "screen")
                .contains("This account is not registered yet."));
    }

    @Test
    void comesBackByTokenFromTheSameAddressWhileFresh() throws Exception {
        run("join Gus 10.0.5.1");
        run(register("gus@example.com", "secret123"));
        run("click 1", "leave");
        // Same address after entering: the saved token leads straight to the character screen.
        assertTrue(run("join Gus 10.0.5.1", "screen").contains("== CharacterScreen"));
        // A different address must get the login form even though the token is still fresh.
        assertTrue(run("leave", "join Gus 10.0.5.2", "screen").contains("== AuthScreen"));
        run("leave", "stop");
        JsonObject saved = JsonParser.parseString(Files.readString(PalmHost.dir.resolve("ecolib/palmauth.json"))).getAsJsonObject();
        // With the server stopped, the session is backdated 31 days, 31 × 86,400,000 =
        // 2,678,400,000 ms, old enough that the restarted server must refuse it.
        saved.getAsJsonObject("players").getAsJsonObject(uuid("Gus").toString())
                .addProperty("sessionIssuedAt", System.currentTimeMillis() - 31 * 86_400_000L);
        PalmHost.write("ecolib/palmauth.json", saved.toString());
        PalmExample.start(true);
        assertTrue(run("join Gus 10.0.5.1", "screen").contains("== AuthScreen"));
        run("leave");
    }

    @Test
    void holdsTheInventoryUntilEntered() throws Exception {
        run("join Hal 10.0.7.1");
        run(register("hal@example.com", "secret123"));
        run("click 1", "give diamond 5", "leave");
        String held = run("join Hal 10.0.7.1", "player");
        // On rejoin the items are held back and blindness is applied until the player enters.
        assertTrue(held.contains("inventory empty") && held.contains("minecraft:blindness"), held);
        assertTrue(run("click 1", "player").contains("inventory [5 minecraft:diamond]"));

        // Taken while the diamonds are back, so that the inventory can be checked after Hal leaves
        // without entering.
        ServerPlayer hal = Minecraft.getInstance().connection.player;
        assertTrue(run("leave", "join Hal 10.0.7.1", "player").contains("inventory empty"));
        run("leave");
        assertEquals("[5 minecraft:diamond]", hal.getInventory().toString(), "given back on leaving early");
    }

    @Test
    void kicksOnTimeLimits() throws Exception {
        run("join Ike 10.0.8.1 nomod");
        // Backdating joinedAtMillis stands in for waiting: 19 s gives no kick, while 21 s in all
        // kicks a client without the mod, so that limit lies between the two.
        AuthManager.pending(uuid("Ike")).joinedAtMillis -= 19_000;
        assertFalse(run("tick 20").contains("[kick]"));
        AuthManager.pending(uuid("Ike")).joinedAtMillis -= 2_000;
        assertTrue(run("tick 20").contains("[kick] This server requires the PALM mod."));

        run("join Jay 10.0.8.2");
        // 301 s after joining, a client with the mod that never logged in must be kicked.
        AuthManager.pending(uuid("Jay")).joinedAtMillis -= 301_000;
        assertTrue(run("tick 20").contains("[kick] You took too long to log in."));
    }

    @Test
    void kicksOnTooManyAttempts() throws Exception {
        run("join Kim 10.0.9.1", "click 1", "type 3 secret123");
        // Five failed logins are answered normally; the sixth must kick.
        String five = run("click 4", "click 4", "click 4", "click 4", "click 4", "screen");
        assertTrue(five.contains("not registered") && !five.contains("[kick]"), five);
        assertTrue(run("click 4").contains("[kick] Too many attempts."));
    }

    @Test
    void servesTheNews() throws Exception {
        // Wait until the list holds the two trimmed items from the first fetch.
        PalmHost.await(() -> NewsManager.get().size() == 2);
        PalmPayloads.NewsPayload.NewsEntry first = NewsManager.get().get(0);
        assertEquals(2, NewsManager.get().size());
        // 300 characters become 220, counting the trailing ellipsis.
        assertTrue(first.content().length() == 220 && first.content().endsWith("…"));

        body = "{\"items\":[{\"title\":\"Fresh\"}]}";
        // The chat reply comes at once, but the new list arrives later, hence the await.
        assertTrue(run("cmd palm newsreload").contains("[chat] Server news reloaded."));
        PalmHost.await(() -> NewsManager.get().get(0).title().equals("Fresh"));
        // A 500 status and a body without items must each leave the last good list in place.
        for (String failing : new String[] {"500", "{\"entries\":[]}"}) {
            // Captured before the reload so that the await below waits for this fetch and not an
            // earlier one.
            int hits = HITS.get();
            status = failing.equals("500") ? 500 : 200;
            body = failing;
            run("cmd palm newsreload");
            PalmHost.await(() -> HITS.get() > hits);
            // HITS rises before the mod handles the response, so the short pause gives a bad
            // result time to replace the list before the check.
            Thread.sleep(200);
            assertEquals("Fresh", NewsManager.get().get(0).title(), "kept on " + failing);
        }
        // Defaults are restored for any test that runs afterwards.
        status = 200;
        body = FEED;

        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        new ServerEvents().onRegisterCommands(new RegisterCommandsEvent(commands));
        // Level 0 is expected to fail the command's permission requirement; the stub dispatcher
        // then treats the node as absent and throws.
        assertThrows(IllegalArgumentException.class, () -> commands.execute("palm newsreload", new CommandSourceStack(0)));
    }

    @Test
    void keepsAccountsAcrossRestarts() throws Exception {
        run("join Liz 10.0.12.1");
        run(register("liz@example.com", "secret123"));
        run("leave", "stop");
        PalmExample.start(true);
        // After the restart, Liz's password must still log her in from the saved account file.
        assertTrue(run("join Liz 10.0.12.1", "type 3 secret123", "click 4", "screen").contains("== CharacterScreen"));
        run("leave");
    }
}
