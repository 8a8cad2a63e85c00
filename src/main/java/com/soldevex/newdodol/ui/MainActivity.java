package com.soldevex.newdodol.ui;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.SharedPreferencesHelper;
import com.soldevex.newdodol.tool.Tool;
import com.soldevex.newdodol.tool.TranslucentBarHelper;
import com.soldevex.newdodol.widget.TodoWidgetProvider;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private DodolActionBar actionBar;
    private FloatingActionButton btnAdd;
    private ViewPager vp;
    private TodoFragment todoFragment;
    private TaskFragment taskFragment;
    /**
     * Request codes for startActivityForResult; REQUEST_ABOUT is the code used when the menu opens
     * the settings screen.
     */
    public static final int REQUEST_TASK = 10;
    public static final int REQUEST_CREATE = 11;
    public static final int REQUEST_ABOUT = 12;
    /**
     * Custom result codes a create screen can return, checked only under REQUEST_CREATE.
     */
    public static final int RESULT_TODO = -111;
    public static final int RESULT_TASK = -112;
    public static final int RESULT_INPUT_ERR = -113;
    /**
     * One notification id shared by showAsNotification and cancelNotification, so a later notify
     * replaces the earlier notification and cancel removes it.
     */
    private final int ID = 100000;
    public static String RECEIVER_NAME = "com.soldevex.newdodol.ACTION_REFRESH";

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVER_NAME)) {
                if (todoFragment != null)
                    todoFragment.refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Crash reporting and the widget refresh run before super.onCreate and before any view of
        // this activity exists.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        TodoWidgetProvider.refresh(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TranslucentBarHelper.fullWindow(this, findViewById(R.id.root));
        // The action bar helper must exist before initViews, because the page listener added there
        // writes to its title and icons; the receiver is registered only after the fragment fields
        // are assigned.
        actionBar = new DodolActionBar();
        initViews();
        registerReceiver();
        showOrCancelNotification();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_NAME);
        registerReceiver(receiver, filter);
    }

    private void initViews() {
        btnAdd = (FloatingActionButton) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoCreateClick();

            }
        });
        vp = (ViewPager) findViewById(R.id.mainVp);
        SharedPreferencesHelper helper = new SharedPreferencesHelper(getApplicationContext());
        // Top padding becomes 5 dp when the preference asks for it; the other sides keep their
        // layout values.
        if(helper.willAdjustTopPadding()) {
            vp.setPadding(vp.getPaddingLeft(),
                    Tool.Dp2Px(this, 5),
                    vp.getPaddingRight(),
                    vp.getPaddingBottom());
        }
        initViewPager();
    }

    public void snack(String s) {
        Snackbar.make(btnAdd,
                s, Snackbar.LENGTH_LONG).show();
    }

    public void initViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // After a re-creation the pager shows the fragments that the manager restored under
        // FragmentPagerAdapter's tags, so those are the ones kept here.
        todoFragment = (TodoFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainVp + ":0");
        taskFragment = (TaskFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainVp + ":1");
        // Reuses a restored fragment when one is found and creates one otherwise, storing it in
        // the field either way so refresh calls reach the instance actually shown.
        fragments.add(todoFragment != null ? todoFragment : (todoFragment = new TodoFragment()));
        fragments.add(taskFragment != null ? taskFragment : (taskFragment = new TaskFragment()));
        vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        vp.setPageMargin(8);
        // An 8 px gap drawn in the gray color separates the two pages while swiping.
        vp.setPageMarginDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.gray));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
                // Icon highlight and scale change only once a page is selected, unlike the title,
                // which follows the drag.
                actionBar.setActionBarStateByPage(position);
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the task request and the two create results become list refreshes, while
        // RESULT_INPUT_ERR shows the input error instead; returning from settings re-applies the
        // notification preference.
        if (requestCode == REQUEST_TASK && resultCode == RESULT_OK) {
            taskFragment.refershWaitList();
        }
        if (requestCode == REQUEST_CREATE) {
            if (resultCode == RESULT_TODO) {
                todoFragment.refreshList();
            } else if (resultCode == RESULT_TASK) {
                taskFragment.refershWaitList();
            } else if (resultCode == RESULT_INPUT_ERR) {
                snack(getString(R.string.input_err));
            }
        }
        if (requestCode == REQUEST_ABOUT) {
            showOrCancelNotification();
        }
    }

    /**
     * Both refresh methods expect initViewPager to have set the fragment fields already.
     */
    public void refreshTodoList() {
        todoFragment.refreshList();
    }

    public void refreshTaskList() {
        taskFragment.refershWaitList();
    }

    /**
     * Reads the preference on every call, so the notification follows the latest setting.
     */
    private void showOrCancelNotification() {
        SharedPreferencesHelper helper = new SharedPreferencesHelper(this);
        if(!helper.willShowCreateNotification()) {
            cancelNotification();
        } else {
            showAsNotification();
        }
    }

    private void onGoCreateClick() {
        new CreateTodoOrTaskDialog(this, vp.getCurrentItem(), false);
    }

    /**
     * Builds an ongoing notification that stays after being tapped and opens
     * CreateFromNotificationActivity with isFromNotification set to true.
     */
    public void showAsNotification() {
        Intent intent = new Intent(this, CreateFromNotificationActivity.class);
        intent.putExtra("isFromNotification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 233,
                intent, 0);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Dodol").setContentText("创建Todo")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification);
        Notification notification = builder.build();
        notificationManager.notify(ID, notification);
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Serves the prepared fragment list by position; the count is the list size, two here.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    class DodolActionBar implements View.OnClickListener {
        private ImageView ivTabTodo;
        private ImageView ivTabTask;
        private ImageView ivMore;
        private TextView tvBarText;
        private ActionBar actionBar;

        DodolActionBar() {
            actionBar = getSupportActionBar();
            setActionBar();
            ivTabTask.setAlpha(0.6f);
            iconAnimationBigger(ivTabTodo);
        }

        private void setActionBar() {
            View actionbarView = View.inflate(getApplicationContext(),
                    R.layout.actionbar_title_main, null);
            ivTabTodo = (ImageView) actionbarView.findViewById(R.id.todo);
            ivTabTodo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (vp.getCurrentItem() == 0) {
                        int num = TodoBean.deleteAllDoneTodo(getApplicationContext());
                        if (num != 0) {
                            snack(String.format(getString(R.string.deleted_all_ok_todo), num));
                        } else {
                            snack(getString(R.string.no_ok_todo));
                        }
                        todoFragment.refreshList();
                    } else {
                        return false;
                    }return true;
                }
            });
            ivTabTask = (ImageView) actionbarView.findViewById(R.id.task);
            // The inflated view replaces the standard title; passing only DISPLAY_SHOW_CUSTOM
            // clears the other display flags.
            actionBar.setCustomView(actionbarView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ivTabTodo.setOnClickListener(this);
            ivTabTask.setOnClickListener(this);
            tvBarText = (TextView) actionbarView.findViewById(R.id.barText);
            tvBarText.setOnClickListener(this);
            ivMore = (ImageView) actionbarView.findViewById(R.id.btnMore);
            ivMore.setOnClickListener(this);

        }

        /**
         * Both icons are dimmed first so only the selected page's icon ends at full opacity; it
         * grows to 1.2 while the other shrinks back to 1.0.
         */
        private void setActionBarStateByPage(int position) {
            ivTabTodo.setAlpha(0.6f);
            ivTabTask.setAlpha(0.6f);
            switch (position) {
                case 0:
                    ivTabTodo.setAlpha(1.0f);
                    iconAnimationBigger(ivTabTodo);
                    iconAnimationSmaller(ivTabTask);
                    break;
                case 1:
                    ivTabTask.setAlpha(1.0f);
                    iconAnimationBigger(ivTabTask);
                    iconAnimationSmaller(ivTabTodo);
                    break;
            }
        }

        /**
         * X and Y animators start together so the icon scales evenly; each begins at its given
         * start scale, not at the view's current one.
         */
        protected void iconAnimationBigger(View v) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.2f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.2f);
            animator1.start();
            animator2.start();
        }

        protected void iconAnimationSmaller(View v) {
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1.0f);
            ObjectAnimator animator4 = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.0f);
            animator3.start();
            animator4.start();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Icon clicks switch pages, which then triggers onPageSelected, and the more button
            // opens the menu; other ids do nothing here.
            switch (id) {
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

        /**
         * Rotates the more button to 180 degrees while the popup is open and back to 0 on dismiss.
         * Settings is opened for a result with REQUEST_ABOUT so onActivityResult re-checks the
         * notification preference afterwards; returning false leaves the item click unconsumed.
         */
        private void showMenu(final View v) {
            PopupMenu popMenu = new PopupMenu(MainActivity.this, v);
            Menu  menu = popMenu.getMenu();
            getMenuInflater().inflate(R.menu.main_menu, menu);
            popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_sync:
                            startActivity(new Intent(MainActivity.this, SyncActivity.class));
                            break;
                        case R.id.menu_setting:
                            startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class),
                                    REQUEST_ABOUT);
                           break;
                        case R.id.menu_about:
                            startActivity(new Intent(MainActivity.this, AboutActivity.class));
                            break;
                        default:
                    }
                    return false;
                }
            });
            popMenu.show();
            popMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 180, 0);
                    animator.start();
                }
            });
            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0, 180);
            animator.start();
        }
    }
}
