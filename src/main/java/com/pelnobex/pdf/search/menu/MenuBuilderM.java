/*
 * Builds a popup menu anchored at view with share and download entries for one Doc, without
 * showing it; the caller must call show. Each entry uses its string resource id as both item id
 * and title, so performIdentifierAction with R.string.share or R.string.download reaches it, and
 * each listener returns true to mark the click handled.
 */
package com.pelnobex.pdf.search.menu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.api.API;

public class MenuBuilderM {

	public static PopupMenu docMenu(final View view, final Doc doc) {
		PopupMenu menu = new PopupMenu(view.getContext(), view);
		menu.getMenu().add(Menu.NONE, R.string.share, Menu.NONE, R.string.share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				API.shareDoc(view, doc, null);
				return true;
			}
		});
		menu.getMenu().add(Menu.NONE, R.string.download, Menu.NONE, R.string.download).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				API.downloadDoc(view.getContext(), doc);
				return true;
			}
		});
		return menu;
	}
}
