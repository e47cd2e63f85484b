// Stand-in for the chat SDK's EaseMobException: a chat call that could not be done.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
