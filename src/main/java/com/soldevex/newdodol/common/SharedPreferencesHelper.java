/*
 * Reads and writes app settings in the default SharedPreferences file, using the key constants
 * below. Each getter supplies its own default when the key is absent. On a fresh install this
 * gives true for praiseTheSun, firstRun and tip keys, false for the other flags, and 0 for the
 * widget position. Writes go through apply, which commits asynchronously.
 */
package com.soldevex.newdodol.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Sp存储Helper
 */
public class SharedPreferencesHelper {

    /**
     * Public, so other code can read or write these same keys, for example through putBoolean.
     */
    public final static String SP_ITEM_PRAISE_THE_SUN = "praiseTheSun";
    public final static String SP_ITEM_CREATE_FROM_NOTIFICATION = "createFromNotification";
    public final static String SP_ITEM_NOTIFICATION_KEEP = "notificationKeep";
    public final static String SP_ITEM_MAIN_PAGE_PADDING = "mainPagePadding";
    public final static String SP_ITEM_NOTIFICATION_THEME = "notificationTheme";
    public final static String SP_ITEM_WIDGET_SHOW_ALL = "showAllTodoOnWidget";
    public final static String SP_ITEM_BOTTOM_SHEET_NOT_TRANSLUCENT = "bottomSheetNotTranslucent";
    public final static String SP_ITEM_FIRST_RUN = "firstRun";
    public final static String SP_ITEM_WIDGET_ITEM = "widgetItemClick";
    public final static String SP_ITEM_TASK_WIDGET_POSITION = "taskWidgetPosition";


    private SharedPreferences preferences;

    /**
     * Uses the app-wide default preferences file, so separate helper instances see the same
     * values.
     */
    public SharedPreferencesHelper(Context context){
         preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //检查是不是需要夸人
    public boolean willPraiseTheSun(){
        return preferences.getBoolean(SP_ITEM_PRAISE_THE_SUN,true);
    }

    //检查是不是需要在通知栏常驻一个快速新建
    public boolean willShowCreateNotification(){
        return preferences.getBoolean(SP_ITEM_CREATE_FROM_NOTIFICATION,false);
    }

    //检查是不是需要在通知栏常驻待办任务
    public boolean willKeepNotification(){
        return preferences.getBoolean(SP_ITEM_NOTIFICATION_KEEP,false);
    }

    //是否需要调整主页上边距
    public boolean willAdjustTopPadding(){
        return preferences.getBoolean(SP_ITEM_MAIN_PAGE_PADDING,false);
    }

    //是否需要为通知栏提供白色主题
    public boolean willWhiteNotificationTheme() {
        return preferences.getBoolean(SP_ITEM_NOTIFICATION_THEME,false);
    }

    //存放Boolean的通用方法
    public void putBoolean(String name, boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name,value);
        editor.apply();
    }

    //是否应该在Widget中展示所有待办
    public boolean willShowAllOnWidget() {
        return preferences.getBoolean(SP_ITEM_WIDGET_SHOW_ALL,false);
    }

    //将展示Widget的项目设置为全部
    public void setShowAllOnWidget(){
        putBoolean(SP_ITEM_WIDGET_SHOW_ALL,true);
    }

    //是否是首次启动
    public boolean isFirstRun(){
        // Defaults to true, so a store where the flag was never written counts as a first run.
        return preferences.getBoolean(SP_ITEM_FIRST_RUN,true);
    }

    //标记启动过一次了
    public void notFirstRun(){
        putBoolean(SP_ITEM_FIRST_RUN,false);
    }

    //Widget中点击项目是否直接完成待办
    public boolean willClickToEnOk(){
        return preferences.getBoolean(SP_ITEM_WIDGET_ITEM,false);
    }

    //用于读取某个Tips是否被放弃了
    public boolean willShowTips(String version){
        // The given string is used as the key itself, so any tip never dismissed reads as true.
        return preferences.getBoolean(version,true);
    }

    /**
     * Stores false under that key, after which willShowTips with the same string returns false.
     */
    public void doNotShowTips(String version){
        putBoolean(version,false);
    }

    public boolean willBottomSheetNotTranslucent(){
        return preferences.getBoolean(SP_ITEM_BOTTOM_SHEET_NOT_TRANSLUCENT,false);
    }

    public int getTaskWidgetPosition(){
        return preferences.getInt(SP_ITEM_TASK_WIDGET_POSITION,0);
    }

    /**
     * Int counterpart of putBoolean; apply updates memory at once and disk in the background, so
     * an immediate read already sees the new value.
     */
    public void putTaskWidgetPosition(int position){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_ITEM_TASK_WIDGET_POSITION,position);
        editor.apply();
    }



}
