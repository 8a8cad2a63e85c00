/*
 * Builds a two-tab page of task lists, one for tasks still in progress and one for finished tasks,
 * each tab a copy of the same inner layout hosted by a ViewPager tied to a TabLayout. The lists
 * are not filled when the view is created: TaskManager.EnEndTask is called first, and only its
 * AfterEnd callback runs setTaskView, which queries both task sets and attaches the adapters.
 * Until then the adapter fields stay null, which is why the public refresh methods check them. The
 * host activity must be MainActivity, as several places cast to it.
 */
package com.soldevex.newdodol.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.TaskAdapter;
import com.soldevex.newdodol.adapter.TaskFinishAdapter;
import com.soldevex.newdodol.adapter.ViewPagerAdapter;
import com.soldevex.newdodol.adapter.listener.OnDataSetChangeListener;
import com.soldevex.newdodol.data.TaskManager;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment {

    private String[] titles;
    private ViewPager viewPager;
    private View wait, finished;

    private TaskAdapter waitTaskAdapter;
    private TaskFinishAdapter finishedTaskAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_task, container, false);
        viewPager=(ViewPager)view.findViewById(R.id.taskVp);

        // Title order matches the dataSet order below: index 0 is the waiting page, index 1 the
        // finished page.
        titles = new String[]{getString(R.string.keeping_going), getString(R.string.finished)};

        init(view);

        return view;
    }

    private void init(View view) {
        setViewPager(view);
    }

    private void setViewPager(View view) {

        TabLayout tab = (TabLayout) view.findViewById(R.id.taskTab);
        ArrayList<View> dataSet = new ArrayList<>();
        wait = View.inflate(getActivity(), R.layout.page_inner_task, null);
        dataSet.add(wait);
        finished = View.inflate(getActivity(), R.layout.page_inner_task, null);
        dataSet.add(finished);

        // The callback reports how many tasks were ended; a nonzero count shows a formatted
        // message, e.g. num 3 fills the count placeholder with 3, and in every case the lists are
        // then built.
        TaskManager.EnEndTask(getActivity(), new TaskManager.EnEndedListener() {
            @Override
            public void AfterEnd(int num) {
                if(num!=0){
                    ((MainActivity)getActivity()).snack(String.format(getActivity().getString(R.string.system_task_finished), num));
                }
                setTaskView();
            }
        });

        viewPager.setAdapter(new ViewPagerAdapter(dataSet, titles));
        tab.setupWithViewPager(viewPager);

    }

    private void setTaskView() {
        setWaitingPart();
        setFinishedPart();
    }

    private void setFinishedPart() {
        ListView lvFinish = (ListView) finished.findViewById(R.id.taskLv);
        // The footer is added with isSelectable false, so this extra row at the end of the list
        // cannot be selected.
        lvFinish.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.xxx_empty_footrer, null), null, false);

        List<TaskBean> dataSetFinish = TaskBean.queryTaskListFinish(getActivity());
        final View tvEmpty = finished.findViewById(R.id.emptyView);
        // The empty view starts visible only when the finished query returns no tasks; afterwards
        // the adapter's onChange count drives it.
        tvEmpty.setVisibility(dataSetFinish.size() != 0 ? View.GONE : View.VISIBLE);

        finishedTaskAdapter = new TaskFinishAdapter(getActivity(), dataSetFinish, new OnDataSetChangeListener() {
            @Override
            public void onChange(int num) {
                tvEmpty.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
            }
        });
        lvFinish.setAdapter(finishedTaskAdapter);
    }

    private void setWaitingPart() {
        ListView lvWaiting = (ListView) wait.findViewById(R.id.taskLv);
        lvWaiting.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.xxx_empty_footrer, null), null, false);

        // The waiting query takes no context, unlike the finished one; this list's empty view
        // keeps its layout visibility until the adapter reports a count.
        List<TaskBean> dataSetWait = TaskBean.queryTaskListWait();
        final View tvEmpty = wait.findViewById(R.id.emptyView);


        waitTaskAdapter = new TaskAdapter((MainActivity) getActivity(), dataSetWait, new OnDataSetChangeListener() {
            @Override
            public void onChange(int num) {
                tvEmpty.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
            }
        });
        lvWaiting.setAdapter(waitTaskAdapter);
    }

    public void refreshWaitList(){
        if(waitTaskAdapter!=null) waitTaskAdapter.notifyDataSetChanged();
    }

    public void refreshFinishedList(){
        if(finishedTaskAdapter!=null) finishedTaskAdapter.notifyDataSetChanged();
    }
}
