package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SchemaUtils {

    public static <T> void addMissingColumns(SQLiteDatabase database, Class<T> clazz, ConnectionSource source) {

        String tableName = "";
        // Uses the @DatabaseTable name, or the class simple name when the annotation is absent or
        // its name is empty.
        if (clazz.getAnnotation(DatabaseTable.class) != null)
            tableName = clazz.getAnnotation(DatabaseTable.class).tableName();
        if (tableName.equals(""))
            tableName = clazz.getSimpleName();

        // Only fields declared on the class itself are checked, not inherited ones, and column
        // names must match exactly, including case.
        Field[] entityFields = clazz.getDeclaredFields();
        List<String> dbColumns = getColumnNames(database, tableName);
        for (Field f : entityFields) {
            if (f.isAnnotationPresent(DatabaseField.class)) {
                String columnName = f.getAnnotation(DatabaseField.class).columnName();
                if (columnName.equals(""))
                    columnName = f.getName();

                if (!dbColumns.contains(columnName)) {
                    // Length and precision are always "0" here, so a double field with no dataType
                    // becomes NUMERIC(0,0) DEFAULT 0.
                    addColumn(database, tableName, columnName, getColumnType(f), "0", "0");
                }
            }
        }
    }

    /**
     * Type names that match no branch go into the SQL unchanged, so a boolean field gives
     * "boolean"; the code "C" gives CHAR for lengths up to 3 and VARCHAR above, so "2" becomes
     * CHAR(2) and "10" becomes VARCHAR(10), and a non-numeric length throws NumberFormatException.
     */
    public static void addColumn(SQLiteDatabase database,
                                 String tableName, String name, String formattedType, String length, String precision) {

        //normalizando tipos de dados
        if (formattedType.equals(Date.class.getSimpleName()) || formattedType.equals(DataType.DATE.name()))
            formattedType = "DATE";
        else if (formattedType.equals(Double.class.getSimpleName()) || formattedType.equals(double.class.getSimpleName()) || formattedType.equals(DataType.DOUBLE.name()))
            formattedType = "NUMERIC(" + length + "," + precision + ") DEFAULT 0";
        else if (formattedType.equals(Integer.class.getSimpleName()) || formattedType.equals(int.class.getSimpleName()) || formattedType.equals(Long.class.getSimpleName()) || formattedType.equals(long.class.getSimpleName()) || formattedType.equals(DataType.INTEGER.name()))
            formattedType = "INTEGER DEFAULT 0";
        else if (formattedType.equals(String.class.getSimpleName()) || formattedType.equals(DataType.STRING.name()))
            formattedType = "TEXT";
        else if (formattedType.equals("C"))
            formattedType = Integer.parseInt(length) <= 3 ? "CHAR(" + length + ")" : "VARCHAR(" + length + ")";

        //executando o script no banco
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + name + " " + formattedType + ";");
    }

    public static void createTable(ConnectionSource source, Class<?> cls) throws SQLException {
        TableUtils.createTable(source, cls);
    }

    public static List<String> getColumnNames(SQLiteDatabase database, String table) {

        Cursor c = null;
        List<String> colunas = new ArrayList<String>();

        try {

            // table_info returns one row per column; a missing table returns no rows, which gives
            // an empty list.
            String query = "pragma table_info(" + table + ");";
            c = database.rawQuery(query, null);

            if (c.moveToFirst()) {
                int i = c.getColumnIndex("name");
                do {
                    colunas.add(c.getString(i));
                } while (c.moveToNext());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            // The cursor is closed even after a failure.
            if (c != null)
                c.close();
        }
        return colunas;
    }

    public static List<String> getTableNames(SQLiteDatabase database) {

        String query;
        Cursor c = null;
        List<String> colunas = new ArrayList<String>();

        try {
            query = "select name from sqlite_master where type = 'table' order by name";

            c = database.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    colunas.add(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return colunas;
    }

    private static String getColumnType(Field f) {
        // UNKNOWN is the annotation's default when no dataType is set, so the Java type's simple
        // name, such as Date, Integer or String, is used instead.
        String type = f.getAnnotation(DatabaseField.class).dataType().name();
        if (type.equals("") || type.equals("UNKNOWN"))
            type = f.getType().getSimpleName();
        return type;
    }
}
