package database;

import java.sql.SQLException;

/**
 * Receives a single number value.
 */
public interface NumberCallback {
    /**
     * Implementations may throw SQLException; the checked type lets database errors pass through.
     */
    void accept(Number value) throws SQLException;
}
