/*
 * Lets the user keep sync credentials and back up or restore the local SQLite database through the
 * Bmob cloud service. The username and password live in the private "user" SharedPreferences. The
 * login and sign-up dialogs write them there, and every upload or download reads them back into a
 * SyncUser. That SyncUser logs in before it transfers anything. The button label is refreshed from
 * the same preferences after each change, and results are reported through Snackbars anchored on
 * that button.
 */
package com.soldevex.newdodol.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.SQLiteHelper;
import com.soldevex.newdodol.sync.SyncUser;
import com.soldevex.newdodol.tool.Tool;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.io.File;
import java.io.IOException;

/**
 * 同步功能设置页
 */
public class SyncActivity extends AppCompatActivity {
    /**
     * Shows the current user and anchors every Snackbar raised by the snack helpers.
     */
    private Button btnUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bmob is initialised before any SyncUser login, sign-up or transfer can run from this
        // screen.
        Bmob.initialize(this.getApplicationContext(), "YOUR_BMOB_APPLICATION_ID");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        TranslucentBarHelper.fullWindow(this, findViewById(R.id.root));
        loadViews();
    }

    /**
     * 加载控件
     */
    private void loadViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        /* 用户按钮 */
        btnUser = (Button) findViewById(R.id.btnUser);
        // Sets the button label right away from any credentials saved earlier.
        invalidateView();
    }

    /**
     * 刷新视图
     */
    private void invalidateView() {
        // readUserData defaults to empty strings, so index 0 is never null and equals("") is
        // enough to detect that no user is stored.
        String data[] = readUserData();
        String userName = data[0];
        btnUser.setText((userName.equals("")) ? getString(R.string.no_current_user) : String.format(getString(R.string.current_user), userName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home finishes the activity, but the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(SyncUser user){
        // If nothing has been saved, both fields are set to empty strings, so the login below is
        // attempted with blank credentials.
        String[] data = readUserData();
        user.setUsername(data[0]);
        user.setPassword(data[1]);
    }

    /**
     * 读取配置中的用户信息
     */
    private String[] readUserData() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        return new String[]{username, password};
    }



    /**
     * 上传按钮点击事件
     */
    public void onUpLoadClick(final View view) {
        // Upload is chained in order: log in, then upload the file, then call update on the user.
        // Each step starts only from the previous step's onSuccess.
        final SyncUser user = new SyncUser();
        getUserInfo(user);
        user.login(getApplicationContext(), new SaveListener() {
            @Override
            public void onSuccess() {
                user.upload(getApplicationContext(), new UploadFileListener() {
                    @Override
                    public void onSuccess() {
                        Snackbar.make(view,getString(R.string.backup_success),Snackbar.LENGTH_SHORT).show();
                        user.update(getApplicationContext());
                    }

                    @Override
                    public void onFailure(final int i, final String s) {
                        // On failure, a Snackbar with a Detail action appears. Tapping the action
                        // shows the raw code and message, for example "101 …".
                        snack(R.string.upload_failed, R.string.detail, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snack(i + " " + s);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(final int i, final String s) {
                snack(R.string.user_identify_err, R.string.detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snack(i + " " + s);
                    }
                });
            }
        });
    }

    public void onDownloadClick(View view) {
        final SyncUser user = new SyncUser();
        getUserInfo(user);
        user.login(getApplicationContext(), new SaveListener() {
            @Override
            public void onSuccess() {
                // The download runs off the UI thread in doInBackground. onPostExecute then runs
                // on the UI thread and swaps the database files.
                new AsyncTask<Void, Void, Void>() {
                    boolean b = false;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Uses the session that the login above just established, not the locally
                        // built user object.
                        SyncUser currentUser = SyncUser.getCurrentUser(getApplicationContext(), SyncUser.class);
                        try {
                            Tool.downLoadFile(getApplicationContext(), currentUser.getDbFile(), SQLiteHelper.dbFileDown);
                            b = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            b = false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (b) {
                            // The order matters here. The live database is first moved to the
                            // backup path, which frees the live path so the downloaded file can be
                            // renamed into it.
                            new File(SQLiteHelper.dbFile).renameTo(new File(SQLiteHelper.dbFileBak));
                            new File(SQLiteHelper.dbFileDown).renameTo(new File(SQLiteHelper.dbFile));
                            snack(R.string.download_success);
                        } else {
                            snack(R.string.download_failed);
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(final int i, final String s) {
                snack(R.string.user_identify_err, R.string.detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snack(i + " " + s);
                    }
                });
            }
        });
    }

    /**
     * 用户按钮点击事件
     */
    public void onBtnUserClick(View view) {
        // The constructor alone builds and shows the dialog, so the instance does not need to be
        // kept.
        new UserInfoDialog(UserInfoDialog.TYPE_LOGIN);
    }


    /**
     * 注册按钮点击事件
     */
    public void onBtnJoinClick(View view) {
        new UserInfoDialog(UserInfoDialog.TYPE_SIGN);
    }

    private boolean checkPassword(String password) {
        // Rejects only an empty password. Any non-empty string, even a single space, passes.
        return password.length()!=0;
    }

    private boolean checkUsername(String username) {
        // Rejects only usernames that contain a newline. An empty username passes, and after
        // saving it the button shows the no-user text.
        return !username.contains("\n");
    }

    /**
     * A one-shot dialog that collects a username and password. Its type decides whether the
     * entered values are only stored locally (login) or first registered on the server (sign-up).
     */
    public class UserInfoDialog {
        private EditText etUsername, etPassword;
        private View view;

        UserInfoDialog(int type) {
            // A type other than the two constants matches no case, so no dialog is shown.
            switch (type) {
                case TYPE_SIGN:
                    initSign();
                    break;
                case TYPE_LOGIN:
                    initLogin();
                    break;
            }
        }

        private void initLogin() {
            AlertDialog.Builder builder = baseProgress();
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Login here only stores the credentials locally. They are first checked
                    // against the server by the login step in upload or download.
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    String username = etUsername.getText().toString();
                    String password = etPassword.getText().toString();
                    if (checkUsername(username) && checkPassword(password)) {
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.apply();
                        invalidateView();
                    } else {
                        snack(R.string.input_err);
                    }
                }
            });
            builder.show();
        }

        private void initSign() {
            AlertDialog.Builder builder = baseProgress();
            builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final String username = etUsername.getText().toString();
                    final String password = etPassword.getText().toString();
                    if (checkUsername(username) && checkPassword(password)) {
                        // The values are saved locally only after sign-up on the server succeeds.
                        // A failed sign-up leaves the previously stored user untouched.
                        SyncUser user = new SyncUser();
                        user.setUsername(username);
                        user.setPassword(password);
                        user.signUp(getApplicationContext(), new SaveListener() {
                            @Override
                            public void onSuccess() {
                                snack(R.string.sign_in_success);
                                invalidateView();
                                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.apply();
                                invalidateView();
                            }

                            @Override
                            public void onFailure(final int i, final String s) {
                                snack(R.string.sign_failed, R.string.detail, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        snack(i + " " + s);
                                    }
                                });
                            }
                        });
                    } else {
                        snack(R.string.input_err);
                    }
                }
            });
            builder.show();
        }

        /**
         * 设置基础控件
         * @return Builder，使用者需要设置PositiveButton
         */
        private AlertDialog.Builder baseProgress() {
            // Called once per dialog. loadView inflates a fresh layout each time, so etUsername
            // and etPassword always belong to the dialog being shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
            builder.setTitle(R.string.user);
            loadView();
            builder.setView(view);
            // A null listener on the negative button just dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            return builder;
        }

        /**
         * 加载控件
         */
        private void loadView() {
            view = LayoutInflater.from(SyncActivity.this).inflate(R.layout.dialog_login, null);
            etUsername = (EditText) view.findViewById(R.id.etUsername);
            etPassword = (EditText) view.findViewById(R.id.etPassword);

            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            // The default here is null rather than empty. setText(null) still leaves the field
            // blank when nothing is stored.
            String username = sp.getString("username", null);
            String password = sp.getString("password", null);
            etUsername.setText(username);
            etPassword.setText(password);
        }

        /**
         * These values only select which init method the constructor calls.
         */
        public static final int TYPE_SIGN = 1010;
        public static final int TYPE_LOGIN = 1011;
    }

    public void snack(int id) {
        // All Snackbars use LENGTH_LONG and attach to btnUser, so loadViews must have run before
        // any of these helpers is called.
        Snackbar.make(btnUser, id, Snackbar.LENGTH_LONG).show();
    }

    public void snack(String str) {
        Snackbar.make(btnUser, str, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Adds an action button labelled btnNameId. The callers use this action to reveal the raw
     * error code and message.
     */
    public void snack(int strId, int btnNameId, View.OnClickListener onClickListener) {
        Snackbar snackbar = Snackbar.make(btnUser, strId, Snackbar.LENGTH_LONG);
        snackbar.setAction(btnNameId, onClickListener);
        snackbar.show();
    }

}
