/*
 * Stand-in for the host platform's extension points. Extensions are registered by the name of the
 * point; a call goes to each registered extension in the order they were registered, or, when there
 * is none, to the default implementation, and returns their results in that order.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();

    private final T defaultImpl;
    private final String extensionPointName;

    private PluginProxy(T defaultImpl, String extensionPointName) {
        this.defaultImpl = defaultImpl;
        this.extensionPointName = extensionPointName;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPointName, Object filter) {
        return new PluginProxy<>(defaultImpl, extensionPointName);
    }

    /** Registers an extension of the point, as an installed extension would be. */
    public static void register(String extensionPointName, Object extension) {
        EXTENSIONS.computeIfAbsent(extensionPointName, k -> new ArrayList<>()).add(extension);
    }

    public static void clear() {
        EXTENSIONS.clear();
    }

    @SuppressWarnings("unchecked")
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<Object> extensions = EXTENSIONS.getOrDefault(extensionPointName, new ArrayList<>());
        List<R> results = new ArrayList<>();
        if (extensions.isEmpty()) {
            results.add(call.apply(defaultImpl));
        }
        extensions.forEach(extension -> results.add(call.apply((T) extension)));
        return results;
    }
}
