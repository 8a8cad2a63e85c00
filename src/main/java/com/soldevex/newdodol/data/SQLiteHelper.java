/*
 * Holds the location and the xUtils DbManager configuration of the app's SQLite database
 * "dodol.db", which lives under the app-data folder on external storage. Every data class here
 * passes getConfig() to x.getDb, so all of them share this one static config object. When the
 * stored database is at version 2, the upgrade listener reads every date and list row into memory,
 * drops both tables and writes the rows back under the current bean layout.
 */
package com.soldevex.newdodol.data;

import android.os.Environment;

import com.soldevex.newdodol.data.bean.DateBean;
import com.soldevex.newdodol.data.bean.ListBean;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SQLiteHelper {

    /**
     * Paths are built once, when the class loads, from the external storage root; dbFile is the
     * same file that config names through setDbName and setDbDir.
     */
    public static String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.soldevex.newdodol/db";
    public static String dbFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.soldevex.newdodol/db/dodol.db";

    public static String dbFileDown = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.soldevex.newdodol/db/dodol_down.db";
    public static String dbFileBak = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.soldevex.newdodol/db/dodol_bak.db";

    /**
     * Raising this number is what makes the upgrade listener run against databases stored at an
     * older version.
     */
    public static final int VER = 4;

    private static DbManager.DaoConfig config = new DbManager.DaoConfig()
            .setDbName("dodol.db")
            .setDbDir(new File(dbPath))
            .setDbVersion(VER)
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // Only an upgrade from version 2 does anything; any other old version falls
                    // through with its tables left as they are.
                    if (oldVersion == 2) {
                        // Recreate the tables, rebuilding the date ids on the way
                        try {
                            // Both tables are read before either is dropped, because the rows
                            // exist only in these lists once the drops run.
                            List<DateBean> list = db.selector(DateBean.class).findAll();
                            List<ListBean> listBeans = db.selector(ListBean.class).findAll();
                            db.dropTable(ListBean.class);
                            db.dropTable(DateBean.class);
                            if (list != null) {
                                for (DateBean dateBean : list) {
                                    // The key becomes the task id followed by the date text, so
                                    // two old rows for the same task and day end up with the same
                                    // key; the second replaces the first.
                                    dateBean.resetOOO();
                                    db.saveOrUpdate(dateBean);
                                }
                            }
                            if (listBeans != null) {
                                for (ListBean listBean : listBeans) {
                                    db.save(listBean);
                                }
                            }
                        } catch (DbException e) {
                            // A failure anywhere here is only printed, so rows read before the
                            // failure can be lost if the drops have already run.
                            e.printStackTrace();
                        }

                    }
                }
            });

    public static DbManager.DaoConfig getConfig() {
        return config;
    }
}
