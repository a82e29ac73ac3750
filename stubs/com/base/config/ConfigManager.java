// Stand-in for the config library's ConfigManager (not available): there is no ads config to
// switch, so setEnabled keeps nothing.
package com.base.config;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
    }
}
