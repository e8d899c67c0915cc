/*
 * A ListView with a pull-down refresh header and a load-more footer, both built in code and added
 * around the adapter's rows. Vertical moves in onTouchEvent grow the header's inner content;
 * releasing past mHeaderHeight calls startRefresh, otherwise the header shrinks back. The footer
 * follows the mFooterState states plus mPullLoading, and updateFooter redraws it after every
 * change, including adapter changes reported through a registered DataSetObserver. Callers receive
 * onRefresh and onLoadMore through IXListViewListener and must end each with stopRefresh,
 * stopLoadMore, loadComplete or loadNoData, because new loads are refused while one runs.
 */
package com.norrevex.mantouandroid.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 刷新头在构造时作为第一个头部加入（不可选中），加载更多的尾部同样不可选中；
 * 两者都不会传给调用者的OnItemClickListener。
 * 加载更多的触发：点击尾部，或列表滚动到底部（尾部出现且列表已离开顶部）。
 * 空数据（loadNoData）和无更多（loadComplete）状态在下次刷新或列表被清空时清除。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this before it becomes header height, so a 90px drag opens the
     * header by 50px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * NORMAL offers load-more and LOADING shows the spinner; NO_MORE and NO_DATA block
     * startLoadMore until startRefresh or onDataChanged resets them.
     */
    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_NO_DATA = 3;

    private IXListViewListener mListener;
    /**
     * The caller's scroll listener; the list keeps its own listener on the superclass and forwards
     * every event here.
     */
    private OnScrollListener mScrollListener;

    // 刷新头
    private LinearLayout mHeaderView;
    /**
     * Its layout height is the visible header size, from 0 upward; the outer mHeaderView only
     * wraps it.
     */
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    /**
     * Header height (50dp) a pull must exceed to refresh, and the height the header rests at while
     * refreshing or showing no-more-top.
     */
    private int mHeaderHeight;

    // 加载更多尾部
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ImageView mFooterImage;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    private int mFooterState = FOOTER_NORMAL;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * True while a touch drag is pulling the header open; cleared on release or when pull-refresh
     * is disabled.
     */
    private boolean mPulling;
    /**
     * Set by showNoMoreTop and cleared by startRefresh; while set, the header rests open at
     * mHeaderHeight with its no-more text.
     */
    private boolean mNoMoreTop;
    /**
     * Stops repeated onScroll calls from posting more than one pending load-more check.
     */
    private boolean mLoadMorePosted;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;

    /**
     * Kept apart from getAdapter, which returns a wrapper that also counts header and footer, so
     * getDataCount counts only data rows.
     */
    private ListAdapter mDataAdapter;
    /**
     * Both change and invalidation run onDataChanged, so the footer follows the adapter's row
     * count.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeaderHeight = dp(50);

        // 刷新头：外层高度随内容变化，内容高度0时整个头部不可见
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = newProgress(context);
        mHeaderText = newText(context, "下拉刷新");
        mHeaderContent.addView(mHeaderProgress);
        mHeaderContent.addView(mHeaderText);
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added first, non-selectable and with no data object, so it is list position 0, which
        // isOwnRow relies on.
        addHeaderView(mHeaderView, null, false);

        // 尾部：图片（空数据时）+ 进度条 + 文字
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.VERTICAL);
        mFooterContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mFooterContent.setPadding(0, dp(12), 0, dp(12));
        mFooterImage = new ImageView(context);
        mFooterImage.setVisibility(View.GONE);
        mFooterContent.addView(mFooterImage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        mFooterProgress = newProgress(context);
        mFooterText = newText(context, "加载更多");
        row.addView(mFooterProgress);
        row.addView(mFooterText);
        mFooterContent.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        OnClickListener loadMoreClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        };
        // Both the footer and its text take the click, so tapping the label also loads more;
        // startLoadMore ignores it when loading is disabled or blocked.
        mFooterView.setOnClickListener(loadMoreClick);
        mFooterText.setOnClickListener(loadMoreClick);
        addFooterView(mFooterView, null, false);
        // With no adapter yet the data count is 0, so the footer content starts hidden.
        updateFooter();

        // Installed on the superclass once; the public setOnScrollListener only swaps the listener
        // this one forwards to.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 滚动到底部（尾部可见，且列表已离开顶部）时自动加载更多
                // （可能在布局过程中回调，所以post到下一轮执行）
                if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && getDataCount() > 0 && !mLoadMorePosted) {
                    // Set before posting so further onScroll calls during the same layout pass do
                    // not queue duplicates; the runnable clears it.
                    mLoadMorePosted = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadMorePosted = false;
                            // Rechecks after layout that the last row, the footer, is still on
                            // screen; with 1 header, 20 rows and 1 footer, getCount is 22 and the
                            // last visible position must reach 21.
                            if (getLastVisiblePosition() >= getCount() - 1) {
                                startLoadMore();
                            }
                        }
                    });
                }
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    // ///////////////////
    // 调用者使用的接口
    // ///////////////////

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        // Turning it off also ends any drag in progress and collapses the header, unless
        // no-more-top keeps it open.
        mEnablePullRefresh = enable;
        if (!enable) {
            mPulling = false;
            resetHeaderHeight();
        }
    }

    /**
     * 是否允许加载更多（尾部点击及滚动到底部）
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // NORMAL and NO_MORE footers are shown only while loading is enabled and data exist, so
        // visibility is re-evaluated here.
        updateFooter();
    }

    /**
     * 结束刷新状态，收起刷新头
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        // With mPullRefreshing false the header returns to 0, or to mHeaderHeight while
        // no-more-top is set.
        resetHeaderHeight();
    }

    /**
     * 结束加载更多状态
     */
    public void stopLoadMore() {
        mPullLoading = false;
        // Only a LOADING footer goes back to NORMAL; a NO_MORE or NO_DATA state set in the
        // meantime stays.
        if (mFooterState == FOOTER_LOADING) {
            mFooterState = FOOTER_NORMAL;
        }
        updateFooter();
    }

    /**
     * 第一次加载就没有数据：在尾部显示提示图片和文字
     */
    public void loadNoData(int imgResId, int txtResId) {
        mPullLoading = false;
        stopRefresh();
        // NO_DATA stays until the adapter reports rows or a refresh starts.
        mFooterState = FOOTER_NO_DATA;
        // A zero image id clears the image, and updateFooter then hides the ImageView because it
        // has no drawable.
        if (imgResId != 0) {
            mFooterImage.setImageResource(imgResId);
        } else {
            mFooterImage.setImageDrawable(null);
        }
        // A zero text id falls back to the built-in empty-data text.
        mFooterText.setText(txtResId != 0 ? getContext().getText(txtResId) : "暂无数据");
        updateFooter();
    }

    /**
     * 加载更多时无更多数据
     */
    public void loadComplete() {
        mPullLoading = false;
        stopRefresh();
        // NO_MORE stays until a refresh or until the adapter becomes empty; its text is shown only
        // while rows exist.
        mFooterState = FOOTER_NO_MORE;
        updateFooter();
    }

    // ///////////////////
    // 顶部“没有更多了”（XXListView使用）
    // ///////////////////

    void showNoMoreTop() {
        // Set before stopRefresh so resetHeaderHeight keeps the header open at mHeaderHeight and
        // updateHeaderText shows the no-more text.
        mNoMoreTop = true;
        stopRefresh();
    }

    // ///////////////////
    // 列表行为
    // ///////////////////

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter
        // drives footer updates.
        if (mDataAdapter != null) {
            mDataAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mDataAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not call super; the internal listener installed in init stays and forwards to this
        // one.
        mScrollListener = l;
    }

    /**
     * 刷新头和尾部不是数据行，不传给调用者
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the refresh header added first in init; the footer is matched by
                // its view or by its position.
                if (!isOwnRow(view, position)) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A footer click starts loading more and counts as handled; header clicks return false
        // without reaching the listener.
        if (isFooterRow(view, position)) {
            startLoadMore();
            return true;
        }
        if (isOwnRow(view, position)) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded start begins tracking here, giving a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulling continues at the top while moving down or while the header is taller
                // than its rest height, so moving up shrinks an open header back; rest height is 0
                // normally and 50dp while refreshing or showing no-more-top.
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop()
                        && (deltaY > 0 || mHeaderContent.getLayoutParams().height > restHeight())) {
                    // 在顶部下拉：拉出刷新头
                    mPulling = true;
                    // For example, dragging 36px down adds 20px of header height.
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                }
                break;
            // Up, cancel and any other action end the gesture: a release past mHeaderHeight
            // refreshes, otherwise the header snaps back to its rest height.
            default:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                        startRefresh();
                    } else {
                        resetHeaderHeight();
                    }
                }
                break;
        }
        // The list still handles scrolling; updateHeaderHeight's setSelection(0) keeps position 0
        // showing while the header grows.
        return super.onTouchEvent(ev);
    }

    // ///////////////////
    // 内部实现
    // ///////////////////

    private void startRefresh() {
        // Clears no-more-top and any footer state so the new first page starts from NORMAL, then
        // holds the header at mHeaderHeight with the refreshing text.
        mPullRefreshing = true;
        mNoMoreTop = false;
        // 刷新时清除空数据、无更多和加载中状态
        mPullLoading = false;
        mFooterState = FOOTER_NORMAL;
        updateFooter();
        setHeaderHeight(mHeaderHeight);
        updateHeaderText();
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Refused while disabled, while a load or refresh runs, or after NO_MORE or NO_DATA, so
        // repeated clicks and scroll triggers call onLoadMore once per load.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing
                || mFooterState == FOOTER_NO_MORE || mFooterState == FOOTER_NO_DATA) {
            return;
        }
        mPullLoading = true;
        mFooterState = FOOTER_LOADING;
        updateFooter();
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void onDataChanged() {
        int count = getDataCount();
        // 有数据时不再是“无数据”；列表被清空（切换或重新加载第一页）时不再是“无更多”
        if ((mFooterState == FOOTER_NO_DATA && count > 0)
                || (mFooterState == FOOTER_NO_MORE && count == 0)) {
            mFooterState = FOOTER_NORMAL;
        }
        updateFooter();
    }

    private void updateFooter() {
        boolean show;
        switch (mFooterState) {
            case FOOTER_LOADING:
                show = true;
                mFooterText.setText("正在加载...");
                break;
            case FOOTER_NO_MORE:
                // NO_MORE and NORMAL hide the footer content when loading is disabled or the
                // adapter is empty, so 0 rows gives no footer.
                show = mEnablePullLoad && getDataCount() > 0;
                mFooterText.setText("没有更多了");
                break;
            case FOOTER_NO_DATA:
                // Always shown; the text set by loadNoData is left unchanged.
                show = true;
                break;
            default:
                show = mEnablePullLoad && getDataCount() > 0;
                mFooterText.setText("加载更多");
                break;
        }
        mFooterProgress.setVisibility(mFooterState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        mFooterImage.setVisibility(mFooterState == FOOTER_NO_DATA && mFooterImage.getDrawable() != null
                ? View.VISIBLE : View.GONE);
        mFooterContent.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private int getDataCount() {
        return mDataAdapter == null ? 0 : mDataAdapter.getCount();
    }

    private boolean isAtTop() {
        // At the top when position 0 is first visible and its top has not scrolled above the top
        // padding; an empty list counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isFooterRow(View view, int position) {
        // Footer position is the first index after the header and data rows; with 1 header, 20
        // rows and 1 footer it is 22 - 1 = 21.
        return view == mFooterView || (getFooterViewsCount() > 0
                && position == getCount() - getFooterViewsCount());
    }

    private boolean isOwnRow(View view, int position) {
        return view == mHeaderView || position == 0 || isFooterRow(view, position);
    }

    private int restHeight() {
        // Height the header settles at when not being pulled: mHeaderHeight while refreshing or
        // showing no-more-top, otherwise 0.
        return mPullRefreshing || mNoMoreTop ? mHeaderHeight : 0;
    }

    private void updateHeaderHeight(float delta) {
        setHeaderHeight((int) (mHeaderContent.getLayoutParams().height + delta));
        updateHeaderText();
        // Keeps the list pinned at position 0 so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        setHeaderHeight(mEnablePullRefresh || mNoMoreTop ? restHeight() : 0);
        updateHeaderText();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Negative heights from upward drags are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    private void updateHeaderText() {
        mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
        if (mPullRefreshing) {
            mHeaderText.setText("正在刷新...");
        } else if (mPulling) {
            // Uses the same threshold as onTouchEvent, so the release text appears exactly when
            // letting go would refresh.
            mHeaderText.setText(mHeaderContent.getLayoutParams().height > mHeaderHeight ? "松开刷新" : "下拉刷新");
        } else if (mNoMoreTop) {
            mHeaderText.setText("没有更多了");
        } else {
            mHeaderText.setText("下拉刷新");
        }
    }

    private ProgressBar newProgress(Context context) {
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        int size = dp(20);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = dp(8);
        progress.setLayoutParams(lp);
        return progress;
    }

    private TextView newText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xFF999999);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, 50dp gives 137.5 + 0.5 = 138px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
