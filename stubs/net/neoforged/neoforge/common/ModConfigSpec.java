package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for NeoForge's config spec: values defined at the path the builder
 * pushed, loaded from a parsed file; absent or invalid values keep their defaults.
 */
public final class ModConfigSpec {

    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) value.load(config.get(value.path));
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final Class<T> type;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Class<T> type, Predicate<T> valid) {
            this.path = path;
            this.value = defaultValue;
            this.type = type;
            this.valid = valid;
        }

        /**
         * Returns the default before any load, where NeoForge throws an IllegalStateException.
         */
        public T get() { return value; }

        private void load(Object raw) {
            // An out-of-range int keeps its default in this stub, whereas NeoForge clamps it to
            // the nearest bound and saves the corrected file.
            if (type.isInstance(raw) && valid.test(type.cast(raw))) value = type.cast(raw);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer.class, v -> v >= min && v <= max);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class, v -> true);
        }
    }

    public static final class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String section) {
            current.add(section);
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        /** The stand-in writes no file, so comments are not kept. */
        public Builder comment(String comment) { return this; }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public ConfigValue<String> define(String name, String defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, String.class, v -> true));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
