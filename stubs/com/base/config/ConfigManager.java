// Stand-in for the config library's ConfigManager (not available): holds the ads-config flag.
package com.base.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private boolean enabled = true;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
