/*
 * Holds the app's settings as static fields, with no instance state; the non-final fields can be
 * reassigned at runtime by any code, while the final ones stay fixed once the class loads.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.webview;

public class Config {
    /**
     * The array's runtime type is String[], so storing any non-String element through this
     * Object[] reference throws ArrayStoreException.
     */
    public static final Object[] TITLES = new String[]{"Sample App"};
    public static final String[] URLS = {"https://webapp.example/apps/"};

    public static boolean COLLAPSING_ACTIONBAR = true;
    public static boolean PULL_TO_REFRESH = false;
    public static boolean HIDE_TABS = false;
    public static boolean HIDE_ACTIONBAR = false;
    public static boolean LOAD_AS_PULL = true;
    public static boolean USE_DRAWER = false;
    public static boolean LIGHT_TOOLBAR_THEME = false;
    public static boolean SPLASH = false;

    public static String ANALYTICS_ID = "";

    /**
     * Final fixes only the array reference; its elements can still be replaced.
     */
    public static final String[] OPEN_OUTSIDE_WEBVIEW = {"tel:", "mailto:"};
    /**
     * Empty array, so any loop over it runs zero times.
     */
    public static final String[] OPEN_ALL_OUTSIDE_EXCEPT = {};

    public static boolean HIDE_DRAWER_HEADER = false;

    public static boolean HIDE_MENU_NAVIGATION = true;
    public static boolean HIDE_MENU_SHARE = false;
    public static boolean HIDE_MENU_HOME = false;
    public static boolean SHOW_NOTIFICATION_SETTINGS = true;
    public static boolean MULTI_WINDOWS = false;

    public static int SPLASH_SCREEN_DELAY = 0;
    public static String[] PERMISSIONS_REQUIRED = {};
    public static boolean STATIC_TOOLBAR_TITLE = false;

    /**
     * These final primitives are compile-time constants, so they are inlined into code that reads
     * them.
     */
    public static final boolean INTERSTITIAL_PAGE_LOAD = true;
    public static final int INTERSTITIAL_INTERVAL = 2;

    public static String NO_CONNECTION_PAGE = "";
    public static int TOOLBAR_ICON = 0;
}
