package app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "radio.fm.Nigeria";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "radioNigeriaUi7";
    public static final String FLAVOR_FIRST = "radioNigeria";
    public static final String FLAVOR_LAST = "ui7";
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "2.1.2";
    public static final String TAG = "RUY_8570676C_28";
    public static final boolean IS_WORLD_RADIO = false;
    public static final boolean FOR_TAKING_SCREENSHOTS = false;
}
