// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A config specification: an ordered list of typed values (with defaults, ranges and comments)
 * grouped in sections. Built with {@link Builder}; loaded from and saved to a TOML file.
 */
public class ModConfigSpec implements IConfigSpec {

    private final List<ConfigValue<?>> values;
    private final List<List<String>> sections;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, List<List<String>> sections,
                          Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sections = List.copyOf(sections);
        this.sectionComments = Collections.unmodifiableMap(new LinkedHashMap<>(sectionComments));
    }

    /** True once the spec's values have been loaded from a file (and not since reset). */
    public boolean isLoaded() {
        return loaded;
    }

    /** All values, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Loads the values from {@code file}. If the file is missing it is written with defaults; a
     * value that is missing, of the wrong type or out of range is replaced by its default and the
     * file is rewritten. A file that is not valid TOML is kept as {@code <file>.bak} and replaced.
     *
     * @return human-readable descriptions of every correction made (empty when the file was fine)
     */
    public synchronized List<String> loadFrom(Path file) throws IOException {
        List<String> problems = new ArrayList<>();
        List<Object> newValues = new ArrayList<>(values.size());
        boolean rewrite = false;
        boolean unreadable = false;

        if (!Files.exists(file)) {
            for (ConfigValue<?> v : values) {
                newValues.add(v.getDefault());
            }
            rewrite = true;
        } else {
            CommentedConfig read;
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = new TomlParser().parse(reader);
            } catch (ParsingException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
                problems.add("not valid TOML (" + e.getMessage() + "); a copy was kept as " + backup
                        + " and all values were reset to defaults");
                read = TomlFormat.newConfig();
                unreadable = true;
            }
            for (ConfigValue<?> v : values) {
                String key = String.join(".", v.getPath());
                Object raw = lookup(read, v.getPath());
                if (raw == null) {
                    if (!unreadable) {
                        problems.add("'" + key + "' is missing; using default " + v.getDefault());
                    }
                    newValues.add(v.getDefault());
                    rewrite = true;
                    continue;
                }
                Object checked = v.check(raw);
                if (checked == null) {
                    problems.add("'" + key + "' = " + raw + " is invalid (" + v.describe()
                            + "); replaced by default " + v.getDefault());
                    newValues.add(v.getDefault());
                    rewrite = true;
                } else {
                    newValues.add(checked);
                }
            }
        }

        for (int i = 0; i < values.size(); i++) {
            values.get(i).value = newValues.get(i);
        }
        if (rewrite) {
            writeTo(file);
        }
        this.file = file;
        this.loaded = true;
        return problems;
    }

    /** Writes the current values (with comments) to the file they were loaded from, if any. */
    public synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            writeTo(file);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Failed to save config " + file, e);
        }
    }

    /** Forgets the loaded state; values return their defaults again. */
    public synchronized void unload() {
        for (ConfigValue<?> v : values) {
            v.value = v.getDefault();
        }
        file = null;
        loaded = false;
    }

    /** Writes the current values, with their comments, as TOML to {@code target}. */
    public synchronized void writeTo(Path target) throws IOException {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (List<String> section : sections) {
            ensureSection(out, section);
        }
        for (ConfigValue<?> v : values) {
            if (v.getPath().size() > 1) {
                ensureSection(out, v.getPath().subList(0, v.getPath().size() - 1));
            }
            setAt(out, v.getPath(), v.value);
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            out.setComment(e.getKey(), e.getValue());
        }
        for (ConfigValue<?> v : values) {
            if (v.comment != null) {
                out.setComment(v.getPath(), v.comment);
            }
        }
        StringWriter text = new StringWriter();
        new TomlWriter().write(out, text);

        Path dir = target.toAbsolutePath().getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(tmp, text.toString(), StandardCharsets.UTF_8);
        try {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Object lookup(UnmodifiableConfig config, List<String> path) {
        Object current = config;
        for (String key : path) {
            if (!(current instanceof UnmodifiableConfig c)) {
                return null;
            }
            current = c.get(Collections.singletonList(key));
        }
        return current;
    }

    private static void ensureSection(CommentedConfig root, List<String> path) {
        CommentedConfig current = root;
        for (String key : path) {
            Object child = current.get(Collections.singletonList(key));
            if (!(child instanceof CommentedConfig)) {
                child = TomlFormat.newConfig(LinkedHashMap::new);
                current.set(Collections.singletonList(key), child);
            }
            current = (CommentedConfig) child;
        }
    }

    private static void setAt(CommentedConfig root, List<String> path, Object value) {
        CommentedConfig current = root;
        for (int i = 0; i < path.size() - 1; i++) {
            current = current.get(Collections.singletonList(path.get(i)));
        }
        current.set(Collections.singletonList(path.get(path.size() - 1)), value);
    }

    private static List<String> split(String path) {
        Objects.requireNonNull(path, "path");
        List<String> parts = new ArrayList<>();
        for (String part : path.split("\\.", -1)) {
            if (part.isEmpty()) {
                throw new IllegalArgumentException("Invalid config path: '" + path + "'");
            }
            parts.add(part);
        }
        return parts;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Builder
    // ─────────────────────────────────────────────────────────────────────────

    /** Collects values and sections in order. Paths are relative to the current push stack. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<List<String>> sections = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;
        private boolean built;

        /** Sets the comment for the next {@code define...} or {@code push}. Lines are joined by newlines. */
        public Builder comment(String... lines) {
            pendingComment = lines == null || lines.length == 0 ? null : String.join("\n", lines);
            return this;
        }

        /** Opens a section (dotted paths open several); later keys live below it until {@link #pop()}. */
        public Builder push(String path) {
            checkNotBuilt();
            for (String part : split(path)) {
                currentPath.add(part);
                List<String> section = List.copyOf(currentPath);
                if (!sections.contains(section)) {
                    sections.add(section);
                }
            }
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        /** Closes the innermost section level. */
        public Builder pop() {
            return pop(1);
        }

        /** Closes {@code count} section levels. */
        public Builder pop(int count) {
            checkNotBuilt();
            if (count < 0 || count > currentPath.size()) {
                throw new IllegalStateException("Cannot pop " + count + " level(s); current path is " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            return add(new ConfigValue<>(fullPath(path), defaultValue, defaultValue.getClass(), null, null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        /** Runs {@code consumer} against this builder, then builds the spec. */
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        public ModConfigSpec build() {
            checkNotBuilt();
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop: still inside " + String.join(".", currentPath));
            }
            built = true;
            ModConfigSpec spec = new ModConfigSpec(values, sections, sectionComments);
            for (ConfigValue<?> v : values) {
                v.spec = spec;
            }
            return spec;
        }

        private List<String> fullPath(String path) {
            checkNotBuilt();
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : values) {
                if (existing.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config key defined twice: " + String.join(".", value.getPath()));
                }
            }
            if (sections.contains(value.getPath())) {
                throw new IllegalArgumentException("Config key clashes with a section: " + String.join(".", value.getPath()));
            }
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }

        private void checkNotBuilt() {
            if (built) {
                throw new IllegalStateException("This builder has already been built");
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Values
    // ─────────────────────────────────────────────────────────────────────────

    /** Handle for one config entry. {@link #get()} returns the loaded value, or the default before a load. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Class<?> type;
        private final Comparable<Object> min;
        private final Comparable<Object> max;
        String comment;
        volatile ModConfigSpec spec;
        volatile Object value;

        @SuppressWarnings("unchecked")
        ConfigValue(List<String> path, T defaultValue, Class<?> type, Comparable<?> min, Comparable<?> max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
            this.min = (Comparable<Object>) min;
            this.max = (Comparable<Object>) max;
            if (min != null && max != null && this.min.compareTo(max) > 0) {
                throw new IllegalArgumentException("Range min > max for " + String.join(".", path));
            }
            if (check(defaultValue) == null) {
                throw new IllegalArgumentException("Default " + defaultValue + " is not valid for "
                        + String.join(".", path) + " (" + describe() + ")");
            }
            this.value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            return (T) value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Path of the key, e.g. {@code [Economy, maxJobs]}. */
        public List<String> getPath() {
            return path;
        }

        /**
         * Sets the value in memory. If the owning spec has been loaded from a file, the file is
         * rewritten with the new value.
         *
         * @throws IllegalArgumentException if the value has the wrong type or is out of range
         */
        public void set(T newValue) {
            Object checked = check(newValue);
            if (checked == null) {
                throw new IllegalArgumentException(newValue + " is not valid for "
                        + String.join(".", path) + " (" + describe() + ")");
            }
            this.value = checked;
            ModConfigSpec owner = spec;
            if (owner != null && owner.isLoaded()) {
                owner.save();
            }
        }

        /** Returns the value converted to this entry's type, or {@code null} if it is not acceptable. */
        Object check(Object raw) {
            Object converted = convert(raw);
            if (converted == null) {
                return null;
            }
            if (min != null && min.compareTo(converted) > 0) {
                return null;
            }
            if (max != null && max.compareTo(converted) < 0) {
                return null;
            }
            return converted;
        }

        private Object convert(Object raw) {
            if (raw == null) {
                return null;
            }
            if (type == Integer.class || type == Long.class) {
                if (!(raw instanceof Number n)) {
                    return null;
                }
                long whole;
                if (raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte) {
                    whole = n.longValue();
                } else {
                    double d = n.doubleValue();
                    if (Double.isNaN(d) || Double.isInfinite(d) || d != Math.rint(d)
                            || d < Long.MIN_VALUE || d >= 0x1p63) {
                        return null;
                    }
                    whole = (long) d;
                }
                if (type == Long.class) {
                    return whole;
                }
                if (whole < Integer.MIN_VALUE || whole > Integer.MAX_VALUE) {
                    return null;
                }
                return (int) whole;
            }
            if (type == Double.class) {
                return raw instanceof Number n ? n.doubleValue() : null;
            }
            if (type == Float.class) {
                return raw instanceof Number n ? n.floatValue() : null;
            }
            if (List.class.isAssignableFrom(type)) {
                return raw instanceof List<?> ? raw : null;
            }
            return type.isInstance(raw) ? raw : null;
        }

        String describe() {
            String typeName = List.class.isAssignableFrom(type) ? "List" : type.getSimpleName();
            if (min != null || max != null) {
                return typeName + " in range " + min + ".." + max;
            }
            return typeName;
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class, null, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer.class, min, max);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, Long.class, min, max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, Double.class, min, max);
        }
    }
}
