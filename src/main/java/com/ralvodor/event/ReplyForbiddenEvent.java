package com.ralvodor.event;

/**
 * Posted when the server refused a reply because the user is not allowed to reply.
 */
public class ReplyForbiddenEvent {
}
