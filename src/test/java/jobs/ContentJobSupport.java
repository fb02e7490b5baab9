package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the cases, video, news and settings job tests share (j5's helpers on top of JobSupport). */
public abstract class ContentJobSupport extends JobSupport {

    static final String ME = "6c0e1a2b3c4d5e6f0000000000000101";

    /** Taps a tab of the main screen; returns the tab's view. */
    static View tab(MainFragmentActivity main, int tabBtn) {
        main.findViewById(tabBtn).performClick();
        waitFor(() -> tabView(main) != null, 5);
        return tabView(main);
    }

    /** Signs in as the seeded coachee and taps a tab of the main screen. */
    static View tab(int tabBtn) {
        return tab(signInAsCoachee(), tabBtn);
    }

    static View tabView(MainFragmentActivity main) {
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return f == null ? null : f.getView();
    }

    static PullToRefreshListView list(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.listView);
    }

    static Adapter adapter(PullToRefreshListView view) {
        Adapter a = view.getRefreshableView().getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The titles (names) of a list's rows: cases, news or competencies. */
    static List<String> titles(PullToRefreshListView view) {
        return titles(adapter(view));
    }

    static List<String> titles(Adapter a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            out.add(o instanceof Cases ? ((Cases) o).localizations_Title : o instanceof News
                    ? ((News) o).localizations_Title : o instanceof Competency ? ((Competency) o).localizations_Name
                    : String.valueOf(o));
        }
        return out;
    }

    /** A row of the list as its adapter draws it (its own click listeners included). */
    static View row(PullToRefreshListView view, int index) {
        return adapter(view).getView(index, null, view.getRefreshableView());
    }

    /** The list's item click on a row. */
    static void tap(PullToRefreshListView view, int index) {
        ListView l = view.getRefreshableView();
        int position = l.getHeaderViewsCount() + index;
        l.performItemClick(null, position, position);
    }

    /** What the list does when the user lets go after pulling down (or up). */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView view, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        OnRefreshListener2<ListView> l = (OnRefreshListener2<ListView>) f.get(view);
        if (down) {
            l.onPullDownToRefresh(view);
        } else {
            l.onPullUpToRefresh(view);
        }
    }

    /** Pulls the list and waits until its adapter has taken the answer. */
    static void pullAndWait(PullToRefreshListView view, boolean down) throws Exception {
        final boolean[] changed = new boolean[1];
        DataSetObserver o = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        adapter(view).registerDataSetObserver(o);
        pull(view, down);
        waitFor(() -> changed[0], 10);
        adapter(view).unregisterDataSetObserver(o);
    }

    /** Hands the child's result back to the parent that started it for a result. */
    static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The next started intent with the action (others before it are passed over). */
    static Intent started(final String action) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 5);
        return found[0];
    }

    /** A blocking call through one of the app's engines (to set up or read back server state). */
    static <T extends HttpInvokeItem> T call(HttpEngine engine, T item) {
        engine.invoke(item, 3);
        return item;
    }

    static <T extends HttpInvokeItem> T call(T item) {
        return call(CoacheeApp.getLeaderEngine(), item);
    }

    /** Points the app's leader engine at a closed port (false) or back at the leader server (true). */
    static void leaderReachable(boolean reachable) throws Exception {
        Field f = HttpEngine.class.getDeclaredField("_rootUrl");
        f.setAccessible(true);
        f.set(CoacheeApp.getLeaderEngine(), reachable ? System.getProperty("LEADER_ROOT_URL") : "http://127.0.0.1:9");
    }

    static int resId(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
