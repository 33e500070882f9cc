/*
 * Client handlers for the payloads the server sends during authentication. Handlers that only
 * cache data write a volatile field straight from the network thread. Those that touch screens,
 * the session file or send a reply do their work through enqueueWork on the client main thread.
 * Cached character data is only read when the character screen opens, so it is shown only if it
 * arrived before the show-character payload.
 */
package ru.zallevex.palmauth.client;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import ru.zallevex.palmauth.client.screen.AuthScreen;
import ru.zallevex.palmauth.client.screen.CharacterScreen;
import ru.zallevex.palmauth.net.PalmPayloads;

/**
 * Client-side payload handlers.
 */
public final class ClientPayloadHandlers {

    /** Latest character info pushed by the server; used when the
     *  character screen opens. */
    public static volatile PalmPayloads.CharacterDataPayload lastCharacterData;

    /** Cached news. */
    public static volatile PalmPayloads.NewsPayload lastNews;

    public static void handleNews(PalmPayloads.NewsPayload payload, IPayloadContext ctx) {
        lastNews = payload;
    }

    /**
     * Replies with the token stored for the current server key; a null hash is sent as an empty
     * string.
     */
    public static void handleQuerySession(PalmPayloads.QuerySessionPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientSessionStore.Entry entry = ClientSessionStore.entryForCurrentServer();
            ctx.reply(new PalmPayloads.SessionResponsePayload(entry.sessionHash == null ? "" : entry.sessionHash));
        });
    }

    /**
     * Replaces the stored token and rewrites the whole client file, so the next session query from
     * this server returns the new hash.
     */
    public static void handleSessionUpdate(PalmPayloads.SessionUpdatePayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ClientSessionStore.Entry entry = ClientSessionStore.entryForCurrentServer();
            entry.sessionHash = payload.newHash();
            ClientSessionStore.save();
        });
    }

    public static void handleCharacterData(PalmPayloads.CharacterDataPayload payload, IPayloadContext ctx) {
        lastCharacterData = payload;
    }

    public static void handleShowCharacter(PalmPayloads.ShowCharacterScreenPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // honor the player's "skip character screen" toggle — confirm immediately
            if (!ClientSessionStore.get().showCharacterScreen) {
                mc.gui.setScreen(null); // leave the auth/captcha screen: Esc can't close it
                ctx.reply(new PalmPayloads.CharacterConfirmPayload());
                return;
            }
            // lastCharacterData is still null if no character payload has arrived yet, and
            // CharacterScreen receives it as it is.
            mc.gui.setScreen(new CharacterScreen(payload.playerName(), lastCharacterData));
        });
    }

    public static void handleShowAuth(PalmPayloads.ShowAuthScreenPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> Minecraft.getInstance().gui.setScreen(new AuthScreen(payload.registered())));
    }

    public static void handleAuthError(PalmPayloads.AuthErrorPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The error goes to the open auth screen if there is one; otherwise a fresh screen
            // opens on the login tab, because registered = true.
            if (Minecraft.getInstance().gui.screen() instanceof AuthScreen auth) {
                auth.showError(payload.translationKey());
            } else {
                // not on the auth screen — open it and show the error there
                Minecraft.getInstance().gui.setScreen(new AuthScreen(true));
                // The current screen is read back instead of reusing the new instance, so the
                // error is set only if that screen is actually displayed.
                if (Minecraft.getInstance().gui.screen() instanceof AuthScreen reopenedAuth) {
                    reopenedAuth.showError(payload.translationKey());
                }
            }
        });
    }

    private ClientPayloadHandlers() {}
}
