/*
 * Walks the model class and its superclasses up to Model and keeps each non-static @Column field
 * with its column name. It turns these into a CREATE TABLE IF NOT EXISTS statement, with SQL types
 * taken from the Java field types.
 */
package com.activeandroid;

// Stand-in for ActiveAndroid's TableInfo, which is not served: a model class's table, id column and
// annotated fields, read from its annotations.

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {

    private final String mTableName;
    private final String mIdName;
    /** Annotated fields (the class's and its superclasses' up to Model) and their column names. */
    private final Map<Field, String> mColumns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : "Id";
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                mColumns.put(field, column.name().isEmpty() ? field.getName() : column.name());
            }
        }
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    Map<Field, String> getColumns() {
        return Collections.unmodifiableMap(mColumns);
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<Field, String> entry : mColumns.entrySet()) {
            sql.append(", ").append(entry.getValue()).append(' ').append(sqlType(entry.getKey().getType()));
            Column column = entry.getKey().getAnnotation(Column.class);
            if (column.unique()) sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return "INTEGER"; // int, long, boolean and their boxes
    }
}
