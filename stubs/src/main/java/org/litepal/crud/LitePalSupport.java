// Stand-in for LitePal (org.litepal, not served by Maven Central): base class of stored models.
// Each subclass is a table named by its simple class name; see DataHandler for the column mapping.
package org.litepal.crud;

import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

public class LitePalSupport {

    /** Row id once saved or read; 0 for a new object. */
    long baseObjId;

    /** Inserts this object, or updates its row when it was saved or read before. False on failure. */
    public boolean save() {
        synchronized (LitePalSupport.class) {
            try {
                return DataHandler.save(this);
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    public SaveExecutor saveAsync() {
        return new SaveExecutor(this::save);
    }

    /**
     * Updates the rows matching conditions (conditions[0] the WHERE clause, the rest its arguments)
     * with this object's non-null fields, or inserts it when none match.
     */
    public boolean saveOrUpdate(String... conditions) {
        synchronized (LitePalSupport.class) {
            try {
                return DataHandler.saveOrUpdate(this, conditions);
            } catch (RuntimeException e) {
                return false;
            }
        }
    }

    /** The same with the WHERE clause and its arguments apart. */
    public boolean saveOrUpdate(String where, String[] whereArgs) {
        String[] conditions = new String[whereArgs.length + 1];
        conditions[0] = where;
        System.arraycopy(whereArgs, 0, conditions, 1, whereArgs.length);
        return saveOrUpdate(conditions);
    }

    public SaveExecutor saveOrUpdateAsync(String... conditions) {
        return new SaveExecutor(() -> saveOrUpdate(conditions));
    }

    /** Deletes this object's row; returns the number of rows deleted. */
    public int delete() {
        synchronized (LitePalSupport.class) {
            if (baseObjId <= 0) {
                return 0;
            }
            int rows = DataHandler.delete(getClass(), new String[]{"id = ?", String.valueOf(baseObjId)});
            baseObjId = 0;
            return rows;
        }
    }
}
