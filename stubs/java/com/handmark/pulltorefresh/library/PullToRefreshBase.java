// Stand-in for Android-PullToRefresh's PullToRefreshBase (not served by any registry): a vertical
// layout of a hint line, the wrapped refreshable view and a second hint line. A drag that starts
// with the refreshable view at its top (pull down) or, in Mode.BOTH, at its bottom (pull up) and
// goes past a threshold starts a refresh when the finger lifts: OnRefreshListener2 hears
// onPullDownToRefresh / onPullUpToRefresh, OnRefreshListener hears onRefresh for either, and the
// refresh lasts until onRefreshComplete. Only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        /** Pull down at the top only. */
        PULL_FROM_START,
        /** Pull down at the top and pull up at the bottom. */
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_THRESHOLD_DP = 60;

    private final T refreshableView;
    private final TextView headerHint;
    private final TextView footerHint;
    private final int touchSlop;
    private final float threshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private float downY;
    /** 1 while pulling down from the top, -1 while pulling up from the bottom, else 0. */
    private int pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        headerHint = createHint(context);
        refreshableView = createRefreshableView(context);
        footerHint = createHint(context);
        // super.addView: subclasses may send views added later into the refreshable view.
        super.addView(headerHint, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footerHint, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the refreshable view shows its very top, so a downward drag is a pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very bottom, so an upward drag is a pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Ends the refresh a pull started, hiding its hint. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        headerHint.setVisibility(GONE);
        footerHint.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            checkPull(ev.getY() - downY);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the refreshable view did not take the touch.
                downY = ev.getY();
                pulling = 0;
                return !refreshing;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    checkPull(ev.getY() - downY);
                }
                if (pulling != 0) {
                    boolean past = Math.abs(ev.getY() - downY) >= threshold;
                    if (pulling > 0) {
                        showHint(headerHint, past ? "松开刷新" : "下拉刷新");
                    } else {
                        showHint(footerHint, past ? "松开加载更多" : "上拉加载更多");
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != 0 && Math.abs(ev.getY() - downY) >= threshold) {
                    startRefresh(pulling > 0);
                } else if (!refreshing) {
                    onRefreshComplete();
                }
                pulling = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    onRefreshComplete();
                }
                pulling = 0;
                return true;
            default:
                return true;
        }
    }

    private void checkPull(float dy) {
        if (refreshing) {
            return;
        }
        if (dy > touchSlop && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            pulling = -1;
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        if (fromStart) {
            showHint(headerHint, "正在刷新...");
        } else {
            showHint(footerHint, "正在加载...");
        }
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private static TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(0, padding, 0, padding);
        hint.setVisibility(GONE);
        return hint;
    }

    private static void showHint(TextView hint, String text) {
        hint.setText(text);
        hint.setVisibility(VISIBLE);
    }
}
