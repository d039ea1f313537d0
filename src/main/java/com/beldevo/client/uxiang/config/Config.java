/*
 * Keeps three Properties tables, one per asset file, filled once by init and each read by key
 * through its own getter. The single eagerly built instance is shared by all callers, so init must
 * run before the getters; before it, every lookup finds an empty table and returns null.
 */
package com.beldevo.client.uxiang.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 应用配置, 启动时从assets下的三个properties文件读取:
 * config.properties(服务器地址等), feature.properties(固定城市等版本特性), version.properties(版本信息).
 * The files are read as UTF-8 text.
 */
public class Config {

    private static final Config config = new Config();

    private final Properties properties = new Properties();
    private final Properties featureProperties = new Properties();
    private final Properties versionProperties = new Properties();

    private Config() {
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * 读取assets中的配置文件, 必须在使用其他方法之前调用
     */
    public void init(Context context) {
        // Each load throws on failure, so a missing config.properties also leaves the feature and
        // version tables empty.
        load(context, "config.properties", properties);
        load(context, "feature.properties", featureProperties);
        load(context, "version.properties", versionProperties);
    }

    private void load(Context context, String fileName, Properties target) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Reading through a UTF-8 reader lets values hold Chinese text as-is, where
            // Properties.load(InputStream) would decode the bytes as ISO-8859-1.
            target.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            // Every screen depends on these settings, so a missing file stops the app at once.
            throw new IllegalStateException("cannot read assets/" + fileName, e);
        } finally {
            // in stays null when open itself throws, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 服务器接口等配置, 不存在时返回null
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * 版本特性配置(固定城市、客服电话等), 不存在时返回null
     */
    public String getFeatureProperties(String key) {
        return featureProperties.getProperty(key);
    }

    /**
     * 版本信息配置, 不存在时返回null
     */
    public String getVersionPerperty(String key) {
        return versionProperties.getProperty(key);
    }
}
