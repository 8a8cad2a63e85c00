/*
 * Shows a bottom sheet for editing an existing task bean's title, text and percent, and writes the
 * edits back through the bean's update. The outer class owns the sheet and the save button, while
 * the inner Task holds the input fields and the chosen percent. Pressing the button calls
 * Task.update, closes the sheet, refreshes the detail activity and sets its result to OK; closing
 * the sheet any other way still refreshes the activity.
 */
package com.soldevex.newdodol.ui;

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
import com.soldevex.newdodol.data.nativeBean.TaskBean;
import com.soldevex.newdodol.tool.Tool;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.Date;

public class CreateTaskDialog {

    private TaskDetailActivity activity;
    private BottomSheetDialog dialog;
    private FloatingActionButton btnCreate;
    private TaskBean taskBean;
    private Task task;

    /**
     * taskBean must be stored before initViews runs, because Task's field initializers read it
     * when initViews constructs the Task.
     */
    public CreateTaskDialog(final TaskDetailActivity activity, final TaskBean taskBean) {
        this.taskBean = taskBean;
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        initViews();
        dialog.show();
        // Runs on every dismissal, including the one the save button triggers, so the activity
        // refreshes its views in that case too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.setViewData();
            }
        });
        // Makes the sheet's own window status bar translucent on API 19 and up.
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
    }

    private void initViews() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_create_task, null);
        btnCreate = (FloatingActionButton) dialogView.findViewById(R.id.btnAdd);
        dialog.setContentView(dialogView);
        // task is assigned below this, but the listener only runs on a click, by which time
        // initViews has finished.
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                task.update();
                // The sheet closes whether or not update saved anything; with an empty title only
                // the snackbar message is left.
                dialog.dismiss();
                activity.setViewData();
                activity.setResult(Activity.RESULT_OK);
            }
        });
        task = new Task(dialogView);
    }

    /**
     * Inner class so it can read the outer taskBean and activity; it also serves as the click
     * listener for the percent button.
     */
    class Task implements View.OnClickListener {
        private EditText etTitle;
        private EditText etText;
        private View view;
        private String date = Tool.getDateString(new Date());
        private Button btnChoosePercent;
        /**
         * Starts at the bean's own percent, so saving without opening the chooser keeps it, and
         * the chooser first highlights that row.
         */
        private float percent = taskBean.getPercent();

        Task(View view) {
            this.view = view;
            this.etTitle = (EditText) view.findViewById(R.id.etTaskTitle);
            // The fields start from the bean's current values, so leaving them unchanged saves the
            // same title and text again.
            etTitle.setText(taskBean.getTitle());
            this.etText = (EditText) view.findViewById(R.id.etTaskContent);
            etText.setText(taskBean.getText());
            btnChoosePercent = (Button) view.findViewById(R.id.btnChoosePercent);
            btnChoosePercent.setOnClickListener(this);
        }

        public void update() {
            // Save only when a title has been entered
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
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnChoosePercent:
                    createPercentChooser();
                    break;
                default:
                    break;
            }
        }

        private void createPercentChooser() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // The checked row comes from the current percent field, so reopening the chooser
            // highlights the latest pick rather than the stored one.
            alertDialog.setSingleChoiceItems(new String[]{"70%", "80%", "90%", "100%"}, getPercentPosition(percent), new DialogInterface.OnClickListener() {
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
                            percent = 1F;
                            break;
                        default:
                            break;
                    }
                    // Shows the percent as a whole number, for example 1F times 100 gives "100%";
                    // the pick lives only in the field until update saves it.
                    btnChoosePercent.setText((int) (percent * 100) + "%");
                    // Closes only the chooser; the bottom sheet stays open.
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        /**
         * Maps a percent to a chooser row by truncating percent times 100 to an int: 1F gives 100
         * and row 3, while a value outside the four choices, such as 0.5 giving 50, falls back to
         * row 0.
         */
        int getPercentPosition(float percent) {
            int foundPosition = 0;
            switch ((int) (percent * 100)) {
                case 70:
                    foundPosition = 0;
                    break;
                case 80:
                    foundPosition = 1;
                    break;
                case 90:
                    foundPosition = 2;
                    break;
                case 100:
                    foundPosition = 3;
                    break;
            }
            return foundPosition;
        }
    }

}
