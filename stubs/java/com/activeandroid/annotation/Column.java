// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column: written from this app's
// callers (model/TeachingPlan). Marks a Model field stored in a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/** 列名 */
	String name();
}
