package com.syviria.ecnu.teacher.util;

/**
 * Declares an empty public class with no fields or methods.
 */
public class Md5Encode {
}
