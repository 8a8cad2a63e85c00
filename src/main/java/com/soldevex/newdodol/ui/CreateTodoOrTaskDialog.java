package com.soldevex.newdodol.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.ViewPagerAdapter;
import com.soldevex.newdodol.data.nativeBean.TaskBean;
import com.soldevex.newdodol.data.nativeBean.TodoBean;
import com.soldevex.newdodol.tool.Tool;
import com.soldevex.newdodol.tool.TranslucentBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建一个Todo或者Task
 */
public class CreateTodoOrTaskDialog {
    private BottomSheetDialog dialog;
    private ViewPager viewPager;
    private int pos;
    private View view;
    private MainActivity activity;
    private TabLayout tab;
    private Todo todo;
    private Task task;
    private boolean willShow = false;
    private FloatingActionButton btnCreate;

    /**
     * 创建这一个啥一个Dialog
     *
     * @param pos              ViewPager的位置, 比如是在Todo的Pos还是Task的Pos
     * @param isFromNotification 是否由于通知这个布尔值就用来该属性
     */
    public CreateTodoOrTaskDialog(MainActivity activity, int pos, boolean isFromNotification) {
        this.pos = pos;
        this.willShow = isFromNotification;
        this.activity = activity;
        dialog = new BottomSheetDialog(this.activity);
        // Content is set up before show so the sheet opens with the pager already filled; the
        // status bar is made translucent after the window is shown.
        initViews();
        dialog.show();
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
    }

    private void initViews() {
        view = LayoutInflater.from(activity).inflate(R.layout.activity_create_2, null);
        dialog.setContentView(view);
        btnCreate = (FloatingActionButton) view.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the page the user is on now, not the constructor's pos, so swiping to the
                // other tab changes what gets saved; the sheet is dismissed even when save refused
                // the input and only showed a snackbar.
                int pos = viewPager.getCurrentItem();
                switch (pos) {
                    case 0:
                        todo.save();
                        break;
                    case 1:
                        task.save();
                        break;
                }
                dialog.dismiss();
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        todo = new Todo();
        task = new Task();
        tab = (TabLayout) view.findViewById(R.id.tab);
        ArrayList<View> list = new ArrayList<>();
        list.add(todo.view);
        list.add(task.view);
        viewPager.setAdapter(new ViewPagerAdapter(list, new String[]{"todo", "task"}));
        viewPager.setCurrentItem(pos);
        tab.setupWithViewPager(viewPager);

    }

    class Todo {
        View view;
        EditText editText;
        CheckBox cbIsList;

        Todo() {
            view = View.inflate(activity, R.layout.page_create_todo, null);
            editText = (EditText) view.findViewById(R.id.etText);
            cbIsList = (CheckBox) view.findViewById(R.id.boxList);
        }

        public void save() {
            if (editText.getText().toString().length() > 0) {
                TodoBean todoBean = new TodoBean(activity);
                todoBean.setText(editText.getText().toString());
                if (cbIsList.isChecked()) {
                    todoBean.setTodoState(-2);
                }
                todoBean.saveInMainThread();
                if (willShow) {
                    if (!cbIsList.isChecked()) {
                        TodoBean t = (TodoBean) TodoBean.queryWaitingTodoList(activity).get(0);
                        t.showAsNotification();
                    } else {
                        Intent rIntent = new Intent();
                        rIntent.setAction(MainActivity.RECEIVER_NAME);
                        activity.sendBroadcast(rIntent);
                    }
                }
                activity.refreshTodoList();
            } else {
                activity.snack(activity.getString(R.string.input_err));
            }
        }
    }

    /**
     * Task page; it also handles clicks for its three picker buttons and keeps their results in
     * the fields below until save reads them.
     */
    class Task implements View.OnClickListener {
        private View view;
        private EditText etTitle;
        private EditText etText;
        private Button btnChooseDay;
        private TextView btnStartDay;
        private Button btnChoosePercent;
        /**
         * Defaults used if no chooser is opened: 7 days, 80 percent, and today's date as formatted
         * by Tool.
         */
        private int during = 7;
        private float percent = .8f;
        private String date = Tool.getDateString(new Date());


        Task() {
            this.view = View.inflate(activity, R.layout.page_create_task, null);
            etTitle = (EditText) view.findViewById(R.id.etTaskTitle);
            etText = (EditText) view.findViewById(R.id.etTaskContent);
            btnChooseDay = (Button) view.findViewById(R.id.btnChooseDay);
            btnChooseDay.setOnClickListener(this);
            btnStartDay = (TextView) view.findViewById(R.id.btnStartDay);
            btnStartDay.setOnClickListener(this);
            btnChoosePercent = (Button) view.findViewById(R.id.btnChoosePercent);
            btnChoosePercent.setOnClickListener(this);
        }


        /**
         * Needs a non-empty title and a nonzero duration; each failure shows its own snackbar and
         * returns before anything is stored. The zero-day message is formatted with the title
         * text, and the content text may be empty.
         */
        public void save() {
            if (etTitle.getText().toString().length() == 0) {
                activity.snack(activity.getString(R.string.input_err));
                return;
            }
            if (during == 0) {
                activity.snack(String.format(activity.getString(R.string.zero_day_err), etTitle.getText()));
                return;
            }
            TaskBean task = new TaskBean(activity);
            task.setTitle(etTitle.getText().toString());
            task.setText(etText.getText().toString());
            task.setTime(date, during);
            task.setPercent(percent);
            task.saveInMainThread();
            activity.refreshTaskList();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnChoosePercent:
                    createPercentChooser();
                    break;
                case R.id.btnStartDay:
                    createStartDayChooser();
                    break;
                case R.id.btnChooseDay:
                    createDuringDayChooser();
                    break;
            }
        }

        /**
         * Offers four fixed percentages with the current one pre-checked through
         * getPercentPosition; a pick stores the fraction, writes it back to the button as a whole
         * percent, for example .9f shows as 90%, and closes the chooser.
         */
        private void createPercentChooser() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setSingleChoiceItems(new String[]{"70%", "80%", "90%", "100%"},
                    getPercentPosition(percent), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    percent = .7f;
                                    break;
                                case 1:
                                    percent = .8f;
                                    break;
                                case 2:
                                    percent = .9f;
                                    break;
                                case 3:
                                    percent = 1f;
                                    break;
                            }
                            btnChoosePercent.setText((int) (percent * 100) + "%");
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        /**
         * Opens a date picker set to today, captured once as y, m and d. A date on or after today
         * is stored as year-month-day with the zero-based month raised by one and no zero padding,
         * so month index 2 is written as 3, then shown on the button before the chooser closes; an
         * earlier date resets the picker to today and shows a toast.
         */
        private void createStartDayChooser() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final DatePicker picker = new DatePicker(activity);
            builder.setView(picker);
            final AlertDialog dialog = builder.show();
            Calendar calendar = Calendar.getInstance();
            final int y = calendar.get(Calendar.YEAR);
            final int m = calendar.get(Calendar.MONTH);
            final int d = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(new Date());
            picker.init(y, m, d, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (!isBeforeToday(view)) {
                        date = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth);
                        btnStartDay.setText(date);
                        dialog.dismiss();
                    } else {
                        picker.init(y, m, d, this);
                        Toast.makeText(activity, R.string.date_cant_before_today, Toast.LENGTH_SHORT).show();
                    }
                }

                private boolean isBeforeToday(DatePicker view) {
                    // Compares year, then month, then day against the captured today, so only a
                    // strictly earlier date counts.
                    return view.getYear() < y || (view.getYear() == y && view.getMonth() < m) ||
                            (view.getYear() == y && view.getMonth() == m && view.getDayOfMonth() < d);
                }
            });
        }

        /**
         * Kept in a field so setDuring, called from inside the chooser's own listeners, can close
         * it.
         */
        private AlertDialog dayDialog;

        /**
         * The last item reads Other, plus the current duration in parentheses when it is not a
         * preset: during 10 maps to position 3 and shows checked as Other  (10). Preset items set
         * the duration and close at once, while Other only reveals the number field that the
         * confirm button parses.
         */
        private void createDuringDayChooser() {
            final EditText editText = (EditText) View.inflate(activity, R.layout.dialog_part_et, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.keep_on));
            builder.setSingleChoiceItems(new String[]{activity.getString(R.string.seven_day),
                    activity.getString(R.string.fifteen_day), activity.getString(R.string.thirty_day),
                    activity.getString(R.string.other)
                            + (getDayPosition(during) < 3 ? "" : "  (" + during + ")")}, getDayPosition(during),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    setDuring(7);
                                    break;
                                case 1:
                                    setDuring(15);
                                    break;
                                case 2:
                                    setDuring(30);
                                    break;
                                case 3:
                                    editText.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    });
            builder.setView(editText);
            builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Blank input keeps the current duration; text that parseInt rejects, numbers
                    // beyond the int range included, shows the during_too_long snackbar and also
                    // keeps it.
                    if (editText.getText().toString().length() != 0) {
                        try {
                            setDuring(Integer.parseInt(editText.getText().toString()));
                        } catch (NumberFormatException e) {
                            Snackbar.make(etTitle,
                                    activity.getString(R.string.during_too_long), Snackbar.LENGTH_LONG).show();
                        }
                    }
                    dialog.dismiss();
                }
            });
            dayDialog = builder.create();
            dayDialog.show();
        }

        /**
         * Stores the days, shows them on the button and closes the duration chooser; dayDialog is
         * already set because this is called only from that chooser's listeners.
         */
        void setDuring(int i) {
            during = i;
            btnChooseDay.setText(String.valueOf(i));
            dayDialog.dismiss();
        }

        /**
         * The presets 7, 15 and 30 map to items 0 to 2; every other value, zero included, maps to
         * the Other item at 3.
         */
        int getDayPosition(int day) {
            switch (day) {
                case 7:
                    return 0;
                case 15:
                    return 1;
                case 30:
                    return 2;
                default:
                    return 3;
            }
        }

        /**
         * Turns a fraction into the chooser index by comparing whole percents, so .7f gives 0 and
         * 1f gives 3; any other value falls back to index 0.
         */
        int getPercentPosition(float percent) {
            switch ((int) (percent * 100)) {
                case 70:
                    return 0;
                case 80:
                    return 1;
                case 90:
                    return 2;
                case 100:
                    return 3;
            }
            return 0;
        }
    }
}
