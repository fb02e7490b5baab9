/*
 * A fragment listing the user's open reflections in a pull-to-refresh list. It has a top-right
 * button that starts AddReflectionActivity, a button that opens CompletedReflectionActivity, and a
 * help page check. onCreateView builds the views and listeners. onResume starts a fresh first-page
 * load every time the fragment resumes, while pulls reload the first page or append the next one.
 * queryData works out the page from the adapter's row count, and its callback replaces or appends
 * rows depending on the mode.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.invokeitems.ReflectionGetReflections;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.ReflectionsAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.HelpPageManager;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;

import java.util.ArrayList;

/**
 * 反思Fragment
 */
public class ReflectionFragment extends Fragment {
    /**
     * Cached in onCreateView and used as the Context for the adapter, intents, date labels and the
     * user id lookup.
     */
    private Activity activity;
    private View loading;
    private PullToRefreshListView listView;
    private ReflectionsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // A new, empty adapter is created each time the view is built, so rows are refilled by the
        // next onResume load.
        adapter = new ReflectionsAdapter(activity);

        HelpPageManager.check(getActivity(), R.drawable.help_coachee_reflection1);

        // With a null parent, the layout parameters of the inflated root are not applied from a
        // container.
        View view = inflater.inflate(R.layout.fragment_reflection, null);

        ((TextView) view.findViewById(R.id.activity_title)).setText(R.string.reflection);

        ImageView rightBtn = (ImageView) view.findViewById(R.id.imageRightBtn);
        rightBtn.setImageResource(R.drawable.action_right_add);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new OnClickStartActivityListener(AddReflectionActivity.class));// 右上角的按钮

        loading = view.findViewById(R.id.loading);

        view.findViewById(R.id.completedReflectionBtn).setOnClickListener(// 查看已完成的反思
                new OnClickStartActivityListener(CompletedReflectionActivity.class));

        // ListView
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // 点击查看反思详情
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped row is read through the AdapterView at its reported position and
                // passed on as the "reflection" extra.
                Reflection reflection = (Reflection) arg0.getItemAtPosition(arg2);
                Intent intent = new Intent(activity, ReflectionDialogueActivity.class);
                intent.putExtra("reflection", reflection);
                startActivity(intent);
            }
        });

        // 启用两种刷新方式
        listView.setMode(Mode.BOTH);

        // 下拉刷新时间监听器
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down resets the cursor in queryData and replaces the rows with page 1.
                queryData(Mode.PULL_FROM_START);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-up requests the page after the rows already held and appends it.
                queryData(Mode.PULL_FROM_END);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Because this runs on every resume, coming back from any activity started here reloads
        // page 1 with the loading view and replaces the rows.
        queryData(Mode.MANUAL_REFRESH_ONLY);
        super.onResume();
    }

    /**
     * 查询未关闭的反思数据
     * 
     * @param mode
     */
    public void queryData(final Mode mode) {
        // The cursor is the number of rows already shown; the first load and pull-down reset it to
        // 0.
        int lastIndex = adapter.getCount();
        // The page size here is 20. Examples: 0 rows gives page 1, 20 rows gives 39/20+1 = 2, and
        // 40 rows gives page 3.
        int pageSize = 20;
        // Pulls pass invoke type 3 and the first load passes 0. The engine defines what these
        // values mean.
        int invokeType = 3;
        if (Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
            loading.setVisibility(View.VISIBLE);
            invokeType = 0;
            lastIndex = 0;
        }
        if (Mode.PULL_FROM_START.equals(mode))
            lastIndex = 0;
        int pageNumber = ((lastIndex + pageSize - 1) / pageSize) + 1;

        // The open status differs from the closed one that CompletedReflectionActivity passes.
        // Everything else is built the same way.
        ReflectionGetReflections item = new ReflectionGetReflections(UserConfiguration.getUserId(activity), pageNumber, pageSize,
                ReflectionGetReflections.open);
        CoacheeApp.getLeaderEngine().invokeAsync(item, invokeType, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                // isAdded is checked instead of isFinishing because the fragment can be detached
                // while its host activity lives on. Its views must not be updated then.
                if (!ReflectionFragment.this.isAdded())
                    return;
                loading.setVisibility(View.GONE);
                ArrayList<Reflection> reflections = ((ReflectionGetReflections) item).getOutput();
                // Only a pull-up appends; the first load and pull-down replace the rows.
                if (Mode.PULL_FROM_END.equals(mode))
                    adapter.addData(reflections);
                else
                    adapter.setData(reflections);
                listView.onRefreshComplete();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                // Failures while detached, or reported from the cache, return without ending the
                // refresh or hiding the loading view. Other failures reset both and show the
                // toast.
                if (!ReflectionFragment.this.isAdded() || isFromCache)
                    return;
                listView.onRefreshComplete();
                loading.setVisibility(View.GONE);
                CoacheeApp.showToast(R.string.get_data_failed);
            }
        });
    }
}
