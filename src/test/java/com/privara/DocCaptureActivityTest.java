/*
 * Robolectric tests that drive the document capture screen through its buttons and activity
 * results, then read back what it shows and which file it would upload next. Shared helpers write
 * JPEG files of a known size, launch the screen with a car, a title and a current file, and read
 * the path the screen saves in its instance state. DocumentUploadTest reuses several of these
 * helpers. Camera results are played by writing a photo through the uri the screen put in the
 * camera intent.
 */
package com.privara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.privara.pojo.CarModel;
import com.privara.pojo.RequestPojoInfo.DocumentRequestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DocCaptureActivityTest {

    /** FileProvider keeps its roots for the life of the process; each test runs in a new app folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, so it is reached by reflection. It is static, hence get(null).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Encodes a blank bitmap, so only the width and height of the result matter to the tests.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /**
     * Documents are written to the app's files directory, where the saved images are later checked
     * too.
     */
    static File document(String name, int width, int height) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), jpeg(width, height));
        return file;
    }

    /**
     * These are the three extras the screen reads on start. The current document is a 120x90 JPEG,
     * which is the size the first test expects to see shown.
     */
    static Intent documentIntent(CarModel car) throws Exception {
        return new Intent(app(), DocCaptureActivity.class)
                .putExtra("car_model", car)
                .putExtra("title", "Registration")
                .putExtra("file_path", document("current.jpg", 120, 90).getPath());
    }

    static final CarModel CAR = new CarModel("Volvo", "V70", "AB123");

    /**
     * setup runs create, start and resume, and idling the main looper then runs anything the
     * screen posted, so assertions see the settled screen.
     */
    static ActivityController<DocCaptureActivity> launch(Intent intent) {
        ActivityController<DocCaptureActivity> controller =
                Robolectric.buildActivity(DocCaptureActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Casts to BitmapDrawable, so the image view has to hold one. A size check on the bitmap tells
     * which image is shown.
     */
    static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageview_doc)).getDrawable()).getBitmap();
    }

    /** The file the screen would upload next. */
    static File current(ActivityController<DocCaptureActivity> controller) {
        // The screen is expected to save its current path under "filePath". Saving state is how
        // the test reads which file would be uploaded.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        return new File(state.getString("filePath"));
    }

    /** Presses the button and returns the activity it started for a result. */
    private static IntentForResult press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays the camera app: writes a photo with the given EXIF orientation through the uri. */
    private static void takePhoto(Uri output, int width, int height, int orientation) throws Exception {
        // A blank JPEG gets its EXIF orientation tag set. Its bytes are then written through the
        // content resolver to the output uri, as a camera app would.
        File photo = new File(app().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), jpeg(width, height));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        // Advancing the main looper by a second lets delayed main-thread work run before the
        // result is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void opensWithTitleCarAndCurrentDocumentAndReturnsFromBack() throws Exception {
        ActivityController<DocCaptureActivity> controller = launch(documentIntent(CAR));
        DocCaptureActivity activity = controller.get();
        // The "Registration" title is expected in upper case. The car line joins brand, model and
        // registration number with single spaces.
        assertEquals("REGISTRATION", text(activity, R.id.textview_title));
        assertEquals("Volvo V70 AB123", text(activity, R.id.textview_car_details));
        assertSize(120, 90, shown(activity));
        activity.onBackPressed();
        // Backing out without an upload still returns RESULT_OK, with isDocUploaded false. The
        // default of true makes a missing extra fail the check.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isDocUploaded", true));

        DocumentRequestInfo info = new DocumentRequestInfo();
        info.contractFile = document("contract.jpg", 90, 120);
        // With an empty model, the car line drops the model and its space. The contract file from
        // the document info, 90x120, is shown instead of the file_path image.
        Intent intent = documentIntent(new CarModel("Volvo", "", "AB123")).putExtra(DocCaptureActivity.KEY_DOCUMENT_INFO, info);
        activity = launch(intent).get();
        assertEquals("AB123", text(activity, R.id.textview_car_details));
        assertSize(90, 120, shown(activity));
        activity.findViewById(R.id.doccapture_imageview_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoIsTurnedScaledSavedAndShown() throws Exception {
        // With CAMERA granted up front, the click starts the camera at once instead of asking
        // first.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<DocCaptureActivity> controller = launch(documentIntent(CAR));
        DocCaptureActivity activity = controller.get();
        IntentForResult camera = press(activity, R.id.doc_capture_imageview_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.privara.provider", output.getAuthority());
        // The output uri comes from the app's FileProvider and names a file of digits followed by
        // ".jpg".
        assertTrue(output.getLastPathSegment().matches("\\d+\\.jpg"));

        // A cancelled result has to leave both the shown image and the current file as they were.
        activity.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
        assertSize(120, 90, shown(activity));
        assertEquals("current.jpg", current(controller).getName());

        // Trace of the expected size: turned by 90 degrees, the 2000x1000 photo becomes 1000x2000.
        // Brought to a longer side of 1500, a scale of 0.75, it becomes 750x1500.
        takePhoto(output, 2000, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        // The camera's file is found in the files directory under the uri's last path segment.
        assertTrue(new File(app().getFilesDir(), output.getLastPathSegment()).exists());
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertSize(750, 1500, shown(activity));
        File saved = current(controller);
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        // The turned and scaled image is expected in a new digits-named file rather than the
        // camera's own file, and in the same files directory.
        assertNotEquals(output.getLastPathSegment(), saved.getName());
        assertEquals(app().getFilesDir(), saved.getParentFile());
        assertSize(750, 1500, BitmapFactory.decodeFile(saved.getPath()));
    }

    @Test
    public void cameraAsksForThePermissionFirst() throws Exception {
        // No permission is granted in this test, so the click has to ask for CAMERA alone under
        // code 123 instead of starting the camera.
        DocCaptureActivity activity = launch(documentIntent(CAR)).get();
        activity.findViewById(R.id.doc_capture_imageview_camera).performClick();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action. The
        // null that follows shows the camera itself was not started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After a denial, the permission_necessary message is shown and still nothing is started.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_necessary), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the callback starts the camera with no second click.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** MediaStore's getBitmap as Android runs it, in place of Robolectric's shadow that makes up a bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaStoreImages {
        /**
         * Decodes the actual bytes behind the uri, so the size of the picked image can be checked.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = ShadowMediaStoreImages.class)
    public void galleryImageIsSavedAndShown() throws Exception {
        ActivityController<DocCaptureActivity> controller = launch(documentIntent(CAR));
        DocCaptureActivity activity = controller.get();
        IntentForResult gallery = press(activity, R.id.doc_capture_imageview_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery is opened with ACTION_PICK on the external images collection, and no
        // permission is granted for it in this test.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver serves a 40x30 JPEG for the picked uri, and the image is expected to keep
        // that size with no scaling.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(40, 30)));
        activity.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        assertSize(40, 30, shown(activity));
        File saved = current(controller);
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        assertSize(40, 30, BitmapFactory.decodeFile(saved.getPath()));
    }

    @Test
    public void cameraPhotoLandsAfterTheScreenIsRecreated() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<DocCaptureActivity> controller = launch(documentIntent(CAR));
        IntentForResult camera = press(controller.get(), R.id.doc_capture_imageview_camera);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The screen is recreated between starting the camera and the result. The new instance
        // must still know the output uri to show the 40x30 photo.
        DocCaptureActivity recreated = controller.recreate().get();
        takePhoto(output, 40, 30, ExifInterface.ORIENTATION_NORMAL);
        recreated.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        assertSize(40, 30, shown(recreated));
    }
}
