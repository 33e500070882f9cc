/*
 * The key is a bare Identifier here; in Minecraft it is a typed ResourceKey.
 */
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's registry keys. */
public final class Registries {

    public static final Identifier SOUND_EVENT = Identifier.fromNamespaceAndPath("minecraft", "sound_event");

    private Registries() {}
}
