package com.soldevex.newdodol.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.TodoAdapter;
import com.soldevex.newdodol.adapter.listener.OnDataSetChangeListener;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.MainActivity;

public class TodoFragment extends Fragment {

    private TodoAdapter todoAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.page_todo,container,false);
        init(view);
        return view;
    }

    /**
     * The view is final so the listener can look up the empty view inside it each time the count
     * changes.
     */
    private void init(final View view) {
        ListView listView = (ListView) view.findViewById(R.id.todoLv);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.xxx_empty_footrer, null), null, false);
        todoAdapter = new TodoAdapter(
                (MainActivity)getActivity(),
                TodoBean.queryTodoList(),
                new OnDataSetChangeListener() {
                    @Override
                    public void onChange(int num) {
                        // A count of 0 shows the empty view; any other count hides it.
                        if(num!=0) {
                            view.findViewById(R.id.emptyView).setVisibility(View.GONE);
                        }else{
                            view.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        listView.setAdapter(todoAdapter);
    }

    public void refreshList(){
        if(todoAdapter !=null) todoAdapter.notifyDataSetChanged();
    }

}
