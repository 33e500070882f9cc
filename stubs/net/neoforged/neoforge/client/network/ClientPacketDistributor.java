package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Stand-in for NeoForge's client-side sender. */
public final class ClientPacketDistributor {

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.send(Minecraft.getInstance().connection, payload, false);
    }

    private ClientPacketDistributor() {}
}
