/*
 * Lists service stations near the device, starting from the city and district in the launching
 * intent. initContent first reads those extras and looks them up through SaleDataManager, then
 * creates a stopped location client wired to LocationResultListener. A non-empty result is handed
 * to a DelayedResultRunnable on a new thread. The refresh button restarts locating while spinning
 * its icon. Leaving by the back key or by destruction finishes with the reverse transition
 * animation.
 */
package com.ralsadex.account.activity.chinasale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.homestat.SaleDataManager;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.log.Logger;

import java.util.List;

public class NearbyServiceSiteActivity extends TitleBaseActivity implements View.OnClickListener {

    List<HomeStatInfo> nearbyStations;
    ListView stationListView;
    ImageButton   refreshButton;
    LocationClient   locationClient;
    Animation  refreshAnimation;
    int refreshCount = 0;
    /**
     * Starts empty but initViews replaces it with the intent extra, which can be null.
     */
    String city = "";
    SaleDataManager saleManager;
    long lastClickTime = 0;
    String district = "";
    /**
     * Created on the thread that builds the activity, so messages posted to it from other threads
     * are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new NearbyResultHandler(this);


    private final BDLocationListener locationListener = new LocationResultListener(this);


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_service_sites_nearby;
    }



    @Override
    protected int getRightTitleLayoutId() {
        return R.layout.title_bar_right_add;
    }


    @Override
    protected void initContent(Bundle arg0, View contentView) {
         this.initViews(contentView);
        this.initLocationClient();
    }





    void    initViews(View contentView)
    {
        this.stationListView = (ListView)contentView.findViewById(R.id.nearby_sites_lv);
        this.refreshButton = (ImageButton)findViewById(R.id.refresh_ib);
        this.refreshButton.setOnClickListener(this);
        // Each turn of the rotation lasts 2000 ms and repeats Integer.MAX_VALUE times, so it
        // effectively never ends on its own.
        this.refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_ani);
        this.refreshAnimation.setDuration(2000);
        // 设置循环动画数量
        this.refreshAnimation.setRepeatCount(Integer.MAX_VALUE);

        this.saleManager = new SaleDataManager(this);
        Intent intent = this.getIntent();
        this.city = intent.getStringExtra("city");
        this.district = intent.getStringExtra("district");
        // The lookup runs only when both extras are present; otherwise the list stays empty and no
        // toast appears.
        if(this.city!=null&&this.district!=null)
        {
            this.nearbyStations = this.saleManager.findStations(this.city,this.district);
            // An empty result shows the no-result toast; otherwise the results are delivered
            // through a separate thread.
            if(this.nearbyStations.size()==0||this.nearbyStations==null)
            {
                UiHelper.showToastResource(this, R.string.service_nearby_noresult, false);
            }else {
                Thread thread = new Thread(new DelayedResultRunnable(this));
                thread.start();
            }
        }
    }

   /**
    * Restarts location: the client is stopped first so the new options take effect, then a fix is
    * requested at once, with a 600000 ms (10 minute) scan span.
    */
   void inflateContent()
    {
        stopLocation();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setPriority(2);
        option.disableCache(true);
        option.setCoorType("bd09ll");
        option.setAddrType("all");
        option.setScanSpan(600000);
        locationClient.setLocOption(option);
        locationClient.start();
        locationClient.requestLocation();
        Logger.debug("NearbyServiceSiteActivity", "Start loc");

    }

    void   stopLocation()
    {
        if(locationClient!=null) {
            locationClient.stop();
        }

        Logger.debug("NearbyServiceSiteActivity", "Stop loc");
    }

    /**
     * Must run before inflateContent, which uses locationClient without a null check; initContent
     * keeps that order.
     */
    void    initLocationClient()
    {
        this.locationClient = new LocationClient(this.getApplicationContext());
        this.locationClient.registerLocationListener(this.locationListener);
        locationClient.stop();
    }




    /**
     * Only the refresh button is handled, and there is no double-click guard, so each tap restarts
     * locating and the animation.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch(id)
        {

            case R.id.refresh_ib:
                this.inflateContent();
                this.refreshButton.startAnimation(this.refreshAnimation);
                break;

        }


    }

    /**
     * The client is stopped and cleared only while started. finish and the reverse transition also
     * run here, so this exit animates the same way as the back key.
     */
    @Override
    protected void onDestroy() {
    	if(locationClient!=null&&locationClient.isStarted())
        {
            locationClient.stop();
            locationClient = null;
        }
        NearbyServiceSiteActivity.this.finish();
        overridePendingTransition(R.anim.pre_in_anim, R.anim.pre_out_anim);
        super.onDestroy();
    }

    /**
     * Back is consumed so the page closes with the reverse transition instead of the default one;
     * all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NearbyServiceSiteActivity.this.finish();
            overridePendingTransition(R.anim.pre_in_anim, R.anim.pre_out_anim);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onTitleReady() {
        super.onTitleReady();

        this.setTitleColor(this.getResources().getColor(R.color.blue_main));
        this.setBackButtonVisible(true);
        this.setTitleIcon((Drawable) null);
        this.setTitleResId(R.string.service_sites_nearby);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

   
}
