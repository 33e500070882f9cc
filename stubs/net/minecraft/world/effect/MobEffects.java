package net.minecraft.world.effect;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's effects, by id. */
public final class MobEffects {

    /**
     * Ids here, not the real effect holders.
     */
    public static final Identifier BLINDNESS = Identifier.fromNamespaceAndPath("minecraft", "blindness");
    public static final Identifier RESISTANCE = Identifier.fromNamespaceAndPath("minecraft", "resistance");

    private MobEffects() {}
}
