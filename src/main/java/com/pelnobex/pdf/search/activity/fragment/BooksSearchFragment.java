/*
 * Shows the search results kept in the shared AppStateM.searchResutls in a grid, with a progress
 * bar shown while a search runs. Three sort tabs (relevance, date, views) each store the chosen
 * order in the static AppStateM.searchSortBy, mark only that tab as selected, and start
 * HomeActivity with the current search text and sort order as extras. Tapping a result hands the
 * Doc to API.openDoc. The state methods switch between the progress bar and the grid, and this
 * class's own onCreateView and notifyDataSetChanged replace the ones it inherits from
 * DocGridFragment.
 */
package com.pelnobex.pdf.search.activity.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.activity.HomeActivity;
import com.pelnobex.pdf.search.adapter.DocAdapter;
import com.pelnobex.pdf.search.api.API;
import com.pelnobex.pdf.search.api.AppStateM;

import java.util.ArrayList;
import java.util.List;

public class BooksSearchFragment extends DocGridFragment {
    private DocAdapter adapter;
    private GridView list;
    private ProgressBar progressBar;
    private View noResults;
    /**
     * The three sort tabs in the order relevance, date, views. It is refilled on each onCreateView
     * and is the only list unselectAll walks.
     */
    List<View> sortViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid starts hidden behind the progress bar and only becomes visible when
        // stateResults is called.
        View view = inflater.inflate(R.layout.searh_result, container, false);
        list = (GridView) view.findViewById(R.id.gridView1);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        noResults = view.findViewById(R.id.onResuls);
        progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        // The adapter wraps the shared list returned by getList, so new results appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new DocAdapter(getActivity(), getList());

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same shared list that the adapter draws, so the tapped
                // cell and the Doc match.
                Doc value = getList().get(position);
                API.openDoc(getActivity(), value);
            }
        });

        View onRelevance = view.findViewById(R.id.onRelevance);
        // Relevance is marked selected each time the view is created, whatever value
        // AppStateM.searchSortBy holds.
        onRelevance.setSelected(true);
        View onDate = view.findViewById(R.id.onDate);
        View onViews = view.findViewById(R.id.onViews);
        // The list is cleared first so that recreating the view does not keep tabs from an earlier
        // view.
        sortViews.clear();
        sortViews.add(onRelevance);
        sortViews.add(onDate);
        sortViews.add(onViews);

        onRelevance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All tabs are cleared before the clicked one is selected, so only one tab stays
                // highlighted; unselectAll also scrolls the grid.
                unselectAll();
                AppStateM.searchSortBy = API.SORT_BY_RELEVALCE;
                v.setSelected(true);
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.putExtra("SEACH_TEXT", AppStateM.get().searchText);
                i.putExtra("SEACH_SORT_BY", AppStateM.searchSortBy);
                startActivity(i);
            }
        });
        onDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectAll();
                AppStateM.searchSortBy = API.SORT_BY_DATE;
                v.setSelected(true);
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.putExtra("SEACH_TEXT", AppStateM.get().searchText);
                i.putExtra("SEACH_SORT_BY", AppStateM.searchSortBy);
                startActivity(i);
            }
        });
        onViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectAll();
                AppStateM.searchSortBy = API.SORT_BY_VIEWS;
                v.setSelected(true);
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.putExtra("SEACH_TEXT", AppStateM.get().searchText);
                i.putExtra("SEACH_SORT_BY", AppStateM.searchSortBy);
                startActivity(i);
            }
        });

        // Refreshes the grid and queues the scroll to position 1 now that list and adapter are
        // set.
        notifyDataSetChanged();
        return view;
    }

    /**
     * Clears the selected state of every sort tab, then posts a scroll of the grid to position 1.
     */
    public void unselectAll() {
        all(new Function() {

            @Override
            public void update(View view) {
                view.setSelected(false);

            }
        }, sortViews);
        // Posted so the scroll runs after pending layout. setSelection jumps at once, and the
        // smooth scroll runs only on API 8 and later.
        list.post(new Runnable() {

            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public void run() {
                list.setSelection(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    list.smoothScrollToPosition(1);
                }
            }
        });

    }

    interface Function {
        void update(View view);
    }

    /**
     * Applies f to each view in list order. An empty list does nothing.
     */
    public void all(Function f, List<View> views) {
        for (View v : views) {
            f.update(v);
        }
    }

    /**
     * Unlike the inherited version, this scrolls to position 1 instead of 0. It does nothing until
     * onCreateView has set list.
     */
    @Override
    public void notifyDataSetChanged() {
        if (list != null) {
            list.post(new Runnable() {

                @TargetApi(Build.VERSION_CODES.FROYO)
                @Override
                public void run() {
                    list.setSelection(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        list.smoothScrollToPosition(1);
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Guarded on progressBar only. list is set in the same onCreateView, so both are set by the
     * time this runs.
     */
    public void stateSearch() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    public void stateResults() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (list != null) {
            list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no null checks, so it must only be called after onCreateView. It does not show the
     * noResults view; getNoResults returns that view to the caller.
     */
    public void stateNoResults() {
        progressBar.setVisibility(View.GONE);
        list.setVisibility(View.GONE);

    }

    @Override
    public List<Doc> getList() {
        return AppStateM.get().searchResutls;
    }

    public View getNoResults() {
        return noResults;
    }

}
