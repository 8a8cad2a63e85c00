package com.soldevex.newdodol.widget.service;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.SharedPreferencesHelper;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.List;

public class NewWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MyRemoteViewFactory();
    }

    class MyRemoteViewFactory implements RemoteViewsFactory {
        private List<TodoBean> dataSet;
        /**
         * Set in onCreate, so getDataSet and getViewAt can only run after it.
         */
        private SharedPreferencesHelper helper;

        @Override
        public void onCreate() {
            helper = new SharedPreferencesHelper(getApplicationContext());
            getDataSet();
        }

        private void getDataSet() {
            // The preference is read on every reload, so a change shows at the next data change.
            if (helper.willShowAllOnWidget()) {
                dataSet = TodoBean.queryWidgetList();
            } else {
                dataSet = TodoBean.queryWaitingTodoList();
            }
            setEmptyView();
        }

        private void setEmptyView() {

        }

        @Override
        public void onDataSetChanged() {
            // The host calls this after it is told the data changed, so the rows follow the
            // database.
            getDataSet();
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            return dataSet.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.d("091", "getView");
            TodoBean todo = dataSet.get(position);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_todo_new_item);
            remoteViews.setTextViewText(R.id.tv, dataSet.get(position).getText());
            // Each branch sets all three icons and the progress view, so no row keeps a state from
            // the layout or another row.
            if (todo.getState() == TodoBean.WAIT) {
                remoteViews.setViewVisibility(R.id.ic_red, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ic_blue, View.GONE);
                remoteViews.setViewVisibility(R.id.ic_yellow, View.GONE);
                remoteViews.setTextColor(R.id.tv, ContextCompat.getColor(getApplicationContext(), R.color.textMainBlack));
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
            } else if (todo.getState() == TodoBean.LIST) {
                remoteViews.setViewVisibility(R.id.ic_red, View.GONE);
                remoteViews.setViewVisibility(R.id.ic_blue, View.GONE);
                remoteViews.setViewVisibility(R.id.ic_yellow, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
                remoteViews.setTextViewText(R.id.progress, ListBean.getProgressString(todo));
                remoteViews.setTextColor(R.id.tv, ContextCompat.getColor(getApplicationContext(), R.color.textMainBlack));
            } else {
                remoteViews.setViewVisibility(R.id.ic_red, View.GONE);
                remoteViews.setViewVisibility(R.id.ic_blue, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ic_yellow, View.GONE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                remoteViews.setTextColor(R.id.tv, ContextCompat.getColor(getApplicationContext(), R.color.textSubGray));
            }

            Intent intent = new Intent();
            intent.putExtra("todoState", todo.getState());
            if (helper.willClickToEnOk()) {
                intent.putExtra("todoId", todo.getId());
                intent.putExtra("isList", todo.getState() == TodoBean.LIST);
            }
            remoteViews.setOnClickFillInIntent(R.id.frame, intent);

            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same layout, so there is one view type.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
