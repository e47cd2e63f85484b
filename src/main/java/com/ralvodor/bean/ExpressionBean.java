/*
 * Maps an emoji's text code to the drawable resource that renders it.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 一个表情：在文字中的写法（如 "[微笑]"）与显示它的图片。
 */
public class ExpressionBean implements Serializable {
    public String code;//文字中的写法
    public int resId;//表情图片

    /**
     * The no-arg constructor leaves code null and resId 0.
     */
    public ExpressionBean() {
    }

    public ExpressionBean(String code, int resId) {
        this.code = code;
        this.resId = resId;
    }
}
