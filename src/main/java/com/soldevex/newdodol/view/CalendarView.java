/*
 * Draws one month as a vertical stack: a header showing "year / month", then one horizontal row
 * per week, each with seven equal-width cells. initCalendar must run first; it sets the month and
 * year the tagging methods compare against, and fills the days map the other methods use to find
 * cells. The tag methods show or hide a cell's background for dates in the shown month.
 * makeStartPoint and makeEndPoint grey out days and mark them with a "gray" tag. A long press on a
 * day without that tag reports its date and tag state to the listener.
 */
package com.soldevex.newdodol.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.nativeBean.DateBean;
import com.soldevex.newdodol.tool.Tool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 日历控件
 */
public class CalendarView extends LinearLayout {
    private Context context = null;
    /**
     * Week rows in the order they were added, one per makeCalendar pass.
     */
    private List<LinearLayout> lines = new ArrayList<>();
    /**
     * Maps day numbers as strings ("1" up to the last day of the month) to their cells. Blank
     * padding cells are not in the map.
     */
    private HashMap<String, FrameLayout> days = new HashMap<>();
    /**
     * month and year stay 0 until initCalendar sets them from its date string.
     */
    private int month = 0;
    private int year = 0;

    public CalendarView(Context context) {
        super(context);
        this.context = context;

    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

    }

    /**
     * 绑定日期被点击的事件
     */
    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {

        this.onDateClickListener = onDateClickListener;
    }

    /**
     * 用来描记某天
     *
     * @param dates 日期
     */
    public void enTagDay(DateBean dates) {
        // Dates outside the shown month or year return early, so the map is only looked up with
        // keys of the current month.
        if (Tool.getMonthByString(dates.getDate()) != month) {
            return;
        }
        if (Tool.getYearByString(dates.getDate()) != year) {
            return;
        }
        // Cells are looked up by day of month: a date on day 7 uses key "7".
        int position = Tool.getDayByString(dates.getDate());
        FrameLayout frameLayout = days.get(String.valueOf(position));
        View backGround = frameLayout.findViewById(R.id.backGround);
        backGround.setVisibility(VISIBLE);
    }

    public void notTagDay(DateBean dates) {
        if (Tool.getMonthByString(dates.getDate()) != month) {
            return;
        }
        if (Tool.getYearByString(dates.getDate()) != year) {
            return;
        }
        int position = Tool.getDayByString(dates.getDate());
        FrameLayout frameLayout = days.get(String.valueOf(position));
        View backGround = frameLayout.findViewById(R.id.backGround);
        // INVISIBLE hides the background but keeps its space, so the cell's layout does not shift.
        backGround.setVisibility(INVISIBLE);
    }

    /**
     * 用来描记多天
     *
     * @param dates 日期
     */
    public void enTagDays(List<DateBean> dates) {
        // Uses the same month and year filter as enTagDay, but skips non-matching dates and keeps
        // going through the list.
        for (int i = 0; i < dates.size(); i++) {
            if (Tool.getMonthByString(dates.get(i).getDate()) != month) {
                continue;
            }
            if (Tool.getYearByString(dates.get(i).getDate()) != year) {
                continue;
            }
            int position = Tool.getDayByString(dates.get(i).getDate());
            FrameLayout frameLayout = days.get(String.valueOf(position));
            View backGround = frameLayout.findViewById(R.id.backGround);
            backGround.setVisibility(VISIBLE);
        }
    }

    public void makeStartPoint(String start) {
        // Only the day of start is used; its month is not checked. Days 1 up to but not including
        // that day are greyed, so start day 5 greys days 1 to 4.
        int position = Tool.getDayByString(start);
        for (int i = 1; i < position; i++) {
            FrameLayout frameLayout = days.get(String.valueOf(i));
            TextView textView = (TextView) frameLayout.findViewById(R.id.dayText);
            textView.setTextColor(getResources().getColor(R.color.dGray));
            // The "gray" tag is what the long-press handler checks to ignore a cell.
            textView.setTag("gray");
        }
    }

    public void makeEndPoint(String end) {
        // Greys the end day itself and every later day until the map has no key. For example, end
        // day 28 in a 30-day month greys 28, 29 and 30.
        int position = Tool.getDayByString(end);
        int i = position;
        while (true) {
            FrameLayout frameLayout = days.get(String.valueOf(i));
            if (frameLayout == null) {
                break;
            }
            TextView textView = (TextView) frameLayout.findViewById(R.id.dayText);
            textView.setTextColor(getResources().getColor(R.color.dGray));
            textView.setTag("gray");
            i++;
        }
    }

    public void initCalendar(String date) {
        month = Tool.getMonthByString(date);
        year = Tool.getYearByString(date);
        setOrientation(VERTICAL);
        LinearLayout head = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.calendar_head, null);
        // The header gets height 0 with weight 1.5 and each week row gets weight 1.0, so the
        // header takes one and a half shares of the height.
        LayoutParams linearParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        TextView headText = (TextView) head.findViewById(R.id.headText);
        headText.setText(year + " / " + month);
        linearParams.weight = 1.5f;
        head.setLayoutParams(linearParams);
        addView(head);

        // The first of the month is built from the parsed year and month, so makeCalendar starts
        // its first row on day 1.
        Date dia = Tool.getDateByString(year + "-" + month + "-" + "01");
        Calendar tempcalendar = Calendar.getInstance();
        tempcalendar.setTime(dia);

        makeCalendar(dia);

    }

    /**
     * Each pass sets the calendar to the row's first day. It reads that day's weekday as the
     * starting column (Calendar uses 1 for Sunday through 7 for Saturday) and the month length as
     * the boundary.
     */
    private void makeCalendar(Date today) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);

        int date = 1;
        boolean lastLine = false;
        while (!lastLine) {
            calendar.set(Calendar.DAY_OF_MONTH, date);

            LinearLayout line = addNewLine();

            int position = calendar.get(Calendar.DAY_OF_WEEK);//本行起始日是星期几
            int boundary = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//这个月有几天

            // makeLine returns the next row's first day, or -1 once the last day is placed. After
            // the first row, every row starts on column 1. For example, a month starting on
            // Wednesday (4) gets three blank cells, then days 1 to 4, and the next row starts at
            // 5.
            date = makeLine(line, date, position, boundary);

            lastLine = date == -1;

        }

    }


    /**
     * 新建一行
     *
     * @return 新建的行LinearLayout
     */
    private LinearLayout addNewLine() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams linearParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        linearParams.weight = 1.0f;
        line.setLayoutParams(linearParams);
        addView(line);
        lines.add(line);
        // Adds 10 dp of top padding above each week row.
        line.setPadding(0, Tool.Dp2Px(context, 10), 0, 0);
        return line;
    }

    /**
     * 制作日期行
     *
     * @param parentLine 父行
     * @param date       本行起始日
     * @param position   起始星期（本周为开始）
     * @param boundary   月尾
     * @return -1 如果是最后一行，非-1表示下一次开始的日
     */
    private int makeLine(LinearLayout parentLine, int date, int position, int boundary) {

        // Columns count from 1. Blank cells fill columns before position; they have no text, no
        // tag and no map entry.
        int realPosition = 1;
        while (realPosition < position) {
            LayoutParams linearParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            linearParams.weight = 1.0f;
            FrameLayout dayCell = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, parentLine, false);

            dayCell.setLayoutParams(linearParams);
            parentLine.addView(dayCell);

            realPosition++;
        }
        // Each filled cell goes into days under its day number and carries its Date as the view
        // tag, which the long-press handler reads.
        while (realPosition <= 7) {
            LayoutParams linearParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            linearParams.weight = 1.0f;
            FrameLayout dayCell = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, parentLine, false);
            TextView textView = (TextView) dayCell.findViewById(R.id.dayText);
            textView.setText(date + "");
            dayCell.setLayoutParams(linearParams);
            parentLine.addView(dayCell);
            days.put(String.valueOf(date), dayCell);


            dayCell.setTag(Tool.getDateByString(year + "-" + month + "-" + date));
            dayCell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener fires only if it is set and the day is not greyed. isTagged is
                    // true when the cell's background is visible.
                    if (onDateClickListener != null && !"gray".equals(v.findViewById(R.id.dayText).getTag())) {
                        onDateClickListener.OnDateClicked(v, (Date) v.getTag(), v.findViewById(R.id.backGround).getVisibility() == VISIBLE);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // When the row fills column 7 before the month ends, the loop exits with date already
            // moved to the next day. For example, a row starting at 5 in column 1 places days 5 to
            // 11 and returns 12.
            if (date < boundary) {
                date++;
                realPosition++;
                continue;
            } else {
                int i = 1;
                // Pads the rest of the last row with 7 minus the column of the last day. Day 31 in
                // column 3 gets four blanks; a last day in column 7 gets none.
                while (i <= (7 - realPosition)) {
                    LayoutParams linearParams2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    linearParams2.weight = 1.0f;
                    FrameLayout dayCell2 = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, parentLine, false);
                    dayCell2.setLayoutParams(linearParams2);
                    parentLine.addView(dayCell2);
                    i++;
                }
                date = -1; //日期已满
                break;
            }

        }
        return date;
    }

    /**
     * Stays null until setOnDateClickListener is called; long presses do nothing while it is null.
     */
    private OnDateClickListener onDateClickListener;

    public interface OnDateClickListener {
        void OnDateClicked(View view, Date date, boolean isTagged);
    }
}
