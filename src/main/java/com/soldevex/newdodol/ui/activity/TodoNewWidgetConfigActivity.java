package com.soldevex.newdodol.ui.activity;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.fragment.TodoNewWidgetConfigFragment;
import com.soldevex.newdodol.widget.TodoNewWidgetProvider;

import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class TodoNewWidgetConfigActivity extends AppCompatActivity {

    private ListView lv;
    private SharedPreferencesHelper helper;
    private DemoAdapter demoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the widget's configure screen it must answer OK with the widget's id, or the
        // launcher drops the widget it is placing.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)));
        // `Window.setStatusBarColor` exists only from Lollipop on, so older devices keep the
        // theme's status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.dRed));
        setContentView(R.layout.activity_todo_new_widget_config);
        // `helper` must be set before `initViews`, because the `DemoAdapter` constructor reads the
        // saved show-all preference through it.
        helper = new SharedPreferencesHelper(getApplicationContext());
        TranslucentBarHelper.fullWindow(this, findViewById(R.id.root));
        initViews();
    }

    private void initViews() {
        // The up arrow is handled in `onOptionsItemSelected`, where `android.R.id.home` finishes
        // the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv = (ListView) findViewById(R.id.lv);
        demoAdapter = new DemoAdapter();
        lv.setAdapter(demoAdapter);
        // `replace` puts the settings fragment into `frameConfig` without a back-stack entry, so
        // Back leaves the activity rather than removing the fragment.
        getFragmentManager().beginTransaction().replace(R.id
                .frameConfig, new TodoNewWidgetConfigFragment()).commit();
    }

    /**
     * Rebuilds the widget views using the application context, then closes this screen.
     */
    public void confirm() {
        TodoNewWidgetProvider.initAppWidgetViews(getApplicationContext());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every exit path, whether Back, the up arrow or a finish call, reaches here, so the
        // widget is always rebuilt after configuration.
        confirm();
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
        return super.onOptionsItemSelected(item);
    }

    /**
     * `showAll` true loads `queryWidgetList`, false loads `queryWaitingTodoList`. The whole list
     * is replaced and then redrawn.
     */
    public void refreshList(boolean showAll) {

        if (showAll) {
            demoAdapter.dataSet = TodoBean.queryWidgetList();
        } else {
            demoAdapter.dataSet = TodoBean.queryWaitingTodoList();
        }
        demoAdapter.notifyDataSetChanged();
    }

    /**
     * Preview adapter that draws rows like the widget's items. It is an inner class so it can use
     * the activity's `helper`, layout inflater and context.
     */
    class DemoAdapter extends BaseAdapter {

        private List<TodoBean> dataSet;

        private DemoAdapter() {
            // Chooses the starting source the same way `refreshList` does, but from the stored
            // preference rather than an argument.
            if (!helper.willShowAllOnWidget()) {
                dataSet = TodoBean.queryWaitingTodoList();
            } else {
                dataSet = TodoBean.queryWidgetList();
            }
        }

        @Override
        public int getCount() {
            return dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing `convertView`. This keeps
            // icons hidden and grey text set for one row from carrying over to another.
            @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.widget_todo_new_item, parent, false);
            // Each row layout holds three icons, and each branch below hides two of them, so
            // exactly one stays visible.
            View icRed = v.findViewById(R.id.ic_red);
            View icBlue = v.findViewById(R.id.ic_blue);
            View icYellow = v.findViewById(R.id.ic_yellow);
            TextView tv = (TextView) v.findViewById(R.id.tv);
            // state 0: red icon, state -2 (list item): yellow icon, otherwise: blue icon with grey text
            if (dataSet.get(position).getState() == TodoBean.WAIT) {
                icBlue.setVisibility(View.GONE);
                icYellow.setVisibility(View.GONE);
            } else if (dataSet.get(position).getState() == TodoBean.LIST) {
                icBlue.setVisibility(View.GONE);
                icRed.setVisibility(View.GONE);
            } else {
                tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textSubGray));
                icRed.setVisibility(View.GONE);
                icYellow.setVisibility(View.GONE);
            }
            tv.setText(dataSet.get(position).getText());
            return v;
        }
    }
}
