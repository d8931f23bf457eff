package jp.ixratra.escape.haikou;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
