/*
 * Shows one task, found by the "taskId" intent extra: its title, text, date range, percent, a
 * progress widget, a check-in button for today and a pager of month calendars from the start month
 * to the end month. Check-ins are DateBean rows. The button, the snackbar undo and the calendar
 * popup all save or delete them, tag or untag the day on a calendar page, and then call
 * setViewData, which reloads the task from storage and redraws the texts, progress and state. The
 * calendar pages are built on a background thread and arrive later, so the code that tags today
 * checks calendarSet for null. The options menu closes the screen, opens the edit dialog, or
 * extends the task by a number of days and rebuilds the calendar.
 */
package com.soldevex.newdodol.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.CalendarPagerAdapter;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.ui.dialog.CreateTaskDialog;
import com.soldevex.newdodol.ui.view.CalendarView;
import com.soldevex.newdodol.ui.view.ProgressView;
import com.soldevex.newdodol.ui.view.ProgressWidget;
import com.soldevex.newdodol.widget.TaskWidgetProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskDetailActivity extends AppCompatActivity {

    private ProgressWidget progress;
    private TaskBean taskBean;
    private TextView tvState, tvPercent;
    private Button btnEnOkTask;
    private TextView tvTitle, tvText, tvTime;

    private ViewPager viewPager;
    private List<CalendarView> calendarSet;
    private Handler handler = new Handler();

    /**
     * Index of the page that holds the current month; it stays 0 if no page does, so today's tags
     * then go to the first page.
     */
    private int todayCalendarPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // Runs after setContentView because on API 19-20 it looks up R.id.root to pad it.
        fullWindow(this);
        // A missing extra gives id 0.
        taskBean = TaskBean.getBean(this, getIntent().getIntExtra("taskId", 0));
        initViews();
    }

    //color the status bar (21+) or draw a colored bar under a translucent one (19-20)
    public void fullWindow(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(activity.getResources().getColor(R.color.dRed));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a translucent status bar the content draws under it, so a coloured view of the
            // bar's height is added to the decor view and the root is padded down by the same
            // height.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            TextView tv = new TextView(activity);
            //createBar
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, TranslucentBarHelper.getStatusBarHeight(activity));
            tv.setBackgroundColor(activity.getResources().getColor(R.color.red));
            tv.setLayoutParams(params);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(tv);
            View view = findViewById(R.id.root);
            view.setPadding(view.getPaddingLeft(), TranslucentBarHelper.getStatusBarHeight(this),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        progress = new ProgressWidget(this);
        // Once sized, the widget draws check-ins divided by the length in days, times 100, cut to
        // an int: 7 check-ins over 30 days gives 23.33, so 23.
        progress.setOnSizeChangedListener(new ProgressView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged() {
                progress.init();
                progress.invalidate((int) ((double) DateBean.okTimes(taskBean.getId()) / taskBean.getDuring() * 100.0));
            }
        });
        tvState = (TextView) findViewById(R.id.tvTaskState);
        btnEnOkTask = (Button) findViewById(R.id.btnEnOk);
        btnEnOkTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles today: an existing check-in is undone, otherwise one is
                // saved.
                if (DateBean.isOkToday(taskBean.getId(), Tool.getDateString(new Date())))
                    notOkToday();
                else
                    enOkToday(v);
            }
        });
        tvPercent = (TextView) findViewById(R.id.tvPercent);
        tvTitle = (TextView) findViewById(R.id.title);
        tvText = (TextView) findViewById(R.id.text);
        tvTime = (TextView) findViewById(R.id.time);
        initCalendar();
        // Draws the state before the calendar pages exist, since those arrive later through the
        // handler.
        setViewData(DateBean.isOkToday(taskBean.getId(), Tool.getDateString(new Date())));
    }

    private void initCalendar() {
        // The month pages are built off the main thread. They and the pager are taken in through
        // the handler, which was created with the activity on the main thread, because views may
        // only be touched there. A check-in before then tags no page: the pages show the
        // check-ins that the database held when they were built.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final List<CalendarView> set = makeCalendarSet();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        calendarSet = set;
                        viewPager = (ViewPager) findViewById(R.id.vpCalendar);
                        viewPager.setAdapter(new CalendarPagerAdapter(calendarSet));
                        viewPager.setCurrentItem(todayCalendarPage);
                    }
                });
                return null;
            }
        }.execute();
    }


    private List<CalendarView> makeCalendarSet() {
        List<CalendarView> set = new ArrayList<>();
        // One page per month, starting from the task's start day and moving one month per page.
        int count = taskBean.getOverMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Tool.getDateByString(taskBean.getStartDay()));
        // Together with the +1 on Calendar.MONTH, which counts from 0, this finds today's page.
        final int currentMonth = Tool.getMonthByString(Tool.getDateString(new Date()));
        final int currentYear = Tool.getYearByString(Tool.getDateString(new Date()));
        // The check-ins are loaded once and shared by every page.
        final List<DateBean> dateBeanList = DateBean.queryDateBeanByTask(taskBean.getId());
        // A rebuild after a shortening may no longer hold the current month.
        todayCalendarPage = 0;

        for (int i = 0; i < count; i++) {

            // If the task starts in March and the current month is May of the same year, page 2
            // becomes today's page.
            if (calendar.get(Calendar.MONTH) + 1 == currentMonth && calendar.get(Calendar.YEAR) == currentYear) {
                todayCalendarPage = i;
            }

            final CalendarView calendarView = new CalendarView(this);
            calendarView.initCalendar(Tool.getDateString(calendar.getTime()));
            calendarView.enTagDays(dateBeanList);
            calendarView.setOnDateClickListener(new CalendarView.OnDateClickListener() {
                @Override
                public void OnDateClicked(final View v, final Date date, final boolean isTagged) {

                    // Days later than the current moment cannot be tagged.
                    if (date.after(new Date())) {
                        snack(getString(R.string.not_support_future_settings));
                    } else {
                        // The day is grey while its popup is open; the dismiss listener sets it
                        // back to translucent.
                        v.findViewById(R.id.dayText).setBackgroundColor(getResources().getColor(R.color.gray));
                        PopupMenu popupMenu = new PopupMenu(TaskDetailActivity.this, v);
                        Menu menu = popupMenu.getMenu();
                        // The menu has a single item whose label depends on the tag, so any click
                        // on it toggles that day.
                        menu.add(isTagged ? getString(R.string.notok) : getString(R.string.en_ok));
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                DateBean dateBean = new DateBean(getApplicationContext(), taskBean.getId(), date);
                                // A click on today takes the button's path, so today's page, the
                                // state and the snackbar undo stay in step.
                                if (date.equals(Tool.getDateByString(Tool.getDateString(new Date())))) {
                                    //select today
                                    if (isTagged)
                                        notOkToday();
                                    else
                                        enOkToday(v);
                                } else {
                                    //select otherDay, marked on its own month's page
                                    // delete() redraws the task widget itself; the save does not.
                                    if (isTagged) {
                                        dateBean.delete();
                                        calendarView.notTagDay(dateBean);
                                    } else {
                                        // Saved for this task and the clicked date, and tagged on
                                        // this page only.
                                        dateBean.saveInMainThread(taskBean);
                                        calendarView.enTagDay(dateBean);
                                        TaskWidgetProvider.initAppWidgetViews(getApplicationContext());
                                    }
                                    // The check-in count has changed, so the progress and texts
                                    // are redrawn.
                                    setViewData();
                                }
                                return false;
                            }
                        });
                        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu menu) {
                                v.findViewById(R.id.dayText).setBackgroundColor(getResources().getColor(R.color.translucent));
                            }
                        });
                        popupMenu.show();
                    }

                }
            });
            // The first page marks the start day and the last page marks the end day; with a
            // single page, both go on it.
            if (i == 0)
                calendarView.makeStartPoint(Tool.getDateString(calendar.getTime()));
            if (i == count - 1)
                calendarView.makeEndPoint(taskBean.getEndDay());
            // Moves the calendar on only after this month's page is set up.
            calendar.add(Calendar.MONTH, 1);
            set.add(calendarView);
        }
        return set;
    }

    /**
     * Called when the edit sheet closes, so that the screen shows the task as saved.
     */
    public void invalidateTaskInfo() {
        setViewData();
    }

    //update tvState
    public void setViewData() {
        setViewData(DateBean.isOkToday(taskBean.getId(), Tool.getDateString(new Date())));
    }

    public void setViewData(boolean isOkToday) {
        // Reloaded from storage so that edits, extensions and state changes made elsewhere show
        // here.
        taskBean = TaskBean.getBean(this, taskBean.getId());
        tvTitle.setText(taskBean.getTitle());
        tvText.setText(taskBean.getText());
        tvTime.setText(taskBean.getStartDay() + " to " + taskBean.getEndDay());
        // The percent is cut, not rounded: 0.756 shows as 75%.
        tvPercent.setText((int) (taskBean.getPercent() * 100) + "%");
        progress.invalidate((int) ((double) DateBean.okTimes(taskBean.getId()) / taskBean.getDuring() * 100.0));
        showOrHide(isOkToday);
    }

    // task states: 0 going, 1 achieved, 2 failed, anything else not started yet
    private void showOrHide(boolean isOkToday) {
        // Achieved and failed tasks take no more check-ins, so the button and the widget's arrow
        // are hidden.
        if (taskBean.getTaskState() == TaskBean.FAILED || taskBean.getTaskState() == TaskBean.OK) {
            progress.hideArr();
            btnEnOkTask.setVisibility(View.GONE);
            tvState.setText(taskBean.getTaskState() == TaskBean.FAILED ?
                    getString(R.string.task_failed) : getString(R.string.task_achieved));
        } else if (taskBean.getTaskState() == TaskBean.ONGOING) {
            //checkState
            if (isOkToday) {
                btnEnOkTask.setVisibility(View.GONE);
                tvState.setText(getString(R.string.done_today));
            } else {
                btnEnOkTask.setVisibility(View.VISIBLE);
                tvState.setText(getString(R.string.undone_today));
            }
        } else {
            btnEnOkTask.setVisibility(View.GONE);
            tvState.setText(getString(R.string.wait_for_starting));
        }
        // Every redraw marks the result OK for the caller.
        setResult(Activity.RESULT_OK);
    }

    private void enOkToday(View v) {
        setResult(Activity.RESULT_OK);
        DateBean dateBean = new DateBean(taskBean.getId());
        dateBean.saveInMainThread(taskBean);
        // Today's tag goes on the current month's page, if the pages have arrived.
        if (calendarSet != null) calendarSet.get(todayCalendarPage).enTagDay(dateBean);
        setViewData(true);
        // The save does not redraw the task widget, so it is redrawn here.
        TaskWidgetProvider.initAppWidgetViews(getApplicationContext());
        // The snackbar's cancel action undoes this check-in through notOkToday.
        Snackbar snackbar = Snackbar.make(v, String.format(getString(R.string.task_done_snack), taskBean.getTitle()), Snackbar.LENGTH_LONG);
        snackbar.setAction(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notOkToday();
            }
        });
        snackbar.show();
    }

    private void notOkToday() {
        DateBean dateBean = new DateBean(taskBean.getId());
        // Also redraws the task widget.
        dateBean.delete();
        // Untags today on the same page that enOkToday tagged.
        if (calendarSet != null) calendarSet.get(todayCalendarPage).notTagDay(dateBean);
        setViewData(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_edit_task:
                // After this dialog closes, invalidateTaskInfo brings the screen up to date.
                new CreateTaskDialog(this, taskBean);
                break;
            case R.id.menu_longer_task:
                // Falls through to default, which only breaks.
                showEnLongerDialog();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEnLongerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_part_edit, null);
        final EditText et = (EditText) view.findViewById(R.id.etText);
        // Signed input lets a negative number shorten the task.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        builder.setTitle(R.string.longer)
                .setView(view)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The start day is kept; only the length in days changes. An empty field
                        // or a lone sign is no number: the task stays as it was.
                        try {
                            // With a length of 30 days, entering -5 gives 25 and entering 10 gives
                            // 40.
                            taskBean.setTime(taskBean.getStartDay(), taskBean.getDuring() + Integer.parseInt(et.getText().toString()));
                        } catch (NumberFormatException e) {
                            snack(getString(R.string.input_err));
                            return;
                        }
                        // The new length is saved before the calendar is rebuilt from it.
                        taskBean.update();
                        Toast.makeText(getApplicationContext(), taskBean.getDuring() + taskBean.getStartDay(), Toast.LENGTH_LONG).show();
                        // The number of months may have changed, so the pages are built again and
                        // todayCalendarPage is found anew.
                        initCalendar();
                        setViewData();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void snack(String s) {
        // The button only serves as the view from which Snackbar finds a parent to show in.
        Snackbar.make(btnEnOkTask, s, Snackbar.LENGTH_LONG).show();
    }

}
