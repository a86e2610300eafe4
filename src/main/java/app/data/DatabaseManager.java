/*
 * Holds process-wide database settings in static fields and a DatabaseHelper created on first use,
 * which hands out ORMLite DAOs keyed by Integer. init must run first to set the name, version and
 * entity classes. The first getDao or getDaoFromContext call stores the Context and builds the
 * helper, and later calls reuse it. close closes the helper only when it exists and is open.
 */
package app.data;

import android.content.Context;

import app.database.DatabaseHelper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseManager {
    private static DatabaseHelper connectionSource;
    private static ArrayList<Class<?>> entityClasses;
    private static int databaseVersion;
    private static String databaseName = "";
    private static Context context;
    private static boolean debugEnabled;
    private static ConnectionSource daoCache;

    public static void close() {
        if (!(connectionSource == null || !connectionSource.isOpen())) {
            connectionSource.close();
        }
    }

    public static void init(String databaseName, int version, ArrayList<Class<?>> classes) {
        // A name without ".db" is trimmed and gets it appended, so "app " becomes "app.db". A name
        // that already contains ".db" anywhere is kept as given, untrimmed.
        if (!databaseName.contains(".db")) {
            databaseName = databaseName.trim() + ".db";
        }
        databaseVersion = version;
        DatabaseManager.databaseName = databaseName;
        AppLog.debug("Iniciando as informa\u00f5es de banco");
        // A null list becomes an empty one, so the log line below and getEntityClasses never see
        // null.
        if (classes != null) {
            entityClasses = classes;
        } else {
            entityClasses = new ArrayList<>();
        }
        AppLog.info("Classes adicionadas :" + entityClasses.toString());
    }

    private static void createConnection() throws SQLException {
        // Version 0 or an empty name, the state before init runs, fails here with SQLException.
        if (getDatabaseVersion() == 0 || getDatabaseName().equals("")) {
            throw new SQLException(
                    "Database no has name or version");
        }
        connectionSource = new DatabaseHelper(
                context,
                getDatabaseName(),
                getDatabaseVersion()
        );
    }

    public static <T> Dao<T, Integer> getDao(Context context, Class<T> clazz) throws SQLException {
        // The context is stored before the helper is built because createConnection reads it. Once
        // a helper exists, later contexts are stored but not used.
        DatabaseManager.context = context;
        if (connectionSource == null) {
            createConnection();
        }
        return connectionSource.getDao(clazz);
    }

    public static String getDatabaseName() {
        return databaseName;
    }

    public static int getDatabaseVersion() {
        return databaseVersion;
    }

    public static ArrayList<Class<?>> getEntityClasses() {
        return entityClasses;
    }

    public static <T> Dao<T, Integer> getDaoFromContext(Context context, Class<T> clazz) throws SQLException {
        DatabaseManager.context = context;
        if (connectionSource == null) {
            createConnection();
        }
        return connectionSource.getDao(clazz);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }


    public static void setDaoCache(ConnectionSource connectionSource) {
        DatabaseManager.daoCache = connectionSource;
    }
}
