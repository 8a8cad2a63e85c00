/*
 * Extends the Bmob user with a file field that holds the app's local SQLite database, so the
 * database can be sent to Bmob file storage and referred to from the user.
 */
package com.soldevex.newdodol.sync;

import android.content.Context;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;

import com.soldevex.newdodol.data.SQLiteHelper;

import java.io.File;

public class SyncUser extends BmobUser {
    BmobFile dbFile;

    public void setDbFile(BmobFile file) {
        this.dbFile = file;
    }

    public BmobFile getDbFile() {
        return this.dbFile;
    }

    public void upload(Context context, UploadFileListener uploadFileListener) {
        // Each upload builds a fresh wrapper around the current database path, replacing any
        // earlier file; the listener receives the outcome.
        dbFile = new BmobFile(new File(SQLiteHelper.dbFile));
        dbFile.upload(context, uploadFileListener);
    }

    public void download(Context context) {
        // Relies on dbFile having been set first, by upload or setDbFile.
        dbFile.getFileUrl(context);
    }
}
