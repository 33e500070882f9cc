package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's text Component: a literal or a translation key with
 * arguments, resolved from {@code assets/<namespace>/lang/en_us.json} on the classpath.
 */
public final class Component {

    private static final Map<String, Map<String, String>> LANG = new HashMap<>();

    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, false, new Object[0]); }

    public static Component empty() { return literal(""); }

    public static Component translatable(String key, Object... args) { return new Component(key, true, args); }

    public Component copy() { return new Component(text, translatable, args); }

    /**
     * Formats are ignored here; the real withStyle applies them to the component's style.
     */
    public Component withStyle(ChatFormatting... formats) { return this; }

    public String getString() {
        if (!translatable) return text;
        // Only the file of the key's namespace, the part before its first dot, is searched; the
        // real game looks in every loaded language file.
        String pattern = lang(text.substring(0, Math.max(0, text.indexOf('.')))).getOrDefault(text, text);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return String.format(pattern, shown);
    }

    private static synchronized Map<String, String> lang(String namespace) {
        return LANG.computeIfAbsent(namespace, ns -> {
            try (InputStream in = Component.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                if (in == null) return Map.of();
                return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {}.getType());
            } catch (Exception e) {
                return Map.of();
            }
        });
    }
}
