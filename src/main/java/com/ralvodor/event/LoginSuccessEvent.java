package com.ralvodor.event;

/**
 * Posted by the login screen once a sign-in has succeeded.
 */
public class LoginSuccessEvent {
}
