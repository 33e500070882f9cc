/*
 * Built from a profile alone; Minecraft's needs the client, the level and the connection.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's client-side player. */
public final class LocalPlayer extends Player {

    public LocalPlayer(GameProfile profile) { super(profile); }
}
