package com.soldevex.newdodol.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.MainActivity;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

public class CreateTodoDialog {

    private Todo todo;

    private boolean isFromNotification;
    private Activity activity;
    private FloatingActionButton btnCreate;
    private BottomSheetDialog dialog;

    @SuppressWarnings("Convert2Lambda")
    public CreateTodoDialog(final Activity activity, boolean isFromNotification) {
        this.isFromNotification = isFromNotification;
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        this.initViews(activity);
        dialog.show();
        // However the sheet is closed, the host activity is finished with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
    }

    private void initViews(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_todo, null);
        btnCreate = (FloatingActionButton) view.findViewById(R.id.btnAdd);
        dialog.setContentView(view);
        todo = new Todo(view);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todo.save();
                // The dismiss listener finishes the activity.
                dialog.dismiss();
                TodoNewWidgetProvider.refresh(activity);
            }
        });
    }

    class Todo {
        View view;
        EditText editText;
        CheckBox cbIsList;

        @SuppressWarnings("Convert2Lambda")
        Todo(View view) {
            this.view = view;
            editText = (EditText) view.findViewById(R.id.etText);
            // Opens the keyboard on the text field as soon as the form is built.
            Tool.showInputPanel(editText);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Done saves and closes the sheet. Returning `false` leaves the event
                    // unconsumed, so the default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Todo.this.save();
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            cbIsList = (CheckBox) view.findViewById(R.id.boxList);
        }

        public void save() {
            // Empty text saves nothing and sends no broadcast, only a toast. The callers still
            // dismiss the sheet.
            if (editText.getText().toString().length() > 0) {
                TodoBean todoBean = new TodoBean();
                todoBean.setText(editText.getText().toString());
                if (cbIsList.isChecked()) {
                    // list item state
                    todoBean.setState(TodoBean.LIST);
                }
                // The save runs synchronously, so the waiting-list query just below can already
                // see the new row.
                todoBean.saveInMainThread();
                if (!cbIsList.isChecked() && isFromNotification)
                    TodoBean.queryWaitingTodoList().get(0).showAsNotification(0);
                // A bare broadcast with `MainActivity.RECEIVER_NAME` as its action, with no
                // extras, tells receivers registered for that action that the data changed.
                Intent rIntent = new Intent();
                rIntent.setAction(MainActivity.RECEIVER_NAME);
                activity.sendBroadcast(rIntent);
            } else {
                Toast.makeText(activity, R.string.input_err, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
