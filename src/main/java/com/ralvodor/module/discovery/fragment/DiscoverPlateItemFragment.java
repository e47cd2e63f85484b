/*
 * Shows a pull-to-refresh, paged list of plates from a DiscoverV4Bean and opens a plate's URL when
 * its row is tapped. The plates come from data injected through setPlate, or else from
 * loader.loadExpertPlates. A single callback parses each response and hands its exltPlate list to
 * showPlates, which replaces the adapter's rows on page 1 and appends them on later pages. The
 * page field is shared state: refresh, retry and load-more set it before requesting, and the
 * callback reads it when the response arrives. initData loads through the callback built in
 * initListener, so initListener must have run before initData.
 */
package com.ralvodor.module.discovery.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.DiscoverV4Bean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.discovery.data.DiscoveryModuleLoader;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.UrlRouter;
import com.imageloader.ImageLoader;

import java.util.List;

/**
 * 板块列表的界面
 */
public class DiscoverPlateItemFragment extends BaseListFragment<RefreshListView> {


    private DiscoveryModuleLoader loader = new DiscoveryModuleLoader();
    /**
     * Holds either the injected data or the latest successful page-1 response; initData reuses its
     * exltPlate instead of sending a request.
     */
    private DiscoverV4Bean discoverBean;
    /**
     * One-based page number; onLoadMore increments it, while refresh and retry reset it to 1.
     */
    private int page = 1;
    private int pageSize = 20;
    private PlateItemAdapter adapter;
    private HttpCallback callback;
    private CusRelativeLayout rootLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The cast requires the layout's root to be a CusRelativeLayout; every later step reaches
        // the list, loading and retry views through rootLayout, so this must run first.
        rootLayout = (CusRelativeLayout) inflater.inflate(R.layout.activity_discover_plate_v4, container, false);
        return rootLayout;
    }

    @Override
    protected void initView() {
        RefreshListView refreshListView = rootLayout.refreshListView;
        adapter = new PlateItemAdapter(this.getContext());
        refreshListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // This one callback serves first-page, load-more and retry requests alike, so it tells
        // them apart only by the current value of page.
        callback = new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String content) {
                rootLayout.hideLoading();
                // A response that fails to parse or reports failure is handled like a network
                // failure and shows the retry view.
                DiscoverV4Bean discoverV4Bean = JsonUtil.fromJson(content, DiscoverV4Bean.class);
                if (discoverV4Bean != null && discoverV4Bean.isSuccess()) {
                    // Only a page-1 response is cached, so a later initData redisplays the first
                    // page rather than the last page loaded.
                    if (page == 1) {
                        discoverBean = discoverV4Bean;
                    }
                    showPlates(discoverV4Bean.exltPlate);
                } else {
                    showLoadFail();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                showLoadFail();
            }
        };
        rootLayout.refreshListView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request so the callback sees page > 1 and
                // appends; after the first page, the first load-more asks for page 2.
                page++;
                loader.loadExpertPlates(page, pageSize, callback);
            }
        });
    }

    private void loadFirstPage() {
        page = 1;
        loader.loadExpertPlates(page, pageSize, callback);
    }

    @Override
    public void showLoadFail() {
        // Retry shows loading again and restarts from page 1, so the retried response replaces the
        // list.
        rootLayout.showRetry(new CusRelativeLayout.RetryListener() {
            @Override
            public void onRetry() {
                rootLayout.showLoading();
                page = 1;
                loader.loadExpertPlates(page, pageSize, callback);
            }
        });
    }

    private void showPlates(List<DiscoverV4Bean.LeagueBean> plates) {
        // Both indicators are stopped because the same callback answers both a refresh and a
        // load-more.
        rootLayout.refreshListView.stopRefresh();
        rootLayout.refreshListView.stopLoadMore();
        // 是否有跟多数据,是否可以继续加载下一页
        boolean isHasMoreItems = true;
        // A null or empty list leaves the adapter as it is and counts as no more data.
        if (!FastClickUtil.isEmpty(plates)) {
            // Turning auto-notify off keeps clear and addAll from each redrawing the list; the
            // single notifyDataSetChanged below redraws once and turns auto-notify back on.
            adapter.setNotifyOnChange(false);
            if (page == 1) {
                adapter.clear();
            }
            adapter.addAll(plates);
            adapter.notifyDataSetChanged();
        } else {
            isHasMoreItems = false;
        }
        // The end-of-data state is flagged only after page 1: an empty page 3 sets it, but an
        // empty page 1 does not.
        rootLayout.refreshListView.setNoMoreData(page > 1 && !isHasMoreItems);
    }

    @Override
    protected void initData() {
        setTrackerWorker((ListLoader) null);
        rootLayout.refreshListView.setPullRefreshEnable(true);
        rootLayout.refreshListView.setPullLoadEnable(true);
        // Resetting to 1 makes showPlates treat injected data as a first page, clearing the list
        // before adding.
        page = 1;
        if (discoverBean != null && !FastClickUtil.isEmpty(discoverBean.exltPlate)) {
            showPlates(discoverBean.exltPlate);
        } else {
            rootLayout.showLoading();
            loadFirstPage();
        }
    }

    @Override
    public void onEvent2(Object... obj) {

    }

    @Override
    public void onClick(View v) {

    }

    /*
     * 设置数据，这里不想再次网络请求获取，然后在此注入
     * */
    public DiscoverPlateItemFragment setPlate(DiscoverV4Bean plate) {
        // Must be called before initData for the injected plates to be shown without a request;
        // returns this so the call can be chained.
        discoverBean = plate;
        return this;
    }

    /**
     * Passes resource 0 to ArrayAdapter because getView inflates its own row layout; the adapter
     * is also every row's click listener.
     */
    private static class PlateItemAdapter extends ArrayAdapter<DiscoverV4Bean.LeagueBean> implements View.OnClickListener {

        public PlateItemAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_discover_plate_item, parent, false);
                // The cover is sized only when a row is first inflated, because recycled rows keep
                // their size. Its width is the screen width minus 15dp on each side, and its
                // height is half that width. For example, a 1080px screen at density 3 gives 1080
                // - 90 = 990 wide and 495 high.
                int imageSize = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 15 * 2);
                int imageWidth = imageSize;
                int imageHeight = (int) (imageWidth * 1.0f * 0.5f);
                ViewBinder.of(convertView).setSize(R.id.image, imageWidth, imageHeight);
            }

            DiscoverV4Bean.LeagueBean leagueBean = getItem(position);
            String image = "";
            // Only the first cover URL is used; with no covers, an empty URL is passed on and the
            // placeholder drawable stays in place.
            if (leagueBean != null && !FastClickUtil.isEmpty(leagueBean.cover)) {
                image = leagueBean.cover.get(0);
            }
            String photo;
            if (leagueBean == null) {
                photo = "";
            } else {
                photo = leagueBean.photo;
            }
            // The bean is stored as the container's tag so onClick can read it back from the
            // tapped view.
            ViewBinder.of(convertView)
                    .setText(R.id.tv_name, leagueBean == null ? "" : leagueBean.nick)
                    .setText(R.id.tv_title, leagueBean == null ? "" : leagueBean.title)
                    .loadImage(R.id.iv_icon, ImageUrlUtil.getThumbUrl(photo))
                    .setTag(R.id.rel_container, leagueBean)
                    .setOnClickListener(R.id.rel_container, this);
            ImageView imageView = (ImageView) ViewBinder.of(convertView).getView(R.id.image);
            // The same drawable serves as both placeholder and error image.
            ImageLoader.displayImage(convertView.getContext(), R.drawable.discover_plate_item, R.drawable.discover_plate_item, ImageUrlUtil.formatUrl(image), imageView);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_container:
                    // A null tag, from a null item, makes the tap do nothing.
                    DiscoverV4Bean.LeagueBean league = (DiscoverV4Bean.LeagueBean) v.getTag();
                    if (league != null) {
                        UrlRouter.open(v.getContext(), league.exltPlateUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
