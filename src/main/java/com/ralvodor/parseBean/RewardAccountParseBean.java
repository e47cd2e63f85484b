package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * The answer of parent_reward_account: the balance, today's gain, and the credit mall's state
 * (mall_status 0: open, check for the version that has it; -1: not open, mall_note says why).
 */
public class RewardAccountParseBean extends BaseBean {
    public Account account;
    public String todayDelta;
    public int mall_status;
    public String mall_note;
    public String gift_vote;

    public static class Account {
        public String reward;
    }
}
