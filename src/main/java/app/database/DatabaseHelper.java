package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.AppLog;
import app.data.DatabaseManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public DatabaseHelper(Context context,
                          String databaseName, int databaseVersion) {

        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Create, upgrade and downgrade all run this same sync whatever the versions. Any exception is
     * logged and swallowed, so the callback returns normally.
     */
    private void setupDatabase(SQLiteDatabase database, ConnectionSource source) {
        try {
            AppLog.debug("Carregando configuracoes do banco");
            // Runs before syncTables, so the DAO cache is set even when the table sync throws.
            DatabaseManager.setDaoCache(source);
            syncTables(database, source);
        } catch (Exception e) {
            AppLog.error("Erro ao executar processo: \n" + e.getMessage());
        }
    }

    private void syncTables(SQLiteDatabase database, ConnectionSource source) throws SQLException {

        // Read once before the loop, so tables created below are not in this list.
        List<String> dbTables = SchemaUtils.getTableNames(database);

        AppLog.debug("Iniciando verificacao de tabelas existentes");

        //percorrendo todas as entidades
        for (Class<?> cls : DatabaseManager.getEntityClasses()) {

            //flag para indicar se a tabela sera criada
            boolean tableCreated = false;

            //verificando se a classe possui anotacao table
            String tableName = "";
            // A table counts as present if the lowercased simple class name or the lowercased
            // annotation name is in dbTables. dbTables holds the names as SQLite stores them.
            if (cls.isAnnotationPresent(DatabaseTable.class)) {
                //caso possua, seta o nome da tabela conforme o nome da anotacao table
                tableName = cls.getAnnotation(DatabaseTable.class).tableName();
            }

            //se a tabela nao esta no banco
            if (!dbTables.contains(cls.getSimpleName().toLowerCase()) &&
                    !dbTables.contains(tableName.toLowerCase())) {
                //cria a tabela
                AppLog.debug("Criacao da tabela " + tableName);
                SchemaUtils.createTable(source, cls);
                tableCreated = true;
            }

            // A table created in this pass is not checked for missing columns.
            if (!tableCreated) {
                //caso a tabela ja exista, verifica se e necessario adicionar colunas
                AppLog.debug("Alteracao da tabela " + tableName);
                SchemaUtils.addMissingColumns(database, cls, source);
            }
        }
    }

    /**
     * @see OrmLiteSqliteOpenHelper#onCreate(SQLiteDatabase, ConnectionSource)
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        AppLog.debug("Criação de banco");
        setupDatabase(database, source);
    }

    /**
     * @see OrmLiteSqliteOpenHelper#onUpgrade(SQLiteDatabase, ConnectionSource, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source,
                          int oldVersion, int newVersion) {
        AppLog.debug("Atualização de banco");
        setupDatabase(database, source);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        AppLog.debug("Descrescimo de banco");
        // This callback gets no ConnectionSource parameter, so the inherited connectionSource
        // field is passed.
        setupDatabase(database, connectionSource);
    }
}
