package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Stand-in for NeoForge's payload registrar: keeps each payload's codec, handler and direction. */
public final class PayloadRegistrar {

    public record Entry(String version, boolean toClient, StreamCodec<? super FriendlyByteBuf, ?> codec,
                        BiConsumer<?, IPayloadContext> handler) {}

    public static final Map<CustomPacketPayload.Type<?>, Entry> PAYLOADS = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        // Registering a type again overwrites its entry here, where NeoForge rejects a duplicate
        // payload type.
        PAYLOADS.put(type, new Entry(version, true, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        PAYLOADS.put(type, new Entry(version, false, codec, handler));
        return this;
    }
}
