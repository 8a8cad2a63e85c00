/*
 * Lays out one month as a grid: a header row with year and month, then one horizontal row per
 * week, each cell inflated from the same day layout. initCalendar must run first because it sets
 * month and year and fills the days map from day number to cell, which every tagging and colouring
 * method reads. The tag methods show or hide a marker view inside the cell for dates in the shown
 * month and year. makeStartPoint greys the day numbers before a given day, and makeEndPoint greys
 * them from that day on.
 */
package com.soldevex.newdodol.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.nativeBean.TaskBean;
import com.soldevex.newdodol.tool.Tool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarView extends LinearLayout {
    private Context context = null;
    private List<LinearLayout> lines = new ArrayList<>();
    /**
     * Keys are day numbers as strings, "1" up to the month's last day; blank padding cells are not
     * stored, so a lookup outside that range returns null.
     */
    private HashMap<String, FrameLayout> days = new HashMap<>();
    private List<TaskBean.DateBean> dates = new ArrayList<>();
    /**
     * month and year are 0 until initCalendar runs, and the tag methods compare each date against
     * them.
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

    @TargetApi(21)
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void enTagDay(TaskBean.DateBean day) {
        // Dates in other months or years are ignored; inside the month the day number picks the
        // cell, so a date on day 14 makes the marker in cell "14" visible.
        if (Tool.getMonthByString(day.getDate()) == month && Tool.getYearByString(day.getDate()) == year) {
            int position = Tool.getDayByString(day.getDate());
            days.get(String.valueOf(position)).findViewById(R.id.calendarHead).setVisibility(VISIBLE);
        }
    }

    /**
     * Uses the same month and year filter but sets INVISIBLE, so the marker keeps its space in the
     * cell.
     */
    public void notTagDay(TaskBean.DateBean day) {
        if (Tool.getMonthByString(day.getDate()) == month && Tool.getYearByString(day.getDate()) == year) {
            int position = Tool.getDayByString(day.getDate());
            days.get(String.valueOf(position)).findViewById(R.id.calendarHead).setVisibility(INVISIBLE);
        }
    }

    public void enTagDays(List<TaskBean.DateBean> dates) {
        // Keeps the list and marks each entry in the shown month, skipping the rest; markers
        // already shown are never cleared here.
        this.dates = dates;
        for (int i = 0; i < dates.size(); i++) {
            if (Tool.getMonthByString(dates.get(i).getDate()) == month
                    && Tool.getYearByString(dates.get(i).getDate()) == year) {
                int position = Tool.getDayByString(dates.get(i).getDate());
                days.get(String.valueOf(position)).findViewById(R.id.calendarHead).setVisibility(VISIBLE);
            }
        }

    }

    public void makeStartPoint(String date) {
        int position = Tool.getDayByString(date);
        // Greys days 1 through position-1 and leaves the given day as it is; only the day part of
        // the string is used, so its month is not checked.
        for (int i = 1; i < position; i++) {
            TextView tv = (TextView) days.get(String.valueOf(i)).findViewById(R.id.headText);
            tv.setTextColor(getResources().getColor(R.color.dGray));
        }
    }

    public void makeEndPoint(String date) {
        int position = Tool.getDayByString(date);
        int i = position;
        FrameLayout fl;
        // Walks up from the given day, inclusive, until the map has no entry one past the last
        // day, so from 28 in a 30-day month it greys 28, 29 and 30.
        while ((fl = days.get(String.valueOf(i))) != null) {
            TextView tv = (TextView) fl.findViewById(R.id.headText);
            tv.setTextColor(getResources().getColor(R.color.dGray));
            i++;
        }
    }

    public void initCalendar(String dateString) {
        month = Tool.getMonthByString(dateString);
        year = Tool.getYearByString(dateString);
        setOrientation(VERTICAL);
        LinearLayout head = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.activity_task_detail, null);
        // The header has zero height and weight 1.5 while each week row has weight 1, so the
        // header gets one and a half shares of the height.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        TextView headText = (TextView) head.findViewById(R.id.snackbar_text);
        headText.setText(year + " / " + month);
        params.weight = 1.5f;
        head.setLayoutParams(params);
        addView(head);

        // The grid is built from the first day of the parsed month and year.
        Date date = Tool.getDateByString(year + "-" + month + "-01");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        makeCalendar(date);
    }

    private void makeCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = 1;
        LinearLayout line = null;
        // makeLine returns the next day to lay out, or -1 once the month is complete
        while (day != -1) {
            // Moving to the next day to place lets DAY_OF_WEEK give its column; Calendar numbers
            // Sunday 1 through Saturday 7, so Sunday is the first column.
            calendar.set(Calendar.DAY_OF_MONTH, day);
            line = addNewLine();
            day = makeLine(line, day, calendar.get(Calendar.DAY_OF_WEEK),
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    private LinearLayout addNewLine() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        params.weight = 1f;
        line.setLayoutParams(params);
        addView(line);
        lines.add(line);
        line.setPadding(0,
                Tool.Dp2Px(context, 10), 0, 0);
        return line;
    }

    /**
     * Fills one week row with weekday-1 blank cells, then numbered cells through column 7, and
     * returns the next day to place or -1 after the last day. For a month starting on Wednesday
     * (weekday 4) the first row gets 3 blanks and days 1 to 4 and returns 5; day 5 is then a
     * Sunday, so the next row has no blanks.
     */
    private int makeLine(LinearLayout line, int day, int weekday, int maxDay) {
        LayoutParams params;
        FrameLayout frameLayout;
        for (int i = 1; i < weekday; i++) {
            params = new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            frameLayout = (FrameLayout) LayoutInflater.from(context)
                    .inflate(R.layout.activity_sync, null);
            frameLayout.setLayoutParams(params);
            line.addView(frameLayout);
        }
        for (int i = weekday; i <= 7; i++) {
            params = new LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            frameLayout = (FrameLayout) LayoutInflater.from(context)
                    .inflate(R.layout.activity_sync, null);
            TextView textView = (TextView) frameLayout.findViewById(R.id.headText);
            textView.setText("" + day);
            frameLayout.setLayoutParams(params);
            line.addView(frameLayout);
            // Only numbered cells enter the map, keyed by their day number.
            days.put(String.valueOf(day), frameLayout);
            if (day < maxDay) {
                day++;
            } else {
                // Pads the row after the last day; if it lands in column 5, 7-5 = 2 blank cells
                // keep the row at seven equal columns.
                for (int j = 1; j <= 7 - i; j++) {
                    params = new LayoutParams(0,
                            LayoutParams.WRAP_CONTENT);
                    params.weight = 1f;
                    frameLayout = (FrameLayout) LayoutInflater
                            .from(context)
                            .inflate(R.layout.activity_sync, null);
                    frameLayout.setLayoutParams(params);
                    line.addView(frameLayout);
                }
                return -1;
            }
        }
        return day;
    }
}
