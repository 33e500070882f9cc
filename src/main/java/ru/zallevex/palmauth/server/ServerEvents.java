/*
 * Forwards NeoForge server events to the auth and news managers: server start and stop go to
 * AuthManager, joins and leaves start or end a player's auth flow, and the server tick drives
 * periodic timeout and news checks. The handlers are instance methods and share one tick counter,
 * so this class must be registered on the event bus as an object.
 */
package ru.zallevex.palmauth.server;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import ru.zallevex.ecolib.api.RTNServices;
import ru.zallevex.palmauth.PalmConfig;

/**
 * Server-side event subscriber.
 */
public final class ServerEvents {

    /**
     * Counts post-tick events since this subscriber was created; both periodic checks in
     * onServerTick read it.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        AuthManager.onServerStarted();
        // Loads news immediately at startup instead of waiting for the first 1200-tick check.
        NewsManager.refreshNow();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Registers /palm newsreload for admin-level sources only; true in sendSuccess also logs
        // the feedback to other operators, and returning 1 reports one success.
        event.getDispatcher().register(
            Commands.literal("palm")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .then(Commands.literal("newsreload")
                    .executes(ctx -> {
                        NewsManager.refreshNow();
                        ctx.getSource().sendSuccess(
                            () -> Component.translatable("palmauth.news.reloaded"),
                            true);
                        return 1;
                    }))
        );
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        AuthManager.onServerStopping();
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Non-dedicated server: mark the player authenticated right away when configured to skip.
            if (PalmConfig.SKIP_IN_SINGLEPLAYER.get() && !sp.level().getServer().isDedicatedServer()) {
                RTNServices.session().markAuthenticated(sp);
                // Returning here skips AuthManager.onPlayerJoin, so no login flow or timeout
                // starts for this player.
                return;
            }
            AuthManager.onPlayerJoin(sp);
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            AuthManager.onPlayerLeave(sp);
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // At the nominal 20 ticks per second, timeouts are checked once a second and news once a
        // minute (1200 ticks).
        if (tickCounter % 20 == 0) {
            AuthManager.tickTimeouts(event.getServer());
        }
        if (tickCounter % 1200 == 0) {
            NewsManager.maybeRefresh();
        }
    }
}
