package com.soldevex.newdodol.common;

import android.app.Application;
import android.content.Context;

import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.x;

/**
 * Application
 */
public class MyApp extends Application {

    /**
     * Null until onCreate runs, so app() must only be called after the application has started.
     */
    private static Context app;

    public static Context app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = getApplicationContext();

        x.Ext.init(this);

        //初始化bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        //检查是否是第一次启动
        firstStep();
    }

    /**
     * 用于第一次进入的时候，合理创建一个事件示例
     */
    private void firstStep() {

        SharedPreferencesHelper helper = new SharedPreferencesHelper(app);

        if (helper.isFirstRun()) {
            TodoBean todoBean = new TodoBean();

            todoBean.setText("长按左上图标清除已完成");
            todoBean.setState(TodoBean.OK);
            todoBean.saveInMainThread();

            todoBean.setText("右滑建立习惯");
            todoBean.saveInMainThread();

            todoBean.setState(TodoBean.WAIT);
            todoBean.setText("长按项目显示菜单");
            todoBean.saveInMainThread();

            todoBean.setText("轻触项目切换状态");
            todoBean.saveInMainThread();

            todoBean.setText("点击加号创建待办");
            todoBean.saveInMainThread();

            todoBean.setText("这是一个清单示例");
            todoBean.setState(TodoBean.LIST);
            todoBean.saveInMainThread();

            ListBean listBean = new ListBean(todoBean);

            listBean.setText("长按加号按状态显示清单内容");
            listBean.save();

            listBean.setText("长按排序");
            listBean.save();

            listBean.setText("左右滑动删除");
            listBean.save();

            listBean.setText("在这里建立一个事件的细节任务");
            listBean.save();

        }
        // Written after the seeding and on every launch, so a launch that fails partway through
        // seeding leaves the flag true and seeds again next time.
        helper.notFirstRun();

    }
}
