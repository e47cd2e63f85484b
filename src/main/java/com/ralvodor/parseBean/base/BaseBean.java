package com.ralvodor.parseBean.base;

/**
 * The answer envelope (errcode, errmsg) for answers that carry nothing else, and the base of the
 * parse beans that add their own fields.
 */
public class BaseBean extends BasisBean {

    @Override
    public String toString() {
        return "{errcode:" + errcode + ", errmsg:" + errmsg + "}";
    }
}
