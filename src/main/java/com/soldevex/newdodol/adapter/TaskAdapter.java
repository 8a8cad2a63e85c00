/*
 * Lists the tasks shown in MainActivity. Each row shows a title, a text, a progress ring and a
 * done-today control. Tapping the control saves a DateBean for today and offers a Snackbar to
 * cancel it. Tapping the row opens TaskDetailActivity for a result, and a long press asks for
 * confirmation, then deletes the task through UndoManager and offers an undo Snackbar. Every
 * change ends in notifyDataSetChanged, which replaces the list with TaskBean.queryTaskListWait,
 * refreshes the home-screen widgets and reports the new count to the OnDataSetChangeListener.
 */
package com.soldevex.newdodol.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.listener.OnDataSetChangeListener;
import com.soldevex.newdodol.common.MyApp;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.UndoManager;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.ui.activity.TaskDetailActivity;
import com.soldevex.newdodol.ui.view.ProgressView;
import com.soldevex.newdodol.ui.view.ProgressWidget;
import com.soldevex.newdodol.widget.TaskWidgetProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
    /**
     * The constructor overwrites this initial list.
     */
    private List<TaskBean>         dataSet                = new ArrayList<TaskBean>();
    private OnDataSetChangeListener onDataSetChangeListener = null;
    private MainActivity           activity;

    public TaskAdapter(MainActivity activity, List<TaskBean> dataSet,
            OnDataSetChangeListener onDataSetChangeListener) {
        this.activity = activity;
        this.dataSet = dataSet;
        this.onDataSetChangeListener = onDataSetChangeListener;
        // The listener is called once at construction and again on every reload. It is
        // dereferenced without a check, so it must not be null.
        onDataSetChangeListener.onChange(dataSet.size());
    }

    public int getCount() {
        return dataSet.size();
    }

    public Object getItem(int position) {
        return dataSet.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when a reload reorders or removes rows.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final TaskBean taskBean = dataSet.get(position);

        View cell = LayoutInflater.from(activity).inflate(R.layout.list_cell_task, parent, false);

        // Only the first row gets a 90dp top padding, so the list starts 90dp below its top.
        if (position == 0) {
            cell.setPadding(cell.getPaddingLeft(), Tool.Dp2Px(activity, 90), cell.getPaddingRight(),
                    cell.getPaddingBottom());
        }

        final ProgressWidget progressWidget = new ProgressWidget(cell);
        // The ring is drawn only after the widget reports its size, and init runs before each
        // redraw. The percent is completions over planned days: casting to double avoids integer
        // division, so 7 of 21 gives 33.33, truncated to 33.
        progressWidget.setOnSizeChangedListener(new ProgressView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged() {
                progressWidget.init();
                progressWidget.invalidate((int) ((double) DateBean.okTimes(taskBean.getId())
                        / taskBean.getDuring() * 100));
            }
        });

        // //////////////////////
        // 设置点击事件与内容
        // //////////////////////
        TextView tvTitle = (TextView) cell.findViewById(R.id.tvTaskTitle);
        tvTitle.setText(taskBean.getTitle());
        // 任务描述
        TextView tvText = (TextView) cell.findViewById(R.id.tvTaskText);
        tvText.setText(taskBean.getText());

        // 完成状态按钮容器
        View btnEnOk = cell.findViewById(R.id.btnEnOk);
        // 完成状态按钮-完成图片
        ImageView imgDone = (ImageView) cell.findViewById(R.id.imgDone);
        // 完成状态按钮-待完成文本
        TextView tvWait = (TextView) cell.findViewById(R.id.tvWait);

        btnEnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 完成任务，new一个为今日，并保存
                final DateBean dateBean = new DateBean(taskBean.getId());
                // Records today's completion for this task; the reload at the end then hides the
                // button.
                dateBean.saveInMainThread(taskBean);
                Snackbar snackbar = Snackbar.make(cell,
                        String.format(activity.getString(R.string.task_done_snack),
                                taskBean.getTitle()), Snackbar.LENGTH_LONG);
                snackbar.setAction(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling deletes the same record that was just saved, then reloads and
                        // redraws the ring with the lower count.
                        dateBean.delete();
                        notifyDataSetChanged();
                        progressWidget.invalidate((int) ((double) DateBean.okTimes(taskBean
                                .getId()) / taskBean.getDuring() * 100));
                    }
                });
                snackbar.show();
                // After the reload, isOkToday is true for this task, so its row shows the done
                // image instead of the button.
                notifyDataSetChanged();
                // Redraws the ring with the new count; for example 8 of 21 gives 38.
                progressWidget.invalidate((int) ((double) DateBean.okTimes(taskBean.getId())
                        / taskBean.getDuring() * 100));
            }
        });

        // 任务之中，若今日已完成，则显示已完成图片
        if (taskBean.getTaskState() == TaskBean.ONGOING) {
            // 若今日已完成，不显示确认完成按钮
            boolean isOk = DateBean.isOkToday(taskBean.getId(), Tool.getDateString(new Date()));
            // The button and the done image are mutually exclusive while the task is ongoing.
            btnEnOk.setVisibility(isOk ? View.GONE : View.VISIBLE);
            imgDone.setVisibility(isOk ? View.VISIBLE : View.GONE);
            tvWait.setVisibility(View.GONE);
        } else {
            // Any state other than ONGOING shows only the waiting text, with no way to mark it
            // done.
            btnEnOk.setVisibility(View.GONE);
            imgDone.setVisibility(View.GONE);
            tvWait.setVisibility(View.VISIBLE);
        }

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TaskDetailActivity.class);
                // 构建Bundle
                Bundle bundle = new Bundle();
                bundle.putInt("taskId", taskBean.getId());
                intent.putExtras(bundle);
                // MainActivity receives REQUEST_TASK back in onActivityResult.
                activity.startActivityForResult(intent, MainActivity.REQUEST_TASK);
            }
        });

        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // delete
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.delete))
                        .setNegativeButton(activity.getString(R.string.cancel), null)
                        .setPositiveButton(activity.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 备份到undo中
                                        UndoManager.undoManager().deleteTask(taskBean);
                                        Snackbar snackbar = Snackbar.make(
                                                v,
                                                String.format(
                                                        activity.getString(R.string.have_deleted),
                                                        taskBean.getTitle()),
                                                Snackbar.LENGTH_LONG);
                                        snackbar.setAction(R.string.undo,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // 若点击撤销，则调用undo方法
                                                        UndoManager.undoManager().undo();
                                                        // Reloads so the restored task reappears.
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                        snackbar.show();
                                        // Reloads so the deleted row disappears and the count
                                        // listener sees the smaller size.
                                        notifyDataSetChanged();
                                    }
                                }).show();
                return true;
            }
        });

        return cell;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list passed to the constructor is discarded here; after the first change, rows
        // always come from this query.
        dataSet = TaskBean.queryTaskListWait();
        // Home-screen widgets are rebuilt on every change, including undo and cancel.
        TaskWidgetProvider.initAppWidgetViews(MyApp.app());
        super.notifyDataSetChanged();
        // The count is reported after the adapter has notified its views.
        onDataSetChangeListener.onChange(dataSet.size());
    }
}
