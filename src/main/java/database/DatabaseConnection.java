package database;

import com.j256.ormlite.dao.j_2;
import com.j256.ormlite.field.h_2;
import com.j256.ormlite.stmt.l_2;

import java.io.Closeable;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A single database connection that runs statements, transactions and savepoints.
 */
public interface DatabaseConnection extends Closeable {

    /**
     * Fields of an interface are implicitly public static final, so this is one object shared by
     * every implementation and caller.
     */
    Object LOCK = new Object();

    <T> Object queryObject(String sql, Object[] args, h_2[] types, com.j256.ormlite.stmt.e_2<T> mapper, j_2 ds) throws SQLException;
    CompiledStatement compileStatement(String sql, l_2.a_2 type, h_2[] typeArray, int rowParam, boolean arg);

    void commit(Savepoint savepoint) throws SQLException;
    boolean isReadOnly() throws SQLException;
    /**
     * The returned savepoint is the value that commit, rollbackToSavepoint and releaseSavepoint
     * accept.
     */
    Savepoint setSavepoint(String name) throws SQLException;
    void setAutoCommit(boolean value);
    boolean isAutoCommit();

    void rollbackToSavepoint(Savepoint savepoint) throws SQLException;
    void releaseSavepoint(Savepoint savedState);

    long executeCount(String row) throws SQLException;
    int executeDelete(String field, Object[] _args, h_2[] _dataTypes) throws SQLException;
    int executeUpdate(String field, Object[] _args, h_2[] _dataTypes) throws SQLException;
    int executeWithCallback(String sql, Object[] args, h_2[] argfieldTypes, NumberCallback callback) throws SQLException;
    long executeInsert(String table, Object[] columns, h_2[] arg) throws SQLException;
}
