/*
 * Drives HomeActivity end to end under Robolectric against the PublicationServer data: the first
 * search, typed searches, sorting, user searches, the catalog, the library and stars. The helpers
 * start the activity from an intent and wait until progressBar1 is gone, then read tabs by
 * fragment index and rows by asking the adapter for a fresh view. Expected titles and orders
 * follow the server's fixed document list, so any change to that list means changing these tests.
 * Stars and saved searches persist through API and AppStateM across the activities started within
 * one test.
 */
package com.pelnobex.pdf.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.ServerTest;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.api.AppStateM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends ServerTest {

	/** Starts HomeActivity as the intent asks and waits for its search to end. */
	static HomeActivity start(Intent intent) throws Exception {
		// setup runs create, start and resume, so onCreate has already started its search when
		// waitFor begins polling.
		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return a;
	}

	static Intent searching(String text) {
		// The extra key is the one HomeActivity reads for the search text.
		return new Intent().putExtra("SEACH_TEXT", text);
	}

	/** The view of tab i: 0 results, 1 catalog, 2 library. */
	static View tab(HomeActivity a, int i) {
		// The index follows the order in which HomeActivity adds its fragments, so it must change
		// if that order does.
		return a.getSupportFragmentManager().getFragments().get(i).getView();
	}

	static View row(AdapterView<?> grid, int position) {
		// A null convertView makes the adapter build a new row, independent of what is shown on
		// screen.
		return grid.getAdapter().getView(position, null, grid);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> titles(AdapterView<?> grid) {
		return textsOf(grid, R.id.title);
	}

	static AdapterView<?> results(HomeActivity a) {
		return (AdapterView<?>) tab(a, 0).findViewById(R.id.gridView1);
	}

	@Test
	public void startSearchesACatalogTitleAndShowsTheResults() throws Exception {
		// An empty intent makes onCreate pick a random catalog title, so the test can only check
		// that the title is in the list read from R.raw.en_.
		HomeActivity a = start(new Intent());
		String searched = ((TextView) a.findViewById(R.id.searchText)).getText().toString();
		assertTrue(API.getMagazinesList(a, R.raw.en_).contains(searched));
		assertEquals(View.VISIBLE, results(a).getVisibility());
		// The results tab is visible and the catalog hidden, as show(R.id.onResults) leaves them.
		assertTrue(tab(a, 0).isShown());
		assertFalse(tab(a, 1).isShown());

		Doc first = AppStateM.get().searchResutls.get(0);
		View row = row(results(a), 0);
		assertEquals(first.getTitle(), text(row, R.id.title));
		assertEquals(first.getUsername(), text(row, R.id.onUserName));
		// The row shows the page count as plain digits, hence the string concatenation.
		assertEquals("" + first.getPagecount(), text(row, R.id.pageCount));
	}

	@Test
	public void typedSearchShowsMatchesOrNoResultsAndIsSaved() throws Exception {
		final HomeActivity a = start(searching("wired"));
		((TextView) a.findViewById(R.id.searchText)).setText("vogue");
		a.findViewById(R.id.onSearch).performClick();
		// The typed query matches two documents; polling for a count of 2 waits until the second
		// search has replaced the first one's results, and the two tie on relevance, so server
		// list order decides.
		waitFor(() -> results(a).getCount() == 2);
		assertEquals(Arrays.asList("Vogue Paris", "Vogue Italia"), titles(results(a)));

		((TextView) a.findViewById(R.id.searchText)).setText("no such magazine");
		a.findViewById(R.id.onSearch).performClick();
		// With no match, onPostExecute shows the no-results view, and the next assert expects the
		// grid hidden.
		waitFor(() -> tab(a, 0).findViewById(R.id.onResuls).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results(a).getVisibility());

		a.findViewById(R.id.onCatalog).performClick();
		AdapterView<?> langs = (AdapterView<?>) tab(a, 1).findViewById(R.id.langGrid);
		// Row 0 of the language grid lists saved searches, newest first and upper-cased; the
		// intent's search is absent because only the search button saves, and list row 0 is a
		// separate link row, hence subList from 1.
		row(langs, 0).performClick();
		ListView list = (ListView) tab(a, 1).findViewById(R.id.listView1);
		assertEquals(Arrays.asList("NO SUCH MAGAZINE", "VOGUE"), titles(list).subList(1, 3));
	}

	@Test
	public void sortButtonReopensTheSearchInThatOrder() throws Exception {
		HomeActivity a = start(searching("national geographic"));
		// The views sort relaunches HomeActivity with the same text and the views key instead of
		// re-sorting in place.
		tab(a, 0).findViewById(R.id.onViews).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("national geographic", next.getStringExtra("SEACH_TEXT"));
		assertEquals(API.SORT_BY_VIEWS, next.getStringExtra("SEACH_SORT_BY"));

		HomeActivity sorted = start(next);
		// The three matches have 20000, 9000 and 500 views in the server data, so descending views
		// gives this order.
		assertEquals(Arrays.asList("Traveler", "National Geographic Oceans", "National Geographic Wildlife"), titles(results(sorted)));
	}

	@Test
	public void userNameShowsOnlyThatUsersDocs() throws Exception {
		HomeActivity a = start(searching("vogue"));
		// Tapping a row's user name starts a new search for that user, whose text carries an @
		// prefix.
		row(results(a), 0).findViewById(R.id.onUserName).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("@condenast", next.getStringExtra("SEACH_TEXT"));

		HomeActivity user = start(next);
		// The profile stream is newest first: epochs 1735000000, 1705000000 and 1695000000 give
		// this order.
		assertEquals(Arrays.asList("Vogue Paris", "Wired UK", "Vogue Italia"), titles(results(user)));
	}

	@Test
	public void catalogSwitchesLanguagesOpensTitlesAndRemovesSavedSearches() throws Exception {
		// The search is saved before the activity starts, so the catalog's saved-search entry has
		// something to list.
		API.saveSearch(org.robolectric.RuntimeEnvironment.getApplication(), "my old search");
		HomeActivity a = start(searching("wired"));
		a.findViewById(R.id.onCatalog).performClick();
		assertTrue(tab(a, 1).isShown());
		Fragment catalog = a.getSupportFragmentManager().getFragments().get(1);
		// Detaching and reattaching rebuilds the catalog fragment's view, checking that it
		// rebuilds its lists from state; views must be looked up again afterwards.
		a.getSupportFragmentManager().beginTransaction().detach(catalog).commitNow();
		a.getSupportFragmentManager().beginTransaction().attach(catalog).commitNow();
		ListView list = (ListView) catalog.getView().findViewById(R.id.listView1);
		AdapterView<?> langs = (AdapterView<?>) catalog.getView().findViewById(R.id.langGrid);
		// The saved-search entry comes first in the language grid, followed by one entry per
		// language.
		assertEquals(Arrays.asList("MY SEARCH", "ENGLISH", "РУССКИЙ", "ESPAÑOL", "ITALIANO", "FRANÇAIS"), textsOf(langs, R.id.langID));
		assertEquals(Arrays.asList("NATIONAL GEOGRAPHIC", "NEWSWEEK", "THE ECONOMIST", "TIME", "VOGUE", "WIRED"), titles(list).subList(1, 7));

		row(langs, 2).performClick();
		assertEquals(Arrays.asList("ВОКРУГ СВЕТА", "КОММЕРСАНТЪ ВЛАСТЬ", "НАУКА И ЖИЗНЬ", "ОГОНЁК"), titles(list).subList(1, 5));
		// Position 1 is the first title after the link row, and clicking it launches a search for
		// that title.
		list.performItemClick(null, 1, 0);
		assertEquals("ВОКРУГ СВЕТА", shadowOf(a).getNextStartedActivity().getStringExtra("SEACH_TEXT"));

		// Row 0's own click handler opens a link through ACTION_VIEW.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

		row(langs, 0).performClick();
		assertEquals(Arrays.asList("MY OLD SEARCH"), titles(list).subList(1, 2));
		// A long press on a saved search removes it from both the list and AppStateM.savedSearch,
		// leaving only row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals(1, list.getCount());
		assertTrue(AppStateM.get().savedSearch.isEmpty());
	}

	/**
	 * Collects the text of one view id from every adapter row, in adapter order.
	 */
	static List<String> textsOf(AdapterView<?> grid, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			texts.add(text(row(grid, i), id));
		}
		return texts;
	}

	@Test
	public void libraryListsStarredAndVisitedDocsAndOpensThem() throws Exception {
		HomeActivity a = start(searching("national geographic"));
		// Relevance order here is d01, d02, d03, so this stars d02 and then opens d03, which both
		// starts ImagesListActivity and records d03 as visited.
		row(results(a), 1).findViewById(R.id.onStar).performClick();
		results(a).performItemClick(null, 2, 0);
		assertEquals(ImagesListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.onLibrary).performClick();
		assertTrue(tab(a, 2).isShown());
		AdapterView<?> grid = (AdapterView<?>) tab(a, 2).findViewById(R.id.gridView1);
		tab(a, 2).findViewById(R.id.onStarred).performClick();
		assertEquals(Arrays.asList("National Geographic Oceans"), titles(grid));
		tab(a, 2).findViewById(R.id.onVisited).performClick();
		assertEquals(Arrays.asList("Traveler"), titles(grid));

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		// d03 is the visited doc, opened from result index 2.
		assertEquals("d03", ((Doc) open.getSerializableExtra("doc")).getDocumentId());
	}

	@Test
	public void starIconTogglesAndStarsSurviveARestart() throws Exception {
		HomeActivity a = start(searching("wired"));
		// Each later check rebuilds row 0 so its icon reflects the current star state, and the
		// three clicks leave the doc starred: on, off, on.
		ImageView star = (ImageView) row(results(a), 0).findViewById(R.id.onStar);
		assertEquals(R.drawable.star_none, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.star_full, shadowOf(((ImageView) row(results(a), 0).findViewById(R.id.onStar)).getDrawable()).getCreatedFromResId());
		star.performClick();
		assertFalse(API.isStarred(AppStateM.get().searchResutls.get(0)));
		star.performClick();

		// Clearing the in-memory list means the restarted activity can show the star only from
		// what was saved.
		AppStateM.get().staredResutls.clear();
		HomeActivity restarted = start(searching("wired"));
		ImageView restored = (ImageView) row(results(restarted), 0).findViewById(R.id.onStar);
		assertEquals(R.drawable.star_full, shadowOf(restored.getDrawable()).getCreatedFromResId());
	}
}
