package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for Minecraft's texture made from an image in memory. */
public record DynamicTexture(Supplier<String> label, NativeImage image) {}
