/*
 * Static helpers that build search and image URLs for a remote document service, fetch and parse
 * its JSON results, and keep the user lists (starred, visited, offline, saved searches) in the
 * AppStateM singleton, saving after most changes. A query goes from search to searchNew. searchNew
 * either hands @name queries to searchUserName or builds a publication search URL. Both check
 * searchCache by the URL's hash, fetch with get on a miss, parse rsp._content.stream into Doc
 * objects and return null on any failure. Network calls block, so searches and download must run
 * off the main thread; downloadDoc does this with a background task and a progress dialog.
 */
package com.pelnobex.pdf.search.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;

import com.pelnobex.android.utils.LOG;
import com.pelnobex.pdf.CopyAsyncTask;
import com.pelnobex.pdf.info.AppsConfig;
import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Content;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.activity.ImagesListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class API {

	public static final String USERNAME_ = "@";
	private static final String TEST = "TEST";
	public static final String SORT_BY_DATE = "epoch";
	public static final String SORT_BY_RELEVALCE = "relevance";
	public static final String SORT_BY_VIEWS = "views";

	/**
	 * Maximum heap in KiB; the cache capacity is one eighth of it. For example, a 64 MiB heap
	 * gives 65536 / 8 = 8192. LruCache's default sizeOf counts each entry as 1, so this value caps
	 * the number of cached responses.
	 */
	final static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	final static int cacheSize = maxMemory / 8;

	/**
	 * Raw JSON response strings keyed by int hashes. The built URL's hash and the caller's
	 * textHashCode both map to the same response.
	 */
	static LruCache<Integer, String> searchCache = new LruCache<Integer, String>(cacheSize);

	public static String getRandomMagazine(Context c) {
		List<String> magazinesList = getMagazinesList(c, R.raw.en_);

		// Throws IllegalArgumentException if the resource yields no names, because nextInt(0) is
		// invalid.
		return magazinesList.get(new Random().nextInt(magazinesList.size()));
	}

	public static List<String> getAllMagazinesList(Context c) {
		List<String> en = getMagazinesList(c, R.raw.en_);
		List<String> ru = getMagazinesList(c, R.raw.ru_);
		// The ru names are appended after the en ones, without re-sorting and without removing
		// names that appear in both.
		en.addAll(ru);

		return en;
	}

	public static List<String> getMagazinesList(Context c, int id) {
		// The set drops repeated names. The result is sorted afterwards because a HashSet has no
		// order.
		Set<String> set = new HashSet<String>();

		InputStream inputStream = c.getResources().openRawResource(id);
		BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

		String line;
		try {
			while ((line = r.readLine()) != null) {

				// skip section headers and blank lines
				if (line.startsWith("[") || line.trim().length() == 0) {
					continue;
				}
				// Names are trimmed and uppercased before deduplication, so " abc " and "ABC"
				// become one entry, "ABC".
				set.add(line.trim().toUpperCase());
			}
		} catch (IOException e) {
			// A read error keeps the names read so far. The reader is closed in finally either
			// way.
			e.printStackTrace();
		} finally {
			try {
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		List<String> res = new ArrayList<String>(set);
		Collections.sort(res);

		return res;
	}

	public static String getWwwUrl(Doc doc) {
		return "http://issuu.com/" + doc.getUsername() + "/docs/" + doc.getDocname();
	}

	/**
	 * lang and sortBy are not used here. The profile stream is requested with a fixed seed and the
	 * owner username, and pageSize is added only when count is positive.
	 */
	public static List<Doc> searchUserName(String username, String lang, String sortBy, int count, int textHashCode) {
		try {

			Uri.Builder builder = new Uri.Builder();

			builder.scheme("http").authority(AppsConfig.API_HOST).appendPath("call").appendPath("stream").appendPath("api").appendPath("profile").appendPath("2").appendPath("0").appendPath("initial").appendQueryParameter("format", "json");

			if (count > 0) {
				builder.appendQueryParameter("pageSize", "" + count);
			}
			if (isNotEmpty(username)) {
				builder.appendQueryParameter("seed", "4849");
				builder.appendQueryParameter("ownerUsername", username);
			}

			String url = builder.build().toString();

			int hashCode = url.hashCode();
			String res = searchCache.get(hashCode);

			// On a cache miss the response is fetched. Both cache keys are written only after
			// parsing succeeds, so a response that fails to parse is never cached.
			if (res == null) {
				res = get(url);
			}

			JSONObject obj = new JSONObject(res);
			JSONArray jsonArray = obj.getJSONObject("rsp").getJSONObject("_content").getJSONArray("stream");
			List<Doc> list = new ArrayList<Doc>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Doc doc = Doc.BUILD(new Content(jsonArray.getJSONObject(i).getJSONObject("content")));
				// Drops any doc whose title starts with this fixed phrase, ignoring case.
				if (doc.getTitle().toLowerCase().startsWith("Сделка в Краснодаре".toLowerCase()) == false) {
					list.add(doc);
				}
			}
			searchCache.put(hashCode, res);
			searchCache.put(textHashCode, res);
			return list;

		} catch (Exception e) {
			LOG.e(e);
		}
		// Any network, JSON or Doc-building exception ends here with null, so callers must handle
		// null as well as an empty list.
		return null;
	}

	public static List<Doc> searchNew(String text, String lang, String sortBy, int count, int textHashCode) {
		try {
			// Records the query and sort in shared state before anything else, so they are set
			// even when the search fails.
			AppStateM.get().searchText = text;
			AppStateM.get().searchSortBy = sortBy;

			boolean isL = false;

			if (text.trim().startsWith("%")) {
				AppsConfig.IS_FREE = false;
				AppsConfig.ADMOB_ID = "";
				text = text.replace("%", "").trim();
				isL = true;
			}

			String username = "";
			// A query such as "@abc" becomes a username search for "abc". The text is dropped and
			// the sort is forced to date.
			if (text.startsWith(API.USERNAME_)) {
				username = text.trim().substring(API.USERNAME_.length());
				text = "";
				sortBy = SORT_BY_DATE;
			}

			// Language is always "all"; the lang argument is not used.
			String language = "all";

			if (isNotEmpty(username)) {
				return searchUserName(username, language, sortBy, count, textHashCode);
			}

			Uri.Builder builder = new Uri.Builder();
			builder.scheme("http").authority(AppsConfig.API_HOST).appendPath("call").appendPath("stream").appendPath("api").appendPath("publicationsearch").appendPath("1").appendPath("0").appendPath("initial");
			if (isNotEmpty(text)) {
				builder.appendQueryParameter("query", text);
			}

			if (isNotEmpty(language)) {
				builder.appendQueryParameter("language", language);
			}

			if (count > 0) {
				builder.appendQueryParameter("pageSize", "" + count);
			}

			if (isNotEmpty(sortBy)) {
				builder.appendQueryParameter("sortBy", sortBy);
			}

			if (isNotEmpty(username)) {
				builder.appendQueryParameter("subscribedUsername", username);
				builder.appendQueryParameter("action", "issuu.user.list_subscribers");
			}

			builder.appendQueryParameter("format", "json");

			// The parameters appear in the order they were appended, with format last. The cache
			// keys on this exact string, so reordering parameters changes every key.
			String url = builder.build().toString();

			LOG.d("url", url);
			int hashCode = url.hashCode();
			String res = searchCache.get(hashCode);

			if (res == null) {
				res = get(url);
			}

			JSONObject obj = new JSONObject(res);
			JSONArray jsonArray = obj.getJSONObject("rsp").getJSONObject("_content").getJSONArray("stream");
			List<Doc> list = new ArrayList<Doc>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Doc doc = Doc.BUILD(new Content(jsonArray.getJSONObject(i).getJSONObject("content")));
				if (doc.getTitle().toLowerCase().startsWith("Сделка в Краснодаре".toLowerCase()) == false) {
					list.add(doc);
				}
			}

			searchCache.put(hashCode, res);
			searchCache.put(textHashCode, res);
			return list;

		} catch (Exception e) {
			LOG.e(e);
		}
		return null;
	}

	public static List<Doc> search(String text, String lang, String sortBy, int count) {
		// The raw text's hash becomes the second cache key, so the response is also stored under
		// it.
		return searchNew(text, lang, sortBy, count, text.hashCode());
	}

	public static boolean isNotEmpty(String str) {
		return (str != null && str.trim().length() != 0);
	}

	public static void openDoc(Context c, Doc doc) {
		Intent intent = new Intent(c, ImagesListActivity.class);
		intent.putExtra("doc", doc);
		c.startActivity(intent);

		// Removing and re-adding at index 0 keeps visited docs most-recent-first, without
		// duplicates as far as Doc equality goes. This list is not saved.
		AppStateM.get().vistedResutls.remove(doc);
		AppStateM.get().vistedResutls.add(0, doc);
	}

	public static void starDoc(Context c, Doc doc) {
		// Same move-to-front pattern, followed by a save so the star persists.
		AppStateM.get().staredResutls.remove(doc);
		AppStateM.get().staredResutls.add(0, doc);

		AppStateM.get().save(c);
	}

	public static boolean isStarred(Doc doc) {
		// Membership uses Doc equality, not identity, unless Doc leaves equals unoverridden.
		return AppStateM.get().staredResutls.contains(doc);
	}

	public static void removeStar(Context c, Doc doc) {
		AppStateM.get().staredResutls.remove(doc);
		AppStateM.get().staredResutls.remove(doc);

		AppStateM.get().save(c);

	}

	public static String getFirstPageLarge(Doc doc) {
		// The %s receives the document id; id abc gives abc/jpg/page_1_thumb_large.jpg on
		// IMAGE_HOST.
		return String.format("http://" + AppsConfig.IMAGE_HOST + "/%s/jpg/page_1_thumb_large.jpg", doc.getDocumentId());
	}

	public static String getFirstPageMedium(Doc doc) {
		return String.format("http://" + AppsConfig.IMAGE_HOST + "/%s/jpg/page_1_thumb_medium.jpg", doc.getDocumentId());
	}

	public static List<String> getImages(Doc doc) {
		List<String> list = new ArrayList<String>();

		// Pages run from 1 to getPagecount inclusive, so a page count of 0 gives an empty list.
		// Page 3 of id abc gives abc/jpg/page_3_thumb_large.jpg.
		for (int i = 1; i <= doc.getPagecount(); i++) {
			String url = "http://" + AppsConfig.IMAGE_HOST + "/%s/jpg/page_%s_thumb_large.jpg";
			String page = String.format(url, doc.getDocumentId(), i);
			LOG.d(TEST, page);

			list.add(page);
		}

		return list;
	}

	public static List<String> getImagesBig(Doc doc) {
		List<String> list = new ArrayList<String>();

		for (int i = 1; i <= doc.getPagecount(); i++) {
			// Same numbering as getImages, but each URL points to the full-size page image without
			// the thumb suffix.
			String url = "http://" + AppsConfig.IMAGE_HOST + "/%s/jpg/page_%s.jpg";
			String page = String.format(url, doc.getDocumentId(), i);
			LOG.d(TEST, page);

			list.add(page);
		}

		return list;
	}

	/**
	 * Blocking GET using a new client on each call. Connect and socket reads each time out after
	 * 10000 ms, and the body is returned as text whatever the status code.
	 */
	public static String get(String url) throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();

		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		HttpResponse responce = client.execute(request);
		HttpEntity httpEntity = responce.getEntity();
		return EntityUtils.toString(httpEntity);
	}

	/**
	 * Runs on the calling thread and loads the full-size pages in order. Before each page it sends
	 * h, if given, a message whose arg1 is the 1-based page number, e.g. 3 for the third of 12.
	 */
	public static void download(Context c, Doc doc, Handler h) {
		List<String> list = getImagesBig(doc);

		int count = 0;
		for (String page : list) {
			Message m = new Message();
			m.arg1 = ++count;
			if (h != null) {
				h.sendMessage(m);
			}
			LOG.d(TEST, "Downloading ... " + page);
			// A page that fails to load leaves the doc out of the offline list.
			if (ImageLoader.getInstance().loadImageSync(page) == null) {
				return;
			}
		}

		// Reached only when every page loaded. The doc then moves to the front of the offline list
		// and the state is saved.
		AppStateM.get().offlineResutls.remove(doc);
		AppStateM.get().offlineResutls.add(0, doc);
		AppStateM.get().save(c);
	}

	public static void shareDoc(View view, Doc doc, String pageUrl) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		StringBuilder result = new StringBuilder();
		// The shared text is the title, then the description if it is not blank, then the doc's
		// web link, then the page URL if one is given, each separated by a blank line.
		result.append(doc.getTitle() + " \n\n");

		if (doc.getDescription() != null && doc.getDescription().trim().length() != 0) {
			result.append(doc.getDescription() + "\n\n");
		}

		result.append(getWwwUrl(doc));

		if (pageUrl != null) {
			result.append("\n\n");
			result.append(pageUrl);
		}

		sharingIntent.putExtra(Intent.EXTRA_TEXT, result.toString());
		view.getContext().startActivity(sharingIntent);
	}

	public static void sharePage(View view, String page) {
		Intent sharingIntent = new Intent(Intent.ACTION_VIEW);
		// Opens the page image URL in a viewer rather than a send chooser. EXTRA_TEXT also carries
		// the URL.
		sharingIntent.setDataAndType(Uri.parse(page), "image/*");

		sharingIntent.putExtra(Intent.EXTRA_TEXT, page);
		view.getContext().startActivity(sharingIntent);
	}

	public static void downloadDoc(final Context context, final Doc doc) {
		final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.downloading), "...");
		progress.setCancelable(true);

		// The no-arg Handler binds to the calling thread's Looper, so downloadDoc must be called
		// from the main thread. Messages sent from the background download then run there and set
		// the dialog text to the page label followed by, for example, 3 / 12.
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				progress.setMessage(String.format("%s %s / %s", context.getString(R.string.page), msg.arg1, doc.getPagecount()));
			};
		};

		new CopyAsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				API.download(context, doc, handler);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Dismisses the dialog when the background work returns, whether all pages loaded
				// or download stopped early.
				if (progress != null) {
					progress.dismiss();
				}
			};
		}.execute();
	}

	public static void saveSearch(Context c, String search) {
		// Moves the search to the front without duplicates, then saves.
		AppStateM.get().savedSearch.remove(search);
		AppStateM.get().savedSearch.add(0, search);

		AppStateM.get().save(c);
	}
	
	public static void removeSearch(Context c, String search) {
		// Removes the first equal entry; saveSearch keeps at most one per text.
		AppStateM.get().savedSearch.remove(search);
		AppStateM.get().save(c);
	}

}
