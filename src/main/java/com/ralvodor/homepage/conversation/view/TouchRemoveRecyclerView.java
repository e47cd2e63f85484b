/*
 * Adds swipe-to-reveal delete to a RecyclerView whose rows use ConversationItemHolder. A
 * horizontal drag scrolls the row's content layout left to uncover its delete button, and on
 * release a Scroller animates the row fully open or shut. onTouchEvent picks the row on
 * ACTION_DOWN, follows finger moves, and starts the settle animation on UP or CANCEL;
 * computeScroll drives that animation frame by frame and then settles swipeState. The touched
 * row's views, adapter position and delete width stay in fields between calls, so MOVE and UP act
 * on whichever row the last picked DOWN chose.
 */
package com.ralvodor.homepage.conversation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.ralvodor.homepage.conversation.item.ConversationItemHolder;
import com.ralvodor.homepage.conversation.item.OnItemActionListener;

/**
 * 用法：在adapterview外使用，用来做滑动删除的效果
 * 1、设置OnItemClickListener监听内容区点击事件
 * 2、设置空的observer，可在此监听到adapter是否为空，设置默认的背景图
 * 3、实现adapter的逻辑
 */
public class TouchRemoveRecyclerView extends RecyclerView {

    private View touchedView;
    private LinearLayout contentView;
    private TextView deleteView;
    /**
     * Delete button width in pixels, read at ACTION_DOWN; it is the largest scrollX the content
     * layout may take, where the row is fully open.
     */
    private int deleteWidth;
    private Scroller scroller;

    private int lastX;
    private int lastY;
    private VelocityTracker velocityTracker;
    /**
     * Adapter position of the row picked at ACTION_DOWN; the delete click listener reads this
     * field when clicked, not a copy taken when it was set.
     */
    private int position;

    private boolean isHorizontalMoving;// touch的内容是否水平移动
    private boolean isAnimating;//是否在播放动画
    private boolean isDragging;//是否处于触摸状态

    /**
     * Goes from NORMAL to LEFT_SWIPING or RIGHT_SWIPING when a release animation starts;
     * computeScroll turns LEFT_SWIPING back into NORMAL and RIGHT_SWIPING into RIGHT_SWIPED once
     * the Scroller finishes.
     */
    private int swipeState;
    private static final int STATE_NORMAL = 0;//刚开始
    private static final int STATE_LEFT_SWIPING = 1;//左滑中
    private static final int STATE_RIGHT_SWIPING = 2;//右滑中
    private static final int STATE_RIGHT_SWIPED = 3;//右滑了

    private Context context;
    private OnItemActionListener onItemActionListener;

    /**
     * Registered on the adapter inside setAdapter, so it takes effect only if setEmptyObserver is
     * called before setAdapter.
     */
    RecyclerView.AdapterDataObserver emptyObserver;

    public TouchRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public TouchRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The linear interpolator gives the 200 ms settle animation a constant speed.
        scroller = new Scroller(context, new LinearInterpolator());
        // Obtained here and again on reattach, and recycled in onDetachedFromWindow.
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Each event is added before any early return, so ACTION_UP can read the release velocity
        // of the whole gesture.
        velocityTracker.addMovement(e);
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new row is picked only while no row is open; when one is open, this DOWN just
                // closes it.
                if (swipeState == STATE_NORMAL) {
                    View view = findChildViewUnder((float) x, (float) y);
                    if (view == null) {
                        return false;
                    }

                    //do something with item at (x, y)
                    RecyclerView.ViewHolder viewHolderU = getChildViewHolder(view);
                    if (viewHolderU instanceof ConversationItemHolder) {
                        ConversationItemHolder holder = (ConversationItemHolder) viewHolderU;
                        contentView = holder.contentLayout;
                        position = holder.getAdapterPosition();

                        deleteView = holder.deleteButton;
                        deleteWidth = deleteView.getWidth();
                        // A fresh listener is set on each picked DOWN; it reports the delete and
                        // snaps the row shut without animation.
                        deleteView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemActionListener.onDeleteClick(position);
                                contentView.scrollTo(0, 0);
                                swipeState = STATE_NORMAL;
                            }
                        });
                    } else {
                        return false;
                    }
                } else if (swipeState == STATE_RIGHT_SWIPED) {
                    // Any touch while a row is open animates it shut: for a 160 px button,
                    // startScroll runs from scrollX 160 by -160 to 0. Returning false on DOWN
                    // means the rest of this gesture is not delivered here.
                    scroller.startScroll(contentView.getScrollX(), 0, -deleteWidth, 0, 200);
                    invalidate();
                    swipeState = STATE_NORMAL;
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // dx is the last position minus the current one, so it is positive when the finger
                // moves left, which raises scrollX and uncovers the delete button.
                int dx = lastX - x;
                int dy = lastY - y;
                int scrollX = contentView.getScrollX();
                // Only moves more horizontal than vertical scroll the row; other moves fall
                // through to RecyclerView's own scrolling.
                if (Math.abs(dx) > Math.abs(dy)) {
                    isHorizontalMoving = true;
                    // 阻止水平越界拖动
                    if (scrollX + dx <= 0) {
                        contentView.scrollTo(0, 0);
                        lastX = x;
                        lastY = y;
                        return true;
                    } else if (scrollX + dx >= deleteWidth) {
                        contentView.scrollTo(deleteWidth, 0);
                        lastX = x;
                        lastY = y;
                        return true;
                    }
                    contentView.scrollBy(dx, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap is an UP with no horizontal move and no list drag; it closes any open row
                // at once and reports a click on the row under the finger.
                if (e.getAction() == MotionEvent.ACTION_UP && !isHorizontalMoving && !isDragging) {
                    if (onItemActionListener != null) {
                        View view = findChildViewUnder((float) x, (float) y);
                        if (view == null) {
                            return false;
                        }

                        if (contentView != null) {
                            contentView.scrollTo(0, 0);
                            swipeState = STATE_NORMAL;
                        }

                        //do something with item at (x, y)
                        RecyclerView.ViewHolder viewHolderU = getChildViewHolder(view);
                        if (viewHolderU instanceof ConversationItemHolder) {
                            ConversationItemHolder holder = (ConversationItemHolder) viewHolderU;
                            contentView = holder.contentLayout;
                            position = holder.getAdapterPosition();
                            onItemActionListener.onItemClick(contentView, position);
                        }
                    }
                }
                // Cleared so the next gesture starts out as a possible tap.
                isHorizontalMoving = false;
                velocityTracker.computeCurrentVelocity(1000);//计算手指滑动速度
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                int xDistance = 0;
                int tScrollX = contentView.getScrollX();
                if (Math.abs(xVelocity) > 200 && Math.abs(xVelocity) > Math.abs(yVelocity)) {//如果手指抬起时的速度超过200，直接滑动到左右两边
                    // Negative velocity means the finger moved left, so a fast left fling opens
                    // the row and a fast right fling closes it, whatever the current scrollX.
                    if (xVelocity <= -200) {
                        xDistance = deleteWidth - tScrollX;
                        swipeState = STATE_RIGHT_SWIPING;
                    } else if (xVelocity > 200) {
                        xDistance = -tScrollX;
                        swipeState = STATE_LEFT_SWIPING;
                    }
                } else {
                    // Slow releases snap to the nearer end: with deleteWidth 160, a scrollX of 90
                    // is at least 80 and opens by 70, while a scrollX of 60 closes by -60.
                    if (tScrollX >= deleteWidth / 2) {
                        xDistance = deleteWidth - tScrollX;
                        swipeState = STATE_RIGHT_SWIPING;
                    } else if (tScrollX < deleteWidth / 2) {
                        xDistance = -tScrollX;
                        swipeState = STATE_LEFT_SWIPING;
                    }
                }
                scroller.startScroll(tScrollX, 0, xDistance, 0, 200);
                // isAnimating tells computeScroll to settle swipeState when the 200 ms scroll
                // ends; clearing the tracker gives the next gesture a fresh velocity.
                isAnimating = true;
                invalidate();
                velocityTracker.clear();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Apart from the early returns above, events also reach RecyclerView, so vertical list
        // scrolling keeps working alongside the row swipe.
        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each frame moves the content layout to the Scroller's current
        // offset and invalidates again to request the next frame.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else if (isAnimating) {
            isAnimating = false;
            if (swipeState == STATE_LEFT_SWIPING) {
                swipeState = STATE_NORMAL;
            }
            if (swipeState == STATE_RIGHT_SWIPING) {
                swipeState = STATE_RIGHT_SWIPED;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycled on detach and obtained again in onAttachedToWindow, so a view that is
        // reattached still has a tracker.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // isDragging marks a list drag in progress, which stops the matching ACTION_UP from
        // counting as a tap.
        isDragging = state == SCROLL_STATE_DRAGGING;
    }

    public void setOnItemClickListener(OnItemActionListener l) {
        this.onItemActionListener = l;
    }

    public void setEmptyObserver(RecyclerView.AdapterDataObserver observer) {
        this.emptyObserver = observer;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && emptyObserver != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
    }
}
