package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Cases;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.News;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the cases, video, news and settings job tests share (helpers on top of JobSupport). */
public abstract class ContentJobSupport extends JobSupport {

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

    static int resId(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }
}
