package com.ralvodor.sharelibrary.event.contact;

/**
 * The stored chat contacts changed (a remark, an added or removed contact): contact lists reload.
 */
public class RefreshContactEvent {
}
