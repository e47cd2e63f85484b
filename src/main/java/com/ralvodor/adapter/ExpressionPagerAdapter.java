/*
 * Splits the expression list into pages, each a GridView of columns cells per row holding perPage
 * expressions plus one delete cell. Grid clicks either insert the expression's code, formatted by
 * ExpressionUtil at the edit text's text size, or delete before the cursor. Both act on the
 * EditText given to setEditText and do nothing until one is set. setIndicator ties an array of dot
 * views to a ViewPager and refreshes them on every page change.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.util.ExpressionUtil;

import java.util.List;

/**
 * Expression picker: pages of three rows of expressions, the last cell of each page deleting the
 * character (or the whole expression code) before the cursor. A tapped expression's code is put
 * into the edit text at the cursor and shown as its picture. The dots of the indicator follow the
 * page; dots beyond the page count are hidden.
 */
public class ExpressionPagerAdapter extends PagerAdapter {

    private static final int ROWS = 3;

    private final Context context;
    private final List<ExpressionBean> expressions;
    private final int columns;
    private final int perPage;
    private EditText editText;
    private ImageView[] dots;

    public ExpressionPagerAdapter(Context context, List<ExpressionBean> expressions, int columns) {
        this.context = context;
        this.expressions = expressions;
        // A column count of zero or less falls back to 7.
        this.columns = columns > 0 ? columns : 7;
        // One cell per page is kept for delete; with 7 columns a page has 21 cells and holds 20
        // expressions.
        this.perPage = this.columns * ROWS - 1;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Lets the dots follow the pager's page.
     */
    public void setIndicator(ViewPager pager, ImageView[] dots) {
        this.dots = dots;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
        // Called once right away so the dots match the current page before any page change.
        showDots(pager.getCurrentItem());
    }

    private void showDots(int page) {
        if (dots == null) {
            return;
        }
        int pages = getCount();
        for (int i = 0; i < dots.length; i++) {
            if (dots[i] == null) {
                continue;
            }
            // A dot needs both more than one page and an index below the page count to show, so a
            // single page hides them all.
            dots[i].setVisibility(i < pages && pages > 1 ? View.VISIBLE : View.GONE);
            dots[i].setBackgroundResource(i == page ? R.drawable.shape_oval_focus : R.drawable.shape_oval_narmal);
        }
    }

    @Override
    public int getCount() {
        int size = expressions == null ? 0 : expressions.size();
        // Rounds up: 45 expressions at 20 per page give (45 + 19) / 20 = 3 pages, the last with 5;
        // an empty or null list gives 0 pages.
        return (size + perPage - 1) / perPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setSelector(android.R.color.transparent);
        int start = position * perPage;
        // The last page can be shorter than perPage; subList gives a view of the adapter's list
        // for this range.
        final List<ExpressionBean> page = expressions.subList(start, Math.min(expressions.size(), start + perPage));
        grid.setAdapter(new PageAdapter(page));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // An index past the page's expressions can only be the delete cell, which
                // PageAdapter adds after them.
                if (index < page.size()) {
                    insert(page.get(index));
                } else {
                    deleteBeforeCursor();
                }
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void insert(ExpressionBean expression) {
        if (editText == null) {
            return;
        }
        int size = (int) editText.getTextSize();
        CharSequence code = ExpressionUtil.getInstance(context).formatExpression(expression.code, size);
        Editable text = editText.getText();
        // getSelectionStart is -1 when the field has no selection, so the code then goes at the
        // start.
        int cursor = Math.max(0, editText.getSelectionStart());
        text.insert(cursor, code);
    }

    private void deleteBeforeCursor() {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        int from = cursor - 1;
        // e.g. with "hi[smile]", the cursor at 9 and "[smile]" one of the codes, the '[' is found
        // at 2 and characters 2 to 9 go; any other text loses just one character.
        if (text.charAt(from) == ']') {
            // A whole expression code goes at once.
            int open = text.toString().lastIndexOf('[', from);
            if (open >= 0 && isExpressionCode(text.subSequence(open, cursor).toString())) {
                from = open;
            }
        }
        text.delete(from, cursor);
    }

    private boolean isExpressionCode(String code) {
        for (ExpressionBean expression : expressions) {
            if (code.equals(expression.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page: its expressions, then the delete cell.
     */
    private class PageAdapter extends BaseAdapter {
        private final List<ExpressionBean> page;

        PageAdapter(List<ExpressionBean> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            // The extra cell is the delete cell, after the page's expressions.
            return page.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < page.size() ? page.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 40 dp in pixels sets every cell's height; views are created anew on each call,
            // without reusing convertView.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            if (position < page.size()) {
                ImageView image = new ImageView(context);
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(page.get(position).resId);
                return image;
            }
            TextView delete = new TextView(context);
            delete.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            delete.setGravity(Gravity.CENTER);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            delete.setTextColor(0xFF999999);
            delete.setText("\u232B");
            return delete;
        }
    }
}
