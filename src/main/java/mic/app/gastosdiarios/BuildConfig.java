package mic.app.gastosdiarios;

public final class BuildConfig {
    public static final String APPLICATION_ID = "mic.app.gastosdiarios";
    public static final int VERSION_CODE = 337;
    public static final String VERSION_NAME = "3.637.G";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
