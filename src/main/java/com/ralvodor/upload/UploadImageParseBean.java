package com.ralvodor.upload;

import com.ralvodor.parseBean.base.BasisBean;

/**
 * Answer of a file upload: imageurl is the address the uploaded file is served from.
 */
public class UploadImageParseBean extends BasisBean {
    public String imageurl;
}
