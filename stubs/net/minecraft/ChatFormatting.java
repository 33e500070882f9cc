package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the styles the screens use (the stand-in draws no colours). */
public enum ChatFormatting { GREEN, YELLOW, RED, GOLD, GRAY, DARK_GRAY, AQUA, BOLD }
