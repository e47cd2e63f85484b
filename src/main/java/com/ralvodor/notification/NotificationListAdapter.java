package com.ralvodor.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a notification list: the title, then (with showClassName) the class, and the text.
 * A tap calls onItemClick and opens the notification's page, if it has one.
 */
public class NotificationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context context;
    private final boolean showClassName;
    private final List<NotificationListBean> data = new ArrayList<>();

    public NotificationListAdapter(Context context, boolean showClassName) {
        this.context = context;
        this.showClassName = showClassName;
    }

    /** Told of each tapped notification before its page opens. */
    protected void onItemClick(NotificationListBean bean) {
    }

    public List<NotificationListBean> getData() {
        return data;
    }

    public void setData(List<NotificationListBean> list) {
        data.clear();
        addData(list);
    }

    public void addData(List<NotificationListBean> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NotificationListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        NotificationListBean bean = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(bean.title);
        String line = bean.content == null ? "" : bean.content;
        if (showClassName && !TextUtils.isEmpty(bean.classname)) {
            line = bean.classname + "  " + line;
        }
        ((TextView) view.findViewById(android.R.id.text2)).setText(line);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - ((ListView) parent).getHeaderViewsCount();
        if (index < 0 || index >= data.size()) {
            return;
        }
        NotificationListBean bean = data.get(index);
        onItemClick(bean);
        if (!TextUtils.isEmpty(bean.url)) {
            UrlRouter.open(context, bean.url);
        }
    }
}
