package com.soldevex.newdodol.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.ArrayList;
import java.util.Map;

public class TodoSharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public TodoSharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
    }


    public void setWillShowOnNotification(TodoBean todoBean, boolean willShowOnNotification) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (willShowOnNotification) {
            editor.putBoolean(String.valueOf(todoBean.getId()), true);
        } else {
            editor.remove(String.valueOf(todoBean.getId()));
        }
        editor.apply();
    }

    /**
     * Ids come back as Strings inside an Object array; the cast below expects only Boolean values
     * in "notification".
     */
    public Object[] getShowOnNotificationList() {
        ArrayList<String> list = new ArrayList<>();
        Map<String, ?> map = sharedPreferences.getAll();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            if ((Boolean) e.getValue()) {
                list.add(e.getKey());
            }
        }
        return list.toArray();
    }

    public boolean willShowOnNotification(TodoBean todoBean) {
        // An id that was never stored, or was removed, reads as false.
        return sharedPreferences.getBoolean(String.valueOf(todoBean.getId()), false);
    }
}
