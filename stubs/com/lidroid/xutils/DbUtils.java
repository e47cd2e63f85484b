// Stand-in for xUtils' DbUtils: keeps objects in an app database (Android SQLite), one table per
// class (its name with '_' for '.'), one column per field; an int field "id" is the row id.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> OPEN = new HashMap<>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The database of that name in the app's database folder, one instance per file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        File file = context.getDatabasePath(dbName);
        DbUtils utils = OPEN.get(file.getPath());
        if (utils == null || !utils.db.isOpen()) {
            file.getParentFile().mkdirs();
            utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            OPEN.put(file.getPath(), utils);
        }
        return utils;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /** Adds the object as a new row and sets its id. */
    public synchronized void save(Object entity) throws DbException {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : fields(entity.getClass())) {
                if (f.getName().equals("id")) {
                    idField = f;
                } else {
                    put(values, f.getName(), f.get(entity));
                }
            }
            // Unlike xUtils, whose save leaves the object's id alone (only saveBindingId sets it),
            // this save writes the new row id into an int field named id.
            long id = db.insertOrThrow(table(entity.getClass()), null, values);
            if (idField != null && idField.getType() == int.class) {
                idField.setInt(entity, (int) id);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Writes the named fields of the object to its saved row (by its id). */
    public synchronized void update(Object entity, String... columns) throws DbException {
        try {
            ContentValues values = new ContentValues();
            for (String column : columns) {
                Field f = entity.getClass().getDeclaredField(column);
                f.setAccessible(true);
                put(values, column, f.get(entity));
            }
            db.update(table(entity.getClass()), values, "id = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String column, Object v) {
        // Every Number is stored as a long, so float and double fields lose their fraction; xUtils
        // keeps them as real numbers.
        if (v instanceof Number) {
            values.put(column, ((Number) v).longValue());
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v != null) {
            values.put(column, v.toString());
        }
    }

    private static Object idOf(Object entity) throws ReflectiveOperationException {
        Field id = entity.getClass().getDeclaredField("id");
        id.setAccessible(true);
        return id.get(entity);
    }

    /** Every saved object of the class, oldest first. */
    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        List<T> all = new ArrayList<>();
        // With no table yet this makes one and returns an empty list, where xUtils' findAll
        // returns null.
        try (Cursor c = db.query(table(type), null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    // Only these four types are filled; other fields keep their defaults, though
                    // xUtils also converts boxed numbers, float, double and Date.
                    if (t == int.class) {
                        f.setInt(entity, c.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(entity, c.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(entity, c.getInt(i) != 0);
                    } else if (t == String.class) {
                        f.set(entity, c.getString(i));
                    }
                }
                all.add(entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return all;
    }

    /** Deletes the saved row of the object (by its id). */
    public synchronized void delete(Object entity) throws DbException {
        try {
            db.delete(table(entity.getClass()), "id = ?", new String[]{String.valueOf(idOf(entity))});
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** The class's table, made on first use. */
    private String table(Class<?> type) {
        // xUtils' Table and Column annotations are not read here.
        String name = type.getName().replace('.', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(type)) {
            if (!f.getName().equals("id")) {
                sql.append(", \"").append(f.getName()).append('"');
            }
        }
        db.execSQL(sql.append(')').toString());
        return name;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
