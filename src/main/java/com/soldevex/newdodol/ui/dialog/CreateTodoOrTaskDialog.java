package com.soldevex.newdodol.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.adapter.ViewPagerAdapter;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.activity.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateTodoOrTaskDialog {
    private MainActivity activity;
    private BottomSheetDialog dialog;
    private View view;
    private FloatingActionButton btnCreate;
    private ViewPager viewPager;
    private Todo todo;
    private Task task;
    private int pos;
    private TabLayout tab;
    private boolean isFromNotification = false;

    public CreateTodoOrTaskDialog(MainActivity activity, int pos, boolean isFromNotification) {
        this.pos = pos;
        this.isFromNotification = isFromNotification;
        this.activity = activity;
        dialog = new BottomSheetDialog(activity);
        initViews();
        dialog.show();
        TranslucentBarHelper.translucentStatusBar(dialog.getWindow());
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        view = LayoutInflater.from(activity).inflate(R.layout.dialog_create, null);
        dialog.setContentView(view);
        btnCreate = (FloatingActionButton) view.findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击内容为每一页的
                int pos = viewPager.getCurrentItem();
                switch (pos) {
                    case 0:
                        todo.save();
                        break;
                    case 1:
                        task.save();
                    default:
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
        // Tabs are attached after the adapter is set, so they take their titles from it.
        viewPager.setCurrentItem(pos);
        tab.setupWithViewPager(viewPager);
    }

    class Todo {
        View view = View.inflate(activity, R.layout.page_create_todo, null);
        EditText editText;
        CheckBox cbIsList;

        Todo() {
            editText = (EditText) view.findViewById(R.id.etText);
            if (pos == 0) {
                Tool.showInputPanel(editText);
            }
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the Done action saves and closes the sheet; returning false still
                    // lets the editor do its default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        save();
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            cbIsList = (CheckBox) view.findViewById(R.id.boxList);
        }

        /**
         * Any non-empty text is accepted, whitespace included. Empty text only shows the input_err
         * snackbar and nothing is saved.
         */
        public void save() {
            if (editText.getText().toString().length() > 0) {
                TodoBean todoBean = new TodoBean();
                todoBean.setText(editText.getText().toString());
                if (cbIsList.isChecked()) {
                    // marks the todo as a list
                    todoBean.setState(TodoBean.LIST);
                }
                todoBean.saveInMainThread();
                if (isFromNotification) {
                    if (!cbIsList.isChecked()) {
                        // show the first waiting todo as a notification
                        TodoBean.queryWaitingTodoList().get(0).showAsNotification(0);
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
     * Task page: one click handler serves the three chooser buttons and dispatches on view id.
     */
    class Task implements View.OnClickListener {
        /**
         * These defaults match the choosers' starting selections: 7 days is the first duration
         * option, 0.8 is "80%", and the start date is today, formatted by Tool.getDateString.
         */
        private int during = 7;
        private float percent = 0.8F;
        private String date = Tool.getDateString(new Date());

        /**
         * Field initializers run in declaration order, so the page must be inflated before etTitle
         * and etText are looked up from it.
         */
        private View view = View.inflate(activity, R.layout.page_create_task, null);
        private EditText etTitle = (EditText) view.findViewById(R.id.etTaskTitle);
        private EditText etText = (EditText) view.findViewById(R.id.etTaskContent);

        private Button btnChooseDay;
        private TextView btnStartDay;
        private Button btnChoosePercent;

        Task() {
            etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) Tool.hideInputPanel(etText);
                    return false;
                }
            });

            btnChooseDay = (Button) view.findViewById(R.id.btnChooseDay);
            btnChooseDay.setOnClickListener(this);

            btnStartDay = (TextView) view.findViewById(R.id.btnStartDay);
            btnStartDay.setOnClickListener(this);

            btnChoosePercent = (Button) view.findViewById(R.id.btnChoosePercent);
            btnChoosePercent.setOnClickListener(this);
        }

        /**
         * A title is required, but the content may be empty. The start date string and the
         * duration go to the bean together through setTime.
         */
        public void save() {
            if (etTitle.getText().toString().length() != 0) {
                // Only zero is rejected here. Its message is built by formatting the title into
                // the zero_day_err string.
                if (during == 0) {
                    activity.snack(String.format(activity.getString(R.string.zero_day_err), etTitle.getText()));
                } else {
                    TaskBean task = new TaskBean();
                    task.setTitle(etTitle.getText().toString());
                    task.setText(etText.getText().toString());
                    task.setTime(date, during);
                    task.setPercent(percent);
                    task.saveInMainThread();
                    activity.refreshTaskList();
                }
            } else {
                activity.snack(activity.getString(R.string.input_err));
            }
        }

        /**
         * Held as a field so setDuring can close the duration chooser, both from a list pick and
         * from the confirm button.
         */
        private AlertDialog dayDialog;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnChooseDay:
                    createDuringDayChooser();
                    break;
                case R.id.btnChoosePercent:
                    createPercentChooser();
                    break;
                case R.id.btnStartDay:
                    createStartDayChooser();
                    break;
                default:
                    break;
            }
        }

        /**
         * Opens a single-choice list preselected from the current percent. Choice indices 0 to 3
         * map to 0.7, 0.8, 0.9 and 1.0. The button label is percent times 100 truncated to an int,
         * so 0.8F shows "80%".
         */
        private void createPercentChooser() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setSingleChoiceItems(new String[]{"70%", "80%", "90%", "100%"}, getPercentPosition(percent), new DialogInterface.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            percent = 0.7F;
                            break;
                        case 1:
                            percent = 0.8F;
                            break;
                        case 2:
                            percent = 0.9F;
                            break;
                        case 3:
                            percent = 1.0F;
                        default:
                            break;
                    }
                    btnChoosePercent.setText((int) (percent * 100) + "%");
                    dialog.dismiss();
                }
            });
            builder.show();
        }


        /**
         * A DatePicker in an AlertDialog starts at today. Each date change is checked against
         * today: an earlier date snaps the picker back to today and shows a toast. Any other date
         * becomes the start date and closes the dialog.
         */
        private void createStartDayChooser() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final DatePicker picker = new DatePicker(activity);
            builder.setView(picker);
            final AlertDialog dialog = builder.show();

            Calendar calendar = Calendar.getInstance();
            // Today's year, zero-based month and day are captured once. Both the reset and the
            // isBeforeToday comparison use them.
            final int y = calendar.get(Calendar.YEAR);
            final int m = calendar.get(Calendar.MONTH);
            final int d = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(new Date());

            DatePicker.OnDateChangedListener listener = new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    if (isBeforeToday(view)) {
                        // Passing this keeps the same listener attached after the picker is reset.
                        picker.init(y, m, d, this);
                        Toast.makeText(activity, R.string.date_cant_before_today, Toast.LENGTH_SHORT).show();
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        Date d = null;
                        try {
                            // DatePicker months are zero-based, so month 2 (March) is written as 3
                            // before parsing with the yyyy-MM-dd pattern.
                            d = sdf.parse(String.format("%s-%s-%s", year, month + 1, day));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Updates the start-date field and the button label in one step from the
                        // same formatted string.
                        btnStartDay.setText(date = Tool.getDateString(d));
                        dialog.dismiss();
                    }
                }

                // Compares year first, then month, then day. The date is before today only if it
                // loses at the first field that differs.
                private boolean isBeforeToday(DatePicker view) {
                    return view.getYear() < y ||
                            (view.getYear() == y && view.getMonth() < m) ||
                            (view.getYear() == y && view.getMonth() == m && view.getDayOfMonth() < d);
                }
            };
            picker.init(y, m, d, listener);
        }

        /**
         * Offers 7, 15 or 30 days, or a custom number typed into a field that stays hidden until
         * "other" is picked. If the current duration is not a preset, the "other" label shows it
         * in parentheses and that row is preselected, for example "(10)" for 10 days.
         */
        private void createDuringDayChooser() {
            View view = View.inflate(activity, R.layout.dialog_part_edit_day, null);
            final EditText editText = (EditText) view.findViewById(R.id.etText);
            editText.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.keep_on));
            builder.setSingleChoiceItems(
                    new String[]{
                            activity.getString(R.string.seven_day),
                            activity.getString(R.string.fifteen_day),
                            activity.getString(R.string.thirty_day),
                            activity.getString(R.string.other) +
                                    (getDayPosition(during) < 3 ? "" : "  (" + during + ")")
                    },
                    getDayPosition(during),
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
                                    // Choosing "other" only reveals the number field; the value is
                                    // read when confirm is pressed.
                                    editText.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            builder.setView(view);
            builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty field leaves the duration unchanged. Text that parseInt rejects,
                    // such as a number beyond int range, shows the during_too_long toast instead.
                    if (editText.getText().toString().length() != 0) {
                        try {
                            setDuring(Integer.parseInt(editText.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, activity.getString(R.string.during_too_long), Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.dismiss();
                }
            });
            dayDialog = builder.create();
            dayDialog.show();
        }

        /**
         * Updates the stored duration and the button label, then closes the chooser. This depends
         * on dayDialog being assigned, and it is, because setDuring is only called from listeners
         * of that dialog after create.
         */
        void setDuring(int day) {
            this.during = day;
            btnChooseDay.setText(String.valueOf(day));
            dayDialog.dismiss();
        }

        /**
         * Maps the three preset durations to list rows 0 to 2. Any other value, zero included,
         * maps to row 3, the custom option.
         */
        int getDayPosition(int day) {
            int pos;
            switch (day) {
                case 7:
                    pos = 0;
                    break;
                case 15:
                    pos = 1;
                    break;
                case 30:
                    pos = 2;
                    break;
                default:
                    pos = 3;
                    break;
            }
            return pos;
        }

        /**
         * The percent is scaled by 100 and truncated before matching. A value outside the four
         * presets falls back to row 0, the 70% row.
         */
        int getPercentPosition(float percent) {
            int pos;
            switch ((int) (percent * 100)) {
                case 70:
                    pos = 0;
                    break;
                case 80:
                    pos = 1;
                    break;
                case 90:
                    pos = 2;
                    break;
                case 100:
                    pos = 3;
                    break;
                default:
                    pos = 0;
                    break;
            }
            return pos;
        }
    }

}
