/*
 * Shows after-sale service stations filtered by a province and city picker, updates that station
 * data from the server, and locates the device to open a nearby-stations page. Setup posts message
 * 0 to SitesMessageHandler, which builds a SaleDataManager, loads the cached stations and province
 * names, and sets a default selection. ProvinceSelectListener and CitySelectListener change the
 * selection and post message 1 to rebuild the list. A sync result comes back as a SaleEvent
 * through SaleEventListener, which posts messages 5, 6 or 7. Location runs through checkLocation,
 * LocationPermissionTask and the Baidu LocationClient, whose fixes reach LocationReceiver and then
 * openNearbyPage, and these helpers read and write this activity's package-private fields
 * directly.
 */
package com.ralsadex.account.activity.chinasale;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.homestat.SaleDataManager;
import com.ralsadex.account.activity.sale.homestat.SaleEvent;
import com.ralsadex.account.activity.sale.homestat.SaleRequest;
import com.ralsadex.account.activity.sale.util.StationDialer;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.SelectDialog;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.codec.ByteCodec;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.BytesEncoder;
import com.ralsadex.framework.util.DisplayUtil;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChinaServiceSitesActivity extends TitleBaseActivity  implements  View.OnClickListener{

    ProgressDialog  progressDialog;
    protected SaleDataManager  saleManager;
    /**
     * Last station data version sent with sync requests; this literal is the fallback whenever the
     * manager reports no stored version.
     */
    protected String updateTimestamp = "2014-10-09 19:17:11";
    protected LinearLayout provinceLayout;
    protected LinearLayout cityLayout;
    protected TextView provinceTextView;
    protected TextView cityTextView;
    protected String selectedProvince;
    protected String selectedCity;
    ListView stationListView;

    protected List<HomeStatInfo> stationList;
    /**
     * Stations grouped by province and then by city; updateStations rebuilds it and message 1 of
     * the handler reads it.
     */
    protected Map<String, Map<String, List<HomeStatInfo>>> stationMap;

    protected Set<String> provinceSet;
    /**
     * Static, so it is shared by every instance in the process: the first checkLocation with GPS
     * on always goes through LocationPermissionTask, and later calls skip it once the
     * allow_location preference is true.
     */
    private static boolean firstLocateFlag = true;

    private PopupWindow popupWindow;

    long    lastUpdateTime = 0;
    long    lastClickTime  ;

    private ImageButton hotlineButton;

    private TextView hotlineText;

    LocationClient locationClient;

    String[] provinceNames;
    String[] cityNames;
    Set<String> cityNameSet;
    String city;
    String district;

    /**
     * Data loading, sync results and the GPS tip are all driven through this handler's message
     * codes (0, 1 and 5 to 8), so helper classes can post to it from their callbacks.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new SitesMessageHandler(this);


    private  EventListener<SaleEvent> saleEventListener = new SaleEventListener(this);



    /**
     * Binds the picker rows and the hotline button to this activity's onClick and registers for
     * SaleEvent notifications, which onDestroy undoes. The hotline views are looked up on the
     * activity, not on contentView.
     */
    private void initViews(View contentView) {
        this.provinceLayout = (LinearLayout)contentView.findViewById(R.id.province_ll);
        this.provinceLayout.setOnClickListener(this);

        stationListView = (ListView) contentView.findViewById(R.id.service_sites_lv);
        this.cityLayout = (LinearLayout)contentView.findViewById(R.id.city_ll);
        this.cityLayout.setOnClickListener(this);


        this.hotlineButton = (ImageButton) findViewById(R.id.hotline_ib);
        hotlineButton.setOnClickListener(this);
        this.hotlineText = (TextView)findViewById(R.id.default_hotline);
        String formatedHotLine = StationDialer.joinNumbersForDisplay("400-555-0100/400-555-0199");
        this.hotlineText.setText(formatedHotLine);


        provinceTextView = (TextView) contentView.findViewById(R.id.province_tv);
        cityTextView = (TextView) contentView.findViewById(R.id.city_tv);

        NotificationCenter.getInstance().register(SaleEvent.class, saleEventListener);
    }

    /**
     * The TextView is built only to resolve the tip string into a CharSequence for the dialog;
     * GpsSettingsListener receives the button presses.
     */
    final   void  showGpsTip()
    {

        TextView  textView = new TextView(this);
        textView.setText(R.string.station_activate_gps_tip);
        ConfirmDialogHelper.showConfirmDialog(this, R.string.station_activate_gps, R.drawable.ic_warning, textView.getText(),R.string.ok, R.string.cancel,  new GpsSettingsListener(this));
    }


    @Override
    protected void onTitleReady() {
        super.onTitleReady();

        this.setTitleColor(this.getResources().getColor(R.color.blue_main));
        this.setBackButtonVisible(true);
        this.setTitleIcon((Drawable) null);
        this.setTitleResId(R.string.after_sale);

    }

    /**
     * Creates the location client and attaches LocationReceiver but leaves it stopped;
     * startLocating needs this to have run because it uses locationClient without a null check.
     */
    void    inflateContent()
    {
        this.locationClient = new LocationClient(this.getApplicationContext());
        this.locationClient.registerLocationListener(this.locationListener);
        locationClient.stop();
    }


    /**
     * Sends a station sync request for the stored version and returns what RequestRunner.execute
     * reported; the outcome arrives later as a SaleEvent. When execute reports failure, this
     * method dismisses the progress dialog and shows the no-network toast itself.
     */
    final boolean  requestStationSync() {
        long currentTime = System.currentTimeMillis();
        String   timestamp = String.valueOf(currentTime);

        this.updateTimestamp = this.saleManager.loadStationJson();
        if(TextUtils.isEmpty(this.updateTimestamp))
        {
            this.updateTimestamp ="2014-10-09 19:17:11";
        }


        // sign the sync request with the last update time and the current time
        String mdString = new StringBuilder(this.updateTimestamp).append("0").append(timestamp).append("APP_SECRET").toString();
        byte[] bytes = null;

        try {
            bytes = ByteCodec.getBytes(mdString, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        // The encoded input is the version, the literal "0", the millisecond time and a fixed
        // suffix: version V at time T gives V + "0" + T + suffix. The same V, "0" and T are passed
        // to SaleRequest along with the encoded value.
        String md5 = BytesEncoder.encode(bytes);


        SaleRequest saleRequest = new SaleRequest(this.updateTimestamp, "0", timestamp,md5);
        RequestRunner  runner = new RequestRunner(saleRequest);
        boolean result =  runner.execute();
        if(!result)
        {
            this.progressDialog.dismiss();
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }

        return result;

    }

    /**
     * Placeholder hints appear when nothing is chosen: a null province resets both labels, while a
     * null city resets only the city label.
     */
    final   void    refreshRegionLabels()
    {
        if(this.selectedProvince==null)
        {
            this.provinceTextView.setText(R.string.tip_provience);
            this.cityTextView.setText(R.string.tip_city);
        }else{
            if(this.selectedCity==null)
            {
                this.cityTextView.setText(R.string.tip_city);
            }else{
                this.cityTextView.setText(this.selectedCity);
            }

            this.provinceTextView.setText(this.selectedProvince);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sale_china_servicesites;
    }


    /**
     * Views and the stopped location client are set up first, and loading the stations is deferred
     * by posting message 0 after 100 ms; saleManager stays null until that message runs.
     */
    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        initViews(contentView);
        inflateContent();
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    protected int getRightTitleLayoutId() {
        return R.layout.title_bar_right_more;
    }

    // initiate the right title layout
    @Override
    protected void onRightTitleInflated(View rightLayout) {
        ImageButton moreImageButton = (ImageButton) rightLayout
                .findViewById(R.id.more_ib);

        moreImageButton.setOnClickListener(new MoreMenuClickListener(this,moreImageButton));
    }





    /**
     * Clicks within 1000 ms of the last accepted one are dropped for every view handled here. For
     * example, after a click accepted at 5000 ms, a click at 5600 is ignored and one at 6100 is
     * handled. lastClickTime starts at 0, so the first click always passes.
     */
    @Override
    public void onClick(View v) {

        long tmp = System.currentTimeMillis();
        if(tmp-lastClickTime<1000)
        {
            return;
        }
        lastClickTime = tmp;
        int id = v.getId();
        if(R.id.province_ll==id)
        {
            // The province picker opens only after message 0 has filled provinceNames;
            // ProvinceSelectListener maps the chosen index back into that same array.
            if(this.provinceNames!=null) {
                SelectDialog dialog0 = new SelectDialog(this);
                SelectDialog dialog = new SelectDialog(this);
                dialog.setTitle(R.string.tip_provience);
                dialog.setDividerColor(getResources().getColor(R.color.grey_line));
                dialog.setCancelable(true);
                dialog.setItems(provinceNames, new    ProvinceSelectListener(this));
                dialog.show();
            }
        }else if(R.id.city_ll==id)
        {
            // The city picker needs a chosen province and a non-empty station list. City names are
            // sorted with a Chinese collator, and CitySelectListener indexes this same sorted
            // cityNames array.
            if(!TextUtils.isEmpty(this.selectedProvince)&&this.stationList!=null&&!this.stationList.isEmpty()) {
                Set<String> citySet = this.saleManager.citiesOf(this.selectedProvince,this.stationList);
                if (citySet!=null) {
                    this.cityNames = citySet.toArray(new String[0]);
                    Collator collator = Collator.getInstance(Locale.CHINA);
                    Arrays.sort(this.cityNames, collator);

                   if (this.cityNames!=null) {
                        SelectDialog dialog0 = new SelectDialog(this);
                        SelectDialog dialog = new SelectDialog(this);
                        dialog.setDividerColor(getResources().getColor(R.color.grey_line));
                        dialog.setCancelable(true);

                        dialog.setTitle(R.string.tip_city);
                        dialog.setItems(this.cityNames, new    CitySelectListener(this));
                       dialog.show();
                    }
                }
            }
        }else if(R.id.hotline_ib==id)
        {
            StationDialer.dialStationNumber(this,"400-555-0100/400-555-0199");
        }

    }


    /**
     * Regroups only non-empty input; an empty or null list keeps the previous stationMap, which
     * may still be null.
     */
    void    updateStations(List<HomeStatInfo> stationList)
    {
        if(stationList!=null&&!stationList.isEmpty())
        {
            this.stationMap = this.saleManager.groupStations(stationList);
        }
    }

    /**
     * The popup is dismissed because it was sized to the old screen width. Message 0 then reloads
     * the stations and resets the selection to the default province and city, so a rotation
     * discards the user's choice.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if(this.popupWindow!=null&&this.popupWindow.isShowing())
        {
            this.popupWindow.dismiss();
        }
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Unregistering first stops SaleEvent callbacks from reaching this activity after it is
     * destroyed. Pending messages 5, 6 and 7 are removed, while other codes stay queued.
     */
    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unregister(SaleEvent.class, saleEventListener);
        super.onDestroy();
        if(this.progressDialog!=null&&this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if(this.handler!=null)
        {
            this.handler.removeMessages(5);
            this.handler.removeMessages(7);
            this.handler.removeMessages(6);
        }

        // The client is stopped and cleared only while it is running; a stopped client keeps its
        // reference.
        if(this.locationClient!=null&&this.locationClient.isStarted())
        {
            this.locationClient.stop();
            this.locationClient = null;
        }

    }


    /**
     * Each call inflates a new menu and replaces popupWindow, which onConfigurationChanged later
     * dismisses. The popup spans the screen width and is 50 dp tall. Being focusable and
     * outside-touchable with a background drawable lets a tap outside close it. Both entries share
     * one ChinaSitesMenuListener.
     */
    @SuppressLint("InflateParams")
    protected PopupWindow createMorePopup() {


        View contentView = LayoutInflater.from(this).inflate(R.layout.view_feedback_menu, null);

        this.popupWindow = new PopupWindow(contentView, DisplayUtil.getScreenWidth(this), DisplayUtil.dip2px(this, 50F));
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);

        this.popupWindow.setBackgroundDrawable(new ColorDrawable());

        TextView outbox_tv = (TextView)contentView.findViewById(R.id.outbox_tv);
        outbox_tv.setText(R.string.service_sites_nearby);

        TextView setting_tv =(TextView)contentView.findViewById(R.id.setting_tv);
        setting_tv.setText(R.string.service_sites_update);

        ChinaSitesMenuListener listener = new ChinaSitesMenuListener(this,this.popupWindow);
        outbox_tv.setOnClickListener(listener);
        setting_tv.setOnClickListener(listener);

        return this.popupWindow;
    }



    private final BDLocationListener locationListener = new LocationReceiver(this);


    /**
     * With GPS off, message 8 shows the GPS tip. With GPS on, LocationPermissionTask is posted
     * when this is the first check in the process or allow_location is not set; otherwise locating
     * starts at once.
     */
    public  void  checkLocation()
    {
        if(!isGpsEnabled())
        {

            this.handler.sendEmptyMessage(8);


        }else {
            if(firstLocateFlag || !UserCenterPrefs.getBoolean2(this, "allow_location"))
            {
                firstLocateFlag = false;
                Handler handler = new Handler();
                LocationPermissionTask task = new LocationPermissionTask(this);
                handler.postDelayed(task, 0);
            }else{
                startLocating();
            }


        }
    }

    /**
     * Restarts the client with fresh options and asks for a fix immediately. The 600000 ms scan
     * span repeats the fix every 10 minutes while the client runs, and each fix goes to
     * LocationReceiver.
     */
    void    startLocating()
    {
        this.stopLocating();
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
        Logger.debug("ChinaServiceSitesActivity", "Start loc");

    }

    void    stopLocating()
    {
        if(locationClient!=null) {
            locationClient.stop();
        }

        Logger.debug("ChinaServiceSitesActivity", "Stop loc");
    }

    /**
     * Only the GPS provider counts; an available network location provider does not make this
     * true.
     */
    public  boolean   isGpsEnabled()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return true;
        }else {
            return false;
        }

    }
    /**
     * City and district go as extras that NearbyServiceSiteActivity reads in initViews; CLEAR_TOP
     * removes any activities above an existing instance of that page in the task.
     */
    void  openNearbyPage()
    {
        Intent intent = new Intent();
        intent.setClass(this, NearbyServiceSiteActivity.class);
        intent.putExtra("city", this.city);
        intent.putExtra("district", this.district);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.next_in_anim, R.anim.next_out_anim);
    }


}
