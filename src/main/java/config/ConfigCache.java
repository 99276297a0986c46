package config;

/**
 * Server configuration fetched once per process by the login screens. The allowed area codes are
 * shared with AreaCodeConfig, so the country list uses what the phone login screen loaded.
 */
public class ConfigCache {
    private static final ConfigCache INSTANCE = new ConfigCache();

    public static ConfigCache getInstance() {
        return INSTANCE;
    }

    public boolean isAreaCodeLoaded() {
        int[] codes = AreaCodeConfig.getInstance().getAreaCodes();
        return codes != null && codes.length > 0;
    }

    public void setAreaCodes(int[] codes) {
        AreaCodeConfig.getInstance().setAreaCodes(codes);
    }
}
