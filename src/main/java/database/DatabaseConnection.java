/*
 * Declares what a connection runs: compiled statements, single-object queries, counts, inserts,
 * updates, deletes, and statements that report numbers to a callback. It also declares transaction
 * control through savepoints and auto-commit. commit, rollbackToSavepoint and releaseSavepoint
 * each take a Savepoint returned by setSavepoint.
 */
package database;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.StatementBuilder;

import java.io.Closeable;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A single database connection that runs statements, transactions and savepoints.
 */
public interface DatabaseConnection extends Closeable {

    /**
     * Interface fields are implicitly public static final, so every implementation and caller
     * shares this one object.
     */
    Object LOCK = new Object();

    <T> Object queryObject(String sql, Object[] args, FieldType[] types, GenericRowMapper<T> mapper, ObjectCache ds) throws SQLException;
    CompiledStatement compileStatement(String sql, StatementBuilder.StatementType type, FieldType[] typeArray, int rowParam, boolean arg);

    void commit(Savepoint savepoint) throws SQLException;
    boolean isReadOnly() throws SQLException;
    Savepoint setSavepoint(String name) throws SQLException;
    /**
     * setAutoCommit and isAutoCommit declare no SQLException, unlike commit and setSavepoint.
     */
    void setAutoCommit(boolean value);
    boolean isAutoCommit();

    void rollbackToSavepoint(Savepoint savepoint) throws SQLException;
    void releaseSavepoint(Savepoint savedState);

    long executeCount(String row) throws SQLException;
    int executeDelete(String field, Object[] _args, FieldType[] _dataTypes) throws SQLException;
    int executeUpdate(String field, Object[] _args, FieldType[] _dataTypes) throws SQLException;
    /**
     * Statement parameters arrive as two parallel arrays, one of values and one of FieldTypes; the
     * NumberCallback receives the numbers the statement produces.
     */
    int executeWithCallback(String sql, Object[] args, FieldType[] argfieldTypes, NumberCallback callback) throws SQLException;
    long executeInsert(String table, Object[] columns, FieldType[] arg) throws SQLException;
}
