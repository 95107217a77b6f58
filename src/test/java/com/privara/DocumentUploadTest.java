/*
 * Robolectric tests that press submit on the document screen and check what the documents service
 * stores, by reading its store folder on disk. Each test writes a token to "privara_prefs", then
 * submits and polls the main looper until the progress bar hides. Success is judged by three
 * things: the stored bytes match the sent file, the sent file is deleted, and the screen finishes
 * with isDocUploaded true. Refusals are judged by the message shown and by the screen staying
 * open.
 */
package com.privara;

import static com.privara.DocCaptureActivityTest.CAR;
import static com.privara.DocCaptureActivityTest.app;
import static com.privara.DocCaptureActivityTest.documentIntent;
import static com.privara.DocCaptureActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.privara.pojo.RequestPojoInfo.DocumentRequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Uploads to the documents-service stand-in, which .ci/run starts (stubs/docs-service/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class DocumentUploadTest {

    private static SharedPreferences preferences(String token) {
        // This is the file PrefStore reads. commit, unlike apply, writes before returning, so the
        // token is in place before the screen starts.
        SharedPreferences preferences = app().getSharedPreferences("privara_prefs", Context.MODE_PRIVATE);
        preferences.edit().putString("token", token).commit();
        return preferences;
    }

    /** Where the stand-in stores an upload; emptied first so that only this upload can fill it. */
    private static Path stored(String folder, String name) throws Exception {
        // The path is relative to the working directory the tests run in, with one folder per
        // document kind and key.
        Path path = Paths.get("stubs/docs-service/store", folder, name);
        Files.deleteIfExists(path);
        return path;
    }

    private static Intent contractIntent(String leadId) throws Exception {
        DocumentRequestInfo info = new DocumentRequestInfo();
        info.contractFile = DocCaptureActivityTest.document("contract.jpg", 90, 120);
        info.leadId = leadId;
        info.fileType = "rc";
        return documentIntent(CAR).putExtra(DocCaptureActivity.KEY_DOCUMENT_INFO, info);
    }

    /** Submits, then waits while the progress bar shows the upload running. */
    private static DocCaptureActivity submit(Intent intent) throws Exception {
        DocCaptureActivity activity = launch(intent).get();
        activity.findViewById(R.id.button_submit_doc).performClick();
        View progress = activity.findViewById(R.id.progressBar);
        // Submit is expected to show the progress bar at once, before the upload has any outcome.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Each round sleeps 20 ms and then idles the main looper, so results posted back to the
        // main thread get run. After at most 1000 rounds, about 20 seconds, the GONE check below
        // fails the test.
        for (int i = 0; i < 1000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        return activity;
    }

    private static void assertUploaded(DocCaptureActivity activity, File sent, byte[] bytes, Path stored) throws Exception {
        assertArrayEquals(bytes, Files.readAllBytes(stored));
        // A successful upload is expected to delete the file it sent.
        assertFalse(sent.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isDocUploaded", false));
    }

    @Test
    public void salesAndPurchaseDocumentsAreUploaded() throws Exception {
        preferences("test-token");
        for (boolean isPurchase : new boolean[] {false, true}) {
            // isPurchase picks the store folder: document-dv for false and document-da for true,
            // each under the registration number AB123. The file_name extra becomes the stored
            // name.
            Intent intent = documentIntent(CAR).putExtra("file_name", "registration.jpg").putExtra("isPurchase", isPurchase);
            File sent = new File(intent.getStringExtra("file_path"));
            byte[] bytes = Files.readAllBytes(sent.toPath());
            Path stored = stored((isPurchase ? "document-da" : "document-dv") + "/AB123", "registration.jpg");
            assertUploaded(submit(intent), sent, bytes, stored);
        }
    }

    @Test
    public void contractIsUploadedForTheLead() throws Exception {
        preferences("test-token");
        Intent intent = contractIntent("L7");
        // The contract is taken from the document info, not from file_path. It is stored under
        // document-siv and the lead id, keeping its own file name.
        File sent = ((DocumentRequestInfo) intent.getSerializableExtra(DocCaptureActivity.KEY_DOCUMENT_INFO)).contractFile;
        byte[] bytes = Files.readAllBytes(sent.toPath());
        Path stored = stored("document-siv/L7", "contract.jpg");
        assertUploaded(submit(intent), sent, bytes, stored);
    }

    @Test
    public void otherRefusalShowsItsMessageAndKeepsTheScreen() throws Exception {
        preferences("test-token");
        // The service refuses an empty lead id. The screen is expected to show the service's
        // message as a toast, keep the contract file and stay open.
        DocCaptureActivity activity = submit(contractIntent(""));
        assertEquals("Missing field lead_id", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app().getFilesDir(), "contract.jpg").exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedTokenLeadsToTheLoginScreen() throws Exception {
        for (Intent intent : new Intent[] {documentIntent(CAR).putExtra("file_name", "registration.jpg"), contractIntent("L7")}) {
            // Each round writes "expired" again, because dismissing the dialog in the round before
            // clears the token.
            SharedPreferences preferences = preferences("expired");
            DocCaptureActivity activity = submit(intent);
            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.regenerate_token),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // Dismissing the regenerate_token dialog is expected to clear the token and start
            // LoginActivity with exactly CLEAR_TOP and NEW_TASK. It should also finish the screen,
            // for a plain document and for a contract alike.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(preferences.contains("token"));
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        preferences("test-token");
        // A null active network makes CommonUtils.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DocCaptureActivity activity = launch(documentIntent(CAR).putExtra("file_name", "offline.jpg")).get();
        Path stored = stored("document-dv/AB123", "offline.jpg");
        // Without a network, the check_internet_connection dialog appears, the progress bar never
        // shows and nothing reaches the store.
        activity.findViewById(R.id.button_submit_doc).performClick();
        assertEquals(activity.getString(R.string.check_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertFalse(Files.exists(stored));
    }
}
