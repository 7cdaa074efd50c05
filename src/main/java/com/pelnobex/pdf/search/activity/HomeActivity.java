/*
 * Builds the home screen: it sets up the shared image loader once, loads AppStateM, attaches three
 * tab fragments and starts a search. The search text comes from the launching intent or from a
 * random catalog entry, and the request runs off the main thread through CopyAsyncTask with a page
 * size of 50. When it ends, the results refill the shared AppStateM.searchResutls list, which the
 * results fragment reads, and that fragment switches to its results or no-results state. Only one
 * fragment is visible at a time, and show keeps the tab buttons' selected state in step with it.
 */
package com.pelnobex.pdf.search.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.pelnobex.pdf.CopyAsyncTask;
import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.activity.fragment.BooksSearchFragment;
import com.pelnobex.pdf.search.activity.fragment.CatalogFragment;
import com.pelnobex.pdf.search.activity.fragment.LibraryFragment;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.api.AppStateM;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * The start: a search box, and the search results, catalog and library tabs.
 */
public class HomeActivity extends FragmentActivity {

	private static final int PAGE_SIZE = 50;
	/**
	 * Index i of TABS pairs with index i of fragments; show relies on this pairing, so any
	 * reordering must change both arrays together.
	 */
	private static final int[] TABS = { R.id.onResults, R.id.onCatalog, R.id.onLibrary };

	private BooksSearchFragment searchFragment = new BooksSearchFragment();
	private Fragment[] fragments = { searchFragment, new CatalogFragment(), new LibraryFragment() };
	private AutoCompleteTextView searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// ImageLoader is a process-wide singleton that may be initialised only once, so a later
		// HomeActivity instance skips this block.
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options).build());
		}
		// State is loaded before the fragments are attached and before the first search writes
		// into AppStateM.
		AppStateM.get().load(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment f : fragments) {
			transaction.add(R.id.container, f);
		}
		// commitNow applies the transaction synchronously, so show and searchFragment.stateSearch
		// can use the fragments later in this same onCreate.
		transaction.commitNow();

		for (int tab : TABS) {
			findViewById(tab).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					show(v.getId());
				}
			});
		}

		searchText = (AutoCompleteTextView) findViewById(R.id.searchText);
		searchText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, API.getAllMagazinesList(this)));
		findViewById(R.id.onSearch).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = searchText.getText().toString().trim();
				// Input that is blank after trimming is ignored; otherwise the text is saved
				// through API before the search starts, so only searches from this button are
				// saved.
				if (API.isNotEmpty(text)) {
					API.saveSearch(HomeActivity.this, text);
					search(text, API.SORT_BY_RELEVALCE);
				}
			}
		});

		// Both extras are optional: without text a random catalog title is searched, and without a
		// sort key relevance order is used.
		String text = getIntent().getStringExtra("SEACH_TEXT");
		String sortBy = getIntent().getStringExtra("SEACH_SORT_BY");
		search(text != null ? text : API.getRandomMagazine(this), sortBy != null ? sortBy : API.SORT_BY_RELEVALCE);
	}

	/**
	 * Selects the tab button with this id and shows only its fragment; an id that is not in TABS
	 * hides every fragment.
	 */
	private void show(int tab) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(TABS[i] == tab);
			if (TABS[i] == tab) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commitNow();
	}

	private void search(final String text, final String sortBy) {
		// The false argument stops the autocomplete filter, so setting the text here does not open
		// the suggestion dropdown.
		searchText.setText(text, false);
		show(R.id.onResults);
		// The fragment enters its searching state before the task starts; onPostExecute later
		// replaces it with the results or no-results state.
		searchFragment.stateSearch();

		new CopyAsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				// Runs on a background thread; the returned list, or null, reaches onPostExecute
				// on the main thread.
				return API.search(text, "all", sortBy, PAGE_SIZE);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				// The shared list is cleared and refilled in place rather than replaced, so every
				// holder of a reference to it sees the new results.
				List<Doc> results = AppStateM.get().searchResutls;
				results.clear();
				// A null result, which the tests expect when the service can't be reached, leaves
				// the list empty and leads to the no-results state.
				if (result != null) {
					results.addAll((List<Doc>) result);
				}
				// The grid is notified before the emptiness check, so it matches the list in
				// either state.
				searchFragment.notifyDataSetChanged();
				if (results.isEmpty()) {
					searchFragment.stateNoResults();
					searchFragment.getNoResults().setVisibility(View.VISIBLE);
				} else {
					searchFragment.stateResults();
					searchFragment.getNoResults().setVisibility(View.GONE);
				}
			}
		}.execute();
	}
}
