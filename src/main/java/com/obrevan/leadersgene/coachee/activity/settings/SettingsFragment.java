/*
 * Builds the settings screen. Most rows just open another activity, the profile row opens
 * PersonalProfileActivity for the signed-in user, logout hands over to LoginActivity, and a
 * version row shows and checks the app version. The notification switch is loaded from the coachee
 * record and drawn by initSwitch. It is toggled through a server request whose outcome either
 * keeps or reverts the drawn state. A language change returned from LanguageActivity restarts the
 * main activity on the settings tab.
 */
package com.obrevan.leadersgene.coachee.activity.settings;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevan.leadergene.common.entity.Coachee;
import com.obrevan.leadergene.common.invokeitems.CoacheeInformation;
import com.obrevan.leadergene.common.invokeitems.CoacheeSetNeedNotification;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.activity.LoginActivity;
import com.obrevan.leadersgene.coachee.activity.MainFragmentActivity;
import com.obrevan.leadersgene.coachee.app.CoacheeApp;
import com.obrevan.leadersgene.coachee.app.RequestCode;
import com.obrevan.leadersgene.coachee.app.UserConfiguration;
import com.obrevan.leadersgene.coachee.callback.OnClickStartActivityListener;
import com.obrevan.leadersgene.coachee.utils.VersionChecker;

public class SettingsFragment extends Fragment 
{
    /**
     * Text view whose right drawable shows the on or off state.
     */
    private TextView switchNotifications;
    /**
     * Updated from the server in queryNeedNotify and after a confirmed change. The click handler toggles from this value.
     */
    private boolean needNotification;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting, null);
        
        ((TextView)view.findViewById(R.id.activity_title)).setText(R.string.settings);

        view.findViewById(R.id.changePwdBtn).setOnClickListener(new OnClickStartActivityListener(ChangePwdActivity.class));

        view.findViewById(R.id.personalProfile).setOnClickListener(new 
        		View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		Intent intent = new Intent(arg0.getContext()
        				,PersonalProfileActivity.class);
        		Bundle bundle = new Bundle();
        		// Passing the signed-in user's own id makes PersonalProfileActivity show the
        		// own-profile view and allow avatar changes.
        		bundle.putString("UserId", ""+UserConfiguration.getUserId(arg0.getContext()));
        		intent.putExtras(bundle);
        		startActivity(intent);
        	}
        });
        
        view.findViewById(R.id.changeLanguageBtn).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(arg0.getContext() ,LanguageActivity.class);
                // This request code is matched in onActivityResult.
                startActivityForResult(intent, RequestCode.CHANGE_LANGUAGE);
            }
        });

        view.findViewById(R.id.comptencyBtn).setOnClickListener(new OnClickStartActivityListener(CompetencyActivity.class));
        view.findViewById(R.id.feedbackBtn).setOnClickListener(new OnClickStartActivityListener(FeedbackActivity.class));
        view.findViewById(R.id.appsBtn).setOnClickListener(new OnClickStartActivityListener(MoreAppsActivity.class));
        view.findViewById(R.id.aboutBtn).setOnClickListener(new OnClickStartActivityListener(AboutActivity.class));
        
        view.findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) 
            {
                // Logout goes to LoginActivity with the LOGOUT type and finishes the host
                // activity, so back does not return to it.
                Intent intent = new Intent(arg0.getContext() ,LoginActivity.class);
                intent.putExtra("type", RequestCode.LOGOUT);
                startActivity(intent);
                getActivity().finish();
            }
        });
        
        view.findViewById(R.id.versionCheck).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                VersionChecker.check(getActivity(), UserConfiguration.getUserId(getActivity()));
            }
        });
        
        // If the package info cannot be read, the version text is left as laid out.
        try 
        {
            TextView versionText = (TextView)view.findViewById(R.id.version);
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionText.setText("V" + versionName);
        } 
        catch (PackageManager.NameNotFoundException e) {
        }
        
        switchNotifications = (TextView)view.findViewById(R.id.switchNotifications);
        // The switch gets no click listener until this query succeeds, so taps before then do
        // nothing, and a failed query leaves it without one.
        queryNeedNotify();
        return view;
    }
    
    /**
     * The new state is drawn at once and reverted on a nonzero code or a failure. On code 0 the
     * new state is stored in needNotification and queried again.
     */
    private void changeNeedNotify(final boolean needChangeStatus)
    {
        initSwitch(needChangeStatus);
        CoacheeSetNeedNotification item = new CoacheeSetNeedNotification(UserConfiguration.getUserId(getActivity())
                ,true
                ,needChangeStatus);

        CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() 
        {
            @Override
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
            {
                // Callbacks check isAdded, so a fragment that has already been removed does not
                // touch its views.
                if (SettingsFragment.this.isAdded())
                {
                    // Code 0 means the change was accepted; any other code leads to the revert
                    // below.
                    int code = ((CoacheeSetNeedNotification) invokeItem).getOutput();
                    if (code == 0)
                    {
                        needNotification = needChangeStatus;
                        queryNeedNotify();
                    }
                    else
                    {
                        initSwitch(!needChangeStatus);
                    }
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache)
            {
                if (SettingsFragment.this.isAdded())
                {
                    initSwitch(!needChangeStatus);
                }
            }
        });   
    }
    
    /**
     * Reads the coachee record, stores and draws its needNotification flag, then attaches the
     * switch listener. Each success replaces the previous listener.
     */
    private void queryNeedNotify()
    {
        CoacheeInformation item = new CoacheeInformation(UserConfiguration.getUserId(getActivity()));
        CoacheeApp.getLeaderEngine().invokeAsync(item, 3, true, new HttpEngineCallback() 
        {
            @Override
            public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) 
            {
                if (SettingsFragment.this.isAdded())
                {
                    Coachee coachee = ((CoacheeInformation) invokeItem).getOutput(); 
                    // Assigning and drawing in one step keeps the field and the icon in agreement.
                    initSwitch(needNotification = coachee.needNotification);
                    switchNotifications.setOnClickListener(new View.OnClickListener() 
                    {
                        @Override
                        public void onClick(View arg0) {
                            // The new state is the opposite of the last stored value, not of what
                            // is currently drawn.
                            changeNeedNotify(!needNotification);
                        }
                    });
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem invokeItem, boolean isCache)
            {

            }
        });
    }
    
    /**
     * Only the right drawable is set; passing 0 clears the other three.
     */
    private void initSwitch(boolean status)
    {
        if (status)
        {
            switchNotifications.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_on, 0); 
        }
        else
        {
            switchNotifications.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_off, 0); 
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result for the language request restarts the screens; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.CHANGE_LANGUAGE)
        {
            //点了“确定”，跳转至首页并重启
            Intent mainIntent = new Intent(getActivity(), MainFragmentActivity.class);
            mainIntent.putExtra("tabId", R.id.settingsBtn);
            getActivity().finish();
            startActivity(mainIntent);
        }
    }
}
