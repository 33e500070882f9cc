package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for NeoForge's sender, and the link between the stand-in server and client:
 * a queue of payloads in flight, each encoded when sent and decoded through its
 * registered codec when delivered, as the network would.
 */
public final class PacketDistributor {

    private static final Deque<Runnable> IN_FLIGHT = new ArrayDeque<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        send(player.connection, payload, true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(ServerPlayer.Connection link, CustomPacketPayload payload, boolean toClient) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.PAYLOADS.get(payload.type());
        if (entry == null || entry.toClient() != toClient) {
            throw new IllegalStateException("payload " + payload.type().id() + " is not registered for this direction");
        }
        if (link == null || !link.open) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) entry.codec()).encode(buf, payload);
        IN_FLIGHT.add(() -> {
            // a closed link, or a client without the mod, drops what arrives
            if (!link.open || toClient && !link.modded) return;
            Object decoded = ((StreamCodec) entry.codec()).decode(buf);
            ((BiConsumer) entry.handler()).accept(decoded, new IPayloadContext() {
                @Override public void enqueueWork(Runnable task) { task.run(); }
                @Override public Player player() { return toClient ? Minecraft.getInstance().player : link.player; }
                @Override public void reply(CustomPacketPayload answer) { send(link, answer, !toClient); }
            });
        });
    }

    /** Delivers the payloads in flight, and those their handlers send, in order. */
    public static void deliver() {
        while (!IN_FLIGHT.isEmpty()) IN_FLIGHT.poll().run();
    }

    private PacketDistributor() {}
}
