package com.ralsadex.account.sync.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsadex.account.activity.sale.util.FeedbackCollector;
import com.ralsadex.account.edog.FeedbackInformationService;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;

/**
 * Starts FeedbackInformationService when Wi-Fi is connected and hasUploadedImei is false. Other
 * network states are only logged.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NetworkBroadcastReceiver", "onReceive");
        if (intent != null) {
            // Read on every broadcast, but only the connectivity branch checks it.
            boolean allow =  UserCenterPrefs.getBoolean2(context, "allow_network");
            String action = intent.getAction();
            if (action
                    .equals("android.net.conn.CONNECTIVITY_CHANGE") ) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // Used for logging only. The start decision below asks NetworkHelper instead.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE)
                        Logger.info(NetworkBroadcastReceiver.class.getSimpleName(),
                                "network reachable via wwan");
                    else if (info.getType() == ConnectivityManager.TYPE_WIFI)
                        Logger.info(NetworkBroadcastReceiver.class.getSimpleName(),
                                "network reachable via wifi");
                } else {
                    Logger.info(NetworkBroadcastReceiver.class.getSimpleName(),
                            "network not reachable");
                }

                // All three must hold: Wi-Fi connected, nothing uploaded yet, and allow_network
                // set.
                if (NetworkHelper.getInstance().isWifiConnected()  && !FeedbackCollector.hasUploadedImei(context) && allow) {
                    Intent intent2 = new Intent(context,
                            FeedbackInformationService.class);
                    context.startService(intent2);
                    Logger.info(NetworkBroadcastReceiver.class.getSimpleName(),
                            "FeedbackInformationService reachable via wifi");
                }
            } else if (action.equals("com.ralsadex.account.networkallow")){
                // This action starts the service without checking allow_network. Wi-Fi and the
                // upload flag are still required.
                if (NetworkHelper.getInstance().isWifiConnected()  && !FeedbackCollector.hasUploadedImei(context)) {
                    Intent intent2 = new Intent(context,
                            FeedbackInformationService.class);
                    context.startService(intent2);
                    Logger.info(NetworkBroadcastReceiver.class.getSimpleName(),
                            "FeedbackInformationService reachable via wifi");
                }
            }
        }
    }
}
