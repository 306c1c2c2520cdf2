// Stand-in for the LitePal ORM library (model base class), written from this app's calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base of the app's stored models. Each model class gets one table, named after the class, made when
 * first used: an auto id column "id" plus one column per non-static, non-transient field of type
 * String, int, long, short, boolean, float or double (boxed types too). A model field named "id"
 * mirrors the auto id. Values are always bound as parameters.
 */
public class DataSupport {
    private static final Set<Class<?>> readyTables = new HashSet<>();
    private static SQLiteDatabase readyDb;

    private transient long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the object, or updates its row when it was saved before. */
    public boolean save() {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = tableFor(getClass());
            ContentValues values = new ContentValues();
            // Only fields of the plain types accepted by columns() are written here. LitePal's
            // save would also store associated models and their foreign keys, which this stub does
            // not handle.
            for (Field field : columns(getClass())) {
                putValue(values, field, this);
            }
            String table = quote(tableName(getClass()));
            if (isSaved() && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            if (id == -1) return false;
            assignId(this, id);
            return true;
        }
    }

    /** Deletes the row with the given id from the model's table. */
    public static int delete(Class<?> modelClass, long id) {
        synchronized (DataSupport.class) {
            // Only this row is removed. LitePal's delete by id also deletes the rows of associated
            // models that refer to it by foreign key.
            return tableFor(modelClass).delete(quote(tableName(modelClass)), "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /** Every stored object of the model class, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = tableFor(modelClass);
            List<T> result = new ArrayList<>();
            List<Field> fields = columns(modelClass);
            try (Cursor cursor = db.query(quote(tableName(modelClass)), null, null, null, null, null, "id")) {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T item = constructor.newInstance();
                    for (Field field : fields) {
                        readValue(cursor, field, item);
                    }
                    assignId((DataSupport) item, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    result.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + modelClass.getName(), e);
            }
            return result;
        }
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean isIdField(Field field) {
        Class<?> type = field.getType();
        return "id".equalsIgnoreCase(field.getName())
                && (type == int.class || type == long.class || type == Integer.class || type == Long.class);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        // Any other field type, such as java.util.Date, gives null, so columns() skips that field
        // and it is never stored. LitePal maps Date fields to a column instead.
        return null;
    }

    /** The stored fields of the model class and its superclasses below DataSupport (not the id field). */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                if (isIdField(field) || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** Opens the database and makes sure the model's table has every column. */
    private static SQLiteDatabase tableFor(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        if (db != readyDb) {
            readyTables.clear();
            readyDb = db;
        }
        if (readyTables.contains(modelClass)) return db;
        String table = quote(tableName(modelClass));
        // Each table is made on the first use of its model class and gains columns by ALTER TABLE
        // when fields are added. LitePal instead builds the tables of the classes listed in
        // litepal.xml when the database is opened, and upgrades them by the version number given
        // there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            int nameIndex = info.getColumnIndexOrThrow("name");
            while (info.moveToNext()) existing.add(info.getString(nameIndex).toLowerCase(Locale.US));
        }
        for (Field field : columns(modelClass)) {
            if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(field.getName()) + " " + sqlType(field.getType()));
            }
        }
        readyTables.add(modelClass);
        return db;
    }

    private static void putValue(ContentValues values, Field field, Object owner) {
        String key = quote(field.getName());
        Object value;
        try {
            value = field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (value == null) values.putNull(key);
        else if (value instanceof Boolean) values.put(key, ((Boolean) value) ? 1 : 0);
        else if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Float || value instanceof Double) values.put(key, ((Number) value).doubleValue());
        else values.put(key, ((Number) value).longValue());
    }

    private static void readValue(Cursor cursor, Field field, Object owner) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0) return;
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) field.set(owner, null);
            return;
        }
        if (type == String.class) field.set(owner, cursor.getString(index));
        else if (type == int.class || type == Integer.class) field.set(owner, cursor.getInt(index));
        else if (type == long.class || type == Long.class) field.set(owner, cursor.getLong(index));
        else if (type == short.class || type == Short.class) field.set(owner, cursor.getShort(index));
        else if (type == boolean.class || type == Boolean.class) field.set(owner, cursor.getInt(index) != 0);
        else if (type == float.class || type == Float.class) field.set(owner, cursor.getFloat(index));
        else if (type == double.class || type == Double.class) field.set(owner, cursor.getDouble(index));
    }

    /** Sets the auto id, and the model's own "id" field when it has one. */
    private static void assignId(DataSupport item, long id) {
        item.baseObjId = id;
        for (Class<?> c = item.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !isIdField(field)) continue;
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    field.set(item, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
