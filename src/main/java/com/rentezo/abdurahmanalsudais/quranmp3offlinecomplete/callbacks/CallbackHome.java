/*
 * Single-method listener that receives the position of a clicked item.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.callbacks;

public interface CallbackHome {
  void onClick(int position);
}
