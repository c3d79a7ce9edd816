package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models;

/**
 * One home screen entry; id tells entries apart (see Consts.id_*).
 */
public class HomeItem {
    public int id;
    public int icon;
    public String title;

    public HomeItem(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }
}
