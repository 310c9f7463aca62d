/*
 * Lets code subscribe callbacks for when a config screen opens or closes, and dispatches them in
 * the order they were added; the closed event passes the earlier and current value maps plus a map
 * of changes held as object arrays.
 */
package net.valnoren.thighfigured.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static event dispatcher for config screen lifecycle callbacks.
 */
public final class ConfigScreenEvents {
    private ConfigScreenEvents() {}

    @FunctionalInterface
    public interface OpenedCallback {
        void onOpened(GeneratedConfig config, Map<String, Object> values);
    }

    @FunctionalInterface
    public interface ClosedCallback {
        void onClosed(GeneratedConfig config, Map<String, Object> before, Map<String, Object> now, Map<String, Object[]> changed);
    }

    private static final List<OpenedCallback> OPENED_LISTENERS = new ArrayList<>();
    private static final List<ClosedCallback> CLOSED_LISTENERS = new ArrayList<>();

    public static void onOpened(OpenedCallback callback) {
        OPENED_LISTENERS.add(callback);
    }

    public static void onClosed(ClosedCallback callback) {
        CLOSED_LISTENERS.add(callback);
    }

    public static void fireOpened(GeneratedConfig config, Map<String, Object> values) {
        // Listeners run one after another on the calling thread; an exception from one stops the
        // rest.
        for (OpenedCallback l : OPENED_LISTENERS) l.onOpened(config, values);
    }

    public static void fireClosed(GeneratedConfig config, Map<String, Object> before, Map<String, Object> now, Map<String, Object[]> changed) {
        // Every listener receives the same map instances, so edits one listener makes are seen by
        // later ones.
        for (ClosedCallback l : CLOSED_LISTENERS) l.onClosed(config, before, now, changed);
    }
}
