/*
 * Defines the common config spec and the typed handles that the rest of the mod reads. A single
 * builder declares every value in one static initializer, split into an auth section and a news
 * section. The spec is built only after every value has been defined.
 */
package ru.zallevex.palmauth;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Common config. */
public final class PalmConfig {

    /**
     * Assigned last in the static block, after every define call. It is the spec passed to
     * registerConfig in the mod constructor.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue SESSION_TTL_DAYS;
    public static final ModConfigSpec.IntValue CAPTCHA_MIN_REACTION_MS;
    public static final ModConfigSpec.IntValue MAX_ATTEMPTS_PER_MINUTE;
    public static final ModConfigSpec.IntValue SESSION_RESPONSE_TIMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue AUTH_TIMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue MIN_PASSWORD_LENGTH;
    public static final ModConfigSpec.BooleanValue SKIP_IN_SINGLEPLAYER;
    public static final ModConfigSpec.BooleanValue BIND_SESSION_TO_IP;
    public static final ModConfigSpec.BooleanValue NEWS_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> NEWS_URL;
    public static final ModConfigSpec.IntValue NEWS_REFRESH_MINUTES;
    public static final ModConfigSpec.IntValue NEWS_MAX_ENTRIES;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push and pop nest the keys between them, so the TTL is stored as auth.sessionTtlDays and
        // the news URL as news.url.
        b.push("auth");
        // defineInRange takes a default, a minimum and a maximum: here 30 days, allowed from 1 to
        // 365. The spec treats a value outside that range as invalid.
        SESSION_TTL_DAYS = b.comment("Session token lifetime in days.")
                .defineInRange("sessionTtlDays", 30, 1, 365);
        CAPTCHA_MIN_REACTION_MS = b.comment("Captcha answers arriving faster than this are treated as bots (ms).")
                .defineInRange("captchaMinReactionMs", 500, 0, 10000);
        MAX_ATTEMPTS_PER_MINUTE = b.comment("Max login/register attempts per IP per minute.")
                .defineInRange("maxAttemptsPerMinute", 5, 1, 100);
        SESSION_RESPONSE_TIMEOUT_SECONDS = b.comment("Kick if the client did not answer the session query in time.")
                .defineInRange("sessionResponseTimeoutSeconds", 20, 5, 300);
        AUTH_TIMEOUT_SECONDS = b.comment("Kick if authentication is not finished in time.")
                .defineInRange("authTimeoutSeconds", 300, 30, 3600);
        MIN_PASSWORD_LENGTH = b.comment("Minimum password length.")
                .defineInRange("minPasswordLength", 8, 4, 64);
        SKIP_IN_SINGLEPLAYER = b.comment("Skip authentication in singleplayer / LAN worlds.")
                .define("skipInSingleplayer", true);
        BIND_SESSION_TO_IP = b.comment("Auto-login requires the same IP the token was issued to.")
                .define("bindSessionToIp", true);
        b.pop();

        b.push("news");
        NEWS_ENABLED = b.comment("Show the news block on the character screen.")
                .define("enabled", true);
        NEWS_URL = b.comment("News feed URL (JSON with an 'items' array).")
                .define("url", "https://feed.example/news.json");
        NEWS_REFRESH_MINUTES = b.comment("How often the server refreshes the feed, in minutes.")
                .defineInRange("refreshMinutes", 15, 1, 1440);
        NEWS_MAX_ENTRIES = b.comment("Maximum news entries sent to clients.")
                .defineInRange("maxEntries", 4, 1, 10);
        b.pop();

        // build() fixes the set of keys, so every define call must come before it. Values are read
        // through the handles once the loader has loaded the config file.
        SPEC = b.build();
    }

    private PalmConfig() {}
}
