// Stand-in for ActiveAndroid's com.activeandroid.Model: written from this app's callers
// (model/TeachingPlan, util/FileStoreManager). A row of the table named by @Table; the fields
// marked @Column are read and written by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	/** 表的主键列 Id, 未保存时为 null */
	private Long mId;

	public Model() {
	}

	/**
	 * 没有 Id 时插入, 否则按 Id 更新
	 *
	 * @return 行的 Id, 插入失败时为 -1
	 */
	public final Long save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumnFields(getClass())) {
				putValue(values, getColumnName(field), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		String table = getTableName(getClass());
		if (mId == null) {
			long id = ActiveAndroid.getDatabase().insert(table, null, values);
			if (id == -1) {
				return -1L;
			}
			mId = id;
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] { String.valueOf(mId) });
		}
		return mId;
	}

	public static String getTableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		return table != null ? table.name() : type.getSimpleName();
	}

	/**
	 * 类及其父类 (到 Model 为止) 中带 @Column 的字段
	 */
	static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	static String getColumnName(Field field) {
		String name = field.getAnnotation(Column.class).name();
		return name.length() == 0 ? field.getName() : name;
	}

	/**
	 * 把查询结果的每一行建成一个 type 的对象
	 */
	public static <T extends Model> List<T> fromCursor(Class<T> type, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = getColumnFields(type);
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			int idIndex = cursor.getColumnIndex("Id");
			while (cursor.moveToNext()) {
				T model = constructor.newInstance();
				if (idIndex >= 0) {
					((Model) model).mId = cursor.getLong(idIndex);
				}
				for (Field field : fields) {
					int index = cursor.getColumnIndex(getColumnName(field));
					if (index >= 0) {
						setValue(model, field, cursor, index);
					}
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer || value instanceof Short) {
			values.put(column, ((Number) value).intValue());
		} else if (value instanceof Long) {
			values.put(column, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			values.put(column, value.toString());
		}
	}

	private static void setValue(Object model, Field field, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(model, null);
			}
		} else if (type == int.class || type == Integer.class) {
			field.set(model, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(model, cursor.getLong(index));
		} else if (type == short.class || type == Short.class) {
			field.set(model, cursor.getShort(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(model, cursor.getInt(index) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(model, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(model, cursor.getDouble(index));
		} else if (type == byte[].class) {
			field.set(model, cursor.getBlob(index));
		} else {
			field.set(model, cursor.getString(index));
		}
	}
}
