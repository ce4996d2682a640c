/*
 * Holds Adjust event tokens keyed by event name, in its own copy of the map it is given.
 */
package core;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust event tokens by event name.
 */
public class EventTokenConfig {
    private final Map<String, String> tokens;

    public EventTokenConfig(Map<String, String> tokens) {
        this.tokens = new HashMap<>(tokens);
    }

    public Map<String, String> getTokens() {
        return tokens;
    }
}
