package consent;

/**
 * 远程配置读取接口
 * 提供字符串、浮点数、整数的读取方法，支持默认值回退
 */
public interface ConfigValueReader {
    /**
     * 读取字符串类型配置
     *
     * @param key      配置键
     * @param defValue 默认值
     * @return 配置值，若读取失败返回默认值
     */
    String getString(String key, String defValue);

    /**
     * Same fallback contract as the other readers.
     */
    double getDouble(String key, double defValue);
    /**
     * 读取整数类型配置
     *
     * @param key      配置键
     * @param defValue 默认值
     * @return 配置值，若读取失败返回默认值
     */
    int getInt(String key, int defValue);
}
