/*
 * Binds a list of special topics to rows inflated from activity_discovery_visitruyuan, each row
 * loading the topic's photo into img_icon and its title into tv_name through ViewBinder. A tap on
 * a row's rel_container hands that topic to DiscoveryPresenter.openSpecialTopic, which starts
 * SpecialTopicActivity with the topic's id. The adapter holds the caller's list itself rather than
 * a copy, so the caller changes that list and then calls refresh.
 */
package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.DiscoverySpecialTopicsBean.BaikeBean;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;

import java.util.List;

/**
 * The special topics in a row, each its picture and title; a tap opens the topic.
 */
public class SpecialTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<BaikeBean> topics;
    private final DiscoveryPresenter presenter;

    public SpecialTopicAdapter(Context context, List<BaikeBean> topics, DiscoveryPresenter presenter) {
        this.context = context;
        this.topics = topics;
        this.presenter = presenter;
    }

    /** Shows the list again after it changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass is enough because RecyclerView.ViewHolder is abstract and
        // binding finds its views by id on itemView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_discovery_visitruyuan, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener below captures this row's topic.
        final BaikeBean topic = topics.get(position);
        ViewBinder.of(holder.itemView).loadImage(R.id.img_icon, topic.photo).setText(R.id.tv_name, topic.title)
                .setOnClickListener(R.id.rel_container, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.openSpecialTopic(v.getContext(), topic);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }
}
