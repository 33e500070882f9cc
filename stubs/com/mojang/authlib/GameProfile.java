package com.mojang.authlib;

import java.util.UUID;

/** Stand-in for Minecraft's (authlib) GameProfile. */
public record GameProfile(UUID id, String name) {}
