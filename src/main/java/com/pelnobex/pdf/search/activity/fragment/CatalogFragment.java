/*
 * Lists magazine titles for one language in a ListView, with a header row that opens a form for
 * suggesting a magazine. A grid of language buttons above it picks what the list holds. Entry 0
 * (resId 0) shows the saved searches from AppStateM, and each other entry loads titles with
 * API.getMagazinesList from its raw resource. Both adapters read the shared magazines and
 * selectedLang fields. Tapping a title starts HomeActivity with that title as the search text, and
 * long-pressing a saved search deletes it.
 */
package com.pelnobex.pdf.search.activity.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.Urls;
import com.pelnobex.pdf.search.activity.HomeActivity;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.api.AppStateM;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends Fragment {
	private ListView list;
	/**
	 * Backs MagazineAdapter. Because of the header row, list position p maps to index p - 1.
	 */
	List<String> magazines = new ArrayList<String>();
	/**
	 * Indexed by grid position. An entry whose resId is 0 stands for saved searches, not a
	 * magazine resource.
	 */
	List<Lang> langsViews = new ArrayList<CatalogFragment.Lang>();

	/**
	 * Index into langsViews. 1 is the English entry, which matches the load from langsViews.get(1)
	 * each time the view is created.
	 */
	int selectedLang = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog, container, false);
		list = (ListView) view.findViewById(R.id.listView1);
		list.setFastScrollEnabled(true);
		// Declared final so the language buttons' click handlers can refresh it.
		final MagazineAdapter adapter = new MagazineAdapter();

		// ADD NEW Magazine
		View suggest = inflater.inflate(R.layout.maganize_item, null, false);
		TextView textVew = (TextView) suggest.findViewById(R.id.title);
		textVew.setGravity(Gravity.CENTER);
		textVew.setText(getString(R.string._suggest_new_manazine).toUpperCase());
		textVew.setTextColor(Color.parseColor("#505050"));
		suggest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the form at ADD_NEW_MAG through Urls.open.
				Urls.open(getActivity(), ADD_NEW_MAG);
			}
		});

		// add languages, once for each view that is created
		langsViews.clear();
		langsViews.add(new Lang(0, R.string.my_search));
		langsViews.add(new Lang(R.raw.en_, R.string.ENGLISH));
		langsViews.add(new Lang(R.raw.ru_, R.string.RUSSIAN));
		langsViews.add(new Lang(R.raw.es_, R.string.ESPANOL));
		langsViews.add(new Lang(R.raw.it_, R.string.ITALIANO));
		langsViews.add(new Lang(R.raw.fr_, R.string.FRANCAIS));

		// Cleared first so the list holds only one language's titles, and English is marked again.
		magazines.clear();
		selectedLang = 1;
		magazines.addAll(API.getMagazinesList(getActivity(), langsViews.get(1).resId));

		final GridView grid = (GridView) view.findViewById(R.id.langGrid);
		// Inflates a new view on every call and ignores convertView, so each redraw rebuilds the
		// buttons and their listeners.
		grid.setAdapter(new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.lang_item, parent, false);
				final Button text = (Button) view.findViewById(R.id.langID);
				final Lang lang = langsViews.get(position);
				text.setText(getString(lang.langNameId).toUpperCase());
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// selectedLang is set before the grid's notifyDataSetChanged, which refers
						// to this anonymous adapter, so the redraw highlights only the clicked
						// button.
						selectedLang = position;
						text.setSelected(true);
						notifyDataSetChanged();
						magazines.clear();
						// A resId of 0 copies the saved searches. Any other value loads that
						// language's titles.
						if (lang.resId == 0) {
							magazines.addAll(AppStateM.get().savedSearch);
						} else {
							magazines.addAll(API.getMagazinesList(getActivity(), lang.resId));
						}

						adapter.notifyDataSetChanged();
						// Scrolls to position 1, the first title below the header.
						firstElement();

					}
				});
				// The selected state is worked out again on each call because the views are
				// rebuilt each time.
				if (position == selectedLang) {
					text.setSelected(true);
				} else {
					text.setSelected(false);
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return langsViews.size();
			}
		});

		// Position 0 becomes this header, which shifts every title down by one. On older platform
		// versions it must be added before setAdapter.
		list.addHeaderView(suggest);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Titles are read at position - 1 to skip the header. For example, position 3
				// gives magazines.get(2).
				if (magazines.size() > position - 1) {
					Intent i = new Intent(getActivity(), HomeActivity.class);
					i.putExtra("SEACH_TEXT", magazines.get(position - 1));
					startActivity(i);
				}
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// On the saved searches, a long press removes the title both from the stored
				// searches and from the visible list. Magazine titles stay.
				if (langsViews.get(selectedLang).resId != 0) {
					return false;
				}
				// Uses the same offset of one for the header. remove(Object) drops the first entry
				// equal to the string.
				String search = magazines.get(position - 1);
				API.removeSearch(getActivity(), search);
				magazines.remove(search);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		return view;
	}

	class Lang {
		int resId;
		int langNameId;

		public Lang(int resId, int langId) {
			this.resId = resId;
			this.langNameId = langId;
		}
	}

	/**
	 * Reuses convertView when it is given and only resets the title text.
	 */
	class MagazineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return magazines.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Upper-cased only for display. magazines keeps the original text, which is what gets
			// sent as the search text.
			final String title = magazines.get(position).toUpperCase();
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.maganize_item, parent, false);
			}
			TextView text = (TextView) view.findViewById(R.id.title);
			text.setText(title);
			return view;
		}
	}

	private static final String ADD_NEW_MAG = "https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform";

	/**
	 * Posted so it runs after the adapter update. Position 1 skips the header.
	 */
	public void firstElement() {
		list.post(new Runnable() {

			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public void run() {
				list.setSelection(1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					list.smoothScrollToPosition(1);
			}
		});
	}
}
