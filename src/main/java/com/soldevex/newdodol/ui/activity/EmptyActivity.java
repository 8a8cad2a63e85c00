package com.soldevex.newdodol.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.soldevex.newdodol.R;
import com.soldevex.newdodol.common.TranslucentBarHelper;
import com.soldevex.newdodol.data.bean.TodoBean;
import com.soldevex.newdodol.ui.dialog.CreateTodoDialog;
import com.soldevex.newdodol.ui.dialog.TodoListDialog;

public class EmptyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent);

        TranslucentBarHelper.translucentStatusBar(getWindow());

        final View view = findViewById(R.id.root);

        if(view!=null){

            // Posting on the root view runs the dialog code on the main thread 100 ms after the
            // content view is set; with no root view, no dialog is shown.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The launching intent must carry at least one extra, since getExtras() is
                    // used without a null check.
                    boolean isList = getIntent().getExtras().getBoolean("isList", false);

                    if (isList) {
                        //显示列表
                        new TodoListDialog(
                                EmptyActivity.this,
                                TodoBean.getTodo(getIntent().getExtras().getInt("todoId",-1))
                        );
                    } else {
                        boolean isFromNotification = getIntent()
                                .getExtras().getBoolean("isFromNotification", false);
                        new CreateTodoDialog(EmptyActivity.this, isFromNotification);
                    }


                }
            }, 100);

        }


    }
}
