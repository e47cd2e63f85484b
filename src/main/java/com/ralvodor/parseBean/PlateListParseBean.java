package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 版块列表：each plate has a name, a picture and the page it opens.
 */
public class PlateListParseBean extends BaseBean {

    public static class DataBean {
        public String plate_name;
        public String plate_photo;
        public String plate_url;
    }
}
