package framework;

import java.util.HashMap;

/**
 * Ad unit ids by key, and the banner offsets in pixels by side.
 */
public class AdConfig {
    private final HashMap<String, String> units;
    private final HashMap<String, Integer> offsets = new HashMap<>();

    public AdConfig(HashMap<String, String> units) {
        this.units = units;
    }

    public String getUnitId(String key) {
        return units.get(key);
    }

    public void setOffset(String side, int px) {
        offsets.put(side, px);
    }

    public int getOffset(String side) {
        Integer offset = offsets.get(side);
        return offset == null ? 0 : offset;
    }
}
