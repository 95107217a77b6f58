package com.privara;

import android.app.Application;
import android.os.Environment;

import com.privara.utilities.CommonUtils;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.io.File;

/**
 * PrivaraApplication.java
 * <p>
 * Application class: clears the app folder and initialises the chat SDK on start.
 */
public class PrivaraApplication extends Application {

    private File privaraFolder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs on every process start, before the chat SDK is set up, and is what assigns the
        // folder that getPrivaraFolder returns.
        deleteContentsofDir();
        initZohoSDK();
    }

    /**
     * Method that deletes all the content saved in the app folder.
     */

    public void deleteContentsofDir() {

        // Below API 30 the folder sits on shared external storage under the app name, so its path
        // depends on the OS version.
        if (CommonUtils.isAPIVersion30ORMore()) {
            // this call to delete a directory is OK here because the directory getFilesDir() returns
            // is a specific to this app and a special folder for app data
            privaraFolder = getFilesDir();
        } else {
            // use of w/e storage that is not your app only specific file storage
            privaraFolder =
                    CommonUtils.createFolder(Environment.getExternalStorageDirectory()
                            + File.separator + getResources().getString(R.string.app_name));
        }

        CommonUtils.deleteContentsOfDirectory(privaraFolder);
    }


    /**
     * Null until deleteContentsofDir has run, which onCreate does first.
     */
    public File getPrivaraFolder() {
        return privaraFolder;
    }


    private void initZohoSDK() {
        String appKey = "YOUR_ZOHO_APP_KEY";
        String accessKey = "YOUR_ZOHO_ACCESS_KEY";
        ZohoSalesIQ.init((PrivaraApplication) getApplicationContext(), appKey, accessKey);
    }

}
