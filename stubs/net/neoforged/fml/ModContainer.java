package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for NeoForge's mod container: reads a registered config from {@code config/<modid>-<type>.toml}. */
public final class ModContainer {

    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = FMLEnvironment.gameDir.resolve("config")
                .resolve(modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml");
        // A missing file leaves the defaults and writes nothing, unlike NeoForge, which creates
        // the file from the spec.
        if (!Files.isRegularFile(file)) return;
        try (Reader in = Files.newBufferedReader(file)) {
            Config config = TomlFormat.instance().createParser().parse(in);
            spec.load(config);
        } catch (Exception e) {
            throw new IllegalStateException("bad config file " + file, e);
        }
    }
}
