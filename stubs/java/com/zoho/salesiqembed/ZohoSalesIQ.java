/*
 * Stand-in for the Zoho SalesIQ chat SDK, which no registry here serves. It has only the call the
 * app makes and only logs it; no chat is set up.
 */
package com.zoho.salesiqembed;

import android.app.Application;
import android.util.Log;

public class ZohoSalesIQ {

    public static void init(Application application, String appKey, String accessKey) {
        Log.i("ZohoSalesIQ", "init for " + application.getPackageName() + " with app key " + appKey);
    }
}
