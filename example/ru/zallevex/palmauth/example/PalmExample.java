/*
 * Drives the mod from the console in one process: main takes the game directory and the --lan
 * flag, load builds the mod on its own event bus, start fills the static server field, and each
 * input line then goes through act until stop or end of input. act reaches the client through
 * Minecraft.getInstance and the server through that field, so start must run before the first
 * action. load must run before both, because the client singleton reads the game directory that
 * load sets.
 */
package ru.zallevex.palmauth.example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import ru.zallevex.ecolib.api.RTNServices;
import ru.zallevex.palmauth.PalmAuth;

/**
 * Console host for PALM: plays NeoForge's part (loads the mod, posts its events)
 * and a player's, from typed actions, over the stand-ins in stubs/.
 * Arguments: [game dir, default run] [--lan].
 */
public final class PalmExample {

    private static MinecraftServer server;

    public static void main(String[] args) throws Exception {
        // mvn -q sets slf4j-simple's level to error for the whole JVM: the mod's log is part of what the host shows
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        List<String> list = Arrays.asList(args);
        // The first argument not starting with -- is the game directory, else the relative path
        // run; 'saves --lan' and '--lan saves' both pick saves.
        load(Path.of(list.stream().filter(a -> !a.startsWith("--")).findFirst().orElse("run")));
        // --lan anywhere in the arguments makes a non-dedicated server, so a later join records no
        // current server.
        start(!list.contains("--lan"));
        System.out.println("PALM example: one action a line (join, leave, screen, type, click, tick, wait, cmd, give, xp, player, stop)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!act(line)) return;
        }
    }

    /** Loads the mod as NeoForge would: its descriptor, its @Mod class, then the registration events. */
    public static void load(Path gameDir) throws Exception {
        // Set before anything creates the client singleton, which reads it once as its game
        // directory.
        FMLEnvironment.gameDir = gameDir;
        Config mods;
        try (var in = PalmExample.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            mods = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        // Only the first mods entry is read, and its modId must equal the value of PalmAuth's @Mod
        // annotation.
        Config mod = mods.<List<Config>>get("mods").get(0);
        String modId = mod.get("modId");
        if (!modId.equals(PalmAuth.class.getAnnotation(Mod.class).value())) throw new IllegalStateException("no @Mod for " + modId);
        System.out.println("[NeoForge] loading " + modId + " " + mod.get("version") + " (" + mod.get("displayName") + ")");
        IEventBus modBus = BusBuilder.builder().build();
        // The constructor gets the new bus, so whatever listeners it adds there receive the two
        // registration events posted next.
        new PalmAuth(modBus, new ModContainer(modId));
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** Starts a dedicated server, or a singleplayer/LAN one. */
    public static void start(boolean dedicated) {
        server = new MinecraftServer(dedicated);
        server.start();
    }

    /** Runs one action and delivers the payloads it sent; false once the server stopped. */
    public static boolean act(String line) throws InterruptedException {
        // At most three words, so the last one keeps its spaces: 'type 2 hello world' sets widget
        // 2 to 'hello world'.
        String[] w = line.trim().split("\\s+", 3);
        Minecraft mc = Minecraft.getInstance();
        try {
            switch (w[0]) {
                case "join" -> mc.connect(server, w[1], w.length > 2 ? w[2].split(" ")[0] : "127.0.0.1", !line.endsWith(" nomod"));
                case "leave" -> mc.disconnect(new TitleScreen(), false);
                case "screen" -> printScreen(mc.gui.screen());
                // A widget of the wrong type or a bad number throws one of the exceptions caught
                // below, so the action only prints an error.
                case "type" -> ((EditBox) widget(mc, w[1])).setValue(w.length > 2 ? w[2] : "");
                case "click" -> ((Button) widget(mc, w[1])).onPress();
                case "tick" -> {
                    // tick N runs N rounds, or 1 without a count; each is a server tick, a client
                    // tick and a delivery, so what one tick sends arrives before the next.
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        server.tick();
                        mc.tick();
                        PacketDistributor.deliver();
                    }
                }
                case "wait" -> Thread.sleep(Long.parseLong(w[1]));
                // Everything after 'cmd' goes to the dispatcher as typed and runs as an operator;
                // an unknown command throws IllegalArgumentException.
                case "cmd" -> server.runCommand(line.trim().substring(3).trim());
                case "give" -> player(mc).getInventory().add(new ItemStack("minecraft:" + w[1], Integer.parseInt(w[2])));
                case "xp" -> {
                    ServerPlayer p = player(mc);
                    // Each step adds the current level's cost, then raises the level: from level
                    // 0, xp 2 adds 7 then 9, giving level 2 and 16 total.
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                        p.totalExperience += p.getXpNeededForNextLevel();
                        p.experienceLevel++;
                    }
                }
                case "player" -> {
                    ServerPlayer p = player(mc);
                    System.out.println("uuid " + p.getUUID() + "\ninventory " + p.getInventory() + "\neffects "
                            + p.getActiveEffects().stream().map(e -> e.effect().toString()).toList()
                            + "\nlevel " + p.experienceLevel + ", total xp " + p.totalExperience
                            + "\nfrozen " + RTNServices.freeze().isFrozen(p.getUUID())
                            + ", authenticated " + RTNServices.session().isAuthenticated(p.getUUID()));
                }
                case "stop" -> {
                    // Stopping closes every link; the delivery before returning flushes what that
                    // sent, since the usual one at the end is skipped.
                    server.stop();
                    PacketDistributor.deliver();
                    return false;
                }
                case "" -> { }
                default -> System.out.println("unknown action: " + w[0]);
            }
        } catch (IllegalArgumentException | IllegalStateException | ClassCastException | IndexOutOfBoundsException e) {
            System.out.println("[error] " + e.getMessage());
        }
        PacketDistributor.deliver();
        return true;
    }

    private static ServerPlayer player(Minecraft mc) {
        if (mc.connection == null) throw new IllegalStateException("not connected");
        return mc.connection.player;
    }

    private static Object widget(Minecraft mc, String number) {
        return mc.gui.screen().children().get(Integer.parseInt(number) - 1);
    }

    private static void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("== no screen: in the world ==");
            return;
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString() + " ==");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // No mouse position and no partial tick are passed; the lines the screen emits collect in
        // g and are printed next.
        screen.extractRenderState(g, 0, 0, 0f);
        g.lines.forEach(System.out::println);
        List<Object> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) System.out.println((i + 1) + ": " + widgets.get(i));
    }

    private PalmExample() {}
}
