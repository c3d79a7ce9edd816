/*
 * Shared settings: a log tag, two fixed web addresses, and two non-final ints that start at 2 and
 * 10 and can be reassigned at runtime.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

public class Config {
    public static final String AD_TAG = "AdsTag";
    public static final String MORE_APPS_LINK = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    public static final String WEB_VIEW_LINK = "https://www.quranwow.com/#/ch/1/t1/ar-allah/t2/none/a1/assudais-64/a2/none/v/1";

    public static int CLICKS_SHOW_INTER = 2;
    public static int SURAH_LIST_AD_INTERVAL = 10;
}
