package com.soldevex.newdodol.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.List;

public class ListTodoAdapter extends BaseAdapter {

    private Activity           activity;
    private List<ListBean>     dataSet;
    private TodoBean           todoBean;
    /**
     * Set by a checkbox change and cleared by the first redrawn row whose text matches it. With
     * two items of equal text, the first one drawn gets the animation.
     */
    private ListBean           lastUpdatedListBean;

    public ListTodoAdapter(Activity activity, TodoBean todoBean) {
        this.activity = activity;
        this.todoBean = todoBean;
        // Initial load only; notifyDataSetChanged replaces this list with a fresh query each time.
        dataSet = ListBean.queryTodoListList(todoBean.getId());
    }

    public int getCount() {
        return dataSet.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated on every call and convertView is not used. Because of that, setChecked
     * below runs on a fresh box before its listener is attached, so drawing a row never saves
     * anything.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ListBean listBean = dataSet.get(position);

        View view = LayoutInflater.from(activity).inflate(R.layout.list_cell_list_todo, parent,
                false);

        final CheckBox cbList = (CheckBox) view.findViewById(R.id.cb);
        // Any state other than WAIT is shown as checked.
        cbList.setChecked(listBean.getState() != ListBean.WAIT);

        TextView tv = (TextView) view.findViewById(R.id.tvListText);
        tv.setText(listBean.getText());
        if (cbList.isChecked()) {
            // Done items get struck-through text. Unchecked rows are freshly inflated, so they
            // keep the default paint.
            tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        cbList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires only on user changes, such as a direct tap or the row click
                // below.
                listBean.setState(isChecked ? ListBean.OK : ListBean.WAIT);
                listBean.update();
                // Remembered so that the rebuild triggered next animates this row.
                lastUpdatedListBean = listBean;
                // Goes through the override below, which re-reads from storage before the redraw.
                ListTodoAdapter.this.notifyDataSetChanged();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggling the box fires its change listener, so a tap anywhere on the row also
                // saves the state.
                cbList.setChecked(!cbList.isChecked());
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // The item is removed from storage; the reload that follows drops the row.
                listBean.delete();
                ListTodoAdapter.this.notifyDataSetChanged();
                return true;
            }
        });

        // Items are matched by text, not by identity, because the reload creates new ListBean
        // objects.
        if (lastUpdatedListBean != null
                && listBean.getText().equals(lastUpdatedListBean.getText())) {
            playAnimation(view);
            // Cleared so the animation plays only once per change.
            lastUpdatedListBean = null;
        }

        return view;
    }

    /**
     * 播放刚更新条目的淡入与纵向展开动画
     * @param view
     */
    private void playAnimation(View view) {
        // Both properties start at 0, so the row appears from invisible and zero height.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.0F, 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, scaleAnimator);
        set.start();
    }

    /**
     * Linear scan that compares texts exactly (case-sensitive equals) and stops at the first
     * match. An empty list gives false.
     */
    public boolean isExists(String text) {
        boolean isExists = false;
        for (ListBean listBean : dataSet) {
            if (listBean.getText().equals(text)) {
                isExists = true;
                break;
            }
        }
        return isExists;
    }

    @Override
    public void notifyDataSetChanged() {
        // The data is re-queried before super notifies, so getCount and getView already see the
        // new rows.
        dataSet = ListBean.queryTodoListList(todoBean.getId());
        super.notifyDataSetChanged();
    }

}
