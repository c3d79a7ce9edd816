/*
 * Listener for two SurahItem events: a plain selection, and a long click that also passes the
 * pressed view.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.callbacks;

import android.view.View;

import com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models.SurahItem;

public interface CallbackSurah {
  void onSurahSelected(SurahItem item);
  void onSurahLongClicked(View view, SurahItem item);
}
