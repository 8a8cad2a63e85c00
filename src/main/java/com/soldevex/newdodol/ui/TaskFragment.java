/*
 * Shows tasks on two swipeable pages with tabs, one for waiting tasks and one for finished tasks,
 * each a list with an empty-state label. When the view is created, both pages are inflated and
 * given to the pager, and TaskManager.EnEndTask is asked to process tasks. The lists get their
 * adapters only inside that call's callback, which also reports how many tasks it ended. The
 * waiting adapter is kept in a field so that refershWaitList can ask it to redraw from outside;
 * until the callback has run it is null.
 */
package com.soldevex.newdodol.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.TaskAdapter;
import com.soldevex.newdodol.adapter.TaskFinishAdapter;
import com.soldevex.newdodol.adapter.ViewPagerAdapter;
import com.soldevex.newdodol.adapter.listener.OnDataSetChangeListener;
import com.soldevex.newdodol.data.TaskManager;
import com.soldevex.newdodol.data.nativeBean.TaskBean;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment {

    private ViewPager viewPager;
    private View finished, wait;
    private String[] titles;
    private TaskAdapter waitTaskAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_task, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.taskVp);
        // The title order must match the page order in dataSet: waiting first, finished second.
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

        // Both pages come from the same layout, so each holds its own taskLv and tvEmpty, and
        // later lookups must go through the right page view.
        wait = View.inflate(getActivity(), R.layout.page_inner_task, null);
        dataSet.add(wait);
        finished = View.inflate(getActivity(), R.layout.page_inner_task, null);
        dataSet.add(finished);

        // wait and finished are assigned before this call because the callback reads them through
        // setTaskView; the host must be a MainActivity for the snackbar cast.
        TaskManager.EnEndTask(getActivity(), new TaskManager.EnEndedListener() {
            @Override
            public void AfterEnd(int num) {
                // A count of 0 means no task was ended, so no message is shown; for example, 2 is
                // formatted into the system_task_finished string.
                if (num != 0)
                    ((MainActivity) getActivity()).snack(String.format(getActivity().getString(R.string.system_task_finished), num));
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
        List<TaskBean> dataSetFinish = TaskBean.queryTaskListFinish(getActivity());
        final TextView tvEmpty = (TextView) finished.findViewById(R.id.tvEmpty);
        // The label starts from the queried size, so an empty finished list shows it at once.
        tvEmpty.setVisibility(dataSetFinish.size() == 0 ? View.VISIBLE : View.GONE);
        TaskFinishAdapter finishedTaskAdapter
                = new TaskFinishAdapter(getActivity(), dataSetFinish, new OnDataSetChangeListener() {
            @Override
            public void onChange(int num) {
                // The adapter reports its new item count after a change; when the last finished
                // task goes, 0 shows the label.
                tvEmpty.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
            }
        });
        lvFinish.setAdapter(finishedTaskAdapter);
    }

    private void setWaitingPart() {
        ListView lvWaiting = (ListView) wait.findViewById(R.id.taskLv);
        List<TaskBean> dataSetWait = TaskBean.queryTaskListWait(getActivity());
        final TextView tvEmpty = (TextView) wait.findViewById(R.id.tvEmpty);
        // This adapter is stored in a field, unlike the finished one, so that refershWaitList can
        // reach it; it needs the host cast to MainActivity.
        waitTaskAdapter = new TaskAdapter((MainActivity) getActivity(), dataSetWait, new OnDataSetChangeListener() {
            @Override
            public void onChange(int num) {
                tvEmpty.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
            }
        });
        lvWaiting.setAdapter(waitTaskAdapter);
    }

    public void refershWaitList() {
        // Before the EnEndTask callback has built the waiting list, this does nothing.
        if (waitTaskAdapter != null)
            waitTaskAdapter.notifyDataSetChanged();
    }

}
