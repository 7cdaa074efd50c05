/*
 * A runnable demo rather than a check: it launches HomeActivity against the local server, waits
 * for the first search to end, then prints the selected tab, the search text and each result row's
 * title, user name and page count. It asserts nothing beyond what waitFor checks.
 */
package com.pelnobex.pdf.search;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.search.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app against the stand-in server and prints what its first screen shows:
 * mvn -q test -Dtest=Start
 */
public class Start extends ServerTest {

	@Test
	public void start() throws Exception {
		final HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// progressBar1 turning GONE is taken as the sign that the first search task has finished.
		waitFor(() -> a.findViewById(R.id.progressBar1).getVisibility() == View.GONE);

		for (int tab : new int[] { R.id.onResults, R.id.onCatalog, R.id.onLibrary }) {
			if (a.findViewById(tab).isSelected()) {
				System.out.println("Tab in front: " + ((TextView) a.findViewById(tab)).getText());
			}
		}
		System.out.println("Search: " + ((TextView) a.findViewById(R.id.searchText)).getText());
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each row is built fresh from the adapter with no convertView, so it can be read
			// without being laid out on screen.
			View row = grid.getAdapter().getView(i, null, grid);
			System.out.println(String.format("  %s | %s | %s pages", text(row, R.id.title), text(row, R.id.onUserName), text(row, R.id.pageCount)));
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
