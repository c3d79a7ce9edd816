/*
 * Orders SurahItem values with String.compareTo on their file fields, which compares character by
 * character and is case-sensitive, so "10.mp3" sorts before "2.mp3".
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

import java.util.Comparator;

public class MyModelComparator implements Comparator<SurahItem> {
    public MyModelComparator() {
    }

    @Override
    public int compare(SurahItem item, SurahItem otherItem) {
        return item.file.compareTo(otherItem.file);
    }
}
