/*
 * Caches the game level in memory and stores it in the "OxSDK_common_key_values" preferences under
 * "game_level". initialize must run first: it opens the preferences once and loads the stored
 * level. Until then getGameLevel returns 0 and setGameLevel changes nothing.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 关卡存储器
 * 使用单例模式 + SharedPreferences 实现关卡持久化存储
 * 支持获取和更新关卡，支持后台写入
 */
public class GameLevelStore {

    public volatile static GameLevelStore instance;
    public SharedPreferences prefs;
    public boolean loaded;
    public int gameLevel = 0;

    public GameLevelStore() {
    }

    /**
     * 获取单例实例
     */
    public static GameLevelStore getInstance() {
        if (instance == null) {
            synchronized (GameLevelStore.class) {
                if (instance == null) {
                    instance = new GameLevelStore();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前关卡
     *
     * @return 当前关卡数
     */
    public int getGameLevel() {
        return gameLevel;
    }

    /**
     * 设置关卡（异步写入）
     *
     * @param gameLevel 要设置的关卡数
     */
    public void setGameLevel(int gameLevel) {
        // An unchanged level skips the write entirely.
        if (this.gameLevel == gameLevel) {
            return;
        }
        // Before initialize, prefs is null, so the new level is dropped and not even kept in
        // memory.
        if (prefs != null) {
            // 更新内存缓存
            this.gameLevel = gameLevel;
            // apply writes to disk asynchronously, while the in-memory value is already updated.
            prefs.edit().putInt("game_level", gameLevel).apply();
        }
    }

    /**
     * 初始化存储器，只生效一次
     */
    public void initialize(Context context) {
        // Later calls, even with another Context, keep the first preferences and level.
        if (loaded) return;

        this.prefs = context.getSharedPreferences("OxSDK_common_key_values", Context.MODE_PRIVATE);
        readLevel();
        loaded = true;
    }

    /**
     * 从 SharedPreferences 读取关卡
     */
    public final void readLevel() {
        // Calling this before initialize throws NullPointerException, because prefs is still null.
        gameLevel = prefs.getInt("game_level", 0);
    }
}
