/*
 * Declares how database connections are obtained for a table name: read-write, read-only or
 * special. It also declares how connections are released, checked for being open, and closed,
 * along with the database type they belong to.
 */
package database;

import java.io.Closeable;
import java.sql.SQLException;

/**
 * Source of {@link DatabaseConnection}s.
 */
public interface ConnectionSource extends Closeable {
    com.j256.ormlite.db.DatabaseType getDatabaseType();
    DatabaseConnection getReadWriteConnection(String tableName) throws SQLException;
    DatabaseConnection getReadOnlyConnection(String tableName) throws SQLException;
    /**
     * Unlike the read-write and read-only getters, this one declares no SQLException.
     */
    DatabaseConnection getSpecialConnection(String tableName);
    void releaseConnection(DatabaseConnection connection);
    boolean isConnectionOpen(DatabaseConnection connection) throws SQLException;
    void closeConnection(DatabaseConnection connection);
}
