/*
 * Shows one reflection, passed in the "reflection" extra, by fetching its full record by id and
 * filling in the subject, creation date, manager flag, competency name, status, description and a
 * grid of participant avatars. Control runs from onCreate to queryReflection and then, on success,
 * to printReflection. printReflection works from the fetched copy and may start a second request
 * for the competency name. Both requests share one loading view, so each callback hides it when it
 * finishes.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Competency;
import com.obrevan.leadergene.common.entity.Reflection;
import com.obrevan.leadergene.common.entity.ReflectionMember;
import com.obrevan.leadergene.common.entity.Role;
import com.obrevan.leadergene.common.invokeitems.CompetencyGetDetail;
import com.obrevan.leadergene.common.invokeitems.ReflectionGetReflectionDetail;
import com.obrevan.leadergene.common.utils.DensityUtils;
import com.obrevan.leadergene.common.utils.LanguageUtils;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;
import com.obrevan.leadersgene.coachee.view.AvatarView;

/**
 * 反思详情界面Activity
 */
public class ReflectionDetailActivity extends Activity {
    /**
     * Holds the intent's copy until the detail request succeeds, then the fetched record. Only id
     * and type are read from the intent's copy.
     */
    private Reflection reflection;

    private TextView nameText;// 显示反思标题
    private TextView createDateText;// 显示反思创建日期
    private TextView tomanagerText;// 显示反思是否转经理
    private TextView classText;// 显示反思的类别
    private TextView statusText;// 显示反思的状态
    private TextView descText;// 显示反思的描述
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reflection_detail);
        initNavigationbar();
        reflection = (Reflection) getIntent().getSerializableExtra("reflection");

        nameText = (TextView) findViewById(R.id.nameText);
        createDateText = (TextView) findViewById(R.id.createDateText);
        tomanagerText = (TextView) findViewById(R.id.tomanagerText);
        classText = (TextView) findViewById(R.id.classText);
        statusText = (TextView) findViewById(R.id.statusText);
        descText = (TextView) findViewById(R.id.descText);
        loading = findViewById(R.id.loading);

        // 类型为0的反思才显示转经理和类别两栏
        if (reflection.type == 0) {
            findViewById(R.id.line1).setVisibility(View.VISIBLE);
            findViewById(R.id.line2).setVisibility(View.VISIBLE);
            findViewById(R.id.manger_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.class_layout).setVisibility(View.VISIBLE);
        }


        queryReflection();
    }

    /**
     * 初始化活动栏
     */
    private void initNavigationbar() {
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.reflection_detail);
        ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
        leftBtn.setImageResource(R.drawable.action_back);
        leftBtn.setOnClickListener(new OnClickFinishListener());
        leftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 请求获取反思信息
     */
    private void queryReflection() {
        loading.setVisibility(View.VISIBLE);
        // Only the id from the intent is sent. Every displayed field comes from the server result.
        ReflectionGetReflectionDetail item = new ReflectionGetReflectionDetail(reflection.id);
        CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                reflection = ((ReflectionGetReflectionDetail) item).getOutput();
                printReflection();
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                // On failure the loading view is hidden and the text views keep their layout
                // values. No toast is shown, and cache failures are handled the same way.
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 将反思信息显示在界面上
     */
    private void printReflection() {
        nameText.setText(reflection.subject);
        // createdTime is treated as UTC, converted to local time, then formatted as date only.
        createDateText.setText(DateTimeUtility.getDateTimeString(DateTimeUtility.convertUtcToLocal(reflection.createdTime), "yyyy-MM-dd"));
        // This defaults to "否" and becomes "是" if any participant has the manager role.
        tomanagerText.setText("否");
        // The loop does not stop at the first match; any participant with the manager role leaves
        // the text set to "是".
        if (reflection.participants != null)
            for (ReflectionMember member : reflection.participants)
                if (member.role == Role.manager)
                    tomanagerText.setText("是");

        // With a null or empty GUID the default label is shown and no name request is made.
        if (Guid.isNullOrEmpty(reflection.competencyId))
            classText.setText(R.string.add_reflection_competency_default);
        else
            queryCompetencyName();

        // Status 0 shows the open label; any other value shows the closed label.
        statusText.setText(reflection.status == 0 ? R.string.reflection_open : R.string.reflection_closed);
        descText.setText(reflection.content);

        // The avatars are built straight away, while the competency name may still be loading.
        setReflectiongMembersAvatar();
    }

    /**
     * 反思信息中只有能力项的Id，查询能力项名称并显示
     */
    private void queryCompetencyName() {
        loading.setVisibility(View.VISIBLE);
        // The name is requested in the language of the current resources.
        CompetencyGetDetail item = new CompetencyGetDetail(reflection.competencyId, LanguageUtils.getLanguage(getResources()));
        CoacheeApp.getLeaderEngine().invokeAsync(item, 0, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
                Competency competency = ((CompetencyGetDetail) item).getOutput();
                classText.setText(competency.localizations_Name);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                if (isFinishing())
                    return;
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置反思相关人员的头像
     */
    private void setReflectiongMembersAvatar() {
        // Clearing the layout first means rebuilding the grid does not stack duplicate tables.
        LinearLayout avatarLayout = (LinearLayout) findViewById(R.id.avatar_layout);
        avatarLayout.removeAllViews();
        if((reflection!=null)&&(reflection.participants!=null)){
            int width =DensityUtils.getScreenWidth(this);
            // Columns = (screen width − 20dp) / 70dp, using integer division. On a 360px-wide
            // screen at density 1, (360−20)/70 = 4 columns.
            int colNum =(width - DensityUtils.dp2Px(this, 20))/ DensityUtils.dp2Px(this, 70);
            TableLayout table =new TableLayout(this);
            int rowNum;
            int membersNum;
            // 第一个成员的userId为空时跳过该成员
            boolean IsContain=!reflection.participants.isEmpty() && reflection.participants.get(0).userId.isEmpty();
            if(IsContain==true){
                membersNum=reflection.participants.size() - 1;
            }
            else membersNum=reflection.participants.size();
            // Always adds one row to the integer quotient. For example, 9 members in 4 columns
            // gives 9/4+1 = 3 rows.
            rowNum=membersNum/colNum +1;
            int i = 0, j = 0;
            int tag=0;
            // The tag is the offset into participants: 1 steps past the skipped first entry,
            // otherwise 0.
            if(IsContain==true){
                tag=1;
            }
            else tag=0;
            for(i=0;i<rowNum;i++){
                TableRow row=new TableRow(this);
                for(j =0 ; j<colNum;j++){
                    // This bound stops the last row from reading past the final member.
                    if(i*colNum + j<membersNum) {
                        // Grid slot (i, j) maps to participants[i*colNum + j + tag]. With 4
                        // columns and tag 1, slot (1, 0) reads participants[5].
                        ReflectionMember member = reflection.participants.get(i*colNum+j+tag);
                        AvatarView view = new AvatarView(this,member.userId);
                        row.addView(view);
                    }
                }
                table.addView(row);
            }
            avatarLayout.addView(table);
        }
    }
}
