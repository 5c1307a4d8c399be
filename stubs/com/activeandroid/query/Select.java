package com.activeandroid.query;

// Stand-in for ActiveAndroid's Select, which is not served: starts a SELECT over a model's table.

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {

    private final String mColumns;

    public Select() {
        mColumns = "*";
    }

    /** Column expressions as given, e.g. "App.*, App.ID as _id". */
    public Select(String... columns) {
        mColumns = columns.length == 0 ? "*" : TextUtils.join(", ", columns);
    }

    public From from(Class<? extends Model> table) {
        return new From(table, "SELECT " + mColumns);
    }
}
