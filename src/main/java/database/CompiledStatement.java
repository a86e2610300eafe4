package database;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.SqlType;

import java.io.Closeable;
import java.sql.SQLException;

/**
 * A prepared statement whose parameters are bound before it is run.
 */
public interface CompiledStatement extends Closeable {

    /**
     * Each parameter is set through here before query runs; sqlType gives the type the value is
     * bound as.
     */
    void setObject(int parameterIndex, Object value, SqlType sqlType) throws SQLException;

    DatabaseResults query(ObjectCache mapper) throws SQLException;

    void setFetchSize(int rowsNumber) throws SQLException;

    int getRowCount() throws SQLException;
    int getColumnCount() throws SQLException;
}
