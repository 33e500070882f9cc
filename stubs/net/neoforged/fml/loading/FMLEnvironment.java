package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for NeoForge's environment: one process holds the client and the server. */
public final class FMLEnvironment {

    public enum Dist {
        CLIENT;

        public boolean isClient() { return this == CLIENT; }
    }

    /** The game directory (config/, ecolib/ and the client files live below it); set by the host at launch. */
    public static Path gameDir = Path.of("run");

    public static Dist getDist() { return Dist.CLIENT; }

    private FMLEnvironment() {}
}
