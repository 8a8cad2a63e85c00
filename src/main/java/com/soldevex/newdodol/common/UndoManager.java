package com.soldevex.newdodol.common;

import android.widget.Toast;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;
import com.soldevex.newdodol.data.bean.TaskBean;
import com.soldevex.newdodol.data.bean.TodoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于提供基础撤销操作
 * <p>
 * 删除数据前记录一个对应的RedoEvent，调用undo()时按其类型回滚
 */
public class UndoManager {

    //撤销事件的对象
    private static RedoEvent currentRedo;
    //单例
    private static UndoManager undoManager;

    //单例
    public static UndoManager undoManager() {
        // Created on the first call and reused afterwards; the undo state itself lives in the
        // static currentRedo.
        if (undoManager == null) {
            undoManager = new UndoManager();
        }
        return undoManager;
    }

    /**
     * 发生在 完成项移除待办事情的时候
     */
    public void deleteTodo(TodoBean todoBean) {

        if (todoBean.getState() != TodoBean.LIST) {
            currentRedo = new RedoEvent(RedoEvent.TYPE_SINGLE_TODO);
            currentRedo.setTodoBean(todoBean);

        } else {
            currentRedo = new RedoEvent(RedoEvent.TYPE_SINGLE_LIST);
            currentRedo.setTodoBean(todoBean);

            List<ListBean> list = ListBean.queryTodoListList(todoBean.getId());
            currentRedo.setListBeanList(list);

            for (ListBean data : currentRedo.getListBeanList()) {
                data.delete();
            }
        }

        todoBean.delete();
    }

    /**
     * 发生在 清空所有完成项的时候
     */
    public int deleteAllDoneTodo() {
        currentRedo = new RedoEvent(RedoEvent.TYPE_ALL_DONE_TODO);

        List<TodoBean> todoBeanList = TodoBean.queryDoneTodoList();
        currentRedo.setTodoBeanList(todoBeanList);

        return TodoBean.deleteAllDoneTodo();
    }

    /**
     * 发生在 清单内容被整体改动之前
     * 保存当前清单内容的副本，以便撤销时重新插入
     */
    public void redoList(TodoBean todoBean) {
        // The beans in beforeList are reset to WAIT and updated below, so the event stores copies
        // that keep the original states.
        List<ListBean> beforeList = ListBean.queryTodoListList(todoBean.getId());

        //复制
        List<ListBean> afterList = new ArrayList<>();
        for (ListBean bean : beforeList) {
            afterList.add(bean.copy());
        }

        currentRedo = new RedoEvent(RedoEvent.TYPE_REDO_LIST);
        currentRedo.setTodoBean(todoBean);
        currentRedo.setListBeanList(afterList);

        //给Bean重新设定状态
        for (ListBean bean : beforeList) {
            bean.setState(ListBean.WAIT);
            bean.update();
        }
    }

    /**
     * 发生在 移除单个Task的时候
     */
    public void deleteTask(TaskBean taskBean) {
        currentRedo = new RedoEvent(RedoEvent.TYPE_SINGLE_TASK);
        currentRedo.setTaskBean(taskBean);

        // Date records are captured before the task is deleted, so undo can save them back against
        // the task.
        List<DateBean> dateBeanList = DateBean.queryDateBeanByTask(taskBean.getId());
        currentRedo.setDateBeanList(dateBeanList);

        taskBean.delete();
    }

    /**
     * 撤销最近一次记录的操作
     */
    public void undo() {
        // With no record, including right after a completed undo, an out-of-date message is shown
        // instead.
        if (currentRedo == null) {
            Toast.makeText(MyApp.app(), R.string.out_of_date_undo_request, Toast.LENGTH_LONG).show();
            return;
        }
        switch (currentRedo.type) {
            case RedoEvent.TYPE_SINGLE_TODO:
                currentRedo.getTodoBean().saveWithId();
                break;

            case RedoEvent.TYPE_SINGLE_TASK:
                currentRedo.getTaskBean().saveWithId();

                List<DateBean> dateBeanList = currentRedo.getDateBeanList();
                for (DateBean dateBean : dateBeanList) {
                    // Each date is saved against the restored task bean.
                    dateBean.saveInMainThread(currentRedo.getTaskBean());
                }
                break;

            case RedoEvent.TYPE_ALL_DONE_TODO:
                List<TodoBean> todoBeanList = currentRedo.getTodoBeanList();

                for (TodoBean todoBean : todoBeanList) {

                    todoBean.saveWithId();
                }
                break;

            case RedoEvent.TYPE_SINGLE_LIST:
                currentRedo.getTodoBean().saveWithId();

                List<ListBean> listBeanList = currentRedo.getListBeanList();
                ListBean.ReSave(listBeanList);
                break;

            case RedoEvent.TYPE_REDO_LIST:
                List<ListBean> afterList = currentRedo.getListBeanList();

                if (afterList.size() == 0) return;

                int todoId = afterList.get(0).getTodoId();

                //先删除掉此todo当前所有的list，再重新存入副本
                List<ListBean> beforeList = ListBean.queryTodoListList(todoId);
                for (ListBean bean : beforeList) {
                    bean.delete();
                }

                ListBean.ReSave(afterList);
                break;
        }

        // Clearing here makes each record usable only once.
        currentRedo = null;
    }

    /**
     * 此类用于定制化撤销
     * Todo和Task的关键信息都在此储有副本
     */
    private class RedoEvent {

        /**
         * Type codes read by the switch in undo; each record method uses exactly one.
         */
        public static final int TYPE_SINGLE_TODO = 2011;
        public static final int TYPE_SINGLE_TASK = 2012;
        public static final int TYPE_ALL_DONE_TODO = 2013;
        public static final int TYPE_REDO_LIST = 2014;
        public static final int TYPE_SINGLE_LIST = 2015;

        TodoBean todoBean;
        TaskBean taskBean;
        List<DateBean> dateBeanList;
        List<TodoBean> todoBeanList;
        List<ListBean> listBeanList;

        int type = -1;

        RedoEvent(int type) {
            this.type = type;
        }

        public TodoBean getTodoBean() {
            return todoBean;
        }

        public void setTodoBean(TodoBean todoBean) {
            this.todoBean = todoBean;
        }

        public TaskBean getTaskBean() {
            return taskBean;
        }

        public void setTaskBean(TaskBean taskBean) {
            this.taskBean = taskBean;
        }

        public List<DateBean> getDateBeanList() {
            return dateBeanList;
        }

        public void setDateBeanList(List<DateBean> dateBeanList) {
            this.dateBeanList = dateBeanList;
        }

        public List<TodoBean> getTodoBeanList() {
            return todoBeanList;
        }

        public void setTodoBeanList(List<TodoBean> todoBeanList) {
            this.todoBeanList = todoBeanList;
        }

        public List<ListBean> getListBeanList() {
            return listBeanList;
        }

        public void setListBeanList(List<ListBean> listBeanList) {
            this.listBeanList = listBeanList;
        }
    }
}
