/*
 * Bottom-sheet editor for an existing task, opened from `TaskDetailActivity`. The inner `Task`
 * fills the title, content and percent fields from the bean. It keeps a pending percent that a
 * single-choice dialog of 70–100% can change. The create button writes the fields into the bean,
 * closes the sheet, redraws the activity's views and marks its result OK. Any dismissal also makes
 * the activity invalidate its task info.
 */
package com.soldevex.newdodol.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.activity.TaskDetailActivity;

import java.util.Date;

public class CreateTaskDialog {

    private TaskBean taskBean;
    private Task task;
    private TaskDetailActivity activity;
    private FloatingActionButton btnCreate;
    private BottomSheetDialog dialog;

    public CreateTaskDialog(final TaskDetailActivity activity, TaskBean taskBean) {
        // `taskBean` must be assigned before `initViews`, because `Task`'s field initialisers and
        // constructor read it.
        this.taskBean = taskBean;
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        this.initViews();
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.invalidateTaskInfo();
            }
        });
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
    }

    private void initViews() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_task, null);
        btnCreate = (FloatingActionButton) view.findViewById(R.id.btnAdd);
        dialog.setContentView(view);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `update` writes only when the title is non-empty. The dismiss, redraw and result
                // lines after it run either way.
                task.update();
                dialog.dismiss();
                activity.setViewData();
                activity.setResult(Activity.RESULT_OK);
            }
        });
        // `task` is created after the click listener is attached. That works because the listener
        // reads `task` only when tapped, and by then the sheet has been built.
        task = new Task(view);
    }

    class Task implements View.OnClickListener {

        private View view;
        private EditText etTitle;
        private EditText etText;
        private float percent = taskBean.getPercent();
        private String date = Tool.getDateString(new Date());
        private Button btnChoosePercent;

        Task(View v) {
            view = v;
            etTitle = (EditText) view.findViewById(R.id.etTaskTitle);
            etTitle.setText(taskBean.getTitle());
            etText = (EditText) view.findViewById(R.id.etTaskContent);
            etText.setText(taskBean.getText());
            btnChoosePercent = (Button) view.findViewById(R.id.btnChoosePercent);
            // Shows the percent as a whole number, e.g. 0.8 becomes "80%". The `int` cast
            // truncates any fraction.
            btnChoosePercent.setText((int) (percent * 100) + "%");
            btnChoosePercent.setOnClickListener(this);
            percent = taskBean.getPercent();
        }

        /**
         * An empty title leaves the bean untouched and shows a snackbar. The content text may be
         * empty.
         */
        public void update() {
            if (etTitle.getText().toString().length() != 0) {
                taskBean.setTitle(etTitle.getText().toString());
                taskBean.setText(etText.getText().toString());
                taskBean.setPercent(percent);
                taskBean.update();
            } else {
                activity.snack(activity.getString(R.string.input_err));
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnChoosePercent:
                    createPercentChooser();
                    break;
                default:
                    break;
            }
        }

        /**
         * The pick only changes the pending `percent` and the button label. The bean is written
         * later, by `update`.
         */
        private void createPercentChooser() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The preselected row comes from the current percent, so reopening the chooser
            // highlights the last pick.
            builder.setSingleChoiceItems(new String[]{"70%", "80%", "90%", "100%"}, getPercentPosition(percent),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    percent = 0.7F;
                                    break;
                                case 1:
                                    percent = 0.8F;
                                    break;
                                case 2:
                                    percent = 0.9F;
                                    break;
                                case 3:
                                    percent = 1.0F;
                                    break;
                                default:
                                    break;
                            }
                            btnChoosePercent.setText((int) (percent * 100) + "%");
                            dialog.dismiss();
                        }

                    });
            builder.show();
        }

        /**
         * Maps a percent to its row in the chooser. Any value other than 80, 90 or 100 after
         * truncation falls to row 0 (70%). For example, 0.9 gives 90, which gives row 2.
         */
        int getPercentPosition(float p) {
            int pos = 0;
            switch ((int) (p * 100)) {
                case 80:
                    pos = 1;
                    break;
                case 90:
                    pos = 2;
                    break;
                case 100:
                    pos = 3;
                    break;
                default:
                    break;
            }
            return pos;
        }

    }

}
