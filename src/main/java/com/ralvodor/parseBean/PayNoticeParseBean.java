/*
 * Holds the pending-payment answer: a list of items, each with title, amount and payment page.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待缴费通知。
 */
public class PayNoticeParseBean extends BaseBean {
    public ArrayList<PayNoticeData> data;

    public static class PayNoticeData implements Serializable {
        public String itemTitle;//缴费项目
        public String totalFee;//金额
        public String url;//缴费页面

        /**
         * Omits url and prints only the title and amount.
         */
        @Override
        public String toString() {
            return "PayNoticeData{itemTitle='" + itemTitle + "', totalFee='" + totalFee + "'}";
        }
    }

    /**
     * Prints the list through each item's own toString; a null list prints as null.
     */
    @Override
    public String toString() {
        return "PayNoticeParseBean{errcode=" + errcode + ", errmsg='" + errmsg + "', data=" + data + '}';
    }
}
