// Stand-in for the ORM library LitePal's static face, on android.database.sqlite: one table per entity
// class (named after the class), created from its fields on first use; columns are the lowercased
// field names; String, int/long/float/double, boolean, Date (millis) and byte[] fields are stored,
// static/transient fields and other types are not. Values always go in as SQL parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.crud.LitePalSupport;

public class LitePal {
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    /** Opens (or creates) the app's database. */
    public static void initialize(Context context) {
        // Opens the fixed database file at once, whereas LitePal's initialize only keeps the
        // context and opens the database named in litepal.xml on first use.
        db = context.openOrCreateDatabase("browser.db", Context.MODE_PRIVATE, null);
        tables.clear();
    }

    /** Starts a query with a where clause, e.g. where("url=?", url). */
    public static FluentQuery where(String where, String... args) {
        return new FluentQuery(where, args, null);
    }

    /** Starts a query ordered by the given clause, e.g. order("createdat desc"). */
    public static FluentQuery order(String orderBy) {
        return new FluentQuery(null, null, orderBy);
    }

    /** All rows, in insertion order. */
    public static <T> List<T> findAll(Class<T> type) {
        return new FluentQuery(null, null, "id").find(type);
    }

    /** The row with this id, or null. */
    public static <T> T find(Class<T> type, Long id) {
        return where("id=?", String.valueOf(id)).findFirst(type);
    }

    /** Deletes the row with this id. */
    public static void delete(Class<?> type, Long id) {
        // Returns nothing here, whereas LitePal's delete and deleteAll give the number of rows
        // deleted.
        db.delete(table(type), "id=?", new String[]{String.valueOf(id)});
    }

    /** Deletes every row. */
    public static void deleteAll(Class<?> type) {
        db.delete(table(type), null, null);
    }

    /** Deletes the rows that match the where clause. */
    public static void deleteAll(Class<?> type, String where, String... args) {
        db.delete(table(type), where, args);
    }

    public static final class FluentQuery {
        private final String where;
        private final String[] args;
        private final String orderBy;

        FluentQuery(String where, String[] args, String orderBy) {
            this.where = where;
            this.args = args;
            this.orderBy = orderBy;
        }

        /** The matching rows as a (modifiable) list. */
        public <T> List<T> find(Class<T> type) {
            return find(type, null);
        }

        /** The first matching row, or null. */
        public <T> T findFirst(Class<T> type) {
            List<T> list = find(type, "1");
            return list.isEmpty() ? null : list.get(0);
        }

        private <T> List<T> find(Class<T> type, String limit) {
            List<T> list = new ArrayList<>();
            try (Cursor cursor = db.query(table(type), null, where, args, null, null, orderBy, limit)) {
                while (cursor.moveToNext()) {
                    T row = type.getDeclaredConstructor().newInstance();
                    for (Field field : fields(type)) {
                        read(cursor, cursor.getColumnIndexOrThrow(column(field)), field, row);
                    }
                    list.add(row);
                }
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            return list;
        }
    }

    /** Inserts the entity's row, or updates it when it has an id; gives the row's id. */
    public static Long save(LitePalSupport entity) {
        String table = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                if (!field.getName().equals("id")) {
                    put(values, column(field), field.get(entity));
                }
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        if (entity.getId() == null) {
            return db.insertOrThrow(table, null, values);
        }
        db.update(table, values, "id=?", new String[]{String.valueOf(entity.getId())});
        return entity.getId();
    }

    /** The table name; creates the table from the class's fields the first time. */
    private static String table(Class<?> type) {
        String name = type.getSimpleName();
        // Each class's table is made once per initialize with CREATE TABLE IF NOT EXISTS and is
        // never altered, so a field added to an existing table has no column and find then throws
        // in getColumnIndexOrThrow; LitePal builds its tables from litepal.xml and upgrades them
        // when the version there rises.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (Field field : fields(type)) {
                String column = column(field);
                sql.append(column.equals("id") ? "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        : column + " " + sqlType(field.getType()) + ", ");
            }
            sql.setLength(sql.length() - 2);
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    /** Stored fields of the class and its superclasses, the base class's id first. */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        if (type == Object.class) {
            return list;
        }
        list.addAll(fields(type.getSuperclass()));
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static String column(Field field) {
        return field.getName().toLowerCase();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == byte[].class) return "BLOB";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class
                || t == Boolean.class || t == Date.class) return "INTEGER";
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object row) throws IllegalAccessException {
        if (cursor.isNull(index)) {
            return;
        }
        Class<?> t = field.getType();
        Object value;
        if (t == String.class) value = cursor.getString(index);
        else if (t == byte[].class) value = cursor.getBlob(index);
        else if (t == Date.class) value = new Date(cursor.getLong(index));
        else if (t == boolean.class || t == Boolean.class) value = cursor.getInt(index) != 0;
        else if (t == int.class || t == Integer.class) value = cursor.getInt(index);
        else if (t == long.class || t == Long.class) value = cursor.getLong(index);
        else if (t == float.class || t == Float.class) value = cursor.getFloat(index);
        else value = cursor.getDouble(index);
        field.set(row, value);
    }
}
