/*
 * Defines the custom network messages of a login and character-screen flow for a NeoForge mod and
 * binds each one to its handler. Each payload is a record carrying a Type id built from
 * PalmAuth.id and a StreamCodec. Single-field codecs map a ByteBufCodecs primitive onto the
 * record, and multi-field codecs write fields by hand in an order the reader must mirror. register
 * opens a registrar at version "1" and binds seven server-to-client types to ClientPayloadHandlers
 * behind a physical-side check, and five client-to-server types directly to ServerPayloadHandlers
 * methods.
 */
package ru.zallevex.palmauth.net;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import ru.zallevex.palmauth.PalmAuth;
import ru.zallevex.palmauth.client.ClientPayloadHandlers;
import ru.zallevex.palmauth.server.ServerPayloadHandlers;

/**
 * All custom payloads in the auth flow, registered under a single
 * protocol version ("1").
 */
public final class PalmPayloads {
    // ----- S2C -----

    /** Server -> client: asks for the saved session, carrying the server fingerprint. */
    public record QuerySessionPayload(String serverFingerprint) implements CustomPacketPayload {
        /**
         * The id built by PalmAuth.id is how the receiving side finds this codec, so both sides
         * must build the same id string.
         */
        public static final Type<QuerySessionPayload> TYPE = new Type<>(PalmAuth.id("query_session"));
        /**
         * Encodes the record as one length-prefixed UTF-8 string, and decoding wraps that string
         * back into the record through its constructor.
         */
        public static final StreamCodec<ByteBuf, QuerySessionPayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(QuerySessionPayload::new, QuerySessionPayload::serverFingerprint);

        /**
         * Returns the shared static TYPE, so every instance reports the identity under which it
         * was registered.
         */
        @Override public Type<QuerySessionPayload> type() { return TYPE; }
    }

    /** Server -> client: a new session hash for the client to store. */
    public record SessionUpdatePayload(String newHash) implements CustomPacketPayload {
        public static final Type<SessionUpdatePayload> TYPE = new Type<>(PalmAuth.id("session_update"));
        public static final StreamCodec<ByteBuf, SessionUpdatePayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(SessionUpdatePayload::new, SessionUpdatePayload::newHash);

        @Override public Type<SessionUpdatePayload> type() { return TYPE; }
    }

    /** Server -> client: data needed to render the character screen. */
    public record CharacterDataPayload(
        int level, long xp, long nextXp,
        double balance, String currencySymbol,
        int pingMs,
        long playSeconds, long afkSeconds, long lastLoginEpochMillis
    ) implements CustomPacketPayload {
        public static final Type<CharacterDataPayload> TYPE = new Type<>(PalmAuth.id("character_data"));
        /**
         * The writer and reader lambdas must keep exactly the same field order and encodings,
         * because the stream carries no field tags and any mismatch shifts every later field.
         */
        public static final StreamCodec<FriendlyByteBuf, CharacterDataPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Var-length ints and longs spend fewer bytes on small values, for example a level
                // of 5 takes one byte, while negative values take the full varint width.
                buf.writeVarInt(p.level());
                buf.writeVarLong(p.xp());
                buf.writeVarLong(p.nextXp());
                // The balance is a fixed eight-byte double and not a varint, so fractional amounts
                // survive the trip unchanged.
                buf.writeDouble(p.balance());
                // writeUtf without an explicit limit uses FriendlyByteBuf's default maximum string
                // length, which also bounds the currency symbol on read.
                buf.writeUtf(p.currencySymbol());
                buf.writeVarInt(p.pingMs());
                buf.writeVarLong(p.playSeconds());
                buf.writeVarLong(p.afkSeconds());
                buf.writeVarLong(p.lastLoginEpochMillis());
            },
            buf -> new CharacterDataPayload(
                buf.readVarInt(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readDouble(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readVarLong()
            )
        );

        @Override public Type<CharacterDataPayload> type() { return TYPE; }
    }

    /** Server -> client: open the character screen with this name embedded. */
    public record ShowCharacterScreenPayload(String playerName) implements CustomPacketPayload {
        public static final Type<ShowCharacterScreenPayload> TYPE = new Type<>(PalmAuth.id("show_character"));
        public static final StreamCodec<ByteBuf, ShowCharacterScreenPayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(ShowCharacterScreenPayload::new, ShowCharacterScreenPayload::playerName);

        @Override public Type<ShowCharacterScreenPayload> type() { return TYPE; }
    }

    /** Server -> client: open the authentication screen (login or register). */
    public record ShowAuthScreenPayload(boolean registered) implements CustomPacketPayload {
        public static final Type<ShowAuthScreenPayload> TYPE = new Type<>(PalmAuth.id("show_auth"));
        public static final StreamCodec<ByteBuf, ShowAuthScreenPayload> CODEC =
            ByteBufCodecs.BOOL.map(ShowAuthScreenPayload::new, ShowAuthScreenPayload::registered);

        @Override public Type<ShowAuthScreenPayload> type() { return TYPE; }
    }

    /** Server -> client: server news. */
    public record NewsPayload(List<NewsEntry> entries) implements CustomPacketPayload {
        public static final Type<NewsPayload> TYPE = new Type<>(PalmAuth.id("news"));
        public static final StreamCodec<FriendlyByteBuf, NewsPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // The entry count goes first so the reader knows how many groups of five strings
                // follow. For example, two entries encode as the varint 2 followed by ten strings.
                buf.writeVarInt(p.entries().size());
                for (NewsEntry e : p.entries()) {
                    buf.writeUtf(e.title());
                    buf.writeUtf(e.date());
                    buf.writeUtf(e.content());
                    buf.writeUtf(e.category());
                    buf.writeUtf(e.link());
                }
            },
            buf -> {
                // This count comes straight from the stream, so the list is sized by whatever the
                // sender declared.
                int n = buf.readVarInt();
                List<NewsEntry> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Java evaluates constructor arguments left to right, so the five readUtf
                    // calls land in title, date, content, category, link order, matching the
                    // writer.
                    list.add(new NewsEntry(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf()));
                }
                return new NewsPayload(list);
            }
        );

        /**
         * Plain data holder nested in NewsPayload. It is not a payload itself and is only ever
         * encoded as part of the list above.
         */
        public record NewsEntry(String title, String date, String content, String category, String link) {}

        @Override public Type<NewsPayload> type() { return TYPE; }
    }

    /** Server -> client: there was an auth failure - show this translation key. */
    public record AuthErrorPayload(String translationKey) implements CustomPacketPayload {
        public static final Type<AuthErrorPayload> TYPE = new Type<>(PalmAuth.id("auth_error"));
        public static final StreamCodec<ByteBuf, AuthErrorPayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(AuthErrorPayload::new, AuthErrorPayload::translationKey);

        /**
         * Carries a translation key, not display text, so the client resolves the message in its
         * own language.
         */
        @Override public Type<AuthErrorPayload> type() { return TYPE; }
    }

    // ----- C2S -----

    /** Client -> server: the saved session hash. */
    public record SessionResponsePayload(String hash) implements CustomPacketPayload {
        /**
         * Sent in reply to QuerySessionPayload, carrying the hash the client stored from an
         * earlier SessionUpdatePayload.
         */
        public static final Type<SessionResponsePayload> TYPE = new Type<>(PalmAuth.id("session_response"));
        public static final StreamCodec<ByteBuf, SessionResponsePayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(SessionResponsePayload::new, SessionResponsePayload::hash);

        @Override public Type<SessionResponsePayload> type() { return TYPE; }
    }

    /**
     * Carries the password as a single UTF-8 string, with no other field in the payload.
     */
    public record LoginPayload(String password) implements CustomPacketPayload {
        public static final Type<LoginPayload> TYPE = new Type<>(PalmAuth.id("login"));
        public static final StreamCodec<ByteBuf, LoginPayload> CODEC =
            ByteBufCodecs.STRING_UTF8.map(LoginPayload::new, LoginPayload::password);

        @Override public Type<LoginPayload> type() { return TYPE; }
    }

    public record RegisterPayload(String email, String password) implements CustomPacketPayload {
        public static final Type<RegisterPayload> TYPE = new Type<>(PalmAuth.id("register"));
        /**
         * Email is written before password, and the reader's two readUtf calls rely on that same
         * order.
         */
        public static final StreamCodec<FriendlyByteBuf, RegisterPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.email());
                buf.writeUtf(p.password());
            },
            buf -> new RegisterPayload(buf.readUtf(), buf.readUtf())
        );

        @Override public Type<RegisterPayload> type() { return TYPE; }
    }

    /** C2S: result of the captcha check. */
    public record CaptchaAnswerPayload(boolean isHuman, long reactionMillis) implements CustomPacketPayload {
        public static final Type<CaptchaAnswerPayload> TYPE = new Type<>(PalmAuth.id("captcha_answer"));
        public static final StreamCodec<FriendlyByteBuf, CaptchaAnswerPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // One boolean byte followed by a varlong, so typical reaction times of a few
                // thousand milliseconds take only two bytes.
                buf.writeBoolean(p.isHuman());
                buf.writeVarLong(p.reactionMillis());
            },
            buf -> new CaptchaAnswerPayload(buf.readBoolean(), buf.readVarLong())
        );

        @Override public Type<CaptchaAnswerPayload> type() { return TYPE; }
    }

    /** C2S: confirmation sent from the character screen. */
    public record CharacterConfirmPayload(byte marker) implements CustomPacketPayload {
        public static final Type<CharacterConfirmPayload> TYPE = new Type<>(PalmAuth.id("character_confirm"));
        /**
         * The payload's content is a single byte, and the decoder reads one byte back into marker.
         */
        public static final StreamCodec<ByteBuf, CharacterConfirmPayload> CODEC =
            ByteBufCodecs.BYTE.map(CharacterConfirmPayload::new, CharacterConfirmPayload::marker);

        /**
         * Convenience constructor that sends a marker of zero.
         */
        public CharacterConfirmPayload() { this((byte) 0); }

        @Override public Type<CharacterConfirmPayload> type() { return TYPE; }
    }

    private PalmPayloads() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar is tied to the version string "1". Any
        // change to a codec's byte layout affects both sides of the connection.
        PayloadRegistrar registrar = event.registrar("1");

        // S2C
        registrar.playToClient(QuerySessionPayload.TYPE, QuerySessionPayload.CODEC, (payload, ctx) -> {
            // The physical-side check keeps a dedicated server from ever calling into
            // ClientPayloadHandlers. On a non-client dist the handler returns without doing
            // anything.
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleQuerySession(payload, ctx);
        });
        // Same side-guarded delegation as above, this time handing the new session hash to the
        // client-side store handler.
        registrar.playToClient(SessionUpdatePayload.TYPE, SessionUpdatePayload.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleSessionUpdate(payload, ctx);
        });
        // Routes the decoded character data to the client handler only on a client dist.
        registrar.playToClient(CharacterDataPayload.TYPE, CharacterDataPayload.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleCharacterData(payload, ctx);
        });
        registrar.playToClient(ShowCharacterScreenPayload.TYPE, ShowCharacterScreenPayload.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleShowCharacter(payload, ctx);
        });
        // The registered flag reaches the client handler, which chooses between the login and
        // register screens.
        registrar.playToClient(ShowAuthScreenPayload.TYPE, ShowAuthScreenPayload.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleShowAuth(payload, ctx);
        });
        // News entries are delivered as one decoded list, and their handler runs only on a client
        // dist.
        registrar.playToClient(NewsPayload.TYPE, NewsPayload.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleNews(payload, ctx);
        });
        registrar.playToClient(AuthErrorPayload.TYPE, AuthErrorPayload.CODEC, (payload, ctx) -> {
            if (FMLEnvironment.getDist().isClient()) ClientPayloadHandlers.handleAuthError(payload, ctx);
        });

        // C2S
        registrar.playToServer(SessionResponsePayload.TYPE, SessionResponsePayload.CODEC, ServerPayloadHandlers::handleSessionResponse);
        // Server-bound payloads need no side check. The method references must match the (payload,
        // IPayloadContext) handler shape expected by playToServer.
        registrar.playToServer(LoginPayload.TYPE, LoginPayload.CODEC, ServerPayloadHandlers::handleLogin);
        registrar.playToServer(RegisterPayload.TYPE, RegisterPayload.CODEC, ServerPayloadHandlers::handleRegister);
        // The captcha result is passed as decoded, so any judgement of isHuman or reactionMillis
        // happens in the server handler.
        registrar.playToServer(CaptchaAnswerPayload.TYPE, CaptchaAnswerPayload.CODEC, ServerPayloadHandlers::handleCaptchaAnswer);
        // The confirmation carries only the marker byte, so the server handler works from the
        // sender in the context rather than from payload content.
        registrar.playToServer(CharacterConfirmPayload.TYPE, CharacterConfirmPayload.CODEC, ServerPayloadHandlers::handleCharacterConfirm);
    }
}
