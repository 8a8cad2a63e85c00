package com.soldevex.newdodol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.TodoListAdapter;
import com.soldevex.newdodol.adapter.TodoListDragHelperCallback;
import com.soldevex.newdodol.data.nativeBean.ListBean;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.List;

/**
 * 列表部件
 */
public class TodoListDialog {
    private TodoListAdapter adapter;
    private TodoBean todoBean;
    private Activity activity;

    public TodoListDialog(Activity activity, TodoBean todoBean) {
        this.todoBean = todoBean;
        this.activity = activity;
        BottomSheetDialog builder = new BottomSheetDialog(activity);
        builder.setContentView(initViews(activity));
        builder.show();
        // The translucent status bar is applied to the sheet's window after show.
        TranslucentBarHelper.translucentStatusBar(builder.getWindow());
    }

    private View initViews(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_todo_list, null);
        RecyclerView listView = ((RecyclerView) view.findViewById(R.id.lv));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(todoBean.getText());
        // The title is also the anchor for the options popup.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionDialog(v);
            }
        });

        FloatingActionButton btnAdd = (FloatingActionButton) view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPanel();
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TodoListAdapter(activity, todoBean);
        listView.setAdapter(adapter);

        // The touch callback gets the adapter that backs the list, so drag and swipe gestures act
        // on that adapter.
        ItemTouchHelper.Callback callback = new TodoListDragHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(listView);

        return view;
    }

    private void showOptionDialog(View v) {
        // The popup is anchored to the tapped title view and inflated from the activity's menu
        // inflater.
        PopupMenu popupMenu = new PopupMenu(activity, v);
        activity.getMenuInflater().inflate(R.menu.todo_list_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Only the redo entry is handled; other ids fall through to default and do
                    // nothing.
                    case R.id.menu_redo:
                        redoList();
                        break;
                    default:
                }
                // Returning false reports the click as not handled, even after redo ran.
                return false;
            }
        });
        popupMenu.show();
    }

    private void showEditPanel() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_part_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.etText);

        builder.setView(view)
                .setTitle(R.string.new_item)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Zero-length text shows a toast; any other text, including spaces only,
                        // goes on to the duplicate check.
                        if (text.length() != 0) {
                            ListBean listBean = new ListBean(todoBean, activity);
                            listBean.setText(text);
                            // The text is matched against what the adapter holds, so a duplicate
                            // is caught before anything is saved.
                            if (!adapter.isExists(listBean.getText())) {
                                listBean.save();
                                editText.setText("");
                                // After the save, refresh re-reads the adapter's data so the new
                                // row shows.
                                adapter.refresh();
                            } else {
                                Toast.makeText(activity, R.string.same_name_item_existed, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.input_err, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    protected void redoList() {
        List<ListBean> beans = ListBean.queryTodoListList(activity, todoBean.getId());
        for (ListBean bean : beans) {
            bean.setState(-2);
            bean.update();
        }
        adapter.refresh();
    }
}
