package com.soldevex.newdodol.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.List;

public class TodoListActivity extends AppCompatActivity {

    private TextView tvTitle;
    private ListView listView;
    private Button btnRedo;
    private FloatingActionButton btnAdd;
    private ListTodoAdapter adapter;
    /**
     * Built from the intent in initTodoBean; the adapter, title, redo query and new items all read
     * its id or text.
     */
    private TodoBean todoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TranslucentBarHelper.fullWindow(this);
        initTodoBean();
        initViews();
        startAnimation();
    }

    private void startAnimation() {
        // The panel rises from 600 pixels below its resting place to 0 while alpha goes from 0 to
        // 1, both playing together.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(findViewById(R.id.tvEmpty), "translationY", 600, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.tvEmpty), "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        // The button's scale-in starts only when this first set ends, so it appears after the
        // panel has arrived.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(btnAdd, "scaleX", 0, 1);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(btnAdd, "scaleY", 0, 1);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(scaleXAnim, scaleYAnim);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        btnAdd.setVisibility(View.VISIBLE);
                    }
                });
                set.start();
            }
        });
        set.playTogether(translateAnim, alphaAnim);
        set.start();
    }

    private void initViews() {
        btnAdd = (FloatingActionButton) findViewById(R.id.mainVp);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditPanel();
            }
        });

        listView = (ListView) findViewById(R.id.btnSave);
        adapter = new ListTodoAdapter(this, todoBean);
        listView.setAdapter(adapter);
        // A disabled footer view is appended below the items.
        View footer = View.inflate(this, R.layout.page_create_task, null);
        footer.setEnabled(false);
        listView.addFooterView(footer);

        tvTitle = (TextView) findViewById(R.id.lv);
        tvTitle.setText(todoBean.getText());
        btnRedo = (Button) findViewById(R.id.etPanel);
        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TodoBean.ListBean> beans = TodoBean.ListBean
                        .queryTodoListList(getApplicationContext(), todoBean.getId());
                for (TodoBean.ListBean bean : beans) {
                    bean.setState(-2);
                    bean.update();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showEditPanel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.design_navigation_item_header, null);
        final EditText editText = (EditText) view.findViewById(R.id.time);
        builder.setView(view);
        builder.setTitle(R.string.list);
        builder.setPositiveButton(R.string.bmob_after, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty entry only shows a snackbar; either way the dialog closes, as
                // AlertDialog does for any positive-button press.
                String text = editText.getText().toString();
                if (text.length() != 0) {
                    TodoBean.ListBean listBean = new TodoBean.ListBean(todoBean, TodoListActivity.this);
                    listBean.setText(text);
                    if (!adapter.isExists(listBean.getText())) {
                        listBean.save();
                        editText.setText("");
                        adapter.notifyDataSetChanged();
                    } else {
                        Snackbar.make(listView, R.string.no_file_err, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(listView, R.string.en_ok, Snackbar.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton(R.string.backup_to_cloud, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Reverses both entrance animations together, with the panel going back down 600 pixels while
     * fading out and the button shrinking to 0, and calls finish only when they end.
     */
    public void dismiss() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(findViewById(R.id.tvEmpty), "translationY", 0, 600);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(findViewById(R.id.tvEmpty), "alpha", 1, 0);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(btnAdd, "scaleX", 1, 0);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(btnAdd, "scaleY", 1, 0);
        set.playTogether(translateAnim, alphaAnim, scaleXAnim, scaleYAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        set.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the first back event keeps the default back handling from closing the
        // screen before dismiss's animation ends; repeated events from a held key fall through to
        // it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Public hook that jumps the list to an item position; setSelection puts that row at the top.
     */
    public void listLocateTo(int position) {
        listView.setSelection(position);
    }

    private void initTodoBean() {
        todoBean = new TodoBean(this);
        Intent intent = getIntent();
        todoBean.setId(intent.getIntExtra("todoId", -1));
        todoBean.setText(intent.getStringExtra("todoText"));
    }
}
