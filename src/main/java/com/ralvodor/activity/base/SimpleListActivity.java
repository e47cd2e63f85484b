/*
 * Loads the pages of one endpoint into items and shows them as two-line rows. processBiz calls
 * reload, which asks for page 1, and scrolling to the end of the list asks for page + 1. The
 * answer's array (found by findList) replaces items on page 1 and is appended on later pages. The
 * fields page, loading and hasMore are shared by the scroll listener and the request callbacks,
 * and together they decide whether another page may be asked for. Subclasses supply the endpoint,
 * the title and each row's text.
 */
package com.ralvodor.activity.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists what one endpoint answers, page by page (param "page", 20 a page, the next
 * page is asked for when the list is scrolled to its end). Each row shows a title and a line
 * under it; a tap calls onItemClick.
 */
public abstract class SimpleListActivity extends SimpleTitleActivity {

    protected static final int PAGE_SIZE = 20;

    protected ListView listView;
    protected TextView emptyView;
    protected final List<JSONObject> items = new ArrayList<>();
    /**
     * The adapter holds the same items list the activity fills, so notifyDataSetChanged after a
     * change to items is enough to redraw the rows; its text comes from the activity's
     * getItemTitle and getItemSubtitle.
     */
    protected final RowAdapter<JSONObject> adapter = new RowAdapter<JSONObject>(items) {
        @Override
        protected String getRowTitle(JSONObject item) {
            return getItemTitle(item);
        }

        @Override
        protected String getRowSubtitle(JSONObject item) {
            return getItemSubtitle(item);
        }
    };
    /**
     * The last page that was loaded successfully; it is set only in onSuccess, so a failed request
     * leaves it unchanged and the next scroll asks for the same page again.
     */
    protected int page = 1;
    /**
     * onScroll fires many times while the user drags, so this flag keeps a second request from
     * starting while one is still outstanding.
     */
    private boolean loading;
    /**
     * Turned false once a page comes back shorter than PAGE_SIZE, when the list is not paged, or
     * when an answer cannot be parsed.
     */
    private boolean hasMore = true;

    /** The R.string id of the endpoint. */
    protected abstract int getEndpoint();

    protected abstract CharSequence getScreenTitle();

    /** The params of the request, besides page and pageSize. */
    protected void putParams(RequestParams params) {
    }

    /** The first line of an item's row. */
    protected abstract String getItemTitle(JSONObject item);

    /** The second line of an item's row (empty hides it). */
    protected String getItemSubtitle(JSONObject item) {
        return "";
    }

    protected void onItemClick(JSONObject item, int position) {
    }

    /** False when the whole list comes in one answer. */
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @Override
    protected void findViewById() {
        setupTitle(getScreenTitle());
        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.text_empty);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so they are shifted to item indexes: with one
                // header, a tap at position 3 is item 2. Taps on headers or footers fall outside
                // items and are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < items.size()) {
                    SimpleListActivity.this.onItemClick(items.get(index), index);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads the next page once the last row is on screen: first 15 plus 5 visible
                // reaches a total of 20, so page 2 is asked for. Requiring total > 0 keeps an
                // empty list from starting a load.
                if (total > 0 && first + visible >= total && hasMore && !loading && isPaged()) {
                    load(page + 1);
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        reload();
    }

    protected void reload() {
        // hasMore is reset so that a list which had reached its end can page again after
        // reloading.
        hasMore = true;
        load(1);
    }

    private void load(final int pageNo) {
        // Cleared in onSuccess and in onFailure, so paging resumes whatever the outcome.
        loading = true;
        RequestParams params = new RequestParams();
        if (isPaged()) {
            params.put("page", pageNo);
            params.put("pageSize", PAGE_SIZE);
        }
        putParams(params);
        HttpManager.getInstance().request(getEndpoint(), params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                loading = false;
                try {
                    JSONObject root = new JSONObject(response);
                    // An answer with a nonzero errcode shows its errmsg, if any, and leaves items
                    // and the adapter as they were.
                    if (root.optInt("errcode", 0) != 0) {
                        String msg = root.optString("errmsg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(SimpleListActivity.this, msg);
                        }
                        showEmpty();
                        return;
                    }
                    JSONArray array = findList(root);
                    // Page 1 replaces the old rows and later pages are appended, so a reload never
                    // shows stale rows beneath the new ones.
                    if (pageNo == 1) {
                        items.clear();
                    }
                    // findList may return null, which counts as an empty page.
                    int count = array == null ? 0 : array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = array.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, but they still count
                        // toward count below.
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    page = pageNo;
                    // A full page suggests more may follow: 20 entries gives true and 13 gives
                    // false. An unpaged list never asks for more.
                    hasMore = isPaged() && count >= PAGE_SIZE;
                    onListLoaded(root);
                } catch (Exception e) {
                    // A parse failure stops paging; the adapter is still refreshed below with
                    // whatever items already holds.
                    hasMore = false;
                    ToastUtil.show(SimpleListActivity.this, R.string.connect_failuer_toast);
                }
                adapter.notifyDataSetChanged();
                showEmpty();
            }

            @Override
            public void onFailure(int id, Throwable error) {
                loading = false;
                ToastUtil.show(SimpleListActivity.this, R.string.connect_failuer_toast);
                showEmpty();
            }
        });
    }

    /** Called with the whole answer after a page was added to items. */
    protected void onListLoaded(JSONObject root) {
    }

    private void showEmpty() {
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** The list of an answer: data (an array), data.list, list, rows, items or main. */
    public static JSONArray findList(JSONObject root) {
        // Search order: data itself if it is an array, otherwise list, rows, items or main inside
        // data when data is an object, otherwise inside the root. For example,
        // {"data":{"rows":[...]}} gives rows, and {"list":[...]} gives list.
        Object data = root.opt("data");
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        JSONObject holder = data instanceof JSONObject ? (JSONObject) data : root;
        for (String key : new String[]{"list", "rows", "items", "main"}) {
            JSONArray array = holder.optJSONArray(key);
            if (array != null) {
                return array;
            }
        }
        // Reached when none of the keys was found; it retries the root's list, which matters when
        // data was an object, and returns null if that is missing too.
        return root.optJSONArray("list");
    }

    /** The first non-empty of the item's values under these keys. */
    public static String text(JSONObject item, String... keys) {
        for (String key : keys) {
            // A missing key and the text "null" (which optString gives for a JSON null) both count
            // as empty. For example, {"title":"","name":"A"} with the keys title and name gives
            // "A".
            String value = item.optString(key, "");
            if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * A list's rows, each a title and a line under it (an empty line is hidden).
     */
    public abstract static class RowAdapter<T> extends BaseAdapter {
        /**
         * The list passed in is kept as it is, so the owner's later changes to it show up after
         * notifyDataSetChanged.
         */
        private final List<T> items;

        protected RowAdapter(List<T> items) {
            this.items = items;
        }

        protected abstract String getRowTitle(T item);

        protected abstract String getRowSubtitle(T item);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so both text views are reset on every call, including the
            // visibility of the second line.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_two_line_row, parent, false);
            T item = items.get(position);
            ((TextView) row.findViewById(R.id.text1)).setText(getRowTitle(item));
            TextView second = (TextView) row.findViewById(R.id.text2);
            String subtitle = getRowSubtitle(item);
            second.setText(subtitle);
            // An empty second line is hidden so that the row shows the title alone.
            second.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
            return row;
        }
    }
}
