/*
 * Lets the user replace a car's document image with a camera photo or a gallery pick, then upload
 * it as a multipart form. onCreate reads the car model and either a DocumentRequestInfo or a file
 * path from the launching intent; these set the starting mDestinationFile and decide which upload
 * task the submit button runs. Each new photo or pick is rotated if needed, scaled, and written to
 * a new timestamped JPEG, which becomes mDestinationFile and the preview. On server success the
 * file is deleted and onBackPressed returns the upload flag to the caller. Token-related failure
 * messages show a dialog whose dismissal clears preferences and opens the login screen.
 */
package com.privara;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.privara.customwidget.NotificationDialog;
import com.privara.pojo.CarModel;
import com.privara.pojo.RequestPojoInfo.DocumentRequestInfo;
import com.privara.utilities.CommonUtils;
import com.privara.utilities.MultipartUtility;
import com.privara.utilities.PermissionUtility;
import com.privara.utilities.PrefStore;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog listener so onDialogDismissed can compare the dismissed dialog's tag with
 * the regenerate_token string and decide whether to log out.
 */
public class DocCaptureActivity extends AppCompatActivity implements NotificationDialog.OnDialogClickEventListener {

	private static final String TAG = DocCaptureActivity.class.getSimpleName();

	private ImageView mDocImageView;
	private TextView mCarDetailsTextView;
	private TextView mTitleTextView;
	private ProgressBar mProgressBar;

	/**
	 * Read from the "car_model" extra; its registration number labels the screen and is sent as a
	 * form field by UpdateDocInfoTask.
	 */
	private CarModel mCarModel;

	private ImageButton mSubmitDocButton;
	private ImageButton mCameraButton;
	private ImageButton mGalleryButton;
	/**
	 * Non-null only when the KEY_DOCUMENT_INFO extra is present; it then supplies the starting
	 * file, lead id and file type, and makes submit run UploadDocumentTask.
	 */
	private DocumentRequestInfo mDocumentRequestInfo;

	/**
	 * Content URI given to the camera as its output target; it is saved and restored with
	 * mCameraFile, because onActivityResult needs both after the activity is recreated.
	 */
	private Uri mImageUri;

	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_GALLERY = 200;
	private static final int REQUEST_CROP = 300;

	/**
	 * Remembers which button started a permission check, so onRequestPermissionsResult can resume
	 * the same action; it holds a localized string and is compared with string resources.
	 */
	private String userChoosenTask;
	/**
	 * The file that is previewed and uploaded; each new photo or gallery pick replaces it, and a
	 * successful upload deletes it.
	 */
	private File mDestinationFile;
	/**
	 * Where the camera writes the full photo; its EXIF orientation is read in onActivityResult
	 * before rotating.
	 */
	private File mCameraFile;
	public static final String KEY_DOCUMENT_INFO = "KEY_DOCUMENT_INFO";

	private static final String KEY_REGISTRATION_NO = "registration_no";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_ACTION = "action";
	private static final String KEY_FILE = "file";
	/**
	 * Values of the "action" field: UpdateDocInfoTask sends one of the first two depending on the
	 * "isPurchase" extra, and UploadDocumentTask sends the third.
	 */
	private static final String ACTION_PURCHASE_VALUE = "document-da";
	private static final String ACTION_SALES_VALUE = "document-dv";
	private static final String ACTION_DOCUMENT_SIV = "document-siv";

	/**
	 * Set to true only when a server response reports success; onBackPressed returns it as the
	 * "isDocUploaded" extra.
	 */
	private boolean isDocUploded;

	/**
	 * Measured size of the preview, captured in the first pre-draw pass; the height is the scaling
	 * target for the starting image.
	 */
	private int mFinalWidth,mFinalHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_capture_new);
		initUI();
	}

	private void initUI() {
		ImageView backButton = findViewById(R.id.doccapture_imageview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDocImageView = findViewById(R.id.imageview_doc);
		mCarDetailsTextView = findViewById(R.id.textview_car_details);
		mSubmitDocButton = findViewById(R.id.button_submit_doc);
		mCameraButton = findViewById(R.id.doc_capture_imageview_camera);
		mGalleryButton = findViewById(R.id.doc_capture_imageview_gallery);
		mTitleTextView = findViewById(R.id.textview_title);
		mProgressBar = findViewById(R.id.progressBar);

		final ViewTreeObserver viewTreeObserver = mDocImageView.getViewTreeObserver();

		Intent intent = getIntent();
		mCarModel = (CarModel) intent.getSerializableExtra("car_model");
		mTitleTextView.setText(intent.getStringExtra("title").toUpperCase());
		// Brand and model are shown only when the model is non-empty, e.g. "Brand Model AB-123";
		// otherwise only "AB-123".
		if (mCarModel.getmModel() != null && mCarModel.getmModel().length() > 0) {
			mCarDetailsTextView.setText((mCarModel.getmBrand() + " " +
					mCarModel.getmModel() + " " + mCarModel.getmRegNo()));
		} else {
			mCarDetailsTextView.setText(mCarModel.getmRegNo());
		}
		// The starting file comes from the request info when it is present, else from the
		// "file_path" extra.
		if (intent.hasExtra(KEY_DOCUMENT_INFO)) {
			mDocumentRequestInfo = (DocumentRequestInfo) intent.getSerializableExtra(KEY_DOCUMENT_INFO);
			mDestinationFile = mDocumentRequestInfo.contractFile;
		} else {
			mDestinationFile = new File(intent.getStringExtra("file_path"));
		}

		// Once the image view is measured, show the current document scaled to its height
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				// The listener removes itself first, so the decode runs once and not before every
				// frame.
				mDocImageView.getViewTreeObserver().removeOnPreDrawListener(this);
				mFinalHeight = mDocImageView.getMeasuredHeight();
				mFinalWidth = mDocImageView.getMeasuredWidth();

				// decodeFile returns null for a missing or unreadable file, and the preview then
				// stays empty.
				Bitmap decodedBitmap = BitmapFactory.decodeFile(mDestinationFile.getAbsolutePath());
				if(decodedBitmap != null){
					// Scales to the measured view height; if the helper returns null, the full
					// decoded bitmap is shown instead.
					Bitmap thumbnail = CommonUtils.createScaledBitmap(decodedBitmap, decodedBitmap.getWidth(), decodedBitmap.getHeight(), mFinalHeight);
					if (thumbnail != null) {
						mDocImageView.setImageBitmap(thumbnail);
					} else {
						mDocImageView.setImageBitmap(decodedBitmap);
					}
				}

				// Returning true lets the current draw pass go ahead.
				return true;
			}
		});


		mSubmitDocButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, a dialog is shown and no task starts; online, the presence of request
				// info picks the endpoint and task.
				if (CommonUtils.isNetworkAvailable(DocCaptureActivity.this)) {
					if (mDocumentRequestInfo != null) {
						new UploadDocumentTask().execute("https://www.docs-service.example/api-files-20/");
					} else {
						new UpdateDocInfoTask().execute("https://www.docs-service.example/api-files/");
					}
				} else {
					NotificationDialog notificationDialog = new NotificationDialog(DocCaptureActivity.this);
					notificationDialog.showCustomNotificationDialog(getString(R.string.check_internet_connection));
				}
			}
		});

		mCameraButton.setOnClickListener(view -> {
			// On API 30 and above only the camera permission is checked, below that the general
			// check. userChoosenTask is set even when the check fails, so a later grant in
			// onRequestPermissionsResult resumes the camera.
			boolean result = CommonUtils.isAPIVersion30ORMore() ? PermissionUtility.checkCameraPermission(DocCaptureActivity.this) : PermissionUtility.checkPermission(DocCaptureActivity.this);
			userChoosenTask = getString(R.string.take_photo);
			if (result) {
				cameraIntent();
			}
		});

		mGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 30 and above the gallery opens without any permission check.
				boolean result = CommonUtils.isAPIVersion30ORMore() ? true : PermissionUtility.checkPermission(DocCaptureActivity.this);
				userChoosenTask = getString(R.string.choose_from_gallery);
				if (result) {
					galleryIntent();
				}
			}
		});
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The URI and the camera file path are saved together, and onRestoreInstanceState restores
		// them as a pair only when the URI key is present.
		if(mImageUri != null) {
			outState.putString("cameraImageUri", mImageUri.toString());
			outState.putString("cameraFilePath", mCameraFile.getAbsolutePath());
		}


		if(mDestinationFile != null) {
			outState.putString("filePath", mDestinationFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if(savedInstanceState.containsKey("cameraImageUri")) {
			mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
			mCameraFile = new File(savedInstanceState.getString("cameraFilePath"));
		}


		if(savedInstanceState.containsKey("filePath")) {
			mDestinationFile = new File(savedInstanceState.getString("filePath"));
		}
	}

	@Override
	public void onBackPressed() {
		// Also called after a successful upload; the result code is always RESULT_OK, so the
		// caller must read the "isDocUploaded" extra to learn the outcome.
		Intent intent = new Intent();
		intent.putExtra("isDocUploaded", isDocUploded);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A single denied permission stops here with a dialog; only when all are granted is the
		// app folder created and the chosen action resumed.
		if (requestCode == PermissionUtility.REQUEST_CODE_PERMISSIONS) {
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					NotificationDialog notificationDialog = new NotificationDialog(this);
					notificationDialog.showCustomNotificationDialog(getString(R.string.permission_necessary));
					return;
				}
			}
			CommonUtils.createAppFolder(this);
			if (userChoosenTask.equals(getString(R.string.take_photo))) {
				cameraIntent();
			} else if (userChoosenTask.equals(getString(R.string.choose_from_gallery))) {
				galleryIntent();
			}
		}

	}

	private void cameraIntent() {
		if(CommonUtils.isAPIVersion30ORMore()){
			// Each capture gets a new timestamped name: the app files directory on API 30 and
			// above, the app folder below that. The shown document stays until a photo arrives.
			mCameraFile = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
		}else {
			mCameraFile = new File(((PrivaraApplication) getApplicationContext()).getPrivaraFolder(), System.currentTimeMillis() + ".jpg");
		}
		// The authority must match a FileProvider declared for the app whose paths cover
		// mCameraFile's directory, or getUriForFile throws IllegalArgumentException.
		mImageUri = FileProvider.getUriForFile(this, "com.privara.provider", mCameraFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// With EXTRA_OUTPUT the camera writes the full image to the URI, which is why
		// onActivityResult reads mImageUri and not the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void galleryIntent() {
        // ACTION_PICK returns the chosen image's content URI in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_GALLERY);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, and the current document stays.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_GALLERY) {
				if (data != null && data.getData() != null) {
                    try {
                        // Decodes the picked image at full size; an IOException shows a toast and
                        // leaves the current document unchanged.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                        onSelectFromImageCropResult(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.image_not_readable, Toast.LENGTH_LONG).show();
                    }
                }
				
			} else if (requestCode == REQUEST_CAMERA) {
				// A null bitmap returns early, leaving mDestinationFile and the preview as they
				// were.
				Bitmap bitmap = CommonUtils.grabImage(this, mImageUri);
				if(bitmap == null) {
					return;
				}else{

                    Matrix matrix = new Matrix();
                    // The orientation is read from the camera's own file; onSelectFromImageCropResult
                    // then points mDestinationFile at a new file.
                    matrix.postRotate(CommonUtils.getImageOrientation(mCameraFile.getPath()));
                    // Applying the matrix in createBitmap produces an upright copy; the filter
                    // flag smooths rotations that are not multiples of 90 degrees.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    onSelectFromImageCropResult(rotatedBitmap);
                }



			}
		}
	}

	/**
	 * Shared by both picker paths: picks a new timestamped file by API level, saves a scaled copy,
	 * and shows that same bitmap, so the preview matches the uploaded file.
	 */
	private void onSelectFromImageCropResult(Bitmap bitmap){
        if(CommonUtils.isAPIVersion30ORMore()){
            mDestinationFile = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
        }else {
            mDestinationFile = new File(((PrivaraApplication) getApplicationContext()).getPrivaraFolder(), System.currentTimeMillis() + ".jpg");
        }
        // A null result from the scaler falls back to saving and showing the unscaled bitmap.
        Bitmap resizedBitmap = CommonUtils.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1500f);
        if (resizedBitmap != null) {
            CommonUtils.saveFileToSdCard(mDestinationFile, resizedBitmap);
            mDocImageView.setImageBitmap(resizedBitmap);
        } else {
            CommonUtils.saveFileToSdCard(mDestinationFile, bitmap);
            mDocImageView.setImageBitmap(bitmap);
        }
    }

	/**
	 * Intent data will give us a file(image) path which is selected from Gallery
	 * So set that image to the ImageView along with the file path.
	 *
	 * @param data : response for gallery activity.
	 */
	private void onSelectFromGalleryResult(Intent data) {
		// Needs both non-null extras and a readable URI; on a decode error it returns without
		// changing any state.
		if (data != null && data.getExtras() != null) {
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Always uses the app folder, whatever the API level.
			mDestinationFile = new File(((PrivaraApplication) getApplicationContext()).getPrivaraFolder(), System.currentTimeMillis() + ".jpg");

			Bitmap resizedBitmap = CommonUtils.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), 1500f);
			if (resizedBitmap != null) {
				CommonUtils.saveFileToSdCard(mDestinationFile, resizedBitmap);
				mDocImageView.setImageBitmap(resizedBitmap);
			} else {
				CommonUtils.saveFileToSdCard(mDestinationFile, bitmap);
				mDocImageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Intent data will give us a file(image) path which is selected from Camera
	 * So set that image to the ImageView along with the file path.
	 *
	 * @param data : response for camera activity.
	 */
	private void onCaptureImageResult(Intent data) {
		if (data != null && data.getExtras() != null) {
			Bitmap bitmap = CommonUtils.grabImage(this, mImageUri);
			if(bitmap == null) {
				return;
			}
			// Reuses the camera file as the destination, so the scaled, rotated image overwrites
			// the original photo.
			mDestinationFile = mCameraFile;

			Matrix matrix = new Matrix();
			// The orientation is read before the file is overwritten, while it still holds the
			// camera's EXIF data.
			matrix.postRotate(CommonUtils.getImageOrientation(mDestinationFile.getPath()));
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			Bitmap resizedBitmap = CommonUtils.createScaledBitmap(rotatedBitmap, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), 1500f);
			if (resizedBitmap != null) {
				CommonUtils.saveFileToSdCard(mDestinationFile, resizedBitmap);
				mDocImageView.setImageBitmap(resizedBitmap);
			} else {
				CommonUtils.saveFileToSdCard(mDestinationFile, rotatedBitmap);
				mDocImageView.setImageBitmap(rotatedBitmap);
			}

		}
	}

	/**
	 * Posts registration number, token, action and, when present, the file under the name from the
	 * "file_name" extra; the response string is parsed in onPostExecute.
	 */
	private class UpdateDocInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			String action = ACTION_PURCHASE_VALUE;
			try {
				String requestURL = params[0];
				MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");

				multipart.addFormField(KEY_REGISTRATION_NO, mCarModel.getmRegNo());
				multipart.addFormField(KEY_TOKEN, PrefStore.getInstance(DocCaptureActivity.this).getStringData("token"));

				// A missing "isPurchase" extra counts as false, so the sales action is sent.
				boolean isPurchase = getIntent().getBooleanExtra("isPurchase", false);
				if (isPurchase) {
					multipart.addFormField(KEY_ACTION, ACTION_PURCHASE_VALUE);
				} else {
					action = ACTION_SALES_VALUE;
					multipart.addFormField(KEY_ACTION, ACTION_SALES_VALUE);
				}

				if (mDestinationFile != null) {
					multipart.addFilePart(KEY_FILE, getIntent().getStringExtra("file_name"), mDestinationFile);
				}
				Log.d(TAG, "Reg. no=" + mCarModel.getmRegNo() + "&isPurchase=" + action + "&FileName=" + getIntent().getStringExtra("file_name"));
				// finish() returns the response body, which onPostExecute parses as JSON.
				return multipart.finish();
			} catch (Exception ex) {
				// An exception message is returned as the response. If it is not JSON, parsing
				// fails with a JSONException, and the text is shown to the user.
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// A null or empty response only hides the progress bar.
			if (response != null && response.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Success must be the integer 1; any other value reads "message", and a
					// missing key throws JSONException, so the raw response is shown.
					int success = jsonObject.getInt("success");
					if (success == 1) {
						isDocUploded = true;
						if(mDestinationFile != null) {
							mDestinationFile.delete();
						}
						onBackPressed();
					} else {
						String message = jsonObject.getString("message");
						// Only this message, compared ignoring case, leads to the logout dialog;
						// any other message is shown as a toast.
						if(message.equalsIgnoreCase(getString(R.string.please_regenerate_token))){
							NotificationDialog notificationDialog = new NotificationDialog(DocCaptureActivity.this);
							notificationDialog.showCustomNotificationDialog(getString(R.string.regenerate_token));
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
				}

			}
			mProgressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Unlike UpdateDocInfoTask, this task reads "success" as a boolean and the error message from
	 * a nested "data" object, and names the file part after the file itself.
	 */
	private class UploadDocumentTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String requestURL = params[0];
				MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");

				multipart.addFormField(KEY_TOKEN, PrefStore.getInstance(DocCaptureActivity.this).getStringData("token"));
				multipart.addFormField(KEY_ACTION, ACTION_DOCUMENT_SIV);
				multipart.addFormField("lead_id", mDocumentRequestInfo.leadId);
				multipart.addFormField("file_type", mDocumentRequestInfo.fileType);
				if (mDestinationFile != null) {
					// The part name is the last path segment, e.g. "/x/files/1234.jpg" gives
					// "1234.jpg".
					multipart.addFilePart("contract_file", mDestinationFile.getAbsolutePath().split("/")[mDestinationFile.getAbsolutePath().split("/").length - 1], mDestinationFile);
				}
				return multipart.finish();
			} catch (Exception ex) {
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// The progress bar is hidden before parsing, so it also hides on an empty response.
			mProgressBar.setVisibility(View.GONE);
			super.onPostExecute(response);
			if (response != null && response.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						isDocUploded = true;
						if (mDestinationFile != null) {
							mDestinationFile.delete();
						}
						onBackPressed();
					} else {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						String message = jsonData.getString("message");
						// Three messages lead to the logout dialog; only the first is compared
						// ignoring case, the other two must match exactly.
						if (message.equalsIgnoreCase(getString(R.string.please_regenerate_token)) || message.equals(getString(R.string.please_regenerate_token_message)) ||
						message.equals(getString(R.string.please_login_message))) {
							NotificationDialog notificationDialog = new NotificationDialog(DocCaptureActivity.this);
							notificationDialog.showCustomNotificationDialog(getString(R.string.regenerate_token));
						} else  {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onDialogDismissed(String tag) {
		// Only the regenerate_token dialog logs out; the permission and network dialogs close
		// without further action.
		if (tag.equals(getString(R.string.regenerate_token))) {
			navigateToLoginScreen();
		}
	}

	private void navigateToLoginScreen() {
		// Clearing the preferences removes the stored token; CLEAR_TOP with NEW_TASK starts login
		// with the activities above it cleared, and finish removes this screen.
		PrefStore.getInstance(DocCaptureActivity.this).clearPrefStore();
		Intent intent = new Intent(DocCaptureActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
