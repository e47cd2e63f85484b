package com.ralvodor.parseBean.base;

/**
 * The envelope of every API answer: errcode 0 means success, otherwise errmsg says why.
 * isFromCache is true when HttpManager answered from its cache.
 */
public class BasisBean {
    public int errcode;
    public String errmsg;
    public boolean isFromCache;

    public boolean isSuccess() {
        return errcode == 0;
    }
}
