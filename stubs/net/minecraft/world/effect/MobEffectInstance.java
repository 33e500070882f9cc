package net.minecraft.world.effect;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's active effect (duration -1: infinite). */
public record MobEffectInstance(Identifier effect, int duration, int amplifier, boolean ambient, boolean visible) {}
