package com.ralvodor.bean;

/** Event: an attendance card was unbound. */
public class UnbindSuccessBean {
}
