package com.soldevex.newdodol.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.TodoAdapter;
import com.soldevex.newdodol.data.nativeBean.TodoBean;

public class TodoFragment extends Fragment {

    /**
     * Null until onCreateView has run, so refreshList checks it first.
     */
    private TodoAdapter todoAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_template_big_media, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        ListView listView = (ListView) view.findViewById(R.id.btnStartDay);
        // The host must be a MainActivity because of this cast.
        todoAdapter = new TodoAdapter((MainActivity) getActivity(), TodoBean.queryTodoList(getActivity()));
        listView.setAdapter(todoAdapter);
    }

    public void refreshList() {
        if (todoAdapter != null) {
            todoAdapter.notifyDataSetChanged();
        }
    }
}
