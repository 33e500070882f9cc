/*
 * Mod entry point, built by the loader with the mod event bus and container. The constructor
 * registers the common config spec, hooks payload registration and the sound register onto the mod
 * bus, enables the EcoLib session auth guard under this mod id, and registers the server event
 * handler on the game-wide bus.
 */
package ru.zallevex.palmauth;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import ru.zallevex.ecolib.api.RTNServices;
import ru.zallevex.palmauth.net.PalmPayloads;
import ru.zallevex.palmauth.server.ServerEvents;

/**
 * PALM — mod-only premium authentication.
 */
@Mod(PalmAuth.MODID)
public final class PalmAuth {

    public static final String MODID = "palmauth";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PalmAuth(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, PalmConfig.SPEC);

        modBus.addListener(PalmPayloads::register);
        PalmSounds.register(modBus);

        // register this mod as the EcoLib auth guard
        RTNServices.session().enableAuthGuard(MODID);

        NeoForge.EVENT_BUS.register(new ServerEvents());
        LOGGER.info("[PALM] initialised — mod-only premium auth, EcoLib guard enabled.");
    }

    /**
     * Builds an identifier in this mod's namespace; for example, id("enter_world") gives
     * palmauth:enter_world.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
