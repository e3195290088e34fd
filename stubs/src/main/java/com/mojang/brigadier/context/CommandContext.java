// Stand-in for Mojang's Brigadier command library, written for this project's stand-in server.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

/** What a command sees when it runs: who ran it and the argument values by name. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> values;

    public CommandContext(S source, Map<String, Object> values) {
        this.source = source;
        this.values = new HashMap<>(values);
    }

    public S getSource() { return source; }

    /** The value of an argument; {@code int.class} and the like accept their boxed values. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = values.get(name);
        Class<?> wanted = MethodType.methodType(type).wrap().returnType();
        if (value == null || !wanted.isInstance(value)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        @SuppressWarnings("unchecked")
        V result = (V) value;
        return result;
    }
}
