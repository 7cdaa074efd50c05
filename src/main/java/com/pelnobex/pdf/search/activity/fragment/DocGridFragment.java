/*
 * An abstract grid of Docs that subclasses fill by implementing getList. Tapping a cell starts
 * ImagesListActivity with the Doc under the "doc" extra. The Doc is then moved to the front of
 * AppStateM's visited list.
 */
package com.pelnobex.pdf.search.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelnobex.pdf.info.R;
import com.pelnobex.pdf.info.model.Doc;
import com.pelnobex.pdf.search.activity.ImagesListActivity;
import com.pelnobex.pdf.search.adapter.DocAdapter;
import com.pelnobex.pdf.search.api.AppStateM;

import java.util.List;

public abstract class DocGridFragment extends Fragment {
    private DocAdapter adapter;
    private GridView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searh_result, container, false);
        list = (GridView) view.findViewById(R.id.gridView1);

        // The adapter keeps the list returned here, while the click handler calls getList again.
        // getList should therefore keep returning the same list, or tapped positions may point at
        // the wrong Doc.
        adapter = new DocAdapter(getActivity(), getList());

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ImagesListActivity.class);
                Doc value = getList().get(position);
                intent.putExtra("doc", value);
                startActivity(intent);
                // Removing before inserting at 0 moves the Doc to the front without duplicating
                // it. For example, visited [A,B,C] and a tap on C gives [C,A,B].
                AppStateM.get().vistedResutls.remove(value);
                AppStateM.get().vistedResutls.add(0, value);
            }
        });
        adapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Does nothing before onCreateView has set list. Otherwise it refreshes the adapter and posts
     * a jump back to the top.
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

    abstract public List<Doc> getList();
}
