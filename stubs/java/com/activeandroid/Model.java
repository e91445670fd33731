// Stand-in for ActiveAndroid's com.activeandroid.Model: written from this app's callers
// (model/TeachingPlan, util/FileStoreManager). A row of the table named by @Table; the fields
// marked @Column are read and written by reflection.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	/**
	 * 插入为新的一行
	 *
	 * @return 行的 Id, 插入失败时为 -1
	 */
	public final Long save() {
		// Each call inserts a new row and the object keeps no Id, so saving it twice gives two
		// rows; ActiveAndroid updates the existing row once the model has an Id.
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumnFields(getClass())) {
				putValue(values, getColumnName(field), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return ActiveAndroid.getDatabase().insert(getTableName(getClass()), null, values);
	}

	public static String getTableName(Class<?> type) {
		return type.getAnnotation(Table.class).name();
	}

	/**
	 * 类中带 @Column 的字段
	 */
	static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	static String getColumnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	/**
	 * 把查询结果的每一行建成一个 type 的对象
	 */
	public static <T extends Model> List<T> fromCursor(Class<T> type, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = getColumnFields(type);
		try {
			while (cursor.moveToNext()) {
				T model = type.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					setValue(model, field, cursor, cursor.getColumnIndex(getColumnName(field)));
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
		} else if (value instanceof Integer) {
			values.put(column, (Integer) value);
		} else {
			values.put(column, value.toString());
		}
	}

	/**
	 * Only int and String fields are read back, unlike ActiveAndroid, which reads the other
	 * supported types too.
	 */
	private static void setValue(Object model, Field field, Cursor cursor, int index) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(model, null);
			}
		} else if (type == int.class) {
			field.set(model, cursor.getInt(index));
		} else {
			field.set(model, cursor.getString(index));
		}
	}
}
