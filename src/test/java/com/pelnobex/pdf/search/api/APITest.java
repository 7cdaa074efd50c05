/*
 * Exercises API directly, without activities: stars and saved searches reloaded through
 * AppStateM.load, search order for each sort key, user searches, and the null result when the
 * server is down. Expected ids follow the server's fixed documents.
 */
package com.pelnobex.pdf.search.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnobex.pdf.info.model.Content;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APITest extends ServerTest {

	/**
	 * The content fields of one Doc, in the shape Content reads.
	 */
	private static final String JSON = "{\"documentId\":\"x1\",\"title\":\"Wired\",\"description\":\"Tech\",\"username\":\"condenast\",\"docname\":\"wired\",\"pageCount\":3}";

	private static List<String> ids(List<Doc> docs) {
		List<String> ids = new ArrayList<String>();
		for (Doc d : docs) {
			ids.add(d.getDocumentId());
		}
		return ids;
	}

	@Test
	public void starsAndSavedSearchesSurviveAReload() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		API.starDoc(c, Doc.BUILD(new Content(new JSONObject(JSON))));
		API.saveSearch(c, "vogue");
		// Clearing memory and then loading shows that the star came back from saved state.
		AppStateM.get().staredResutls.clear();
		AppStateM.get().load(c);

		Doc restored = AppStateM.get().staredResutls.get(0);
		// Comparing toJSON strings checks that every field survived, since Doc.equals looks only
		// at documentId.
		assertEquals(new Doc(new JSONObject(JSON)).toJSON().toString(), restored.toJSON().toString());
		// A fresh Doc with the same id counts as starred, because equality is by documentId.
		assertTrue(API.isStarred(Doc.BUILD(new Content(new JSONObject(JSON)))));
		assertEquals(Arrays.asList("vogue"), AppStateM.get().savedSearch);

		API.removeStar(c, restored);
		API.removeSearch(c, "vogue");
		AppStateM.get().load(c);
		assertFalse(API.isStarred(Doc.BUILD(new Content(new JSONObject(JSON)))));
		assertTrue(AppStateM.get().savedSearch.isEmpty());
	}

	@Test
	public void searchFindsTitleWordsInTheOrderOfEachSortKey() {
		// Relevance counts title hits twice: d01 scores 4 + 2 = 6, d02 4, d03 2. Views are 500,
		// 9000 and 20000; epochs are 1700000000, 1720000000 and 1710000000.
		assertEquals(Arrays.asList("d01", "d02", "d03"), ids(API.search("national geographic", "all", API.SORT_BY_RELEVALCE, 20)));
		assertEquals(Arrays.asList("d03", "d02", "d01"), ids(API.search("national geographic", "all", API.SORT_BY_VIEWS, 20)));
		assertEquals(Arrays.asList("d02", "d03", "d01"), ids(API.search("national geographic", "all", API.SORT_BY_DATE, 20)));
		// Two docs tie on relevance, list order keeps d09 first, and pageSize 1 trims to that one.
		assertEquals(Arrays.asList("d09"), ids(API.search("vogue", "all", API.SORT_BY_RELEVALCE, 1)));
	}

	@Test
	public void userSearchReturnsThatUsersDocsNewestFirst() {
		// Epochs 1735000000, 1705000000 and 1695000000 give this newest-first order.
		List<Doc> docs = API.search(API.USERNAME_ + "condenast", "all", API.SORT_BY_RELEVALCE, 20);
		assertEquals(Arrays.asList("d09", "d08", "d10"), ids(docs));
		assertEquals("condenast", docs.get(2).getUsername());
	}

	@Test
	public void searchWithTheServiceDownReturnsNull() {
		// A stopped server makes API.search return null, not an empty list; HomeActivity shows
		// that as no results.
		server.stop();
		assertNull(API.search("wired", "all", API.SORT_BY_RELEVALCE, 20));
	}
}
