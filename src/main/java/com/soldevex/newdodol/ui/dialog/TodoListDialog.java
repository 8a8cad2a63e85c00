package com.soldevex.newdodol.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.TodoListAdapter;
import com.soldevex.newdodol.adapter.TodoListDragHelperCallback;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.common.UndoManager;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TodoListDialog {
    private TodoBean todoBean;
    private TodoListAdapter adapter;
    private TextView tvTitle;
    private Activity activity;
    private FloatingActionButton fabAdd;
    private FloatingActionButton fabShowWait;
    private FloatingActionButton fabShowDone;
    private FloatingActionButton fabShowAll;
    /**
     * Created in initViews only after view has been inflated, because its field initializers look
     * up frames inside view.
     */
    private AnimationExecutor executor;
    private View view;
    private ImageView btnRedo;
    /**
     * True from the end of a redo spin until the next hideRedoButton animation ends. It picks undo
     * over redo for btnRedo and matches the undo icon.
     */
    private boolean canUndo = false;

    //从MainActivity打开，关闭时刷新待办列表
    public TodoListDialog(MainActivity activity, TodoBean todoBean) {
        this.todoBean = todoBean;
        this.activity = activity;

        // Java picks this overload only when the argument's static type is MainActivity; any other
        // Activity reference goes to the constructor below.
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(initViews(activity));
        dialog.show();
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.refreshTodoList();
            }
        });
    }

    //从其他Activity打开，关闭时结束该Activity
    public TodoListDialog(final Activity activity, TodoBean todoBean) {
        this.todoBean = todoBean;
        this.activity = activity;

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(initViews(activity));
        dialog.show();
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    @SuppressLint("InflateParams")
    private View initViews(Activity activity) {
        // The field is assigned before the executor is created on the next line. Swapping the two
        // would make AnimationExecutor's findViewById calls run on a null view and throw a
        // NullPointerException.
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_todo_list, null);
        executor = new AnimationExecutor();

        fabAdd = (FloatingActionButton) view.findViewById(R.id.btnAdd);
        fabShowWait = (FloatingActionButton) view.findViewById(R.id.btnShowWaiting);
        fabShowDone = (FloatingActionButton) view.findViewById(R.id.btnShowDone);
        fabShowAll = (FloatingActionButton) view.findViewById(R.id.btnShowAll);

        // Each filter button reloads the adapter with its subset and then collapses the fan of
        // filter buttons.
        fabShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllList();
                executor.hideSubItems();
            }
        });
        fabShowWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingList();
                executor.hideSubItems();
            }
        });
        fabShowDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOkList();
                executor.hideSubItems();
            }
        });
        // A tap first closes an open fan, so the new-item editor opens only when the filter
        // buttons are hidden.
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (executor.isShowing) executor.hideSubItems();
                else showEditPanel();
            }
        });
        // A long press toggles the fan. Returning true consumes the press, so no click is also
        // delivered.
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (executor.isShowing) executor.hideSubItems();
                else executor.showSubItems();
                return true;
            }
        });

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.lv);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(todoBean.getText());
        btnRedo = (ImageView) view.findViewById(R.id.btnRefresh);

        // The same button runs undo while canUndo is set and redo otherwise; its icon is swapped
        // to match in redoList and hideRedoButton.
        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUndo) {
                    undoList();
                } else {
                    redoList();
                }
            }
        });
        // isShowingButton changes only when a slide animation ends, so a second tap during the
        // slide replays the same direction.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (executor.isShowingButton) executor.hideRedoButton();
                else executor.showRedoButton();
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TodoListAdapter(activity, todoBean);
        listView.setAdapter(adapter);
        // The callback gets the adapter so drag events can be applied to its data.
        ItemTouchHelper.Callback callback = new TodoListDragHelperCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(listView);
        return view;
    }

    private void showEditPanel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_part_edit, null);
        final EditText editText = (EditText) v.findViewById(R.id.etText);
        final CheckBox box = (CheckBox) v.findViewById(R.id.cb);
        box.setVisibility(View.VISIBLE);

        builder.setView(v);
        builder.setTitle(R.string.new_item);
        // The positive button starts with a null listener; its real handler is attached after show
        // so it can replace the default auto-dismiss.
        final AlertDialog dialog = builder.setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // getButton returns null until the dialog is shown. Setting the click listener on the
        // button itself stops the dialog from closing on its own, so saveListItem decides whether
        // it closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveListItem(editText,box,dialog);
            }
        });
        // Checked means entering several items in a row, so the positive button reads "next item"
        // instead of "save".
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(activity.getString(R.string.next_item));
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(activity.getString(R.string.save));
                }
            }
        });
        Tool.showInputPanel(editText);
        // Returns true for every editor action, so all of them count as handled, but only
        // IME_ACTION_DONE saves.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    saveListItem(editText,box,dialog);
                }
                return true;
            }
        });
    }

    /**
     * Empty text is rejected with a toast. A name already in the adapter's list is rejected
     * without saving. When the box is unchecked the dialog closes once the item is saved.
     */
    private void saveListItem(EditText editText,CheckBox box,DialogInterface dialog) {
        // Example: "Milk" with the box checked is saved, the field is cleared, the list reloads
        // and the dialog stays open for the next entry; unchecked, the dialog closes after the
        // same steps.
        String text = editText.getText().toString();
        if (text.length() == 0) {
            Toast.makeText(activity, R.string.input_err, Toast.LENGTH_LONG).show();
        } else {
            ListBean listBean = new ListBean(todoBean);
            listBean.setText(text);
            // The duplicate test runs on the text before save, so a rejected name writes nothing.
            if (!adapter.isExists(listBean.getText())) {
                listBean.save();
                editText.setText("");
                // Reloads the full list even when a waiting or done filter was applied earlier.
                adapter.refreshAllList();
                if (!box.isChecked()) {
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(activity, R.string.same_name_item_existed, Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void redoList() {
        UndoManager.undoManager().redoList(todoBean);
        showAllList();
        // One full turn of the button marks the redo; the undo window opens only when this spin
        // ends.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(btnRedo, "rotation", 0, 360);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                canUndo = true;
                btnRedo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_undo));
                // A fresh Timer starts the three-second undo window after each redo spin.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread, so the button is
                        // hidden through btnRedo.post, which runs the animation on the UI thread.
                        timer.cancel();
                        // Checked when the timer fires: if the user already hid the button,
                        // nothing happens and canUndo was reset by that earlier hide.
                        if (executor.isShowingButton)
                            btnRedo.post(new Runnable() {
                                @Override
                                public void run() {
                                    executor.hideRedoButton();
                                }
                            });
                    }
                };
                // Every redo starts its own Timer, which ends after its one task.
                timer.schedule(task, 3000);
            }
        });
        animator.start();
    }

    private void undoList() {
        UndoManager.undoManager().undo();
        showAllList();
        // Hiding the button is what resets canUndo and restores the refresh icon, once the slide
        // ends.
        executor.hideRedoButton();
    }

    /**
     * The three show methods only change which subset the adapter reloads; the fan itself is
     * collapsed by the click handlers.
     */
    protected void showAllList() {
        adapter.refreshAllList();
    }

    protected void showWaitingList() {
        adapter.refreshWaitingList();
    }

    protected void showOkList() {
        adapter.refreshOkList();
    }

    /**
     * Owns the slide and fade animations for the filter fan and the title, and tracks their end
     * state in two flags read by the outer class.
     */
    class AnimationExecutor {
        /**
         * Set only when the done-button animator ends. All animators here use ObjectAnimator's
         * default duration and start together, so that end marks the end of the whole fan
         * animation.
         */
        boolean isShowing = false;
        boolean isShowingButton = false;
        private LinearLayout frameShowAll = (LinearLayout) view.findViewById(R.id.frameShowAll);
        private LinearLayout frameShowDone = (LinearLayout) view.findViewById(R.id.frameShowDone);
        private LinearLayout frameShowWait = (LinearLayout) view.findViewById(R.id.frameShowWaiting);
        private FrameLayout frameBg = (FrameLayout) view.findViewById(R.id.bgFrame);

        private AnimationExecutor() {
            // While the fan is open, a touch on the background closes it and is consumed;
            // otherwise returning false lets the touch reach the views below.
            frameBg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isShowing) {
                        hideSubItems();
                        return true;
                    }
                    return false;
                }

            });
        }

        private void hideSubItems() {
            // Reverses showSubItems: each frame moves from its fanned offset back to 0 while
            // fading out, and the add button turns back from 45 to 0 degrees.
            ObjectAnimator
                    .ofFloat(frameShowAll, "translationX", -Tool.Dp2Px(activity, 80), 0)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowWait, "translationX", -Tool.Dp2Px(activity, 60), 0)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowWait, "translationY", Tool.Dp2Px(activity, 60), 0)
                    .start();
            // Only this animator carries a listener, so isShowing turns false when the done frame
            // reaches its resting place.
            ObjectAnimator doneAnimator = ObjectAnimator
                    .ofFloat(frameShowDone, "translationY", Tool.Dp2Px(activity, 80), 0);
            doneAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isShowing = false;
                        }
                    });
            doneAnimator.start();
            ObjectAnimator
                    .ofFloat(frameBg, "alpha", 1, 0)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowAll, "alpha", 1, 0)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowWait, "alpha", 1, 0)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowDone, "alpha", 1, 0)
                    .start();
            ObjectAnimator
                    .ofFloat(fabAdd, "rotation", 45, 0)
                    .start();
        }

        protected void showSubItems() {
            // Fans the buttons around the add button: show-all 80 dp left, show-waiting 60 dp left
            // and 60 dp down, which is about 85 dp along the diagonal, and show-done 80 dp down.
            ObjectAnimator
                    .ofFloat(frameShowAll, "translationX", 0, -Tool.Dp2Px(activity, 80))
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowWait, "translationX", 0, -Tool.Dp2Px(activity, 60))
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowWait, "translationY", 0, Tool.Dp2Px(activity, 60))
                    .start();
            ObjectAnimator doneAnimator = ObjectAnimator
                    .ofFloat(frameShowDone, "translationY", 0, Tool.Dp2Px(activity, 80));
            doneAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isShowing = true;
                        }
                    });
            doneAnimator.start();
            ObjectAnimator
                    .ofFloat(frameBg, "alpha", 0, 1)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowAll, "alpha", 0, 1)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowWait, "alpha", 0, 1)
                    .start();
            ObjectAnimator
                    .ofFloat(frameShowDone, "alpha", 0, 1)
                    .start();
            // The 45-degree turn of the add button pairs with the 45-to-0 turn in hideSubItems.
            ObjectAnimator
                    .ofFloat(fabAdd, "rotation", 0, 45)
                    .start();
        }

        private void showRedoButton() {
            // Slides the title 56 dp to the right to uncover btnRedo; isShowingButton turns true
            // only when the slide ends.
            ObjectAnimator animator = ObjectAnimator.
                    ofFloat(tvTitle, "translationX", 0, Tool.Dp2Px(activity, 56));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isShowingButton = true;
                }
            });
            animator.start();
        }

        private void hideRedoButton() {
            // Slides the title back from 56 dp to 0, the reverse of showRedoButton.
            ObjectAnimator animator = ObjectAnimator.
                    ofFloat(tvTitle, "translationX", Tool.Dp2Px(activity, 56), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resetting canUndo and the icon here means any hide, whether from a title
                    // tap, undoList or the timer, closes the undo window.
                    isShowingButton = false;
                    canUndo = false;
                    btnRedo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_refresh));
                }
            });
            animator.start();
        }
    }
}
