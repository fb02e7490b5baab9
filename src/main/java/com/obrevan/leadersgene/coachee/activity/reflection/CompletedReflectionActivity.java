/*
 * Lists the user's closed reflections in a pull-to-refresh list that pages through results from
 * the remote service, and opens ReflectionDialogueActivity with the tapped Reflection as the
 * "reflection" extra. onCreate wires the adapter and listeners, then starts one initial load.
 * Pulling down reloads the first page and pulling up fetches the next page. Every load goes
 * through queryData, which works out the page number from how many rows the adapter already holds.
 * Its callback then either replaces or appends the adapter's rows, depending on the mode that
 * started the request.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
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
import com.obrevan.leadersgene.coachee.adapter.CompletedReflectionsAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.util.ArrayList;

/**
 * 已完成反思主界面Activtiy
 * 
 */
public class CompletedReflectionActivity extends Activity {
    /**
     * Made visible only by the initial load in queryData; either callback hides it again.
     */
    private View loading;
    private PullToRefreshListView listView;
    /**
     * Besides feeding the list, its row count is the paging cursor that queryData turns into the
     * next page number.
     */
    private CompletedReflectionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_list);

        initNavigationbar();
        loading = findViewById(R.id.loading);

        // Listview
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new CompletedReflectionsAdapter(this);
        listView.setAdapter(adapter);

        // 启动两种方式刷新
        listView.setMode(Mode.BOTH);

        // 点击查看反思详情
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row is read through the AdapterView at the reported position and cast to
                // Reflection, so the adapter's items must be Reflection objects.
                Reflection reflection = (Reflection) arg0.getItemAtPosition(arg2);
                Intent intent = new Intent(CompletedReflectionActivity.this, ReflectionDialogueActivity.class);
                intent.putExtra("reflection", reflection);
                startActivity(intent);
            }
        });

        // 下拉刷新事件
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(CompletedReflectionActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down resets the cursor to zero in queryData, so page 1 is fetched and
                // replaces the current rows.
                queryData(Mode.PULL_FROM_START);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(CompletedReflectionActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-up keeps the current row count as the cursor, so the next page is
                // requested and appended.
                queryData(Mode.PULL_FROM_END);
            }
        });

        // MANUAL_REFRESH_ONLY is only a marker for queryData meaning "first load": it shows the
        // loading view, passes invoke type 0 and requests page 1. It does not change the list's
        // pull mode, which stays BOTH.
        queryData(Mode.MANUAL_REFRESH_ONLY);
    }

    /**
     * 初始化顶部栏
     */
    private void initNavigationbar() {
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.completed_reflection);
        ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
        leftBtn.setImageResource(R.drawable.action_back);
        leftBtn.setOnClickListener(new OnClickFinishListener());
        leftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 查询已结束的反思列表
     * 
     * @param mode
     */
    private void queryData(final Mode mode) {
        // The cursor starts at the number of rows already shown and is reset to 0 for the first
        // load and for pull-down.
        int lastIndex = adapter.getCount();
        int pageSize = 10;
        // Pulls pass invoke type 3 to the engine and the first load passes 0. The engine defines
        // what these values mean.
        int invokeType = 3;
        if (Mode.MANUAL_REFRESH_ONLY.equals(mode)) {
            loading.setVisibility(View.VISIBLE);
            invokeType = 0;
            lastIndex = 0;
        }
        if (Mode.PULL_FROM_START.equals(mode))
            lastIndex = 0;
        // Ceiling division of rows by page size, plus one, gives the page after those already
        // held. With 0 rows, (0+9)/10+1 = 1. With 10 rows, 19/10+1 = 2. With 20 rows, 29/10+1 = 3.
        int pageNumber = ((lastIndex + pageSize - 1) / pageSize) + 1;

        // The closed status is the only request difference from ReflectionFragment, which passes
        // open with the same user, page and size.
        ReflectionGetReflections item = new ReflectionGetReflections(UserConfiguration.getUserId(this), pageNumber, pageSize,
                ReflectionGetReflections.closed);
        CoacheeApp.getLeaderEngine().invokeAsync(item, invokeType, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                // Once the activity is finishing, the result is dropped and no view is touched.
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                ArrayList<Reflection> reflections = ((ReflectionGetReflections) item).getOutput();
                // Only a pull-up adds to the existing rows. The first load and pull-down replace
                // them.
                if (Mode.PULL_FROM_END.equals(mode))
                    adapter.addData(reflections);
                else
                    adapter.setData(reflections);
                // Ends the pull animation. It runs after the first load too, when no pull is in
                // progress.
                listView.onRefreshComplete();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                // A failure flagged as coming from the cache returns without hiding the loading
                // view or ending the refresh. Only other failures reset the list and show the
                // get_data_failed toast.
                if (isFinishing() || isFromCache)
                    return;
                listView.onRefreshComplete();
                loading.setVisibility(View.GONE);
                CoacheeApp.showToast(R.string.get_data_failed);
            }
        });
    }
}
