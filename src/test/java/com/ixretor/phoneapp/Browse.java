package com.ixretor.phoneapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretor.phoneapp.util.ObjectStore;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the browsing tests share: a finger's pull, taps on list rows and popup rows, the cached "jichu". */
final class Browse {

    private Browse() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Caches "jichu" as the app does: the splash fetches merchant/params. */
    static void cacheJichu() throws Exception {
        AppTestSupport.launch();
        AppTestSupport.waitFor("jichu", () -> new ObjectStore(RuntimeEnvironment.getApplication()).loadObject("jichu") != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the splash's own starts are not the test's
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger scrolls the list to its top (bottom), drags it down (up) past the threshold and lifts. */
    static void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        list.setSelection(down ? 0 : list.getCount() - 1);
        idle();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = down ? 300 : -300;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] at = {0, dy / 10, dy / 2, dy, dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, y + at[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Waits for an answer that leaves the list with this many rows (or the empty view shown). */
    static void waitRows(PullToRefreshListView view, int rows) throws InterruptedException {
        AppTestSupport.waitFor(rows + " rows", () -> view.getRefreshableView().getAdapter() != null
                && view.getRefreshableView().getAdapter().getCount() == rows);
        idle();
    }

    /** Waits until the loaded rows show these names. */
    static void waitNames(ListView list, int textId, String... names) throws InterruptedException {
        AppTestSupport.waitFor(java.util.Arrays.toString(names), () -> list.getAdapter() != null
                && rowTexts(list, textId).equals(java.util.Arrays.asList(names)));
        idle();
    }

    /** The text of one view in each loaded row. */
    static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** A tap on the row at this position, as laid out on screen. */
    static void tapRow(ListView list, int position) {
        list.setSelection(position);
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        if (!row.performClick()) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /** The list of the filter popup shown last. */
    static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(id);
    }

    /** A tap on the popup row that shows this name. */
    static void pick(int listId, String name) {
        ListView list = popupList(listId);
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.ixretor.phoneapp.bean.JBean) list.getAdapter().getItem(i)).getName())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
