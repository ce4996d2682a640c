package gdpr;

import android.content.Context;

/**
 * The consent tool stored for this app, if any ("gdpr_tool" in OxSDK_consent_config, by name).
 */
public abstract class ConsentConfigStore {
    private static GdprTool defaultTool;

    public static void load(Context context) {
        String name = context.getSharedPreferences("OxSDK_consent_config", Context.MODE_PRIVATE)
                .getString("gdpr_tool", null);
        defaultTool = null;
        for (GdprTool tool : GdprTool.values()) {
            if (tool.name().equals(name)) defaultTool = tool;
        }
    }

    /** The stored tool, or null when none is stored. */
    public static GdprTool getDefaultTool() {
        return defaultTool;
    }
}
