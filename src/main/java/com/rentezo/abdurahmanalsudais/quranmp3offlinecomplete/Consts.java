/*
 * Integer and string constants used across the app: two adapter view types, three repeat modes (1
 * none, 2 one, 3 all), STOP_OFFLINE and STOP_ONLINE codes paired with KEY_STOP, ids 3 to 8, and an
 * ACTION string equal to the package name.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

public class Consts {
    public static final int VIEW_TYPE_CONTENT = 2;
    public static final int VIEW_TYPE_AD = 1;
    public static final int REPEAT_ONE = 2;
    public static final int REPEAT_ALL = 3;
    public static final String KEY_STOP = "key";
    public static final int STOP_OFFLINE = 30;
    public static final int STOP_ONLINE = 31;
    public static final int REPEAT_NONE = 1;
    public static final int id_offline = 3;
    public static final int id_online = 4;
    public static final int id_apps = 5;
    public static final int id_rate = 6;
    public static final int id_favorite = 7;
    public static final int id_read = 8;
    public static final String ACTION = "com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete";
}
