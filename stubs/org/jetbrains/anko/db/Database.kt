// Stand-in for Anko SQLite (org.jetbrains.anko.db), which no registry serves: the helper's `use`,
// createTable/dropTable, select/whereSimple/exec/parseList, insert and MapRowParser, as the app
// calls them. Everything hands on to the framework's SQLiteOpenHelper and SQLiteDatabase.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    /** Runs f on the open database; the framework keeps one connection open and thread-safe. */
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot`$tableName`(" + columns.joinToString(", ") { "`${it.first}` ${it.second.name}" } + ")")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE " + (if (ifExists) "IF EXISTS " else "") + "`$tableName`")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    val row = ContentValues()
    for ((column, value) in values) {
        // Every non-null value is stored as its text, unlike Anko, which puts numbers, booleans
        // and byte arrays with their own types.
        if (value == null) row.putNull(column) else row.put(column, value.toString())
    }
    return insert(tableName, null, row)
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var args: Array<out String>? = null

    /** A where clause with `?` placeholders, filled with args as SQL parameters. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        selection = select
        this.args = args
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T = db.query(tableName, null, selection, args, null, null, null).use { it.f() }
}

fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> {
    val rows = ArrayList<T>(count)
    while (moveToNext()) {
        val columns = HashMap<String, Any?>()
        for (i in 0 until columnCount) {
            columns[getColumnName(i)] = when (getType(i)) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
                Cursor.FIELD_TYPE_BLOB -> getBlob(i)
                else -> getString(i)
            }
        }
        rows.add(parser.parseRow(columns))
    }
    return rows
}
