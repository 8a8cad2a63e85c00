/*
 * Draws one month as a grid of day cells, one horizontal row per week with Sunday in the first
 * column. initCalendar records the month and year and builds the rows; every later call (tagging,
 * graying, highlighting) looks cells up by day number in the days map, so it must come after
 * initCalendar. Tagging shows a cell's backGround view, graying recolors the day text and tags it
 * "gray", and a long press on a non-gray cell passes the cell, its Date and whether it is tagged
 * to the registered listener.
 */
package com.soldevex.newdodol.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.Tool;
import com.soldevex.newdodol.data.bean.DateBean;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Define how Calendar view works
 */

public class CalendarView extends LinearLayout{

    private Context context = null;
    //provide a hash map reference that find day-view by the int that calendar.Date returns
    private HashMap<String, FrameLayout> days = new HashMap<>();
    /**
     * Month and year of the shown grid, as Tool derives them from the initCalendar string; the
     * tagging methods compare against them so dates of other months are ignored.
     */
    private int month = 0;
    private int year = 0;
    private OnDateClickListener onDateClickListener;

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

    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.onDateClickListener = onDateClickListener;
    }

    /**
     * Only a date in the shown month and year is looked up, since the days map holds just that
     * month's day numbers.
     */
    public void enTagDay(DateBean day) {
        if (Tool.getMonthByString(day.getDate()) == month && Tool.getYearByString(day.getDate()) == year) {
            int position = Tool.getDayByString(day.getDate());
            View back = days.get(String.valueOf(position)).findViewById(R.id.backGround);
            back.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the backGround view, so a long press on this day then reports isTagged false.
     */
    public void notTagDay(DateBean day) {
        if (Tool.getMonthByString(day.getDate()) == month && Tool.getYearByString(day.getDate()) == year) {
            int position = Tool.getDayByString(day.getDate());
            days.get(String.valueOf(position)).findViewById(R.id.backGround).setVisibility(INVISIBLE);
        }
    }

    /**
     * Same check as enTagDay, applied to each date in the list; dates of other months are skipped.
     */
    public void enTagDays(List<DateBean> dates) {
        for (int i = 0; i < dates.size(); i++) {
            if (Tool.getMonthByString(dates.get(i).getDate()) == month && Tool.getYearByString(dates.get(i).getDate()) == year) {
                int position = Tool.getDayByString(dates.get(i).getDate());
                days.get(String.valueOf(position)).findViewById(R.id.backGround).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Grays days 1 through the day before the given date, e.g. a date on the 5th grays days 1 to
     * 4; only the day number of the date is read.
     */
    public void makeStartPoint(String date) {
        int position = Tool.getDayByString(date);
        for (int i = 1; i < position; i++) {
            TextView tv = (TextView) days.get(String.valueOf(i)).findViewById(R.id.dayText);
            tv.setTextColor(ContextCompat.getColor(context, R.color.dGray));
            tv.setTag("gray");
        }
    }

    /**
     * Grays from the given day through the month's last day, stopping at the first day number with
     * no cell, e.g. the 28th in a 30-day month grays 28, 29 and 30.
     */
    public void makeEndPoint(String date) {
        int position = Tool.getDayByString(date);
        for (int i = position; true; i++) {
            FrameLayout fl = days.get(String.valueOf(i));
            if (fl == null) break;
            TextView tv = (TextView) fl.findViewById(R.id.dayText);
            tv.setTextColor(ContextCompat.getColor(context, R.color.dGray));
            tv.setTag("gray");
        }
    }

    /**
     * Colors today's number red only when the grid shows the current month; it sets no "gray" tag,
     * so today stays long-pressable.
     */
    public void highLightToday() {
        Date today = new Date();
        if (Tool.getMonthByString(Tool.getDateString(today)) == month&&Tool.getYearByString(Tool.getDateString(today))==year) {
            int position = Tool.getDayByString(Tool.getDateString(today));
            TextView tv = (TextView) days.get(String.valueOf(position)).findViewById(R.id.dayText);
            tv.setTextColor(ContextCompat.getColor(context, R.color.dRed));
        }
    }

    public void initCalendar(String dString) {
        month = Tool.getMonthByString(dString);
        year = Tool.getYearByString(dString);
        setOrientation(VERTICAL);
        // The grid is always built from the first of the month, whatever day the input string
        // names.
        Date date = Tool.getDateByString(year + "-" + month + "-" + "01");
        makeCalendar(date);
    }


    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    private void makeCalendar(Date date) {
        //generate Calendar tool
        Calendar c = Calendar.getInstance();
        //init this Calendar tool
        c.setTime(date);
        // makeLine returns the next day number to place, or -1 after the last day, which ends the
        // loop; each row resets the calendar to that day to learn its weekday.
        int day = 1;
        while (day != -1) {
            c.set(Calendar.DATE, day);
            //generate a line and add it to the root layout
            LinearLayout line = addNewLine();
            //judge the day of the week ,
            // [ 1-7 represent 1~7 and 1 is sunday]
            day = makeLine(line, day, c.get(Calendar.DAY_OF_WEEK), c.getActualMaximum(Calendar.DATE));
        }
    }

    private LinearLayout addNewLine() {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        line.setLayoutParams(params);
        addView(line);
        line.setPadding(0,Tool.Dp2Px(context,10),0,0);
        return line;
    }

    /**
     * Fills one row: week-1 blank cells, then numbered cells from column week to 7. E.g. a 30-day
     * month starting on Wednesday (week 4) gets three blanks and days 1 to 4, returning 5; the
     * next row starts on Sunday with no blanks, and the row reaching day 30 in column i adds 7-i
     * trailing blanks and returns -1.
     */
    private int makeLine(LinearLayout line, int date, int week, int limit) {
        for (int i = 1; i < week; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            FrameLayout frameLayout = (FrameLayout) (LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, line, false));
            frameLayout.setLayoutParams(params);
            line.addView(frameLayout);
        }

        for (int i = week; i <= 7; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            FrameLayout frameLayout = (FrameLayout) (LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, line, false));
            TextView textView = (TextView) frameLayout.findViewById(R.id.dayText);
            textView.setText(String.valueOf(date));
            frameLayout.setLayoutParams(params);
            line.addView(frameLayout);
            days.put(String.valueOf(date), frameLayout);
            // The cell's tag carries its Date, rebuilt from the stored year and month, which the
            // long-press handler passes on.
            frameLayout.setTag(Tool.getDateByString(this.year + "-" + this.month + "-" + date));
            frameLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onDateClickListener != null) {
                        // The "gray" tag sits on the day text, set by makeStartPoint and
                        // makeEndPoint, and blocks the callback for those days.
                        if(!"gray".equals(v.findViewById(R.id.dayText).getTag())){
                            onDateClickListener.OnDateClicked(v, (Date) v.getTag(), v.findViewById(R.id.backGround).getVisibility() == VISIBLE);
                        }
                    }
                    return false;
                }
            });
            // date equal to limit means the month's last day was just placed, so the rest of the
            // row is padded and -1 ends makeCalendar's loop.
            if (date < limit) {
                date++;
            } else {
                for (int j = 1; j <= 7 - i; j++) {
                    LinearLayout.LayoutParams paramsNone = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    paramsNone.weight = 1;
                    FrameLayout frameLayoutNone = (FrameLayout) (LayoutInflater.from(context).inflate(R.layout.calendar_day_cell, line, false));
                    frameLayoutNone.setLayoutParams(paramsNone);
                    line.addView(frameLayoutNone);
                }
                return -1;
            }
        }
        return date;
    }


    /**
     * Click Day Event listener
     */
    public interface OnDateClickListener {
        /**
         * isTagged is true when the cell's backGround view is visible, as after enTagDay or
         * enTagDays.
         */
        void OnDateClicked(View view, Date date, boolean isTagged);
    }
}
