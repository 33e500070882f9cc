package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's command source: who runs a command, with which permission level. */
public record CommandSourceStack(int permissionLevel) {

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println("[chat] " + message.get().getString());
    }
}
