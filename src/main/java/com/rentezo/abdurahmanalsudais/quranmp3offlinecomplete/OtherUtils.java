/*
 * App-wide constants for view types, media control intents, repeat modes, private-folder types and
 * names, themes and orientations, plus string keys and two mutable ad counters. Values are unique
 * only within each group: 4 is TYPE_FORGROUND, VIEW_TYPE_VIDEO and INTENT_NEXT, and 7 is both
 * THEME_CODING_ADDICT and ORIENT_PORTRAIT, so a value only means something together with its
 * group.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

public class OtherUtils {
    public static final int TYPE_FORGROUND = 4;
    public static final int TYPE_BACKGROUND = 5;
    public static final short VIEW_TYPE_VIDEO = 4;
    public static final short VIEW_TYPE_AD = 6;
    public static final int INTENT_PREV = 1;
    public static final int INTENT_PLAY = 2;
    public static final int INTENT_PAUSE = 3;
    public static final int INTENT_NEXT = 4;
    public static final int INTENT_REWIND = 5;
    public static final int INTENT_FORWARD = 6;
    public static final long SEEK_MULTIPLIER = 500;

    /**
     * These repeat codes differ from the ones in Consts, where REPEAT_ALL is 3 and 1 means no
     * repeat, so the two sets cannot be used in place of each other.
     */
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_CURRENT = 2;
    public static final int REPEAT_STOP_THERE = 3;
    public static final String PLAYED_POSITON = "played_position";

    public static final int PRIVATE_TYPE_VIDS = 70;
    public static final int PRIVATE_TYPE_IMGS = 80;
    public static final int PRIVATE_TYPE_AUDS = 90;
    public static final String PRIVATE_TYPE_KEY = "private_type";
    public static final String PRIVATE_FOLDER_VIDS = "Pri_vid";
    public static final String PRIVATE_FOLDER_IMAGE = "Pri_Img";
    public static final String PRIVATE_FOLDER_AUDIO = "Pri_aud";

    public static final int ADS_REPEAT_RATE = 30;
    /**
     * Non-final statics that start at 0 and can be changed by any code.
     */
    public static int Ads_Added_In_All_Videos;
    public static int Ads_Added_In_This_Folder;

    public static final int THEME_GREEN_LIGHT = 1;
    public static final int THEME_GREEN_DARK = 2;
    public static final int THEME_BLUE_LIGHT = 3;
    public static final int THEME_BLUE_DARK = 4;
    public static final int THEME_MAGENTA_LIGHT = 5;
    public static final int THEME_MAGENTA_DARK = 6;
    public static final int THEME_CODING_ADDICT = 7;

    public static final int ORIENT_PORTRAIT = 7;
    public static final int ORIENT_LANDSCAPE = 8;


    /**
     * These keys are non-final, so they can be reassigned at runtime.
     */
    public static String KEY_TITLE = "title_text";
    public static String KEY_BODY = "body_text";
    public static String KEY_PHOTO_LINK = "photo_link";
    public static String KEY_BUTTON_TEXT = "button_text";
    public static String KEY_VISIT_LINK = "visit_link";
    public static String KEY_MAP = "mapp";
    public static String KEY_TYPE = "type";
}
