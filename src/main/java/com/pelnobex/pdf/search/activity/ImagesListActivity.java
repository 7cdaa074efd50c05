/*
 * Shows one Doc, passed as the serializable extra doc, as a vertical list of page images whose
 * URLs come from API.getImages. Each row is a bare ImageView filled by the shared ImageLoader, and
 * taps and long presses hand that row's page URL to API.
 */
package com.pelnobex.pdf.search.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.api.API;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pages of one document, a row a page. A tap opens the page, a long press shares it.
 */
public class ImagesListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_list);

		// The launching intent must carry doc; without it doc is null and the title line throws.
		final Doc doc = (Doc) getIntent().getSerializableExtra("doc");
		final List<String> pages = API.getImages(doc);
		((TextView) findViewById(R.id.title)).setText(doc.getTitle());

		ListView list = (ListView) findViewById(R.id.listView1);
		// Layout resource 0 is accepted because getView is overridden and never inflates a layout.
		list.setAdapter(new ArrayAdapter<String>(this, 0, pages) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every recycled row was built in this method, so the cast holds; a new ImageView
				// is created only when none is recycled.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(getContext());
					image.setAdjustViewBounds(true);
				}
				ImageLoader.getInstance().displayImage(getItem(position), image);
				return image;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// pages is the same list the adapter shows, so position selects the URL of the row
				// that was tapped.
				API.sharePage(view, pages.get(position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				API.shareDoc(view, doc, pages.get(position));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
}
