/*
 * Builds a two-page tabbed screen of task lists, one page for waiting tasks and one for finished
 * tasks, each inflated from the same page layout and shown by a ViewPager linked to a TabLayout.
 * setViewPager calls TaskManager.EnEndTask, and the lists are filled only when its AfterEnd
 * callback calls setTaskView. setTaskView queries TaskBean for both lists and attaches adapters.
 * Each adapter reports its item count through OnDataSetChangeListener so that page's empty-text
 * view can be shown or hidden. refershWaitList lets outside code redraw the waiting list once its
 * adapter exists.
 */
package com.soldevex.newdodol.activity;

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

    /**
     * Page roots for the two tabs, kept as fields because setTaskView runs later from the
     * EnEndTask callback and must find each page's ListView and empty-text view inside them.
     */
    private View waitView;
    private View finishedView;
    /**
     * Tab labels in the same order as the pages added in setViewPager, so index 0 labels the
     * waiting page and index 1 the finished page.
     */
    private String[] titles;
    private ViewPager viewPager;
    /**
     * Stays null until setWaitingPart runs, which is why refershWaitList checks it.
     */
    private TaskAdapter waitTaskAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_media_cancel_action, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.btn);
        // Filled before init because setViewPager hands it to ViewPagerAdapter.
        titles = new String[]{getString(R.string.fifteen_day), getString(R.string.download_success)};
        init(view);
        return view;
    }

    private void init(View view) {
        setViewPager(view);
    }

    private void setViewPager(View view) {
        TabLayout tab = (TabLayout) view.findViewById(R.id.tv);
        ArrayList<View> dataSet = new ArrayList<>();
        // Both pages use one layout, so the same ids exist twice; lookups must go through waitView
        // or finishedView, not the fragment root.
        waitView = View.inflate(getActivity(), R.layout.notification_media_action, null);
        dataSet.add(waitView);
        finishedView = View.inflate(getActivity(), R.layout.notification_media_action, null);
        dataSet.add(finishedView);
        // AfterEnd gets a count; a non-zero count is formatted into a snackbar on the host, which
        // must be a MainActivity, and in every case the two lists are then built.
        TaskManager.EnEndTask(getActivity(), new TaskManager.EnEndedListener() {
            @Override
            public void AfterEnd(int num) {
                if (num != 0) {
                    ((MainActivity) getActivity()).snack(String.format(
                            getActivity().getString(R.string.soldevex), num));
                }
                setTaskView();
            }
        });

        // The pager gets its two page views at once; their list contents arrive only when the
        // callback above fires.
        viewPager.setAdapter(new ViewPagerAdapter(dataSet, titles));
        tab.setupWithViewPager(viewPager);
    }

    private void setTaskView() {
        setWaitingPart();
        setFinishedPart();
    }

    private void setFinishedPart() {
        ListView lvFinish = (ListView) finishedView.findViewById(R.id.end_padder);
        List<TaskBean> dataSetFinish = TaskBean.queryTaskListFinish(getActivity());
        final TextView tvEmpty = (TextView) finishedView.findViewById(R.id.etListBean);
        // The empty label starts from the query's size, then onChange keeps it in step:
        // onChange(0) shows it, onChange(3) hides it.
        tvEmpty.setVisibility(dataSetFinish.size() == 0 ? View.VISIBLE : View.GONE);
        TaskFinishAdapter finishedTaskAdapter = new TaskFinishAdapter(getActivity(), dataSetFinish, new OnDataSetChangeListener() {
            @Override
            public void onChange(int num) {
                tvEmpty.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
            }
        });
        lvFinish.setAdapter(finishedTaskAdapter);
    }

    private void setWaitingPart() {
        ListView lvWaiting = (ListView) waitView.findViewById(R.id.end_padder);
        List<TaskBean> dataSetWait = TaskBean.queryTaskListWait(getActivity());

        final TextView tvEmpty = (TextView) waitView.findViewById(R.id.etListBean);
        // The adapter needs the host as a MainActivity; its onChange count toggles this page's
        // empty label the same way as on the finished page.
        waitTaskAdapter = new TaskAdapter((MainActivity) getActivity(), dataSetWait, new OnDataSetChangeListener() {
            @Override
            public void onChange(int num) {
                tvEmpty.setVisibility(num == 0 ? View.VISIBLE : View.GONE);
            }
        });
        lvWaiting.setAdapter(waitTaskAdapter);
    }

    /**
     * Does nothing before the EnEndTask callback has built the adapter, and it only tells the
     * adapter to redraw without running queryTaskListWait again.
     */
    public void refershWaitList() {
        if (waitTaskAdapter != null) {
            waitTaskAdapter.notifyDataSetChanged();
        }
    }
}
