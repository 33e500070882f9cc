package net.minecraft.client;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Stand-in for Minecraft's client: one player, its open screen at a fixed size
 * (480x270: a 1920x1080 window at its automatic GUI scale, 4), sounds and textures by id.
 */
public final class Minecraft {

    private static Minecraft instance;

    public final Gui gui = new Gui();
    public final File gameDirectory = FMLEnvironment.gameDir.toFile();
    public LocalPlayer player;
    /** The link to the server while connected. */
    public ServerPlayer.Connection connection;
    private ServerData currentServer;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();

    /**
     * Created lazily on first call here; the real client sets its instance once, in its
     * constructor.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** The server joined, or null in a singleplayer/LAN world. */
    public ServerData getCurrentServer() { return currentServer; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public void connect(MinecraftServer server, String name, String ip, boolean modded) {
        if (connection != null) disconnect(null, false);
        currentServer = server.isDedicatedServer() ? new ServerData(MinecraftServer.ADDRESS) : null;
        connection = server.connect(name, ip, modded);
        player = new LocalPlayer(connection.player.getGameProfile());
        gui.setScreen(null);
    }

    public void disconnect(Screen next, boolean transferring) {
        if (connection != null) connection.close();
        gui.setScreen(next);
    }

    /** Called by the link when it ends. */
    public void connectionClosed(ServerPlayer.Connection closed) {
        if (connection != closed) return;
        connection = null;
        player = null;
        currentServer = null;
        gui.setScreen(new TitleScreen());
    }

    public void tick() {
        // Only the screen ticks here, unlike the real client tick.
        if (gui.screen != null) gui.screen.tick();
    }

    public final class Gui {
        private Screen screen;

        public void setScreen(Screen next) {
            screen = next;
            // Always 480x270 here; the real client uses the window's scaled size and shows the
            // title screen when given null outside a world.
            if (next != null) next.init(Minecraft.this, 480, 270);
        }

        public Screen screen() { return screen; }
    }

    public static final class SoundManager {
        public void play(SimpleSoundInstance sound) {
            System.out.println("[sound] " + sound.sound().location());
        }
    }

    public static final class TextureManager {
        private final Set<Identifier> registered = new HashSet<>();

        public void register(Identifier id, DynamicTexture texture) { registered.add(id); }

        public boolean has(Identifier id) { return registered.contains(id); }
    }
}
