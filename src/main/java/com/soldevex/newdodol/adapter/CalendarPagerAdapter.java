package com.soldevex.newdodol.adapter;

import android.view.View;

import com.soldevex.newdodol.ui.view.CalendarView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per month of a task; the pages have no titles.
 */
public class CalendarPagerAdapter extends ViewPagerAdapter {

    public CalendarPagerAdapter(List<CalendarView> calendars) {
        super(new ArrayList<View>(calendars), new String[calendars.size()]);
    }
}
