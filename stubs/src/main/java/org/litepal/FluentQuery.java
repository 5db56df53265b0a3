// Stand-in for LitePal (org.litepal, not served by Maven Central): query chain started by LitePal.where/order.
package org.litepal;

import java.util.List;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.CountExecutor;
import org.litepal.crud.async.FindExecutor;
import org.litepal.crud.async.FindMultiExecutor;

/**
 * Gathers a WHERE condition, order, limit and offset through chained setters, then queries
 * DataHandler under the LitePalSupport class lock. The async variants copy the settings first, so
 * setters called afterwards don't alter a queued query. findFirst and findLast fall back to id
 * order, and findFirst fetches at most one row.
 */
public class FluentQuery {

    String[] conditions;
    String orderBy;
    int limit = -1;
    int offset;

    /** conditions[0] is the WHERE clause, the rest are its '?' arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** SQL ORDER BY text, e.g. "msgTime desc". */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    private FluentQuery copy() {
        FluentQuery q = new FluentQuery();
        q.conditions = conditions;
        q.orderBy = orderBy;
        q.limit = limit;
        q.offset = offset;
        return q;
    }

    public <T> List<T> find(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            return DataHandler.find(modelClass, conditions, orderBy, limit, offset);
        }
    }

    public <T> FindMultiExecutor<T> findAsync(Class<T> modelClass) {
        FluentQuery q = copy();
        return new FindMultiExecutor<>(() -> q.find(modelClass));
    }

    /** The first matching row (in id order unless ordered), or null. */
    public <T> T findFirst(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            List<T> list = DataHandler.find(modelClass, conditions, orderBy == null ? "id" : orderBy,
                    limit == 0 ? 0 : 1, offset);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    public <T> FindExecutor<T> findFirstAsync(Class<T> modelClass) {
        FluentQuery q = copy();
        return new FindExecutor<>(() -> q.findFirst(modelClass));
    }

    /** The last matching row (in id order unless ordered), or null. */
    private <T> T findLast(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            List<T> list = DataHandler.find(modelClass, conditions, orderBy == null ? "id" : orderBy, limit, offset);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    public <T> FindExecutor<T> findLastAsync(Class<T> modelClass) {
        FluentQuery q = copy();
        return new FindExecutor<>(() -> q.findLast(modelClass));
    }

    public int count(Class<?> modelClass) {
        synchronized (LitePalSupport.class) {
            return DataHandler.count(modelClass, conditions);
        }
    }

    public CountExecutor countAsync(Class<?> modelClass) {
        FluentQuery q = copy();
        return new CountExecutor(() -> q.count(modelClass));
    }
}
