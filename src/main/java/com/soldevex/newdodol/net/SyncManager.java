package com.soldevex.newdodol.net;

import com.google.gson.Gson;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.data.bean.User;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * Talks to the sync server. Each call posts the user's name and password; the listener hears
 * onStart, then onSuc or onErr, then onFinish, all on the main thread.
 */
public class SyncManager {

    public interface NetListener {
        void onStart();

        void onSuc(String msg);

        void onErr(String err);

        void onFinish();
    }

    public static void signUp(User user, NetListener listener) {
        post("signUp", user, null, listener);
    }

    /**
     * Sends all four tables, in the form that DownLoadReturn reads back.
     */
    public static void uploadTodo(User user, NetListener listener) {
        DownLoadReturn data = new DownLoadReturn();
        data.todo = TodoBean.queryTodoList();
        data.list = ListBean.queryAllTodoListList();
        data.task = TaskBean.queryTaskList();
        data.date = DateBean.queryAllDateBean();
        post("upload", user, new Gson().toJson(data), listener);
    }

    /**
     * Answers the time of the user's last upload.
     */
    public static void getLastUpdated(User user, NetListener listener) {
        post("lastUpdated", user, null, listener);
    }

    /**
     * Answers the JSON of the user's last upload.
     */
    public static void downloadTodo(User user, NetListener listener) {
        post("download", user, null, listener);
    }

    private static void post(String action, User user, String data, final NetListener listener) {
        RequestParams params = new RequestParams(System.getProperty("sync.url", API.url) + "/" + action);
        params.addBodyParameter("appKey", API.appKey);
        params.addBodyParameter("username", user.getName());
        params.addBodyParameter("password", user.getPassword());
        if (data != null) {
            params.addBodyParameter("data", data);
        }
        listener.onStart();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuc(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An HTTP error carries the server's reason in its body.
                listener.onErr(ex instanceof HttpException ? ((HttpException) ex).getResult() : String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                listener.onFinish();
            }
        });
    }

    public static class DownLoadReturn {
        private List<TodoBean> todo;
        private List<ListBean> list;
        private List<TaskBean> task;
        private List<DateBean> date;

        public List<TodoBean> getTodo() {
            return todo;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<TaskBean> getTask() {
            return task;
        }

        public List<DateBean> getDate() {
            return date;
        }
    }
}
