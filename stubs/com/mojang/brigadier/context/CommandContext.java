package com.mojang.brigadier.context;

/** Stand-in for Mojang's brigadier command context. */
public record CommandContext<S>(S source) {

    public S getSource() { return source; }
}
