/*
 * Checks the page list of one document and the per-result popup menu, starting from HomeActivity
 * searches against the PublicationServer data. It reuses HomeActivityTest's static helpers, so
 * their waiting and row-building rules apply here too.
 */
package com.pelnobex.pdf.search.activity;

import static com.pelnobex.pdf.search.activity.HomeActivityTest.results;
import static com.pelnobex.pdf.search.activity.HomeActivityTest.row;
import static com.pelnobex.pdf.search.activity.HomeActivityTest.searching;
import static com.pelnobex.pdf.search.activity.HomeActivityTest.start;
import static com.pelnobex.pdf.search.activity.HomeActivityTest.tab;
import static com.pelnobex.pdf.search.activity.HomeActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.ServerTest;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.api.AppStateM;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class ImagesListActivityTest extends ServerTest {

	@Test
	public void openedDocShowsARowAPageAndATapOpensThePage() throws Exception {
		HomeActivity home = start(searching("national geographic oceans"));
		results(home).performItemClick(null, 0, 0);
		// Robolectric records a started activity without launching it, so the intent HomeActivity
		// sent is replayed into a new ImagesListActivity.
		ImagesListActivity a = Robolectric.buildActivity(ImagesListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("National Geographic Oceans", ((TextView) a.findViewById(R.id.title)).getText().toString());

		final ListView pages = (ListView) a.findViewById(R.id.listView1);
		// The document has pageCount 3 in the server data, so API.getImages yields three URLs.
		assertEquals(3, pages.getCount());
		for (int i = 0; i < 3; i++) {
			final ImageView page = (ImageView) row(pages, i);
			// Images load in the background; waitFor idles the main looper until each ImageView
			// has received a drawable.
			waitFor(() -> page.getDrawable() != null);
		}
		// Page URLs have 1-based page numbers and the _thumb_large suffix, served from the image
		// host.
		String third = "http://localhost:" + server.getPort() + "/d02/jpg/page_3_thumb_large.jpg";
		assertEquals(third, pages.getItemAtPosition(2));

		// Tapping a row starts ACTION_VIEW with that page's URL.
		pages.performItemClick(row(pages, 2), 2, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(third, view.getDataString());
	}

	static PopupMenu menu(HomeActivity home, int position) {
		// Clicking onSubMenu builds and shows the popup, and the Robolectric shadow keeps the
		// latest one.
		row(results(home), position).findViewById(R.id.onSubMenu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	@Test
	public void menuShareSendsTitleDescriptionAndAddress() throws Exception {
		HomeActivity home = start(searching("wired"));
		menu(home, 0).getMenu().performIdentifierAction(R.string.share, 0);
		Intent send = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The expected text is the title, a space, two newlines, the description, two newlines,
		// then a web address built from username and docname.
		assertEquals("Wired UK \n\nTechnology, science and culture\n\nhttp://issuu.com/condenast/docs/wired-uk", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuDownloadListsTheDocOfflineAfterARestart() throws Exception {
		HomeActivity home = start(searching("wired"));
		PopupMenu menu = menu(home, 0);
		// With the server stopped, the download fails: its dialog closes and nothing is added to
		// offlineResutls.
		server.stop();
		menu.getMenu().performIdentifierAction(R.string.download, 0);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppStateM.get().offlineResutls.isEmpty());

		// startServer takes a new port and repoints the hosts, and the same menu and Doc are
		// reused for the retry.
		startServer();
		menu.getMenu().performIdentifierAction(R.string.download, 0);
		waitFor(() -> !AppStateM.get().offlineResutls.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		Doc doc = AppStateM.get().offlineResutls.get(0);
		// Every page URL from API.getImagesBig must be stored as a file in ImageLoader's disk
		// cache.
		for (String page : API.getImagesBig(doc)) {
			assertTrue(ImageLoader.getInstance().getDiskCache().get(page).isFile());
		}

		// Clearing the in-memory list before the restart shows that the offline list is reloaded
		// from saved state.
		AppStateM.get().offlineResutls.clear();
		HomeActivity restarted = start(searching("vogue"));
		restarted.findViewById(R.id.onLibrary).performClick();
		tab(restarted, 2).findViewById(R.id.onOffline).performClick();
		assertEquals(Arrays.asList("Wired UK"), titles((AdapterView<?>) tab(restarted, 2).findViewById(R.id.gridView1)));
	}
}
