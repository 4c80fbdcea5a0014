/*
 * Holds integer codes that name server results, from success (0) to a missing user record.
 */
package com.app.conversation.http;

public class ErrorCode {
    public static final int NO_ERROR = 0;

    public static final int USER_LOGOUT = 8;
    public static final int NEED_LOGIN = 9;
    public static final int USER_REFRESH_TOKEN = 10;
    public static final int USER_TOKEN_INVALID = 11;

    public static final int USER_INFO_NOT_EXIST = 100;
}
