package se.zalrato.scratchpad;

/**
 * Automatic generated class from build
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "se.zalrato.scratchpad";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 80;
    public static final String VERSION_NAME = "1.79";
}
