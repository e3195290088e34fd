// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Typed values with defaults, ranges and comments, grouped in sections, kept in a TOML file. */
public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Reads the values from the file, which is written with the defaults when missing. A value that
     * is missing, of the wrong type or out of range takes its default, and the file is written anew.
     */
    public void load(Path file) throws IOException {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                read = new TomlParser().parse(reader);
            }
        }
        boolean rewrite = read == null;
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            Object checked = raw == null ? null : value.check(raw);
            if (checked == null) {
                if (raw != null) LOGGER.warn("Config {}: {} = {} is invalid, using {}", file, value.path, raw, value.defaultValue);
                checked = value.defaultValue;
                rewrite = true;
            }
            value.value = checked;
        }
        if (rewrite) write(file);
    }

    /** Values go back to their defaults. */
    public void unload() {
        // After this, get() gives defaults again, whereas NeoForge's values refuse get() until the
        // config is next loaded.
        for (ConfigValue<?> value : values) value.value = value.defaultValue;
    }

    private void write(Path file) throws IOException {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.value);
            // Comments are written exactly as given, whereas NeoForge appends a Range line to the
            // comment of each value defined with defineInRange.
            if (value.comment != null) out.setComment(value.path, value.comment);
        }
        sectionComments.forEach(out::setComment);
        Files.createDirectories(file.getParent());
        try (Writer writer = Files.newBufferedWriter(file)) {
            new TomlWriter().write(out, writer);
        }
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /** The comment of the next value or section. */
        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String path) {
            sections.add(path);
            if (comment != null) sectionComments.put(String.join(".", sections), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), path, null, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue), path, (double) min, (double) max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue), path, min, max);
        }

        private <V extends ConfigValue<?>> V add(V value, String path, Double min, Double max) {
            List<String> full = new ArrayList<>(sections);
            full.add(path);
            ConfigValue<?> entry = value;
            entry.path = String.join(".", full);
            entry.comment = comment;
            entry.min = min;
            entry.max = max;
            comment = null;
            values.add(entry);
            return value;
        }

        /** Runs the consumer against this builder, then builds the spec. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, new ModConfigSpec(values, sectionComments));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Class<T> type;
        private final T defaultValue;
        private Object value;
        private String path;
        private String comment;
        private Double min;
        private Double max;

        ConfigValue(Class<T> type, T defaultValue) {
            this.type = type;
            this.defaultValue = defaultValue;
            // Starting at the default lets get() answer before any load, whereas NeoForge's get()
            // throws IllegalStateException until the config is loaded.
            this.value = defaultValue;
        }

        /** The loaded value; the default before loading. */
        @Override
        public T get() { return type.cast(value); }

        /** The read value in this value's type, or null when it is of another type or out of range. */
        private Object check(Object raw) {
            Object typed = null;
            if (type == Boolean.class && raw instanceof Boolean) typed = raw;
            else if (type == Integer.class && raw instanceof Number n && n.doubleValue() == Math.rint(n.doubleValue())) typed = n.intValue();
            else if (type == Double.class && raw instanceof Number n) typed = n.doubleValue();
            if (typed instanceof Number n && (n.doubleValue() < min || n.doubleValue() > max)) return null;
            return typed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(Boolean.class, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) { super(Integer.class, defaultValue); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) { super(Double.class, defaultValue); }
    }
}
