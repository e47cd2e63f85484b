// Stand-in for xUtils' DbException: a database operation of DbUtils failed.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
