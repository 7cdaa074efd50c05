/*
 * Binds a list of Doc items to rows of the search_item layout, filling each row with the title,
 * owner name, page count, cover image and star state. Tapping the owner name opens HomeActivity
 * with a search text made of the @ prefix plus that name. The submenu button shows the doc menu.
 * The star adds or removes the doc in the shared starred list kept by API and AppStateM, then
 * redraws the list so every row's star matches that state.
 */
package com.pelnobex.pdf.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.activity.HomeActivity;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.menu.MenuBuilderM;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Keeps the caller's list by reference, so later changes to it show up after notifyDataSetChanged.
 */
public class DocAdapter extends BaseAdapter {

	private Context context;
	private List<Doc> items;

	public DocAdapter(Context context, List<Doc> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// Inflates only when no recycled row is passed in. A recycled row still carries the
			// text, image and listeners of its previous doc, which is why every view below is set
			// again on each call.
			v = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
		}

		final Doc doc = items.get(position);
		((TextView) v.findViewById(R.id.title)).setText(doc.getTitle());

		((TextView) v.findViewById(R.id.onUserName)).setText(doc.getUsername());
		((TextView) v.findViewById(R.id.onUserName)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, HomeActivity.class);
				// The extra carries "@" plus the owner name, e.g. "@abc", which searchNew turns
				// into a username search.
				i.putExtra("SEACH_TEXT", API.USERNAME_ + doc.getUsername());
				context.startActivity(i);
			}
		});
		((TextView) v.findViewById(R.id.pageCount)).setText("" + doc.getPagecount());
		v.findViewById(R.id.onSubMenu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MenuBuilderM.docMenu(view, doc).show();
			}
		});

		ImageView image = (ImageView) v.findViewById(R.id.image);
		// Requests the first page's large thumbnail URL for this doc. The same ImageView is reused
		// by recycled rows.
		ImageLoader.getInstance().displayImage(API.getFirstPageLarge(doc), image);

		ImageView star = (ImageView) v.findViewById(R.id.onStar);

		// The icon reflects whether the doc is in AppStateM's starred list at bind time.
		if (API.isStarred(doc)) {
			star.setImageResource(R.drawable.star_full);
		} else {
			star.setImageResource(R.drawable.star_none);
		}

		star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vv) {

				// Reads the star state at click time rather than bind time, so a stale row still
				// toggles the right way. Both branches save the state, and notifyDataSetChanged
				// then rebinds every row with the new icon.
				if (API.isStarred(doc)) {
					API.removeStar(context, doc);
				} else {
					API.starDoc(context, doc);
				}
				DocAdapter.this.notifyDataSetChanged();
			}
		});
		return v;
	}

}
