package com.soldevex.newdodol.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.data.bean.User;
import com.soldevex.newdodol.net.SyncManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils inject call in onCreate reads this layout id and sets it as the content view, which
 * is why onCreate has no setContentView call.
 */
@ContentView(R.layout.activity_sync)
public class SyncActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and shared by every handler and by UserInfoDialog; its name and
     * password fill the login fields and the user button.
     */
    private User user;
    // Set at destroy, so that the endless swap of the two images starts no further pair.
    private boolean destroyed;

    /**
     * Bound by the inject call in onCreate. It is also the anchor view for every snackbar, so no
     * snack helper may run before injection.
     */
    @ViewInject(R.id.btnUser)
    private Button btnUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before loadViews, because invalidateView writes to btnUser and that field is
        // null until injection.
        x.view().inject(this);
        fullWindow();

        // Created before loadViews because invalidateView reads the user's name.
        user = new User(this);

        loadViews();
        animate();

        Gson gson = new Gson();
        gson.toJson(TodoBean.queryTodoList());

    }

    /*
        Animate the two image views up and down in turn
     */
    private void animate() {
        final ImageView imageViewSymbol1 = (ImageView) findViewById(R.id.img1);
        final ImageView imageViewSymbol2 = (ImageView) findViewById(R.id.img2);

        final Animator animator1, animator2;
        // translationY is an offset in pixels, so the first image rises 30 pixels from its rest
        // place while the second drops from 30 pixels up back to rest. Both take 4000 ms, so the
        // two move in opposite directions.
        animator1 = ObjectAnimator.ofFloat(imageViewSymbol1, "translationY", 0f, -30f);
        animator2 = ObjectAnimator.ofFloat(imageViewSymbol2, "translationY", -30f, 0f);
        animator1.setDuration(4000);
        animator2.setDuration(4000);
        animator1.start();
        animator2.start();

        // When the first pair ends, the reverse pair runs. When that ends, the first pair
        // restarts, so the swap repeats until the screen is destroyed. The listener can be added
        // after start because it is in place long before the 4000 ms run ends.
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the loop once the screen is gone, so that no new pair is started on dead
                // views.
                if (destroyed) return;
                final Animator anim1, anim2;
                // The reverse pair starts each image where the first pair left it: image two rises
                // and image one sinks back, so there is no visible jump.
                anim1 = ObjectAnimator.ofFloat(imageViewSymbol2, "translationY", 0f, -30f);
                anim2 = ObjectAnimator.ofFloat(imageViewSymbol1, "translationY", -30f, 0f);

                // Only anim1 carries the restart listener. Both animations last 4000 ms, so its
                // end also marks the end of the pair.
                anim1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (destroyed) return;
                        // Restarting the same two animator objects reuses the listener already on
                        // animator2. The cycle is therefore first pair, reverse pair, first pair,
                        // and so on, without adding listeners.
                        animator1.start();
                        animator2.start();
                    }
                });
                anim1.setDuration(4000);
                anim2.setDuration(4000);
                anim1.start();
                anim2.start();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks that are still pending check this flag and start nothing new, although an
        // animation already running plays to its end.
        destroyed = true;
    }

    private void fullWindow() {
        // The translucent status bar flag exists only from KitKat on, so older devices keep the
        // normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void loadViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        invalidateView();
    }

    private void invalidateView() {
        // Shows the stored name, or a placeholder text when the name is empty. equals is called on
        // getName's result, so that result must not be null.
        btnUser.setText(user.getName().equals("") ? getString(R.string.no_current_user) : user.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in loadViews, closes this screen.
            case android.R.id.home:
                finish();
                break;
            // Shows an information dialog whose confirm button does nothing beyond closing it.
            case R.id.menu_noti:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.sync_dialog_title)
                        .setMessage(R.string.sync_dialog_msg)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflating sync_menu is what puts the menu_noti item handled in onOptionsItemSelected
        // into the toolbar.
        getMenuInflater().inflate(R.menu.sync_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The progress dialog is built before the request so that onStart can show it and onFinish can
     * dismiss it. The success and error texts from SyncManager are shown exactly as received.
     */
    public void onUpLoadClick(View view) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(View.inflate(this, R.layout.dialog_part_progress, null));
        final AlertDialog dialog = builder.create();

        SyncManager.uploadTodo(user, new SyncManager.NetListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onSuc(String msg) {
                snack(msg);
            }

            @Override
            public void onErr(String err) {
                snack(err);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    public void onDownloadClick(View view) {
        getUpdateTime();
    }

    /**
     * First step of a download. A blank reply means no time is given and goes straight to
     * downLoad. Any other reply is put into the cloud_data_msg format string, and downLoad runs
     * only if the user confirms, because it overwrites local data. Cancel leaves everything
     * unchanged.
     */
    public void getUpdateTime() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(View.inflate(this, R.layout.dialog_part_progress, null));
        final AlertDialog dialog = builder.create();

        SyncManager.getLastUpdated(user, new SyncManager.NetListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onSuc(final String msg) {
                // For example, a reply of two spaces trims to nothing and triggers downLoad
                // without a question. msg must not be null here, since trim is called on it.
                if ("".equals(msg.trim())) {
                    downLoad();
                } else {
                    //对话框
                    new AlertDialog.Builder(SyncActivity.this)
                            .setMessage(String.format(getString(R.string.cloud_data_msg), msg))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downLoad();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }

            @Override
            public void onErr(String err) {
                snack(err);
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }

    public void downLoad() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(View.inflate(this, R.layout.dialog_part_progress, null));
        final AlertDialog dialog = builder.create();

        SyncManager.downloadTodo(user, new SyncManager.NetListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onSuc(String msg) {
                // The reply body is JSON that Gson maps onto DownLoadReturn, whose getters yield
                // the four record groups.
                SyncManager.DownLoadReturn ret = new Gson().fromJson(msg, SyncManager.DownLoadReturn.class);
                // All four local tables are cleared before anything is saved, so the result
                // replaces local data with the server's instead of merging. Deleting after saving
                // would wipe the new records.
                TodoBean.deleteAllTodo();
                ListBean.deleteAllList();
                TaskBean.deleteAllTask();
                DateBean.deleteAllDate();

                for (TodoBean todoBean : ret.getTodo()) {
                    todoBean.saveWithId();
                }
                for (ListBean listBean : ret.getList()) {
                    listBean.saveWithId();
                }
                for (TaskBean taskBean : ret.getTask()) {
                    taskBean.saveWithId();
                }
                for (DateBean dateBean : ret.getDate()) {
                    dateBean.save();
                }
                snack(R.string.download_success);
            }

            @Override
            public void onErr(String err) {
                // Shows a fixed failure text and not the err detail, unlike the upload and
                // date-check handlers.
                snack(R.string.download_failed);
                dialog.dismiss();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }

    public void onBtnUserClick(View view) {
        // The constructor builds and shows the dialog itself, so the new object does not need to
        // be kept.
        new UserInfoDialog(UserInfoDialog.TYPE_LOGIN);
    }

    public void onBtnJoinClick(View view) {
        new UserInfoDialog(UserInfoDialog.TYPE_SIGN);
    }

    /**
     * It is a non-static inner class, so its handlers can reach the activity's user, snack
     * helpers, invalidateView and input checks. Each instance inflates its own layout and shows a
     * login or sign-up dialog according to the type it is given.
     */
    public class UserInfoDialog {

        public final static int TYPE_SIGN = 1010;
        public final static int TYPE_LOGIN = 1011;

        private EditText etUsername;
        private EditText etPassword;

        /**
         * Holds the layout inflated by loadView. baseBuilder calls loadView before setView, so it
         * is never null when it is used.
         */
        private View view;

        /**
         * Any type other than the two constants falls through to the default case and shows
         * nothing.
         */
        UserInfoDialog(int type) {
            switch (type) {
                case TYPE_SIGN:
                    initSign();
                    break;
                case TYPE_LOGIN:
                    initLogin();
                    break;
                default:
                    break;
            }
        }

        private void initLogin() {

            // baseBuilder inflates a new view and rebinds etUsername and etPassword. The click
            // handler below therefore reads the fields of this dialog, not a previous one.
            AlertDialog.Builder builder = baseBuilder();
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Read when confirm is clicked, so it gets whatever the user typed over the
                    // prefilled values.
                    String username = etUsername.getText().toString();
                    String password = etPassword.getText().toString();

                    //check name and password
                    if (!checkUsername(username) || !checkPassword(password)) {
                        snack(R.string.input_err);
                    } else {
                        // Login only stores the entered name and password in user, with no network
                        // call here, and then refreshes the button to show the new name.
                        user.setName(username);
                        user.setPassword(password);

                        //set UI
                        invalidateView();
                    }
                }
            });
            //create and show
            builder.show();
        }

        private void initSign() {
            AlertDialog.Builder builder = baseBuilder();
            builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String username = etUsername.getText().toString();
                    String password = etPassword.getText().toString();

                    //check name and password
                    if (!checkUsername(username) || !checkPassword(password)) {
                        snack(R.string.input_err);
                    } else {
                        // The values are stored before signUp runs, so they stay in user whatever
                        // the result. onFinish refreshes the button in every case.
                        user.setName(username);
                        user.setPassword(password);

                        user.signUp(new SyncManager.NetListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuc(String msg) {
                                snack(R.string.sign_in_success);
                            }

                            @Override
                            public void onErr(final String err) {
                                // On failure the snackbar offers a detail action that opens a
                                // second snackbar with the error text. err is final so that this
                                // listener can capture it.
                                snack(R.string.sign_failed, R.string.detail, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snack(err);
                                    }
                                });
                            }

                            @Override
                            public void onFinish() {
                                invalidateView();
                            }
                        });
                    }
                }
            });
            //到此为止，builder完成，dialog成型
            builder.show();
        }

        /**
         * Holds the setup both dialogs share: title, a newly inflated view and a cancel button
         * whose null listener only closes the dialog. Each caller then adds its own positive
         * button.
         */
        private AlertDialog.Builder baseBuilder() {
            //dialog builder
            final AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);

            builder.setTitle(R.string.user);

            loadView();
            builder.setView(view);

            builder.setNegativeButton(R.string.cancel, null);
            return builder;
        }

        private void loadView() {
            // Inflated with no parent because AlertDialog hosts the view. The fields are filled
            // from user, so a user who has logged in sees the stored name and password.
            view = LayoutInflater.from(SyncActivity.this).inflate(R.layout.dialog_login, null);
            etUsername = (EditText) view.findViewById(R.id.etUsername);
            etPassword = (EditText) view.findViewById(R.id.etPassword);

            etUsername.setText(user.getName());
            etPassword.setText(user.getPassword());
        }
    }

    /**
     * Accepts any password with at least one character: "a" passes and a zero-length one fails. A
     * null argument would throw.
     */
    private boolean checkPassword(String password) {
        return password.length() != 0;
    }

    /**
     * Rejects only names that contain a line break. "bob" passes and "bo\nb" fails, and a
     * zero-length name also passes.
     */
    private boolean checkUsername(String username) {
        return !username.contains("\n");
    }

    /**
     * Each snack helper anchors at btnUser and shows for LENGTH_LONG. This one takes a string
     * resource id.
     */
    public void snack(int id) {
        Snackbar.make(btnUser, id, Snackbar.LENGTH_LONG).show();
    }

    public void snack(String str) {
        Snackbar.make(btnUser, str, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Adds one action button with the given label; the listener runs when the action is tapped.
     */
    public void snack(int strId, int btnNameId, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(btnUser, strId, Snackbar.LENGTH_LONG);
        snackbar.setAction(btnNameId, listener);
        snackbar.show();
    }
}
