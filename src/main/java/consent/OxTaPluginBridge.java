/*
 * Forwards events by reflection to an optional plugin class, which is looked up once when the
 * shared instance is built. trackEvent does nothing unless SdkCore reports the plugin enabled and
 * the class was found. It then reads the class's static INSTANCE field, finds trackEvent(Context,
 * String, Bundle) and invokes it with the SDK context and a bundle that carries the lifetime ad
 * value.
 */
package consent;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import core.SdkCore;

/**
 * OxTAPlugin 桥接类
 * <p>
 * 通过反射方式调用 OxTAPlugin 的 trackEvent 方法，
 * 在 OxTAPlugin 不存在时静默跳过，不影响主流程。
 */
public class OxTaPluginBridge {

    public volatile static OxTaPluginBridge instance;
    public Class<?> pluginClass;

    public OxTaPluginBridge() {
        try {
            // When the class is absent, pluginClass stays null and only a debug line is logged, so
            // later trackEvent calls return early.
            pluginClass = Class.forName("com.adsdk.oxtaplugin.OxTAPlugin");
        } catch (ClassNotFoundException e) {
            OxLog.debug("OxTAPlugin not found");
        }
    }

    public static OxTaPluginBridge getInstance() {
        if (instance == null) {
            synchronized (OxTaPluginBridge.class) {
                if (instance == null) {
                    instance = new OxTaPluginBridge();
                }
            }
        }
        return instance;
    }

    /**
     * 跟踪事件到 OxTAPlugin
     *
     * @param eventName 事件名称
     * @param params    事件参数包
     */
    public void trackEvent(String eventName, Bundle params) {
        if (!SdkCore.getInstance().isTaPluginEnabled()) {
            return;
        }
        if (pluginClass == null) {
            return;
        }

        try {
            Context context = SdkCore.getInstance().getContext();
            // 获取 OxTAPlugin.INSTANCE 实例
            java.lang.reflect.Field instanceField = pluginClass.getField("INSTANCE");
            Object pluginInstance = instanceField.get(null);
            // 获取 trackEvent 方法并调用
            Method trackEventMethod = pluginClass.getDeclaredMethod(
                    "trackEvent", Context.class, String.class, Bundle.class);
            // Adds lt_ad_value to the caller's own Bundle, so the caller sees it afterwards.
            if (params == null) params = new Bundle();
            params.putDouble("lt_ad_value", SdkCore.getInstance().getLifetimeAdValue());
            trackEventMethod.invoke(pluginInstance, context, eventName, params);
        } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            OxLog.error("Internal error in OxTAPlugin:" + e);
        }
    }

}
