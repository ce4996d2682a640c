/*
 * Lazily creates one shared factory and builds config readers by provider type; only Firebase
 * yields a reader, and the default provider is Firebase.
 */
package consent;

/**
 * 配置提供者工厂类
 * 负责创建不同类型的配置读取器实例
 */
public class ConfigProviderFactory {

    public enum ProviderType {
        Firebase,
        URL;

        public static ProviderType[] allTypes() {
            return new ProviderType[]{Firebase, URL};
        }
    }

    public static ConfigProviderFactory instance;

    /**
     * Being synchronized, concurrent first calls still create a single factory.
     */
    public static synchronized ConfigProviderFactory getInstance()
    {
        if (null == instance) {
            instance = new ConfigProviderFactory();
        }

        return instance;
    }

    public ConfigValueReader getDefaultProvider()
    {
        return getProvider(ProviderType.Firebase);
    }

    /**
     * 根据配置类型获取对应的配置读取器
     *
     * @param provider 配置类型
     * @return 配置读取器实例
     */
    public ConfigValueReader getProvider(ProviderType provider){
        ConfigValueReader instance = null;
        switch (provider){
            case Firebase:
                instance = new FirebaseConfigReader();
                break;
            // URL and any other type end here, so getProvider returns null for them and callers
            // must check the result.
            default:
                break;
        }
        return instance;
    }
}
