package com.ralvodor.activity.v3;

import android.content.Context;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.BaseListAdapter;
import com.ralvodor.parseBean.RewardTaskHistoryParseBean;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.ViewHolder;

import java.util.List;

/**
 * Rows of today's tasks (type 0: the task, its reward, done or not) or of the history (type 1:
 * what was earned, how much, the day).
 */
public class RewardLogsAdapter extends BaseListAdapter<RewardTaskHistoryParseBean.TaskLogs> {

    private final int type;

    public RewardLogsAdapter(Context context, List<RewardTaskHistoryParseBean.TaskLogs> logs, int type) {
        super(context, logs, R.layout.item_reward_log);
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, RewardTaskHistoryParseBean.TaskLogs item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.name);
        ((TextView) holder.getView(R.id.tv_content)).setText("+" + item.reward);
        String state = type == 0 ? context.getString(item.done == 1 ? R.string.family_task_done : R.string.family_task_todo)
                : DateUtil.formatDate(item.createtime * 1000);
        ((TextView) holder.getView(R.id.tv_time)).setText(state);
    }
}
