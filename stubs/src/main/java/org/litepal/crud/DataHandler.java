// Stand-in for LitePal (org.litepal, not served by Maven Central): maps model classes to tables by
// reflection (table = simple class name, one column per stored field, lowercased) and runs the SQL.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

/**
 * Maps model classes to SQLite tables by reflection and runs the queries, inserts, updates and
 * deletes behind the model calls. fields() scans a class once and caches its stored fields and its
 * id field. ensureTable() creates the table, or adds new columns to it, the first time a class is
 * used against the open database. find, count, update, delete and saveOrUpdate take conditions as
 * a WHERE clause followed by its '?' arguments. In this stub, tables appear on first use, whereas
 * LitePal creates them from the mapping in litepal.xml when the database is opened or upgraded.
 */
public final class DataHandler {

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Map<Class<?>, Field> ID_FIELDS = new HashMap<>();
    private static final Set<String> ENSURED = new HashSet<>();

    private DataHandler() {
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    static String column(Field f) {
        return f.getName().toLowerCase(Locale.US);
    }

    /** The stored fields of a model, subclass first, without the id field. */
    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = FIELDS.get(modelClass);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Fields whose type has no SQL type here, such as another model or a list of
                // models, are skipped. LitePal instead maps such fields to associations through
                // foreign key columns or intermediate tables.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || sqlType(f.getType()) == null) {
                    continue;
                }
                Column col = f.getAnnotation(Column.class);
                if (col != null && col.ignore()) {
                    continue;
                }
                String name = column(f);
                if (name.equals("id") || name.equals("_id") || !names.add(name)) {
                    if (name.equals("id") && isIdType(f.getType()) && !ID_FIELDS.containsKey(modelClass)) {
                        f.setAccessible(true);
                        ID_FIELDS.put(modelClass, f);
                    }
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        list = Collections.unmodifiableList(list);
        FIELDS.put(modelClass, list);
        return list;
    }

    private static boolean isIdType(Class<?> t) {
        return t == int.class || t == long.class || t == Integer.class || t == Long.class;
    }

    static synchronized Field idField(Class<?> modelClass) {
        fields(modelClass);
        return ID_FIELDS.get(modelClass);
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** Forgets which tables exist; called when another database file is opened. */
    public static synchronized void reset() {
        ENSURED.clear();
    }

    /** Creates the model's table, or adds the columns of fields that are new since it was created. */
    public static void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = table(modelClass);
        synchronized (DataHandler.class) {
            if (ENSURED.contains(table)) {
                return;
            }
        }
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.US));
            }
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (id integer primary key autoincrement");
            for (Field f : fields(modelClass)) {
                sql.append(", ").append(columnDef(f, true));
            }
            db.execSQL(sql.append(")").toString());
        } else {
            for (Field f : fields(modelClass)) {
                if (!existing.contains(column(f))) {
                    // SQLite cannot add a UNIQUE column to an existing table.
                    db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + columnDef(f, false));
                }
            }
        }
        synchronized (DataHandler.class) {
            ENSURED.add(table);
        }
    }

    private static String columnDef(Field f, boolean withUnique) {
        StringBuilder def = new StringBuilder(quote(column(f))).append(' ').append(sqlType(f.getType()));
        Column col = f.getAnnotation(Column.class);
        if (col != null) {
            if (col.unique() && withUnique) {
                def.append(" unique");
            }
            if (!col.defaultValue().isEmpty()) {
                def.append(" default '").append(col.defaultValue().replace("'", "''")).append('\'');
            }
        }
        return def.toString();
    }

    static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** Values of the model's non-null fields. */
    static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                if (v == null) {
                    continue;
                }
                String key = column(f);
                if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(key, ((Date) v).getTime());
                } else if (v instanceof Character) {
                    values.put(key, String.valueOf(v));
                } else if (v instanceof byte[]) {
                    values.put(key, (byte[]) v);
                } else if (v instanceof Number) {
                    if (v instanceof Float || v instanceof Double) {
                        values.put(key, ((Number) v).doubleValue());
                    } else {
                        values.put(key, ((Number) v).longValue());
                    }
                } else {
                    values.put(key, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static void setId(Object model, long id) {
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = id;
        }
        Field idField = idField(model.getClass());
        if (idField != null) {
            try {
                Class<?> t = idField.getType();
                idField.set(model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /** Rows of the model's table; conditions[0] is the WHERE clause, the rest its '?' arguments. */
    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String order, int limit, int offset) {
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, modelClass);
        String limitClause = null;
        if (limit >= 0 || offset > 0) {
            limitClause = (offset > 0 ? offset + "," : "") + (limit >= 0 ? limit : Integer.MAX_VALUE);
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(quote(table(modelClass)), null, where(conditions), args(conditions), null, null,
                order, limitClause)) {
            while (c.moveToNext()) {
                result.add(read(modelClass, c));
            }
        }
        return result;
    }

    private static <T> T read(Class<T> modelClass, Cursor c) {
        try {
            T model = newInstance(modelClass);
            for (Field f : fields(modelClass)) {
                int i = c.getColumnIndex(column(f));
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v;
                if (t == int.class || t == Integer.class) {
                    v = c.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    v = c.getLong(i);
                } else if (t == short.class || t == Short.class) {
                    v = c.getShort(i);
                } else if (t == byte.class || t == Byte.class) {
                    v = (byte) c.getInt(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    v = c.getInt(i) != 0;
                } else if (t == float.class || t == Float.class) {
                    v = c.getFloat(i);
                } else if (t == double.class || t == Double.class) {
                    v = c.getDouble(i);
                } else if (t == Date.class) {
                    v = new Date(c.getLong(i));
                } else if (t == char.class || t == Character.class) {
                    String s = c.getString(i);
                    if (s.isEmpty()) {
                        continue;
                    }
                    v = s.charAt(0);
                } else if (t == byte[].class) {
                    v = c.getBlob(i);
                } else {
                    v = c.getString(i);
                }
                f.set(model, v);
            }
            setId(model, c.getLong(c.getColumnIndexOrThrow("id")));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        }
    }

    /** Through the no-argument constructor, else the shortest one with default arguments. */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
            if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
                best = c;
            }
        }
        if (best == null) {
            throw new InstantiationException(modelClass.getName());
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (t == boolean.class) {
                args[i] = false;
            } else if (t == char.class) {
                args[i] = '\0';
            } else if (t == long.class) {
                args[i] = 0L;
            } else if (t == float.class) {
                args[i] = 0f;
            } else if (t == double.class) {
                args[i] = 0d;
            } else if (t == byte.class) {
                args[i] = (byte) 0;
            } else if (t == short.class) {
                args[i] = (short) 0;
            } else if (t.isPrimitive()) {
                args[i] = 0;
            }
        }
        best.setAccessible(true);
        return (T) best.newInstance(args);
    }

    public static int count(Class<?> modelClass, String[] conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, modelClass);
        String w = where(conditions);
        String sql = "SELECT count(*) FROM " + quote(table(modelClass)) + (w == null ? "" : " WHERE " + w);
        try (Cursor c = db.rawQuery(sql, args(conditions))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static int update(Class<?> modelClass, ContentValues values, String[] conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, modelClass);
        return update(table(modelClass), values, conditions);
    }

    public static int update(String table, ContentValues values, String[] conditions) {
        return LitePal.getDatabase().update(quote(table), values, where(conditions), args(conditions));
    }

    public static int delete(Class<?> modelClass, String[] conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, modelClass);
        return delete(table(modelClass), conditions);
    }

    public static int delete(String table, String[] conditions) {
        return LitePal.getDatabase().delete(quote(table), where(conditions), args(conditions));
    }

    /** Inserts the model, or updates its row when it was saved or read before. */
    static boolean save(LitePalSupport model) {
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, model.getClass());
        String table = quote(table(model.getClass()));
        ContentValues values = values(model);
        if (model.baseObjId > 0) {
            if (values.size() > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
            }
            return true;
        }
        long id = values.size() > 0 ? db.insertOrThrow(table, null, values)
                : db.insertOrThrow(table, "id", null);
        setId(model, id);
        return id > 0;
    }

    /** Updates every row matching conditions with the model's non-null fields, or saves it when none match (its own row when it was saved or read before). */
    static boolean saveOrUpdate(LitePalSupport model, String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return save(model);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, model.getClass());
        String table = quote(table(model.getClass()));
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.query(table, new String[]{"id"}, where(conditions), args(conditions), null, null, "id")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        if (ids.isEmpty()) {
            return save(model);
        }
        ContentValues values = values(model);
        db.beginTransaction();
        try {
            for (long id : ids) {
                if (values.size() > 0) {
                    db.update(table, values, "id = ?", new String[]{String.valueOf(id)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        setId(model, ids.get(ids.size() - 1));
        return true;
    }
}
