package com.soldevex.newdodol.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.MyNotificationManager;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.common.UndoManager;
import com.soldevex.newdodol.data.bean.User;
import com.soldevex.newdodol.net.SyncManager;
import com.soldevex.newdodol.ui.dialog.CreateTodoOrTaskDialog;
import com.soldevex.newdodol.ui.fragment.TaskFragment;
import com.soldevex.newdodol.ui.fragment.TodoFragment;
import com.soldevex.newdodol.widget.TaskWidgetProvider;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ViewPager vp;
    private FloatingActionButton btnAdd;
    private MainActionBar actionBar;
    private TodoFragment todoFragment;
    private TaskFragment taskFragment;

    public static String RECEIVER_NAME = "com.soldevex.newdodol.ACTION_REFRESH";
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVER_NAME) && todoFragment != null) {
                todoFragment.refreshList();
            }
        }
    };

    //REQUEST CODE
    public static final int REQUEST_TASK = 10;
    /**
     * Request codes are passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_CREATE is answered with one of the result codes below.
     */
    public static final int REQUEST_CREATE = 11;
    public static final int REQUEST_SETTINGS = 12;
    public static final int REQUEST_SYNC = 13;

    //RESULT CODE
    public static final int RESULT_TODO = -111;
    /**
     * These custom result codes are negative and differ from RESULT_OK (-1) and RESULT_CANCELED
     * (0), so they cannot be confused with the standard ones.
     */
    public static final int RESULT_TASK = -112;
    public static final int RESULT_INPUT_ERR = -113;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Paired with unregisterReceiver in onDestroy; each registration must be undone there.
        registerReceiver();
        fullWindow();

        // 初始化Widget
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a separate thread, not the main thread; both providers receive this
                // activity as their context.
                TodoNewWidgetProvider.initAppWidgetViews(MainActivity.this);
                TaskWidgetProvider.initAppWidgetViews(MainActivity.this);
            }
        }).start();

        // actionBar must be built after setContentView, because it looks up views. It must also be
        // built before initViews, whose page listener dereferences it.
        actionBar = new MainActionBar();

        initViews();

        // Reapplies the saved notification preference each time the activity is created.
        showOrCancelNotification();

    }

    /**
     * 沉浸式状态栏和导航栏 (API>=19) 只沉浸状态栏 (API>=21) 全沉浸
     */
    private void fullWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Content now draws under the status bar, which is why setActionBar pads mainBar by
            // the status bar height on the same API levels.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(Color.parseColor("#ff333333"));
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_NAME);
        registerReceiver(this.receiver, filter);
    }

    /**
     * 初始化Views
     */

    private void initViews() {

        // btnAdd is the anchor view for all three snack overloads, so it must be assigned before
        // any snack call.
        btnAdd = (FloatingActionButton) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoCreateClick();
            }
        });

        //on long click
        btnAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only asks for confirmation; the upload starts when the Snackbar
                // action is tapped. Returning true consumes the long press, so the click listener
                // does not also open the create dialog.
                snack(R.string.upload_confirm, R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upload();
                    }
                });
                return true;
            }
        });

        vp = (ViewPager) findViewById(R.id.mainVp);

        //设置ViewPager顶部Padding
        SharedPreferencesHelper helper = new SharedPreferencesHelper(getApplicationContext());
        // When the setting is on, the top padding is replaced by 5 dp converted to pixels, and the
        // other three sides keep their current values.
        if (helper.willAdjustTopPadding()) {
            vp.setPadding(vp.getPaddingLeft(), Tool.Dp2Px(this,5),
                    vp.getPaddingRight(), vp.getPaddingBottom());
        }

        //初始化ViewPager
        initViewPager();

    }

    private void upload() {

        // 上传
        User user = new User(this);
        // On success a plain Snackbar reports the backup. On failure a Snackbar offers an action
        // that shows errorMsg in a second Snackbar. onStart and onFinish do nothing.
        SyncManager.uploadTodo(user, new SyncManager.NetListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuc(String str) {
                snack(getString(R.string.backup_success));
            }

            @Override
            public void onErr(final String errorMsg) {
                snack(R.string.upload_failed, R.string.detail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snack(errorMsg);
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Snackbar 只有文字
     */
    public void snack(String str) {

        Snackbar snackbar = Snackbar.make(btnAdd, str, Snackbar.LENGTH_SHORT);
        snackbar.show();

    }

    /**
     * Snackbar 有一个选项
     */
    public void snack(int strId, int actionStrId, View.OnClickListener listener) {

        // The Snackbar has a short duration; tapping its action runs the given listener.
        Snackbar snackbar = Snackbar.make(btnAdd, strId, Snackbar.LENGTH_SHORT);
        snackbar.setAction(actionStrId, listener);
        snackbar.show();

    }


    /**
     * Snackbar 有一个选项
     */
    public void snack(String str, int actionStrId, View.OnClickListener listener) {

        Snackbar snackbar = Snackbar.make(btnAdd, str, Snackbar.LENGTH_SHORT);
        snackbar.setAction(actionStrId, listener);
        snackbar.show();

    }


    /**
     * 初始化ViewPager
     */

    public void initViewPager() {

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // 重建后ViewPager显示FragmentManager恢复的页面（FragmentPagerAdapter的tag），这里取回它们
        todoFragment = (TodoFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainVp + ":0");
        taskFragment = (TaskFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainVp + ":1");
        if (todoFragment == null) todoFragment = new TodoFragment();
        if (taskFragment == null) taskFragment = new TaskFragment();
        fragmentList.add(todoFragment);
        fragmentList.add(taskFragment);
        vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Pages are separated by an 8 px gap filled with the gray colour resource.
        vp.setPageMargin(8);
        vp.setPageMarginDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.gray));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset >= 0.5) {
                    actionBar.tvBarText.setText(getResources().getString(R.string.task));
                } else if (positionOffset != 0) {
                    actionBar.tvBarText.setText(getResources().getString(R.string.todo));
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The final page choice drives tab alpha, icon scale, the dot animation and the
                // bar colour.
                actionBar.setActionBarStateByPage(position);
            }

        });

    }


    /**
     * viewpager 适配器
     */

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the two pages in display order; the index is the page position.
         */
        ArrayList<Fragment> fragments;

        MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is stored under its tag. On
            // restore, the restored fragments are shown, which is why initViewPager looks them up
            // by tag and keeps its fields aligned with them.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 创建Todo/Task返回
     *
     * @param requestCode 請求碼
     * @param resultCode  返回碼
     * @param data        返回資料
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A task result refreshes only the waiting task list, and only when it reports RESULT_OK.
        if (requestCode == REQUEST_TASK && resultCode == RESULT_OK) {
            taskFragment.refreshWaitList();
        }

        // Any other resultCode for REQUEST_CREATE is ignored.
        if (requestCode == REQUEST_CREATE) {
            if (resultCode == RESULT_TODO) {
                todoFragment.refreshList();
            } else if (resultCode == RESULT_TASK) {
                taskFragment.refreshWaitList();
            } else if (resultCode == RESULT_INPUT_ERR) {
                snack(getString(R.string.input_err));
            }
        }

        // Runs whatever the resultCode is, so the notification and widget always match the stored
        // settings after Settings closes.
        if (requestCode == REQUEST_SETTINGS) {
            showOrCancelNotification();
            TodoNewWidgetProvider.refresh(this);
        }

        // After sync every list is reloaded, including finished tasks, because sync can change any
        // of them.
        if (requestCode == REQUEST_SYNC) {
            if (todoFragment != null) {
                todoFragment.refreshList();
            }
            if (taskFragment != null) {
                taskFragment.refreshWaitList();
                taskFragment.refreshFinishedList();
            }
        }
    }

    /**
     * Both methods dereference the fragments without a null check, so they must only be called
     * after initViewPager has run.
     */
    public void refreshTodoList(){
        todoFragment.refreshList();
    }
    public void refreshTaskList(){
        taskFragment.refreshWaitList();
    }

    private void showOrCancelNotification() {

        // The preference is read on each call, so changes made in Settings take effect when
        // REQUEST_SETTINGS returns.
        MyNotificationManager notificationManager = new MyNotificationManager();
        SharedPreferencesHelper helper = new SharedPreferencesHelper(this);

        if (helper.willShowCreateNotification()) {
            notificationManager.createFromNotification();
        } else {
            notificationManager.notCreateFromNotification();
        }
    }

    private void onGoCreateClick() {
        new CreateTodoOrTaskDialog(MainActivity.this, vp.getCurrentItem(), false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the receiver is not kept past this activity.
        this.unregisterReceiver(this.receiver);
    }



    /**
     * 初始化ActionBar
     */

    class MainActionBar implements View.OnClickListener {
        private TextView tvBarText;
        private ImageView ivTabTodo;
        private ImageView ivTabTask;
        private ImageView ivDot1;
        private ImageView ivDot2;
        private ImageView ivMore;
        private View actionbarView;

        /**
         * setActionBar must assign ivTabTask and ivTabTodo here, because the lines below use them
         * immediately.
         */
        MainActionBar(){
            setActionBar();

            // 初始化样式
            ivTabTask.setAlpha(0.6f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(ivTabTodo, "scaleX", 1f, 1.2f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivTabTodo, "scaleY", 1f, 1.2f);
            animator.setDuration(0);
            animator2.setDuration(0);
            animator.start();
            animator2.start();

        }

        private void setActionBar() {

            //init view
            actionbarView = findViewById(R.id.actionbar);

            if (actionbarView != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and above the status bar is translucent (see fullWindow), so
                    // mainBar is pushed down by the status bar height to stay visible.
                    actionbarView.findViewById(R.id.mainBar).setPadding(0,
                            TranslucentBarHelper.getStatusBarHeight(MainActivity.this), 0, 0);
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionbarView.getLayoutParams();
                // The bar height is overridden with TranslucentBarHelper's computed value before
                // the params are reapplied.
                layoutParams.height = TranslucentBarHelper.getBarHeight(MainActivity.this);

                actionbarView.setLayoutParams(layoutParams);

                ivDot1 = (ImageView) actionbarView.findViewById(R.id.animDot1);
                ivDot2 = (ImageView) actionbarView.findViewById(R.id.animDot2);
                ivTabTodo = (ImageView) actionbarView.findViewById(R.id.todo);

                ivTabTodo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if(vp.getCurrentItem()==0) {

                            int deleted = UndoManager.undoManager().deleteAllDoneTodo();

                            if (deleted != 0) {

                                snack(String.format(getString(R.string.deleted_all_ok_todo), deleted), R.string.undo, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UndoManager.undoManager().undo();
                                        todoFragment.refreshList();
                                    }
                                });

                            } else {

                                snack(getString(R.string.no_ok_todo));
                            }

                            // The list is reloaded in both branches so any deleted items disappear
                            // at once.
                            todoFragment.refreshList();
                            return true;
                        }

                        return false;
                    }
                });



                ivTabTask = (ImageView) actionbarView.findViewById(R.id.task);
                // Clicks on the tab icons, the title text and the more button all go through this
                // class's onClick.
                ivTabTodo.setOnClickListener(this);
                ivTabTask.setOnClickListener(this);

                tvBarText = (TextView) actionbarView.findViewById(R.id.barText);
                tvBarText.setOnClickListener(this);

                ivMore = (ImageView) actionbarView.findViewById(R.id.btnMore);
                ivMore.setOnClickListener(this);

            }

        }


        private void setActionBarStateByPage(int page) {
            // Both tabs are dimmed to 0.6 first, then only the selected tab is raised back to full
            // alpha.
            ivTabTodo.setAlpha(0.6f);
            ivTabTask.setAlpha(0.6f);
            switch (page) {
                case 0:
                    ivDot1.setVisibility(View.VISIBLE);
                    ivTabTodo.setAlpha(1f);

                    // The selected icon grows from 1.0 to 1.2 and the other shrinks from 1.2 to
                    // 1.0. The start values are fixed rather than read from the views.
                    iconAnimationBigger(ivTabTodo);
                    iconAnimationSmaller(ivTabTask);

                    AnimatorSet animatorSet = new AnimatorSet();
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivDot1, "scaleX", 0f, 70f);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivDot1, "scaleY", 0f, 70f);
                    animatorSet.playTogether(animator1, animator2);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    // Adding the listener after start still works, because onAnimationEnd only
                    // fires when the 500 ms have elapsed.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //初始化
                            ivDot1.setVisibility(View.INVISIBLE);

                            actionbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                        }
                    });
                    break;

                case 1:
                    // Mirrors page 0 using ivDot2, with the ygreen background at the end.
                    ivDot2.setVisibility(View.VISIBLE);
                    ivTabTask.setAlpha(1f);

                    iconAnimationBigger(ivTabTask);
                    iconAnimationSmaller(ivTabTodo);

                    AnimatorSet animatorSet2 = new AnimatorSet();
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(ivDot2, "scaleX", 0f, 70f);
                    ObjectAnimator animator4 = ObjectAnimator.ofFloat(ivDot2, "scaleY", 0f, 70f);
                    animatorSet2.playTogether(animator3, animator4);
                    animatorSet2.setDuration(500);
                    animatorSet2.start();
                    animatorSet2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //初始化
                            ivDot2.setVisibility(View.INVISIBLE);

                            actionbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ygreen));
                        }
                    });
                    break;
            }
        }

        protected void iconAnimationBigger(View view) {
            // No duration is set, so the ObjectAnimator default of 300 ms applies; X and Y run in
            // parallel.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f);
            animatorX.start();
            animatorY.start();
        }

        protected void iconAnimationSmaller(View view) {

            ObjectAnimator animatorX3 = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
            ObjectAnimator animatorY3 = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
            animatorX3.start();
            animatorY3.start();
        }

        @Override
        public void onClick(View v) {
            // Tapping a tab changes the page, and onPageSelected then updates the bar; the more
            // button opens the popup menu.
            switch (v.getId()) {
                case R.id.todo:
                    vp.setCurrentItem(0);
                    break;
                case R.id.task:
                    vp.setCurrentItem(1);
                    break;
                case R.id.btnMore:
                    showMenu(v);
                    break;
            }

        }

        private void showMenu(final View v) {
            //新建一个popmenu
            PopupMenu popMenu = new PopupMenu(MainActivity.this, v);
            //获得Menu
            Menu menu = popMenu.getMenu();
            //添加view
            getMenuInflater().inflate(R.menu.main_menu, menu);
            //设置点击事件监听
            popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case (R.id.menu_sync):
                            // Sync and Settings are started for a result so onActivityResult can
                            // reload data afterwards; About needs no result.
                            startActivityForResult(new Intent(MainActivity.this, SyncActivity.class), REQUEST_SYNC);
                            break;
                        case (R.id.menu_setting):
                            startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), REQUEST_SETTINGS);
                            break;
                        case (R.id.menu_about):
                            startActivity(new Intent(MainActivity.this, AboutActivity.class));
                            break;
                    }

                    // Returning false marks the item as not consumed; the chosen activity has
                    // already been started.
                    return false;
                }
            });
            //展示出来
            popMenu.show();
            // The more icon rotates from 0 to 180 degrees when the menu opens and back from 180 to
            // 0 when it is dismissed.
            popMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    ObjectAnimator moreAnim = ObjectAnimator.ofFloat(v, "rotation", 180f, 0f);
                    moreAnim.start();
                }
            });
            ObjectAnimator moreAnim = ObjectAnimator.ofFloat(v, "rotation", 0f, 180f);
            moreAnim.start();
        }

    }


}
