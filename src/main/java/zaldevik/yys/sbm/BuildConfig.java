package zaldevik.yys.sbm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
