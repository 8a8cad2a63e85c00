package com.soldevex.newdodol.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.ListTodoAdapter;
import com.soldevex.newdodol.data.nativeBean.ListBean;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.List;

public class TodoListActivity extends AppCompatActivity {
    private FloatingActionButton btnAdd;
    /**
     * Built only from intent extras in initTodoBean. The adapter, the title and every item query
     * read it.
     */
    private TodoBean todoBean;
    private ListView listView;
    private ListTodoAdapter adapter;
    private TextView tvTitle;
    private Button btnRedo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list);
        TranslucentBarHelper.fullWindow(this);

        initTodoBean();
        initViews();
        startAnimation();
    }

    /**
     * Two chained stages: the frame's slide and fade run together, and the add button's scale-up
     * starts only when that set ends.
     */
    private void startAnimation() {
        // translationY is in pixels, so the frame starts 600 px below its laid-out spot and ends
        // at 0.
        ObjectAnimator oaY = ObjectAnimator.ofFloat(findViewById(R.id.frame), "translationY", 600, 0);
        ObjectAnimator oaA = ObjectAnimator.ofFloat(findViewById(R.id.frame), "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        // This listener chains the second stage, so the button never grows while the frame is
        // still moving.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator oaX = ObjectAnimator.ofFloat(btnAdd, "scaleX", 0f, 1f);
                ObjectAnimator oaY = ObjectAnimator.ofFloat(btnAdd, "scaleY", 0f, 1f);
                AnimatorSet set1 = new AnimatorSet();
                set1.playTogether(oaX, oaY);
                set1.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The button is made visible as its scale starts from 0, so it appears at
                        // zero size instead of popping in at full size.
                        btnAdd.setVisibility(View.VISIBLE);
                    }
                });
                set1.start();
            }
        });
        set.playTogether(oaY, oaA);
        set.start();

    }

    private void initViews() {
        btnAdd = ((FloatingActionButton) findViewById(R.id.btnAdd));
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPanel();
            }
        });

        listView = ((ListView) findViewById(R.id.lv));
        adapter = new ListTodoAdapter(this, todoBean);
        listView.setAdapter(adapter);
        // A footer row below the last item. It is set disabled and holds no item.
        View footer = View.inflate(this, R.layout.xxx_empty_footrer, null);
        footer.setEnabled(false);
        listView.addFooterView(footer);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(todoBean.getText());

        btnRedo = ((Button) findViewById(R.id.btnRedo));
        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ListBean> beans = ListBean.queryTodoListList(getApplicationContext(), todoBean.getId());
                for (ListBean bean : beans) {
                    bean.setState(-2);
                    bean.update();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a fresh dialog each time the add button is pressed. All checks happen in the confirm
     * handler.
     */
    private void showEditPanel() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_part_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.etText);

        builder.setView(view)
                .setTitle(R.string.new_item)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Only zero-length text is rejected. A string of spaces passes and is
                        // saved.
                        if (text.length() != 0) {
                            ListBean listBean = new ListBean(todoBean, TodoListActivity.this);
                            listBean.setText(text);
                            // The duplicate check asks the adapter about the text already set on
                            // the bean. For example, adding "milk" when "milk" is listed shows the
                            // snackbar and saves nothing.
                            if (!adapter.isExists(listBean.getText())) {
                                listBean.save();
                                // Clears the field after a save and then refreshes the list, so
                                // the new row appears.
                                editText.setText("");
                                adapter.notifyDataSetChanged();
                            } else {
                                Snackbar.make(listView, R.string.same_name_item_existed, Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(listView, R.string.input_err, Snackbar.LENGTH_LONG).show();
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

    /**
     * Reverses the entry: the frame slides back down 600 px and fades out while the button shrinks
     * to 0, all in one set.
     */
    public void dismiss() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator oaY = ObjectAnimator.ofFloat(findViewById(R.id.frame), "translationY", 0, 600);
        ObjectAnimator oaA = ObjectAnimator.ofFloat(findViewById(R.id.frame), "alpha", 1f, 0f);
        ObjectAnimator oaX = ObjectAnimator.ofFloat(btnAdd, "scaleX", 1f, 0f);
        ObjectAnimator oaY2 = ObjectAnimator.ofFloat(btnAdd, "scaleY", 1f, 0f);
        set.playTogether(oaY, oaA, oaX, oaY2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // finish runs only when the whole set has ended, so the exit animation is seen in
                // full.
                finish();
            }
        });
        set.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) starts the exit, and returning true stops the
        // default finish. Held-key repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void listLocateTo(int lastPosition) {
        // setSelection jumps straight to the given list position without scrolling through.
        listView.setSelection(lastPosition);
    }

    private void initTodoBean() {

        todoBean = new TodoBean(this);
        // A missing id extra becomes -1, and a missing text extra leaves the text null.
        todoBean.setId(getIntent().getIntExtra("todoId", -1));
        todoBean.setText(getIntent().getStringExtra("todoText"));
    }
}
