package com.ralvodor.module.discovery.presenter;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.bean.CommunityHomeBean;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.discovery.data.CommunityHomeListener;
import com.ralvodor.module.discovery.data.CommunityHomeLoader;
import com.ralvodor.module.discovery.inter.CommunityHomeDataCallback;
import com.ralvodor.util.IntentUtil;

/**
 * The community page: loads its plates and latest posts, and opens a plate or a post.
 */
public class CommunityPresenter implements CommunityHomeListener {

    private final CommunityHomeDataCallback callback;
    private final CommunityHomeLoader loader = new CommunityHomeLoader(this);

    public CommunityPresenter(CommunityHomeDataCallback callback) {
        this.callback = callback;
    }

    /** useCache lets a failed request answer from the last answer kept. */
    public void loadData(boolean useCache) {
        loader.loadCommunityHome(useCache);
    }

    @Override
    public void onCommunityHomeLoaded(boolean success, CommunityHomeBean bean) {
        callback.onGetCommunityHomeDataFinish(success, bean);
    }

    /** The topics of a plate. */
    public void openPlate(Context context, String plateId) {
        IntentUtil.startActivity(context, new Intent(context, HuatiListActivity.class).putExtra("plate_id", plateId));
    }

    public void openPost(Context context, CommunityHomeBean.LatestsBean.PostsBean post) {
        IntentUtil.startActivity(context, new Intent(context, TopicDetailActivity.class)
                .putExtra("post_id", post.post_id).putExtra("plate_id", post.plate_id));
    }
}
