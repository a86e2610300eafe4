/*
 * Declares read access to query rows: move with first and next, look up a column index with
 * findColumn, then read typed values by that index or test them with isNull.
 */
package database;

import com.j256.ormlite.dao.ObjectCache;

import java.io.Closeable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;

/** Rows returned by a query, read column by column. */
public interface DatabaseResults extends Closeable {

    ObjectCache getDao();

    double getDouble(int columnIndex);
    float getFloat(int columnIndex);
    short getShort(int columnIndex);
    byte getByte(int columnIndex);
    byte[] getBytes(int columnIndex);
    String getString(int columnIndex);
    /**
     * Only getChar, getTimestamp, getBigDecimal and findColumn declare SQLException; the other
     * getters declare none.
     */
    char getChar(int columnIndexZero) throws SQLException;
    long getLong(int columnIndex);
    int getInt(int columnIndex);
    boolean getBoolean(int columnIndexZero);
    Timestamp getTimestamp(int columnIndexZero) throws SQLException;

    int findColumn(String columnName) throws SQLException;
    boolean next();
    boolean first();
    int getColumnCount();

    BigDecimal getBigDecimal(int columnIndexZero) throws SQLException;
    boolean isNull(int columnIndexZero);

    ObjectCache getDaoHelper();

}
