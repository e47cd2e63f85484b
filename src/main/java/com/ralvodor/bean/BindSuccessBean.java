package com.ralvodor.bean;

/** Event: an attendance card was bound. */
public class BindSuccessBean {
}
