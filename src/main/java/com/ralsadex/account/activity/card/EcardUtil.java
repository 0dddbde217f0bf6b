/*
 * Helpers for the card flow. The first is a SOAP call that uploads warranty data and maps the
 * reply to 0, 1 or -1. The other two manage a marker file that records activation. markActivated
 * creates the marker on external storage when it is mounted, otherwise in the app's data
 * directory, and isActivated reports true when FileCopier.isFileValid accepts either candidate
 * file.
 */
package com.ralsadex.account.activity.card;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsadex.account.activity.sale.util.FileCopier;
import com.ralsadex.base.utils.UserCenterPrefs;
import com.ralsadex.framework.network.UrlHelper;

import java.io.File;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class EcardUtil {
    
    /**
     * 保修期上传
     * @return 0，服务端返回T;
     *         1，服务端返回F;
     *         -1，上传失败或无结果
     */
    public static int uploadWarranty(Context context, String user, String imei, String time,
            String model) {
        String NAMESPACE = "http://tempuri.org/";
        String URL = "http://warranty.example:8000/Service/Customer/ImeiList.asmx?WSDL";
        String serviceMethod = "UploadWarranty";
        // The request body carries imei, user, time and model under the service's parameter names;
        // the time argument is sent as datEffecttime.
        SoapObject rpc = new SoapObject(NAMESPACE, serviceMethod);
        rpc.addProperty("strIMEI", imei);
        rpc.addProperty("strUser", user);
        rpc.addProperty("datEffecttime", time);
        rpc.addProperty("strModel", model);

        // A single CredentialSoapHeader element, holding UserName and UserPassword children, is
        // attached as the outgoing SOAP header.
        Element[] headers = new Element[1];
        headers[0] = new Element().createElement(NAMESPACE, "CredentialSoapHeader");
        Element userName = new Element().createElement(NAMESPACE, "UserName");
        userName.addChild(4, "YOUR_USER_NAME");
        headers[0].addChild(2, userName);
        Element userPassword = new Element().createElement(NAMESPACE, "UserPassword");
        userPassword.addChild(4, "YOUR_PASSWORD");
        headers[0].addChild(2, userPassword);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(rpc);
        // 加入验证信息
        envelope.headerOut = headers;
        // dotNet makes ksoap2 serialize the body in the style ASP.NET services expect, matching
        // the .asmx endpoint.
        envelope.dotNet = true;

        // Stays -1 unless the reply's UploadWarrantyResult is T or F; exceptions from the call or
        // from reading the reply are logged and also leave -1.
        int result = -1;
        try {
            HttpTransportSE ht = new HttpTransportSE(UrlHelper.build(URL));

            ht.call(NAMESPACE + serviceMethod, envelope);
            SoapObject rnew = (SoapObject) envelope.bodyIn;
            if (null != rnew) {
                Object res = rnew.getProperty(serviceMethod + "Result");
                if (null != res) {
                    if ("T".equals(res.toString())) {
                        result = 0;
                    } else if ("F".equals(res.toString())) {
                        result = 1;
                        // result is already 1 here, so if reading OriginalDate throws, the catch
                        // still returns 1; when present, the value is stored in preferences under
                        // key_original_date.
                        Object obj = rnew.getProperty("OriginalDate");
                        if (null != obj)
                            UserCenterPrefs.putStringChecked(context,
                                    "key_original_date", obj.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EcardUtil", String.valueOf(e.getMessage()), e);
        }
        return result;
    }
    
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    
    public static boolean isActivated(Context context) {
        boolean isActivated = false;
        // There are two candidate markers: activated.dat under the app data dir's ecard/key
        // folder, and the hidden .activated.dat at the external storage root; sdDir stays null
        // when storage is not mounted.
        File dataDir = new File(context.getApplicationInfo().dataDir + "/ecard/key/",
                "activated.dat");
        File sdDir = null;
        if (EcardUtil.isExternalStorageMounted())
            sdDir = new File(Environment.getExternalStorageDirectory(), ".activated.dat");
        // dataDir is never null here, so the result rests on FileCopier.isFileValid for the two
        // files.
        if ((null == dataDir && null == sdDir)
                || !(FileCopier.isFileValid(sdDir) || FileCopier.isFileValid(dataDir)))
            isActivated = false;
        else
            isActivated = true;
        return isActivated;
    }
    
    public static void markActivated(Context context) {
        // Only one marker is written per call: the external one when storage is mounted, the
        // app-data one only when it is not.
        if (EcardUtil.isExternalStorageMounted()) {
            File sdDir = Environment.getExternalStorageDirectory();
            if (!sdDir.exists())
                sdDir.mkdirs();
            File sdfile = new File(sdDir, ".activated.dat");
            // An existing marker is left as is, so calling this again has no further effect;
            // creation failures are printed and not rethrown.
            if (!sdfile.exists()) {
                try {
                    sdfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            File dataDir = new File(context.getApplicationInfo().dataDir + "/ecard/key/");
            // mkdirs creates ecard/key together with any missing parent folders.
            if (!dataDir.exists())
                dataDir.mkdirs();
            File dataFile = new File(dataDir, "activated.dat");
            if (!dataFile.exists()) {
                try {
                    dataFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
