/*
 * Wizard step with three checkboxes for contacts, call-log and SMS syncing, preset from the
 * current session's SyncSetting when one exists. Check changes and the next-step tap are handled
 * by the WizardSyncCheckListener and WizardSyncClickListener built in the constructor. finishOk
 * returns RESULT_OK, which WizardEntryActivity takes as setup complete. The back key is ignored
 * and the back arrow hidden, so the step can only be left forward.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.SyncSetting;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.base.sync.sms.SmsDbUtil;

public class WizardSyncSettingActivity extends BaseActivity
{

    public WizardSyncSettingActivity()
    {
        unusedFlag = false;        
        checkedListener = new WizardSyncCheckListener(this);
        clickListener = new WizardSyncClickListener(this);
    }
    
    /**
     * Shows a toast only when SmsDbUtil.enabled is false; it changes nothing else.
     */
    final void checkSmsWritePermission()
    {
        if(!SmsDbUtil.enabled){
            UiHelper.showToastResource(this, R.string.sms_write_not_allowed, false);
        }
    }
    
    
    /**
     * -1 is RESULT_OK, the value WizardEntryActivity needs for request 4097.
     */
    final void finishOk()
    {
        setResult(-1);
        finish();
    }

    /**
     * If the session, its account info or the sync setting is null, the boxes keep their layout
     * defaults.
     */
    protected void initViews()
    {
        contactsCb = (CheckBox)findViewById(R.id.contacts_cb);
        callLogCb = (CheckBox)findViewById(R.id.call_log_cb);
        smsCb = (CheckBox)findViewById(R.id.sms_cb);
        contactsCb.setOnCheckedChangeListener(checkedListener);
        callLogCb.setOnCheckedChangeListener(checkedListener);
        smsCb.setOnCheckedChangeListener(checkedListener);
        nextStepView = (TextView)findViewById(R.id.next_step_view);
        nextStepView.setText(R.string.next_step);
        nextStepView.setOnClickListener(clickListener);
        accountSession = AccountContext.getAccountSession();
        if(accountSession != null)
        {
            accountInfo = accountSession.getAccountInfo();
            if(accountInfo != null){
                syncSetting = accountInfo.syncSetting;
                if(syncSetting != null)
                {
                    contactsCb.setChecked(syncSetting.enableContactsSyncing);
                    callLogCb.setChecked(syncSetting.enableCallRecordsSyncing);
                    smsCb.setChecked(syncSetting.enableSMSSyncing);
                }
            }
        }
        // Hiding the back arrow, together with onKeyDown, leaves next step as the only way out.
        findViewById(R.id.iv_back).setVisibility(View.GONE);
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_sync_setting);
        syncManager =  SyncManager.getInstance();
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // The back key is swallowed so the wizard step cannot be left this way
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	return 4 == keyCode ? false : super.onKeyDown(keyCode, event);
    }


    private SyncManager syncManager;
    TextView nextStepView;
    CheckBox contactsCb;
    CheckBox callLogCb;
    CheckBox smsCb;
    boolean unusedFlag;
    SyncSetting syncSetting;
    private AccountManager2 accountSession;
    private AccountInfo accountInfo;
    CompoundButton.OnCheckedChangeListener checkedListener;
    View.OnClickListener clickListener;
}
