package com.activeandroid.query;

// Stand-in for ActiveAndroid's Delete, which is not served: starts a DELETE over a model's table.

import com.activeandroid.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, "DELETE");
    }
}
