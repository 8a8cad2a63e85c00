package com.soldevex.newdodol.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.List;

public class CreateTodoDialog {


    private Activity activity;
    private BottomSheetDialog dialog;
    private FloatingActionButton btnCreate;
    private Todo todo;

    public CreateTodoDialog(final Activity activity) {
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        initViews(activity);
        dialog.show();
        // Finishing on dismiss ties the activity's lifetime to the sheet, whether it closes
        // through the save button or any other way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
    }


    private void initViews(final Activity activity) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_create_todo, null);
        btnCreate = (FloatingActionButton) dialogView.findViewById(R.id.btnAdd);
        dialog.setContentView(dialogView);
        todo = new Todo(dialogView);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the todo, then close; the dismiss listener finishes the activity
                todo.save();
                dialog.dismiss();
            }
        });
    }

    class Todo {
        View view;
        EditText editText;
        CheckBox cbIsList;

        Todo(View view) {
            this.view = view;
            editText = (EditText) view.findViewById(R.id.etText);
            cbIsList = (CheckBox) view.findViewById(R.id.boxList);
        }

        public void save() {
            // Blank input saves nothing and shows a toast, although the button handler still
            // closes the sheet afterwards.
            if (editText.getText().toString().length() > 0) {
                TodoBean todoBean = new TodoBean(activity);
                todoBean.setText(editText.getText().toString());
                if (cbIsList.isChecked()) {
                    todoBean.setTodoState(-2);
                }
                todoBean.saveInMainThread();
                if (!cbIsList.isChecked()) {
                    List<TodoBean> lastTodoBean = TodoBean.queryWaitingTodoList(activity);
                    lastTodoBean.get(0).showAsNotification();
                }
                // The broadcast carries only the action, with no extras.
                Intent rIntent = new Intent();
                rIntent.setAction(MainActivity.RECEIVER_NAME);
                activity.sendBroadcast(rIntent);
            } else {
                Toast.makeText(activity, R.string.input_err, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
