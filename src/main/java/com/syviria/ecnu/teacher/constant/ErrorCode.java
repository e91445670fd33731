/*
 * Integer result codes: 0 for success, 402 for invalid parameter, and 404 for data not found.
 */
package com.syviria.ecnu.teacher.constant;

public class ErrorCode {
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 参数无效
     */
    public static final int CODE_INVALID_PARAMETER = 402;

    /**
     * 未找到数据
     */
    public static final int CODE_NOT_FOUND_DATA = 404;

}
