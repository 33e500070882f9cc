/*
 * Keeps an in-memory list of news entries, which login code reads through get, and refreshes it
 * from a configured HTTP endpoint. maybeRefresh can be called repeatedly and only fetches once the
 * configured interval has passed. refreshNow sends the request asynchronously, and parse runs when
 * the response completes. Each failure path logs and leaves the previous list in place. A
 * successful parse swaps in a new immutable list through a volatile field, so readers see the old
 * list or the new list whole.
 */
package ru.zallevex.palmauth.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.zallevex.palmauth.PalmAuth;
import ru.zallevex.palmauth.PalmConfig;
import ru.zallevex.palmauth.net.PalmPayloads;

/**
 * Fetches news from a JSON endpoint and caches it in memory.
 * Endpoint returns: {"items": [{"title","date","content","category","link"}]}
 * On fetch failure the last good cache is served — news never break login.
 */
public final class NewsManager {

    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /** Max content chars kept server-side. */
    private static final int MAX_CONTENT_CHARS = 220;

    /**
     * Starts empty, so get returns no entries until the first successful fetch.
     */
    private static volatile List<PalmPayloads.NewsPayload.NewsEntry> cache = List.of();
    /**
     * A value of 0 makes the first maybeRefresh fetch at once.
     */
    private static volatile long lastFetchMillis = 0L;

    public static List<PalmPayloads.NewsPayload.NewsEntry> get() { return cache; }

    /** Refreshes at most once per configured interval. */
    public static void maybeRefresh() {
        if (!PalmConfig.NEWS_ENABLED.get()) return;
        // Example: 15 minutes gives 900,000 ms between fetches.
        long interval = PalmConfig.NEWS_REFRESH_MINUTES.get() * 60_000L;
        if (System.currentTimeMillis() - lastFetchMillis >= interval) {
            refreshNow();
        }
    }

    public static void refreshNow() {
        if (!PalmConfig.NEWS_ENABLED.get()) return;
        // The time is stamped before the request, so a failed fetch still waits a full interval
        // before the next try.
        lastFetchMillis = System.currentTimeMillis();
        String url = PalmConfig.NEWS_URL.get();
        HttpRequest request;
        try {
            // URI.create throws on malformed text; that case is logged and the fetch is skipped.
            request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "RTN-PALM/1.3.0 (+https://site.example)")
                    .GET()
                    .build();
        } catch (Exception e) {
            PalmAuth.LOGGER.warn("[PALM] bad news url '{}': {}", url, e.toString());
            return;
        }
        // Returns at once; the cache changes later, when parse finishes.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenAccept(NewsManager::parse)
                .exceptionally(e -> {
                    PalmAuth.LOGGER.warn("[PALM] news fetch failed ({}); keeping {} cached entries",
                            e.getMessage(), cache.size());
                    return null;
                });
    }

    private static void parse(HttpResponse<String> response) {
        try {
            if (response.statusCode() != 200) {
                PalmAuth.LOGGER.warn("[PALM] news feed returned HTTP {}; keeping cache", response.statusCode());
                return;
            }
            JsonObject root = GSON.fromJson(response.body(), JsonObject.class);
            JsonArray items = root == null ? null : root.getAsJsonArray("items");
            if (items == null) {
                PalmAuth.LOGGER.warn("[PALM] news feed has no 'items' array; keeping cache");
                return;
            }
            int max = PalmConfig.NEWS_MAX_ENTRIES.get();
            List<PalmPayloads.NewsPayload.NewsEntry> list = new ArrayList<>();
            for (JsonElement el : items) {
                // Only object items count toward the limit; anything else is skipped.
                if (list.size() >= max) break;
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String content = str(o, "content");
                // Example: a 300-character text becomes its first 219 characters plus an ellipsis,
                // 220 in total.
                if (content.length() > MAX_CONTENT_CHARS) {
                    content = content.substring(0, MAX_CONTENT_CHARS - 1) + "…";
                }
                list.add(new PalmPayloads.NewsPayload.NewsEntry(
                        str(o, "title"), str(o, "date"), content, str(o, "category"), str(o, "link")));
            }
            cache = List.copyOf(list);
            PalmAuth.LOGGER.info("[PALM] news updated: {} entries.", cache.size());
        } catch (Exception e) {
            PalmAuth.LOGGER.warn("[PALM] failed to parse news feed; keeping cache", e);
        }
    }

    private static String str(JsonObject o, String key) {
        // Missing keys, JSON nulls, arrays and objects all yield an empty string.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private NewsManager() {}
}
