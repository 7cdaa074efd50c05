/*
 * Shows a library grid with three tabs: starred, offline and visited. Each tab copies the matching
 * list from AppStateM into the local magazines list, refreshes the adapter and marks only itself
 * as selected. Starred is shown when the view is created. Tapping a cell passes that Doc to
 * API.openDoc.
 */
package com.pelnobex.pdf.search.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.adapter.DocAdapter;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.api.AppStateM;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment {

    private GridView list;
    private DocAdapter adapter;

    /**
     * A local copy that backs the adapter. Tab switches clear and refill this same instance, so
     * the adapter never needs replacing.
     */
    List<Doc> magazines = new ArrayList<Doc>();
    /**
     * Holds the tabs in the order visited, starred, offline. unselectAll is the only reader.
     */
    List<View> tabViews = new ArrayList<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.library, container, false);
        list = (GridView) view.findViewById(R.id.gridView1);
        list.setFastScrollEnabled(true);
        adapter = new DocAdapter(getActivity(), magazines);

        final View onStarred = view.findViewById(R.id.onStarred);
        final View onOffline = view.findViewById(R.id.onOffline);
        final View onVisited = view.findViewById(R.id.onVisited);

        tabViews.clear();
        tabViews.add(onVisited);
        tabViews.add(onStarred);
        tabViews.add(onOffline);

        // Cleared so that recreating the view does not add the starred items twice.
        magazines.clear();
        magazines.addAll(AppStateM.get().staredResutls);
        onStarred.setSelected(true);

        onStarred.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies a snapshot of the list. Later changes to AppStateM.staredResutls show
                // only when a tab is tapped again.
                LibraryFragment.this.magazines.clear();
                magazines.addAll(AppStateM.get().staredResutls);
                adapter.notifyDataSetChanged();
                // Clears every tab before selecting this one, so one tab stays highlighted.
                unselectAll();
                onStarred.setSelected(true);
            }
        });

        onOffline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LibraryFragment.this.magazines.clear();
                magazines.addAll(AppStateM.get().offlineResutls);
                adapter.notifyDataSetChanged();
                unselectAll();
                onOffline.setSelected(true);

            }
        });

        onVisited.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LibraryFragment.this.magazines.clear();
                magazines.addAll(AppStateM.get().vistedResutls);
                adapter.notifyDataSetChanged();
                unselectAll();
                onVisited.setSelected(true);

            }
        });

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes magazines, the same list the adapter draws.
                API.openDoc(getActivity(), magazines.get(position));

            }
        });
        return view;
    }

    /**
     * Does nothing until onCreateView has set list. The jump to the top is posted to run after the
     * adapter refresh.
     */
    public void notifyDataSetChanged() {
        if (list != null) {
            list.post(new Runnable() {

                @Override
                public void run() {
                    list.setSelection(0);
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    public void unselectAll() {
        all(new Function() {

            @Override
            public void update(View view) {
                view.setSelected(false);

            }
        }, tabViews);

    }

    interface Function {
        void update(View view);
    }

    /**
     * Applies f to each view in order. An empty list does nothing.
     */
    public void all(Function f, List<View> views) {
        for (View v : views) {
            f.update(v);
        }
    }
}
