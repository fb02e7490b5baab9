/*
 * Lets the user pick a competency for a reflection from two lists loaded in parallel: the
 * competencies in the user's IDP and all competencies, both fed into one
 * ChooseCompetenciesWithIDPAdapter. The current choice arrives in the "competency" extra and is
 * handed to the adapter. The adapter's choice then goes back as the "competency" result with
 * RESULT_OK whenever the user leaves by system back or by the top-bar button. The two requests
 * share the isAnotherQueryCallback flag, so the loading view is hidden only after both have
 * answered.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.invokeitems.CoacheeGetIdpCompetencies;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetAllCompetencies;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.ChooseCompetenciesWithIDPAdapter;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;

import java.util.ArrayList;

/**
 * 选择能力项Activity
 * 
 */
public class ReflectionCompetencyActivity extends Activity {
    private View loading;
    private ChooseCompetenciesWithIDPAdapter adapter;
    /**
     * False until the first of the two requests answers, by success or by a non-cache failure. The
     * second answer sees true and hides the loading view. For example, if the IDP list succeeds
     * first, the flag becomes true and the view stays up; if the full list then fails, the view is
     * hidden and the toast is shown.
     */
    private boolean isAnotherQueryCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi_list);

        initNavigationbar();
        loading = findViewById(R.id.loading);

        PullToRefreshListView listView = ((PullToRefreshListView) findViewById(R.id.listView));
        // Pull-to-refresh is switched off, so the lists are loaded only once, from onCreate.
        listView.setMode(Mode.DISABLED);
        adapter = new ChooseCompetenciesWithIDPAdapter(this);
        // getSerializableExtra returns null when the caller passed no "competency" extra, and that
        // null goes to the adapter as the current choice.
        Competency competency = (Competency) getIntent().getSerializableExtra("competency");
        adapter.setChoosedCompetency(competency);
        listView.setAdapter(adapter);

        queryTwoKindsOfCompetencies();
    }

    /**
     * 初始化顶部活动栏
     */
    private void initNavigationbar() {
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.add_reflection_classification);
        ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
        leftBtn.setImageResource(R.drawable.action_back);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The top-bar button goes through onBackPressed rather than finish(), so this exit
                // also returns the result.
                onBackPressed();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The result always carries the adapter's current choice, which is the incoming value if
        // the user picked nothing.
        data.putExtra("competency", adapter.getChoosedCompetency());
        // 返回时总是带回当前选择的能力项
        setResult(Activity.RESULT_OK, data);
        // setResult has to come before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * 请求两种可选的能力项（IDP中的能力项和全部能力项）
     */
    private void queryTwoKindsOfCompetencies() {
        // The flag is reset before both requests are launched back to back; neither request waits
        // for the other.
        isAnotherQueryCallback = false;
        queryIdpCompetencies();
        queryAllCompetencies();
    }

    /**
     * 查询用户IDP项目下的能力项（调用获取IDP能力项的webAPI）
     */
    private void queryIdpCompetencies() {
        loading.setVisibility(View.VISIBLE);
        CoacheeGetIdpCompetencies item = new CoacheeGetIdpCompetencies(UserConfiguration.getUserId(this), LanguageUtils.getLanguage(getResources()));
        CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                if (isFinishing())
                    return;
                // The first answer only flips the flag, and the second answer hides the loading
                // view.
                if (isAnotherQueryCallback)
                    loading.setVisibility(View.GONE);
                else
                    isAnotherQueryCallback = true;
                ArrayList<Competency> competencies = ((CoacheeGetIdpCompetencies) item).getOutput();
                // The IDP list goes into its own slot in the adapter, separate from the full list
                // set in queryAllCompetencies.
                adapter.setIDPCompetencies(competencies);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                // A cache failure returns before touching the flag, so it does not count as one of
                // the two answers.
                if (isFinishing() || isFromCache)
                    return;
                if (isAnotherQueryCallback)
                    loading.setVisibility(View.GONE);
                else
                    isAnotherQueryCallback = true;
                CoacheeApp.showToast(R.string.get_data_failed);
            }
        });
    }

    /**
     * 查询所有能力项
     */
    private void queryAllCompetencies() {
        loading.setVisibility(View.VISIBLE);
        CompetencyGetAllCompetencies item = new CompetencyGetAllCompetencies(LanguageUtils.getLanguage(getResources()));
        CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                if (isFinishing())
                    return;
                if (isAnotherQueryCallback)
                    loading.setVisibility(View.GONE);
                else
                    isAnotherQueryCallback = true;
                ArrayList<Competency> competencies = ((CompetencyGetAllCompetencies) item).getOutput();
                // Fills the adapter's other slot with the full competency list.
                adapter.setOthersCompetencies(competencies);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                if (isFinishing() || isFromCache)
                    return;
                if (isAnotherQueryCallback)
                    loading.setVisibility(View.GONE);
                else
                    isAnotherQueryCallback = true;
                CoacheeApp.showToast(R.string.get_data_failed);
            }
        });
    }
}
