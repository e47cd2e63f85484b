package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * The kindergarten's own pages shown among the class's pages: name, icon and link of each.
 */
public class PlateListParseBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String plate_name;
        public String plate_photo;
        public String plate_url;
    }
}
