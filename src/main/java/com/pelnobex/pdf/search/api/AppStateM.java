/*
 * A process-wide singleton holding the app's result lists and saved searches, shared with API and
 * the adapters through get(). save writes the starred, offline and saved-search lists as JSON
 * array strings into the private config_1 preferences, then saves AppState. load reads them back
 * and replaces the lists. searchResutls and vistedResutls live only in memory.
 */
package com.pelnobex.pdf.search.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.info.wrapper.AppState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppStateM {

	private static AppStateM instance = new AppStateM();

	private static final String CONFIG = "config_1";
	private static final String STARED_RESUTLS = "staredResutls";
	private static final String OFFLINERESUTLS = "offlineResutls";
	private static final String SAVEDSEARCH = "savedsearch";

	/**
	 * searchResutls and vistedResutls are never written by save, so they start empty in each
	 * process.
	 */
	public List<Doc> searchResutls = new ArrayList<Doc>();
	public List<Doc> staredResutls = new ArrayList<Doc>();
	public List<Doc> offlineResutls = new ArrayList<Doc>();
	public List<Doc> vistedResutls = new ArrayList<Doc>();

	public List<String> savedSearch = new ArrayList<String>();

	/**
	 * These are static fields, although API writes them through get(); every caller sees the same
	 * values.
	 */
	public static String searchText;
	public static String searchSortBy = API.SORT_BY_RELEVALCE;

	public static AppStateM get() {
		return instance;
	}

	/**
	 * Writes whatever lists are in memory, so calling it before load replaces the stored lists
	 * with the in-memory ones, which start empty. commit writes synchronously.
	 */
	public void save(Context c) {
		SharedPreferences sp = c.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(STARED_RESUTLS, toString(staredResutls));
		edit.putString(OFFLINERESUTLS, toString(offlineResutls));
		edit.putString(SAVEDSEARCH, stringsToString(savedSearch));
		edit.commit();
		AppState.get().save(c);
	}

	/**
	 * Missing keys give null, which fromString and stringsFromString turn into empty lists. The
	 * list fields are replaced rather than refilled, so any code still holding the old list
	 * objects, such as an adapter, keeps the old contents.
	 */
	public void load(Context c) {
		SharedPreferences sp = c.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		staredResutls = fromString(sp.getString(STARED_RESUTLS, null));
		offlineResutls = fromString(sp.getString(OFFLINERESUTLS, null));
		savedSearch = stringsFromString(sp.getString(SAVEDSEARCH, null));
		AppState.get().load(c);
	}

	public String toString(List<Doc> docs) {
		JSONArray array = new JSONArray();
		for (Doc d : docs) {
			try {
				// A doc whose toJSON throws is logged and left out, so the saved array can be
				// shorter than the list.
				array.put(d.toJSON());
			} catch (Exception e) {
				Log.e("TEST", "", e);
			}
		}
		return array.toString();
	}

	public String stringsToString(List<String> strings) {
		JSONArray array = new JSONArray();
		for (String string : strings) {
			array.put(string);
		}
		return array.toString();
	}

	public List<Doc> fromString(String input) {
		List<Doc> list = new ArrayList<Doc>();

		if (input != null) {
			try {
				JSONArray array = new JSONArray(input);
				for (int i = 0; i < array.length(); i++) {

					list.add(new Doc(array.getJSONObject(i)));
				}
			} catch (Exception e) {
				Log.e("TEST", "", e);

			}
		}
		return list;
	}

	public List<String> stringsFromString(String input) {
		List<String> list = new ArrayList<String>();

		if (input != null) {
			try {
				JSONArray array = new JSONArray(input);
				for (int i = 0; i < array.length(); i++) {

					list.add(array.getString(i));
				}
			} catch (Exception e) {
				// Same partial-result behaviour as fromString.
				Log.e("TEST", "", e);

			}
		}
		return list;
	}

}
