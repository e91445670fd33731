/*
 * Holds, as a constant, the custom permission string used for JPush messages.
 */
package com.syviria.ecnu.teacher;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.syviria.ecnu.teacher.permission.JPUSH_MESSAGE";
    }
}
