/*
 * Holds the memory-delete answer envelope and the id it removed.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 删除成长记忆的结果：被删除的记忆id。
 */
public class MemoryBabyDeleteParseBean extends BaseBean {
    public String id;
}
