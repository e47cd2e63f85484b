package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/** The answer of parent_reward_task (task) and of parent_reward_history (logs, one page). */
public class RewardTaskHistoryParseBean extends BaseBean {
    public ArrayList<TaskLogs> task;
    public ArrayList<TaskLogs> logs;

    /** A task (done: 1 when finished today) or a history entry (createtime, in seconds). */
    public static class TaskLogs {
        public String name;
        public String reward;
        public int done;
        public long createtime;
    }
}
