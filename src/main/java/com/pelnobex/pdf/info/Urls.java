/*
 * Opens a URL through an ACTION_VIEW intent, which throws if no installed activity can handle it.
 */
package com.pelnobex.pdf.info;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Urls {

	public static void open(Context c, String url) {
		c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
