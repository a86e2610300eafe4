/*
 * Generic ORMLite data access for one entity type, getting a Dao for the entity class from
 * DatabaseManager and caching it in a transient field that is filled again lazily when it is null,
 * for example after deserialization. Most operations come in pairs: a Context-taking method
 * fetches the cached Dao and delegates to a twin that takes an explicit Dao, so callers already
 * holding a Dao skip the lookup. The Self methods cast this to T, so they only fit entities that
 * extend this class with themselves as T. Column references pass through columnName, which accepts
 * either a column name or a reflected Field.
 */
package app.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.stmt.DeleteBuilder;

import app.data.DatabaseManager;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GenericDao<T> implements Serializable {

    /**
     * Picks eq or ne for each column and the joiner to the next column: only NOTEQUALS joins with
     * AND, while every other mode, or no mode at all, joins with OR.
     */
    public enum Comparison {
        EQUALS,
        NOTEQUALS,
        OREQUALS,
        ORNOTEQUALS
    }

    /**
     * Shared by getDao and getDaoInstance, so whichever runs first fills it for both; being
     * transient, it is left out of serialized state.
     */
    private transient Dao<T, Integer> dao;
    private Class<T> genericType;

    public GenericDao(Class<T> genericType) {
        this.genericType = genericType;
    }

    public List<T> queryWhere(Dao<T, Integer> dao, Object[] columns,
                              Object[] values, Object[] orderby,
                              Comparison[] compareMode, boolean and) throws SQLException {

        // Mismatched arrays give null rather than a partial query; with zero columns no where
        // clause is built and every row comes back in orderby order.
        if (columns.length != values.length)
            return null;

        QueryBuilder<T, Integer> qb = dao.queryBuilder();

        // Each orderby entry adds an ascending sort, applied in array order.
        for (int i = 0; i < orderby.length; i++)
            qb.orderBy(columnName(orderby[i]), true);

        Where<T, Integer> w = null;
        Comparison cmp = null;
        for (int i = 0; i < columns.length; i++) {
            if (w == null)
                w = qb.where();

            // A shorter compareMode leaves cmp at the last mode given, so with compareMode
            // {NOTEQUALS} and three columns all three use ne joined by AND.
            if (compareMode.length > i)
                cmp = compareMode[i];

            if (cmp == null || cmp.equals(Comparison.EQUALS) || cmp.equals(Comparison.OREQUALS)) {
                w.eq(columnName(columns[i]), values[i]);
            } else {
                w.ne(columnName(columns[i]), values[i]);
            }

            // The joiner follows the mode of the earlier column: columns {a, b} with modes
            // {NOTEQUALS, EQUALS} give a <> v0 AND b = v1, while {EQUALS, NOTEQUALS} give a = v0
            // OR b <> v1.
            if (i < columns.length - 1) {
                if (cmp != null && cmp.equals(Comparison.NOTEQUALS))
                    w.and();
                else
                    w.or();
            }
        }

        return qb.query();
    }

    public T getById(Context context, int id) throws SQLException {
        return findById(getDao(context), id);
    }

    public T findById(Dao<T, Integer> dao, int id) throws SQLException {
        return dao.queryForId(id);
    }

    public Dao<T, Integer> getDao(Context context) throws SQLException {
        if (dao == null)
            dao = DatabaseManager.getDao(context, genericType);

        return dao;
    }

    public T getFirst(Context context) throws SQLException {
        return queryFirst(getDao(context));
    }

    public T queryFirst(Dao<T, Integer> dao) throws SQLException {
        QueryBuilder<T, Integer> q = dao.queryBuilder();
        q.limit(1L);
        // Sorts ascending on a column literally named _id, so the entity must map one; an empty
        // table yields null.
        q.orderBy("_id", true);
        List<T> results = dao.query(q.prepare());

        if (results != null && results.size() > 0)
            return results.get(0);

        return null;
    }

    public String columnName(Object field) throws SQLException {

        String name = "";
        // Types are matched by simple class name; any argument that is neither a String nor a
        // Field throws SQLException.
        if (field.getClass().getSimpleName().equals(String.class.getSimpleName()))
            name = (String) field;
        else if (field.getClass().getSimpleName().equals(java.lang.reflect.Field.class.getSimpleName())) {
            java.lang.reflect.Field f = (java.lang.reflect.Field) field;
            name = (f.isAnnotationPresent(com.j256.ormlite.field.DatabaseField.class) && f.getAnnotation(com.j256.ormlite.field.DatabaseField.class).columnName() != "") ? f.getAnnotation(com.j256.ormlite.field.DatabaseField.class).columnName().trim() : f.getName();
        } else throw new SQLException("Classe errada, somente Fields ou String");

        return name;
    }

    public Dao<T, Integer> getDaoInstance(Context context) throws SQLException {
        if (dao == null)
            dao = DatabaseManager.getDaoFromContext(context, genericType);
        return dao;
    }

    public int updateSelf(Context context) throws SQLException {
        // Unchecked cast: the call only works when this object is itself the entity of type T.
        return updateItem(getDaoInstance(context), (T) this);
    }

    public int updateItem(Dao<T, Integer> dao, T object) throws SQLException {
        return dao.update(object);
    }

    public int countAll(Context context) throws SQLException {
        return countAllIn(getDao(context));
    }

    public int countAllIn(Dao<T, Integer> dao) throws SQLException {
        // countOf returns a long, narrowed here to int.
        return (int) dao.countOf();
    }

    public int createAll(Context context, final List<T> items) throws SQLException {

        final Dao<T, Integer> dao = getDao(context);

        return createAllInTransaction(dao, items);
    }

    public int createAllInTransaction(final Dao<T, Integer> dao, final List<T> items) throws SQLException {

        // The one-element array lets the anonymous Callable bump a counter; it counts items passed
        // to createOrUpdate whether or not rows changed, and if any call throws, ORMLite rolls the
        // transaction back and the exception propagates, so no count is returned.
        final int[] sucessos = {0};

        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Object>() {
            public Object call() throws SQLException {
                for (T obj : items) {
                    createOrUpdateItem(dao, obj);

                    sucessos[0]++;
                }

                return sucessos[0];
            }
        });

        return sucessos[0];
    }

    public boolean createOrUpdateSelf(Context context) throws SQLException {
        return createOrUpdateItem(getDaoInstance(context), (T) this);
    }

    public boolean createOrUpdateItem(Dao<T, Integer> dao, T object) throws SQLException {
        // True when the insert or update changed at least one row.
        return dao.createOrUpdate(object).getNumLinesChanged() > 0;
    }

    public boolean deleteSelf(Context context) throws SQLException {
        return deleteItem(getDaoInstance(context), (T) this);
    }

    public boolean deleteItem(Dao<T, Integer> dao, T object) throws SQLException {
        // A row count is never negative, so this is true whenever delete returns without throwing,
        // even if nothing matched.
        return dao.delete(object) >= 0;
    }

    public boolean deleteAll(Context context) throws SQLException {
        return deleteAllIn(getDaoInstance(context));
    }

    public boolean deleteAllIn(Dao<T, Integer> dao) throws SQLException {
        return dao.deleteBuilder().delete() >= 0;
    }

    public int deleteWhere(Context context, Object[] columns, Object[] value, Comparison[] compareMode) throws SQLException {
        return deleteWhereIn(getDao(context), columns, value, compareMode);
    }

    public int deleteWhereIn(Dao<T, Integer> dao, Object[] columns, Object[] value, Comparison[] compareMode) throws SQLException {

        // Mismatched arrays delete nothing; with zero columns no where clause is set, so the
        // prepared delete has no filter.
        if (columns.length != value.length)
            return 0;

        DeleteBuilder<T, Integer> qb = dao.deleteBuilder();

        Where<T, Integer> w = null;
        Comparison cmp = null;
        for (int i = 0; i < columns.length; i++) {
            if (w == null)
                w = qb.where();

            if (compareMode.length > i)
                cmp = compareMode[i];

            // Uses the same eq/ne choice and AND/OR joining rules as queryWhere, including reuse
            // of the last mode.
            if (cmp == null || cmp.equals(Comparison.EQUALS) || cmp.equals(Comparison.OREQUALS))
                w.eq(columnName(columns[i]), value[i]);
            else
                w.ne(columnName(columns[i]), value[i]);

            if (i < columns.length - 1) {
                if (cmp != null && cmp.equals(Comparison.NOTEQUALS))
                    w.and();
                else
                    w.or();
            }
        }
        return dao.delete(qb.prepare());
    }

    public List<T> getAll(Context context) throws SQLException {
        return queryAll(getDao(context));
    }

    public List<T> queryAll(Dao<T, Integer> dao) throws SQLException {
        return dao.queryForAll();
    }

    public List<T> queryEqual(Context context, Object column, Object value) throws SQLException {
        return queryEqualIn(getDao(context), column, value);
    }

    public List<T> queryEqualIn(Dao<T, Integer> dao, Object column, Object value) throws SQLException {
        return dao.queryForEq(columnName(column), value);
    }

    public List<T> queryFiltered(Context context, Object[] columns,
                                 Object[] values, Object[] orderby, Comparison[] compareMode) throws SQLException {
        // The trailing false fills the and parameter of queryWhere.
        return queryWhere(getDao(context), columns, values, orderby, compareMode, false);
    }
}
