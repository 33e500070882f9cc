/*
 * Receives the five client-to-server auth payloads and passes their fields unchanged to the
 * matching AuthManager method. Each handler defers its work with enqueueWork, so AuthManager runs
 * on the main server thread rather than the network thread. A payload whose sender is not a
 * ServerPlayer is dropped without a reply.
 */
package ru.zallevex.palmauth.server;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import ru.zallevex.palmauth.net.PalmPayloads;

public final class ServerPayloadHandlers {

    public static void handleSessionResponse(PalmPayloads.SessionResponsePayload payload, IPayloadContext ctx) {
        // Queued so AuthManager state and the player are touched only from the server thread.
        ctx.enqueueWork(() -> {
            // The player is read inside the queued task, when the work actually runs.
            if (ctx.player() instanceof ServerPlayer sp) {
                AuthManager.handleSessionToken(sp, payload.hash());
            }
        });
    }

    public static void handleLogin(PalmPayloads.LoginPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                AuthManager.handleLogin(sp, payload.password());
            }
        });
    }

    public static void handleRegister(PalmPayloads.RegisterPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                AuthManager.handleRegister(sp, payload.email(), payload.password());
            }
        });
    }

    public static void handleCaptchaAnswer(PalmPayloads.CaptchaAnswerPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // Human flag and reaction time come straight from the client; any judgement of
                // them is left to AuthManager.
                AuthManager.handleCaptcha(sp, payload.isHuman(), payload.reactionMillis());
            }
        });
    }

    public static void handleCharacterConfirm(PalmPayloads.CharacterConfirmPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp) {
                // Only the sender matters here; the payload's contents are not read.
                AuthManager.handleCharacterConfirm(sp);
            }
        });
    }

    /**
     * Static handler holder; cannot be instantiated.
     */
    private ServerPayloadHandlers() {}
}
