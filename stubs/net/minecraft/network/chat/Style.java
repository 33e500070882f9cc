package net.minecraft.network.chat;

/** Stand-in for Minecraft's text Style (the stand-in draws no styles). */
public final class Style {

    public static final Style EMPTY = new Style();

    private Style() {}
}
