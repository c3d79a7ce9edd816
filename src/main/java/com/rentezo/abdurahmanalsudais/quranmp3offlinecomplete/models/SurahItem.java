/*
 * Holds four strings describing one surah entry, built directly or from a JSON object with keys
 * file, description, title and type. Equality and hashing both use all four fields, compared
 * null-safely. The fields are public and mutable, so an item changed while stored in a hash-based
 * collection may no longer be found.
 */
package com.rentezo.abdurahmanalsudais.quranmp3offlinecomplete.models;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SurahItem {
  public String file;
  public String description;
  public String title;
  public String type;
  
  public static SurahItem fromJson(JSONObject jsonObject) throws JSONException {
    SurahItem surahItem = new SurahItem();
    // getString throws JSONException when any key is missing, so a partial object produces no item
    // at all.
    surahItem.file = jsonObject.getString("file");
    surahItem.description = jsonObject.getString("description");
    surahItem.title = jsonObject.getString("title");
    surahItem.type = jsonObject.getString("type");
    return surahItem;
  }
  
  public SurahItem() {
    // Default constructor
  }
  
  public SurahItem(String file, String description, String title, String type) {
    this.file = file;
    this.description = description;
    this.title = title;
    this.type = type;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Comparing classes exactly means an instance of a subclass never equals a plain SurahItem.
    if (obj == null || getClass() != obj.getClass())
      return false;
    SurahItem that = (SurahItem) obj;
    return Objects.equals(file, that.file) && Objects.equals(description, that.description) && Objects.equals(title, that.title)
        && Objects.equals(type, that.type);
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(file, description, title, type);
  }
}
