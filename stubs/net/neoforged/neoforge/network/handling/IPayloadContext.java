package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's payload context: the side a payload arrived on. */
public interface IPayloadContext {

    /** Runs the task on the receiving side's main thread (the stand-in has one thread). */
    void enqueueWork(Runnable task);

    Player player();

    /** Sends a payload back over the same connection. */
    void reply(CustomPacketPayload payload);
}
