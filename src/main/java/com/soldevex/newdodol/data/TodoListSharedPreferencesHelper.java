package com.soldevex.newdodol.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.ArrayList;
import java.util.Map;

public class TodoListSharedPreferencesHelper {
    private SharedPreferences sharedPreferences = null;

    public TodoListSharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("list", Context.MODE_PRIVATE);
    }

    public void setWillShowOnWidget(TodoBean todoBean, boolean willShowOnWidget){
        if (todoBean.getState() == TodoBean.LIST) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (willShowOnWidget) {
                editor.putBoolean(String.valueOf(todoBean.getId()), true);
            } else {
                editor.remove(String.valueOf(todoBean.getId()));
            }
            editor.apply();
        }
    }

    /**
     * Returns the ids as Strings inside an Object array, in the order the preferences map yields
     * them.
     */
    public Object[] getShowOnWidgetList(){
        ArrayList<String> list = new ArrayList<>();
        Map<String, ?> map = sharedPreferences.getAll();
        for (Map.Entry<String, ?> e:map.entrySet() ) {
            // The cast expects every stored value to be a Boolean, which holds as long as only
            // this class writes to "list".
            if ((Boolean) e.getValue()){
                list.add(e.getKey());
            }
        }
        return list.toArray();
    }

    public boolean willShowOnWidget(TodoBean todoBean) {
        return todoBean.getState() == TodoBean.LIST && sharedPreferences.getBoolean(String.valueOf(todoBean.getId()), false);
    }
}
