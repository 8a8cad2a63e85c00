package com.soldevex.newdodol.ui;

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

    private TodoAdapter todoAdapter;

    public TodoFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_todo, container, false);
        init(v);
        return v;
    }

    private void init(View v) {
        ListView listView = ((ListView) v.findViewById(R.id.todoLv));
        // The adapter holds the list returned by this one query.
        todoAdapter = new TodoAdapter(((MainActivity) getActivity()), TodoBean.queryTodoList(getActivity()));
        listView.setAdapter(todoAdapter);
    }

    public void refreshList() {
        // Before onCreateView has run, the adapter is null and the call does nothing.
        if (todoAdapter != null)
            todoAdapter.notifyDataSetChanged();
    }

}
