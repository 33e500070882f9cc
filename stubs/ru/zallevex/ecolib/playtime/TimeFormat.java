package ru.zallevex.ecolib.playtime;

import net.minecraft.network.chat.Component;

/** EcoLib stand-in: durations in their two largest units, such as {@code 1d 4h}, {@code 3h 12m}, {@code 45s}. */
public final class TimeFormat {

    public static Component compact(long seconds) {
        long d = seconds / 86_400, h = seconds / 3_600 % 24, m = seconds / 60 % 60, s = seconds % 60;
        String text = d > 0 ? d + "d " + h + "h" : h > 0 ? h + "h " + m + "m" : m > 0 ? m + "m " + s + "s" : s + "s";
        return Component.literal(text);
    }

    private TimeFormat() {}
}
