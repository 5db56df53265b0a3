// Stand-in for LitePal (org.litepal, not served by Maven Central): a small ORM over Android's SQLite.
// Models extend LitePalSupport; each is a table named by its simple class name with a column per
// stored field. The database file is <dbname>.db; assets/litepal.xml names the default database and
// the model classes whose tables are created when it opens (other models get theirs on first use).
// Values always go to SQLite as arguments; conditions are {whereClause, arg1, arg2, ...}.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.FindMultiExecutor;
import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

public class LitePal {

    private static String defaultDbName = "litepal";
    private static final List<Class<?>> MODELS = new ArrayList<>();
    private static String dbName;
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        LitePalApplication.sContext = app != null ? app : context;
        readConfig(LitePalApplication.sContext);
    }

    /** Reads <dbname value=".."/> and the <mapping class=".."/> entries of assets/litepal.xml, if present. */
    private static synchronized void readConfig(Context context) {
        String xml;
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            xml = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return;
        }
        Matcher m = Pattern.compile("<dbname\\s+value\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (m.find()) {
            defaultDbName = m.group(1);
        }
        MODELS.clear();
        m = Pattern.compile("<mapping\\s+class\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        while (m.find()) {
            try {
                MODELS.add(Class.forName(m.group(1)));
            } catch (ClassNotFoundException ignored) {
                // a model that is not in this build
            }
        }
    }

    /** Switches to another database file; the next call opens it. */
    public static synchronized void use(LitePalDB db) {
        if (!db.dbName.equals(dbName)) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = null;
            dbName = db.dbName;
        }
    }

    /** The open database, opened (and its model tables created) on first use or after close(). */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            Context context = LitePalApplication.getContext();
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize was not called");
            }
            String name = (dbName != null ? dbName : defaultDbName) + ".db";
            database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            DataHandler.reset();
            for (Class<?> model : MODELS) {
                DataHandler.ensureTable(database, model);
            }
        }
        return database;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> FindMultiExecutor<T> findAllAsync(Class<T> modelClass) {
        return new FluentQuery().findAsync(modelClass);
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return where(conditions).count(modelClass) > 0;
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        synchronized (LitePalSupport.class) {
            return DataHandler.update(modelClass, values, conditions);
        }
    }

    public static UpdateOrDeleteExecutor updateAllAsync(Class<?> modelClass, ContentValues values, String... conditions) {
        return new UpdateOrDeleteExecutor(() -> updateAll(modelClass, values, conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LitePalSupport.class) {
            return DataHandler.delete(modelClass, conditions);
        }
    }

    public static UpdateOrDeleteExecutor deleteAllAsync(Class<?> modelClass, String... conditions) {
        return new UpdateOrDeleteExecutor(() -> deleteAll(modelClass, conditions));
    }

    public static UpdateOrDeleteExecutor deleteAllAsync(String tableName, String... conditions) {
        return new UpdateOrDeleteExecutor(() -> {
            synchronized (LitePalSupport.class) {
                return DataHandler.delete(tableName, conditions);
            }
        });
    }

    public static UpdateOrDeleteExecutor deleteAsync(Class<?> modelClass, long id) {
        return deleteAllAsync(modelClass, "id = ?", String.valueOf(id));
    }

    /** Saves every model in one transaction; true when all were saved. */
    public static <T extends LitePalSupport> SaveExecutor saveAllAsync(Collection<T> collection) {
        List<T> models = new ArrayList<>(collection);
        return new SaveExecutor(() -> {
            synchronized (LitePalSupport.class) {
                SQLiteDatabase db = getDatabase();
                db.beginTransaction();
                try {
                    boolean all = true;
                    for (T model : models) {
                        all &= model.save();
                    }
                    if (all) {
                        db.setTransactionSuccessful();
                    }
                    return all;
                } finally {
                    db.endTransaction();
                }
            }
        });
    }
}
