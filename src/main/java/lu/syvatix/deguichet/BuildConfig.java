package lu.syvatix.deguichet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
