/*
 * Lists finished tasks. Each row shows a title, a text, a progress bar of completions against
 * planned days, and either a success or a failure mark. Tapping a row opens TaskDetailActivity
 * without expecting a result. A long press asks for confirmation, then deletes the task through
 * UndoManager and offers an undo Snackbar. Each change reloads the rows with
 * TaskBean.queryTaskListFinish and reports the new count to the OnDataSetChangeListener; unlike
 * the ongoing-task adapter, it does not refresh home-screen widgets.
 */
package com.soldevex.newdodol.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.listener.OnDataSetChangeListener;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.UndoManager;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.activity.TaskDetailActivity;
import com.soldevex.newdodol.ui.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class TaskFinishAdapter extends BaseAdapter {
    /**
     * The constructor overwrites this initial list.
     */
    private List<TaskBean>         dataSet                = new ArrayList<TaskBean>();
    private OnDataSetChangeListener onDataSetChangeListener = null;
    private Context                context;

    public TaskFinishAdapter(Context context, List<TaskBean> dataSet,
            OnDataSetChangeListener onDataSetChangeListener) {
        this.context = context;
        this.dataSet = dataSet;
        this.onDataSetChangeListener = onDataSetChangeListener;
        // Called once here with the initial size and again after every reload, so the listener
        // must not be null.
        onDataSetChangeListener.onChange(dataSet.size());
    }

    public int getCount() {
        return dataSet.size();
    }

    public Object getItem(int position) {
        return dataSet.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions and are not stable across reloads.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final TaskBean taskBean = dataSet.get(position);

        View cell = LayoutInflater.from(context).inflate(R.layout.list_cell_task_finish, parent,
                false);

        // Only the first row is pushed down by 90dp of top padding.
        if (position == 0) {
            cell.setPadding(cell.getPaddingLeft(), Tool.Dp2Px(context, 90), cell.getPaddingRight(),
                    cell.getPaddingBottom());
        }

        // 设定标题与描述，当被点击时进入任务详细列表
        // /////////////////////
        // 设置点击事件与内容
        // /////////////////////
        TextView tvTitle = (TextView) cell.findViewById(R.id.tvTaskTitle);
        tvTitle.setText(taskBean.getTitle());
        // 任务描述
        TextView tvText = (TextView) cell.findViewById(R.id.tvTaskText);
        tvText.setText(taskBean.getText());
        // 进度条
        ProgressView progressBar = (ProgressView) cell.findViewById(R.id.progress);
        // Same percent rule as the ongoing list: 17 completions over 21 days gives 80.95,
        // truncated to 80.
        progressBar.setProgress((int) ((double) DateBean.okTimes(taskBean.getId())
                / taskBean.getDuring() * 100));

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskDetailActivity.class);
                // 构建Bundle
                Bundle bundle = new Bundle();
                bundle.putInt("taskId", taskBean.getId());
                intent.putExtras(bundle);
                // A plain start from the Context, so this adapter gets no result back from the
                // detail screen.
                context.startActivity(intent);
            }
        });

        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // delete
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.delete))
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .setPositiveButton(context.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 备份到undo中
                                        UndoManager.undoManager().deleteTask(taskBean);
                                        Snackbar snackbar = Snackbar.make(
                                                v,
                                                String.format(
                                                        context.getString(R.string.have_deleted),
                                                        taskBean.getTitle()),
                                                Snackbar.LENGTH_LONG);
                                        snackbar.setAction(R.string.undo,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // 若点击撤销，则调用undo方法
                                                        UndoManager.undoManager().undo();
                                                        // Reloads so the restored task shows again.
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                        snackbar.show();
                                        // Reloads so the deleted task's row is removed and the
                                        // count is reported.
                                        notifyDataSetChanged();
                                    }
                                }).show();
                return true;
            }
        });

        // 完成次数达到任务自己的目标比例即视为成功，与 TaskManager 的判定相同
        boolean isSuccess = DateBean.okTimes(taskBean.getId()) >= taskBean.getPercent() * taskBean.getDuring();

        // Exactly one of the two marks is shown. With a 0.8 target, 21 planned days need at least
        // 17 completions (16.8) and 10 days need 8.
        cell.findViewById(R.id.imgSuc).setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        cell.findViewById(R.id.imgFail).setVisibility(isSuccess ? View.GONE : View.VISIBLE);

        return cell;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are replaced by a fresh query on every change, before super notifies the list view.
        dataSet = TaskBean.queryTaskListFinish(context);
        super.notifyDataSetChanged();
        onDataSetChangeListener.onChange(dataSet.size());
    }
}
