package org.lordalia.rakutenbookssearch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** データベースヘルパー.
 */
class DataBaseHelper extends SQLiteOpenHelper {

    /** Database name.*/
    private static final String dbName = "booksearch";

    /** コンストラクタ.
     * @param context コンテキスト
     */
    public DataBaseHelper(Context context) {
        // Changing version 1 triggers onUpgrade on existing databases.
        super(context, dbName, null, 1);
    }

    /** onCreate.
     * @param db SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet.
        db.execSQL(CREATE_TABLE);
    }

    /**
     * created table.
     */
    private static final String CREATE_TABLE =
        "CREATE TABLE isbn_tbl ("
        + "key INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "isbn TEXT,"
        + "title TEXT,"
        + "author TEXT)";

    /** onUpgrade.
     * @param db SQLiteDatabase
     * @param oldVersion old version
     * @param newVersion new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops isbn_tbl and every row in it; the table is not created again here.
        db.execSQL("DROP TABLE IF EXISTS isbn_tbl");
    }
}
