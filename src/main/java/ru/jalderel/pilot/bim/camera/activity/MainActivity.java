/*
 * A camera screen that stamps each photo with the device's GPS fix and its orientation from the
 * rotation-vector sensor. GPS callbacks fill actualLocationData, and sensor callbacks fill
 * actualOrientationData and drive the level widgets. takePhoto packs both into a PhotoMetadata and
 * hands it to the preview. The preview later calls onPhotoTaken, which writes the JPEG on a worker
 * thread, adds EXIF data, copies the file into the public DCIM album and refreshes the round
 * gallery thumbnail. isCapturingPhoto is the lock shared by takePhoto and that callback. Listeners
 * start in onCreate and onRestart and stop in onStop, and boolean flags make each start or stop
 * run at most once.
 */
package ru.jalderel.pilot.bim.camera.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import ru.jalderel.pilot.bim.camera.R;
import ru.jalderel.pilot.bim.camera.data.CameraData;
import ru.jalderel.pilot.bim.camera.data.LocationData;
import ru.jalderel.pilot.bim.camera.data.OrientationData;
import ru.jalderel.pilot.bim.camera.data.PhotoMetadata;
import ru.jalderel.pilot.bim.camera.tools.BitmapHelper;
import ru.jalderel.pilot.bim.camera.tools.CaptureListener;
import ru.jalderel.pilot.bim.camera.tools.DeviceOrientation;
import ru.jalderel.pilot.bim.camera.tools.ExifHelper;
import ru.jalderel.pilot.bim.camera.tools.FileHelper;
import ru.jalderel.pilot.bim.camera.views.CapturePreview;
import ru.jalderel.pilot.bim.camera.views.SatelliteInfoPanel;
import ru.jalderel.pilot.bim.camera.views.ShutterButton;
import ru.jalderel.pilot.bim.camera.views.widgets.AzimuthWidget;
import ru.jalderel.pilot.bim.camera.views.widgets.PitchWidget;
import ru.jalderel.pilot.bim.camera.views.widgets.RollWidget;

/**
 * The activity is itself the sensor and location listener it registers, and it receives finished
 * captures through onPhotoTaken.
 */
public final class MainActivity extends BaseActivity implements SensorEventListener, LocationListener, CaptureListener {

	private static final float TRANSPARENT_ALPHA = 0f;
	private static final float OPAQUE_ALPHA = 1f;

	private static final float SCALE_ANIMATION_FROM = 0.7f;
	private static final float SCALE_ANIMATION_TO = 1f;

	private static final int ORIENTATION_ANGLE_THRESHOLD = 10;

	private static final long VIBRATION_DURATION_MILLIS = 25;

	private static final long BASE_ANIMATION_DURATION = 250;

	/**
	 * Thumbnail height in pixels; the width follows the aspect ratio, so a 4000x3000 photo becomes
	 * 133x100 before rotation.
	 */
	private static final float THUMBNAIL_SIZE = 100f;

	/**
	 * One code is used for every permission request; onRequestPermissionsResult ignores it and
	 * rechecks all permissions.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Starts at ORIENTATION_0 and is replaced only at the end of onDeviceOrientationChanged; the
	 * sensor math reads it to pick the axis remapping.
	 */
	private DeviceOrientation currentDeviceOrientation = DeviceOrientation.ORIENTATION_0;
	/**
	 * Latest GPS fix and orientation reading; both are null until their first callback, and
	 * takePhoto refuses to capture while either is null.
	 */
	private LocationData actualLocationData;
	private OrientationData actualOrientationData;

	/**
	 * These flags are only ever set to true, in checkPermissions, so the camera init and the
	 * location start tied to a grant run once.
	 */
	private boolean hasCameraPermission;
	private boolean hasLocationPermission;
	private boolean hasStorageReadPermission;
	private boolean hasStorageWritePermission;

	/**
	 * True from the first fix after listening starts; cleared when GPS is disabled or updates are
	 * stopped.
	 */
	private boolean hasSatelliteSignal;
	/**
	 * Holds the result of capturePreview.takePhoto; cleared by the onPhotoTaken worker or by
	 * onRestart.
	 */
	private boolean isCapturingPhoto;

	private boolean isListeningForLocationUpdates;
	private boolean isListeningForOrientationUpdates;

	/**
	 * Set when GPS is turned off and cleared when it is turned back on or on restart; while set,
	 * the shutter shows the location dialog instead of capturing.
	 */
	private boolean isLocationProviderDisabled;

	private boolean isVibrationResponseEnabled;
	private boolean isShutterSoundEnabled;

	/**
	 * True between onPause and onResume so that the level-reached vibration does not fire while
	 * the screen is not in the foreground.
	 */
	private boolean isVibrationSupressed;

	/**
	 * Starts true while the gallery button shows its layout image; initGallery swaps in the
	 * placeholder only on a change from non-empty to empty.
	 */
	private boolean isGalleryEmpty = true;

	private String photosDirectoryPath;
	private String photoFileNameSuffix;

	private String applicationName;
	private String applicationVersion;

	/**
	 * Every permission put into the batch request stays here, so a later single request for it
	 * shows the rationale dialog instead of asking the system again.
	 */
	private final HashSet<String> requestedPermissions = new HashSet<>();

	private ShutterButton shutterButton;
	private SatelliteInfoPanel satelliteInfoPanel;

	private PitchWidget pitchWidget;
	private AzimuthWidget azimuthWidget;
	private RollWidget rollWidget;

	private ImageView settingsView;
	private ImageView galleryView;

	private CapturePreview capturePreview;
	private View shutterFrame;

	private LocationManager locationManager;

	private OrientationEventListener orientationEventListener;

	private SensorManager sensorManager;
	private Sensor rotationVectorSensor;

	private Vibrator vibrator;
	private MediaActionSound mediaActionSound;
	private AudioManager audioManager;

	private ImageView noCameraPermissionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The light theme is forced before super.onCreate so that it applies to the first layout
		// inflation.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Settings are loaded before the views are looked up; they only set the sound and
		// vibration flags.
		loadAndApplySettings();

		pitchWidget = findViewById(R.id.pitchWidget);
		azimuthWidget = findViewById(R.id.azimuthWidget);
		rollWidget = findViewById(R.id.rollWidget);
		satelliteInfoPanel = findViewById(R.id.satelliteInfoPanel);
		shutterButton = findViewById(R.id.shutterButton);
		capturePreview = findViewById(R.id.capture);
		shutterFrame = findViewById(R.id.shutterFrame);
		settingsView = findViewById(R.id.settings);
		galleryView = findViewById(R.id.gallery);

		BottomAppBar bottomAppBar = findViewById(R.id.bottomAppBar);
		setSupportActionBar(bottomAppBar);

		bootstrapTypeface();

		galleryView.setOnClickListener(view -> openGallery(view));
		settingsView.setOnClickListener(view -> startSettingsActivity(view));
		shutterButton.setOnClickListener(view -> takePhoto(view));

		initGallery();

		// This must run after the views are bound, because a grant initialises capturePreview and
		// starts the shutter progress indicator.
		checkPermissions();
		if (!hasCameraPermission) {
			// The overlay is looked up only when the camera is missing; hideNoCameraPermissionView
			// null-checks it for the case where it was never bound.
			noCameraPermissionView = findViewById(R.id.noCameraPermission);
			noCameraPermissionView.setVisibility(View.VISIBLE);
			noCameraPermissionView.setOnClickListener(view -> requestCameraPermission());
		}
		if (isAnyPermissionNeeded()) {
			requestPermissions();
		}

		// Orientation tracking needs no permission, so it starts regardless of the grants.
		startListeningForOrientationUpdates();
		getOrientationEventListener().enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Suppresses haptics only; the sensors keep running until onStop.
		isVibrationSupressed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping location also clears the fix state, so after a restart the shutter waits for a
		// new fix.
		stopListeningForOrientationUpdates();
		stopListeningForLocationUpdates();
		getOrientationEventListener().disable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVibrationSupressed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaActionSound != null) {
			mediaActionSound.release();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A camera released at the stop drops a photo still pending, whose callback would have
		// freed the shutter.
		isCapturingPhoto = false;
		// Picks up settings changed in SettingsActivity and permissions granted meanwhile in
		// system settings.
		loadAndApplySettings();
		checkPermissions();
		initGallery();
		startListeningForOrientationUpdates();
		// The flag is cleared before location restarts, so takePhoto does not act on a provider
		// state seen before the stop.
		isLocationProviderDisabled = false;
		startListeningForLocationUpdates();
		getOrientationEventListener().enable();
	}

	@Override
	public void loadAndApplySettings() {
		super.loadAndApplySettings();
		// The cached values are read on each shutter press and each level vibration.
		isShutterSoundEnabled = getApplicationSettings().getShutterSoundPreference().getValue(this);
		isVibrationResponseEnabled = getApplicationSettings().getVibrationResponsePreference().getValue(this);
	}

	/**
	 * Each branch acts only on a change from not granted to granted, so camera init and the
	 * location start happen once per grant. This runs at create, at restart and after each
	 * permission result.
	 */
	private void checkPermissions() {
		if (!hasCameraPermission && isPermissionGranted(Manifest.permission.CAMERA)) {
			hideNoCameraPermissionView();
			initCamera();
			hasCameraPermission = true;
		}
		if (!hasLocationPermission && isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
			hasLocationPermission = true;
			startListeningForLocationUpdates();
		}
		if (!hasStorageReadPermission && isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			hasStorageReadPermission = true;
		}
		if (!hasStorageWritePermission && isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			hasStorageWritePermission = true;
		}
	}

	private boolean isAnyPermissionNeeded() {
		return !hasCameraPermission
				|| !hasLocationPermission
				|| !hasStorageReadPermission
				|| !hasStorageWritePermission;
	}

	private boolean isPermissionGranted(String permission) {
		return ContextCompat.checkSelfPermission(getApplicationContext(), permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermissions() {
		// Only permissions still missing go into the set; an empty set means nothing is requested.
		if (!hasCameraPermission) requestedPermissions.add(Manifest.permission.CAMERA);
		if (!hasLocationPermission) requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		if (!hasStorageReadPermission) requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		if (!hasStorageWritePermission) requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (requestedPermissions.isEmpty()) {
			return;
		}
		ActivityCompat.requestPermissions(MainActivity.this,
				requestedPermissions.toArray(new String[0]),
				PERMISSION_REQUEST_CODE);
	}

	private void requestCameraPermission() {
		requestPermission(Manifest.permission.CAMERA);
	}

	private void requestLocationPermission() {
		requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void requestStorageReadPermission() {
		requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private void requestStorageWritePermission() {
		requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * If the system says a rationale is due, or the permission was already asked for in the batch,
	 * a dialog sends the user to the app settings; otherwise the system prompt is shown. For
	 * example, after camera was denied in the batch, tapping the overlay opens the dialog rather
	 * than a second prompt.
	 */
	private void requestPermission(String permission) {
		if (shouldShowRequestPermissionDialog(permission) || requestedPermissions.contains(permission)) {
			 showPermissionRationaleDialog(permission);
		} else {
			ActivityCompat.requestPermissions(MainActivity.this,
					new String[] { permission },
					PERMISSION_REQUEST_CODE);
		}
	}

	private boolean shouldShowRequestPermissionDialog(String permission) {
		// Runtime rationale exists only from Android M on, so older versions always go straight to
		// a request.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& shouldShowRequestPermissionRationale(permission);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The results array is not read; the current grants are queried again instead.
		checkPermissions();
	}

	private void showPermissionRationaleDialog(String permission) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		CharSequence permissionLabel = null;
		Drawable permissionIcon = null;

		// If the permission lookup fails, the label and icon stay null and the dialog is still
		// shown.
		try {
			PermissionInfo permissionInfo
					= getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
			permissionLabel = permissionInfo.loadLabel(getPackageManager());
			permissionIcon = permissionInfo.loadIcon(getPackageManager());
		} catch (PackageManager.NameNotFoundException exception) {

		}

		builder.setIcon(permissionIcon);
		builder.setMessage(String.format(getString(R.string.permission_request_dialog_message_string_format),
				permissionLabel));
		builder.setTitle(getString(R.string.permission_request_dialog_title));
		// The dialog cannot be dismissed from outside; the positive button opens this app's
		// details screen in system settings.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.permission_request_dialog_positive_button_text),
				(dialogInterface, i) -> goToSystemSettings());
		builder.setNegativeButton(getString(R.string.permission_request_dialog_negative_button_text),
				(dialogInterface, i) -> dialogInterface.cancel());

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void initGallery() {
		// The newest file in the private photos directory becomes the thumbnail; with none found,
		// the vector placeholder is used.
		File recentPhotoFile = getRecentPhotoFile();
		if (recentPhotoFile == null) {
			if (!isGalleryEmpty) {
				galleryView.setImageBitmap(getGalleryViewPlaceholder());
				isGalleryEmpty = true;
			}
			return;
		}
		galleryView.setImageBitmap(getThumbnailForGalleryView(recentPhotoFile));
		isGalleryEmpty = false;
	}

	private void openGallery(View view) {
		// With an empty gallery a toast is shown instead of opening a viewer.
		if (!isGalleryEmpty) {
			openGallery();
		} else {
			Toast.makeText(MainActivity.this,
					R.string.gallery_is_empty_text,
					Toast.LENGTH_LONG)
					.show();
		}
	}

	private void openGallery() {
		// The newest file is looked up again at click time, because the cached flag may be stale
		// if files were removed.
		File recentPhotoFile = getRecentPhotoFile();
		if (recentPhotoFile == null) {
			return;
		}
		animateViewScaleBounce(galleryView);
		// The authority string must match the FileProvider declared for the app, or getUriForFile
		// throws.
		Uri photoUri = FileProvider.getUriForFile(MainActivity.this,
				"ru.jalderel.pilot.bim.camera.provider",
				recentPhotoFile);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(photoUri, "image/*");
		// The read grant lets the external viewer open the content URI without storage permission.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	private void addPhotoToSystemGallery(File photoFile) {
		// Photos are saved first to app-specific storage; this copy into the public DCIM album
		// makes them visible to other apps.
		File directory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
						+ "/" + getString(R.string.photo_album_name) + "/");
		directory.mkdirs();

		File destinationFile = new File(directory, photoFile.getName());

		try {
			// A failed copy is only logged, and the media scan is still requested for the
			// destination path.
			FileHelper.copy(photoFile, destinationFile);
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		MediaScannerConnection.scanFile(MainActivity.this,
				new String[] { destinationFile.getAbsolutePath() },
				null,
				null);
	}

	public File getRecentPhotoFile() {
		File photosDirectory = new File(getPhotosDirectoryPath());
		// listFiles returns null when the directory is missing or unreadable, which gives a null
		// result.
		File[] photoFiles = photosDirectory.listFiles();
		if (photoFiles == null) {
			return null;
		}
		File recentPhotoFile = null;
		long lastModifiedTime = Long.MIN_VALUE;
		for (File photoFile : photoFiles) {
			// The file with the largest modification time wins; on a tie the first one listed is
			// kept because the comparison is strict. An empty directory leaves the result null.
			if (photoFile.lastModified() > lastModifiedTime) {
				lastModifiedTime = photoFile.lastModified();
				recentPhotoFile = photoFile;
			}
		}
		return recentPhotoFile;
	}

	private Bitmap getGalleryViewPlaceholder() {
		return BitmapHelper.getBitmapFromVectorDrawable(
				ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_gallery));
	}

	private Bitmap getThumbnailForGalleryView(File photoFile) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, for the full-size decode.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		options.inDither = true;
		Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
		// If the file cannot be decoded, the placeholder is returned instead of a thumbnail.
		if (bitmap == null) {
			return getGalleryViewPlaceholder();
		}
		int orientation;
		try {
			ExifInterface exifInterface = new ExifInterface(photoFile);
			orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException exception) {
			exception.printStackTrace();
			// When EXIF cannot be read the orientation is UNDEFINED, and the rotation step below
			// is skipped.
			orientation = ExifInterface.ORIENTATION_UNDEFINED;
		}
		int rotation = exifOrientationToDegrees(orientation);
		float ratio = bitmap.getWidth() / (float) bitmap.getHeight();
		// The bitmap is scaled before it is rotated, so a 4000x3000 image tagged ROTATE_90 becomes
		// 133x100 and then 100x133.
		bitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (ratio * THUMBNAIL_SIZE),
				(int) THUMBNAIL_SIZE,
				false);
		// ORIENTATION_NORMAL also takes this branch with a 0-degree matrix, which still creates a
		// copy.
		if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
			Matrix matrix = new Matrix();
			matrix.preRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap,
					0,
					0,
					bitmap.getWidth(),
					bitmap.getHeight(),
					matrix,
					true);
		}
		return BitmapHelper.getCircularBitmap(bitmap);
	}

	private void initCamera() {
		capturePreview.init(MainActivity.this);
	}

	private void takePhoto(View view) {
		// Each missing prerequisite triggers its own request and ends the tap, so one tap resolves
		// at most one problem. The order is camera, location, GPS provider, write, read, fix, busy
		// and data.
		if (!hasCameraPermission) {
			requestCameraPermission();
			return;
		}
		if (!hasLocationPermission) {
			requestLocationPermission();
			return;
		}
		if (isLocationProviderDisabled) {
			showLocationProviderDisabledDialog();
			return;
		}
		if (!hasStorageWritePermission) {
			requestStorageWritePermission();
			return;
		}
		if (!hasStorageReadPermission) {
			requestStorageReadPermission();
			return;
		}
		if (!hasSatelliteSignal) {
			Toast.makeText(MainActivity.this,
					getString(R.string.waiting_for_location_text),
					Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (isCapturingPhoto) {
			return;
		}
		// The orientation stays null on devices without a rotation-vector sensor, so capture never
		// proceeds there.
		if (actualLocationData == null || actualOrientationData == null) {
			return;
		}
		// The preview refuses the photo while its camera is closed or busy; the tap then does
		// nothing.
		isCapturingPhoto = capturePreview.takePhoto(new PhotoMetadata(actualOrientationData, actualLocationData));
		if (!isCapturingPhoto) {
			return;
		}
		// Fading the shutter frame from opaque to transparent gives the capture flash.
		animateViewFadeOut(shutterFrame);
		playShutterSound();
	}

	@Override
	public void onPhotoTaken(byte[] imageData, PhotoMetadata photoMetadata, CameraData cameraData) {
		// AsyncTask.execute runs the work off the main thread; view updates below are posted back
		// to the main looper.
		AsyncTask.execute(() -> {
			try {
			File photosDirectory = new File(getPhotosDirectoryPath());
			photosDirectory.mkdirs();

			// The timestamp is taken when the file is saved, not when the shutter was pressed.
			Date date = new Date();

			// The name is "photo_", the timestamp from the resource format, "_", the suffix
			// derived from the app label, and ".jpg".
			String fileName = "photo_"
					+ new SimpleDateFormat(getString(R.string.photo_file_timestamp_string_format))
					.format(date)
					+ "_"
					+ getPhotoFileNameSuffix()
					+ ".jpg";

			// Plain concatenation works because getPhotosDirectoryPath always ends with "/".
			String filePath = getPhotosDirectoryPath() + fileName;
			try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
				outputStream.write(imageData);
			}

			File photoFile = new File(filePath);
			String userComment = String.format("%s %s", getApplicationName(), getApplicationVersion());
			// The user comment records the app name and version next to the location and
			// orientation data.
			ExifHelper.writeMetadataToPhoto(photoFile, photoMetadata, cameraData, userComment);

			addPhotoToSystemGallery(photoFile);

			// The thumbnail is decoded inside the posted runnable, so that decode runs on the main
			// thread.
			new Handler(Looper.getMainLooper()).post(() -> {
				galleryView.setImageBitmap(getThumbnailForGalleryView(photoFile));
				animateViewScaleBounce(galleryView);
			});

			if (isGalleryEmpty) {
				isGalleryEmpty = false;
			}
			// The capture lock is released only after the file, metadata and gallery copy are
			// done, or once one of them has failed.
			isCapturingPhoto = false;
			} catch (Exception exception) {
				// Any failure in the steps above frees the shutter and reports the failure through
				// a toast on the main thread.
				isCapturingPhoto = false;
				new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MainActivity.this,
						R.string.photo_not_saved_text,
						Toast.LENGTH_LONG)
						.show());
			}
		});
	}

	private void bootstrapTypeface() {
		// One typeface from the assets is shared by the three level widgets and the satellite
		// panel.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "terminus.ttf");
		azimuthWidget.setTypeface(typeface);
		rollWidget.setTypeface(typeface);
		pitchWidget.setTypeface(typeface);
		satelliteInfoPanel.setTypeface(typeface);
	}

	private void startSettingsActivity(View view) {
		 Intent intent = new Intent(this, SettingsActivity.class);
		 startActivity(intent);
	}

	private void goToSystemSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package URI points the settings screen at this app's details page.
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}

	private void showLocationProviderDisabledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// The positive button opens the system location-source settings; the dialog cannot be
		// dismissed from outside.
		builder.setMessage(getString(R.string.location_provider_disabled_dialog_message_text))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.location_provider_disabled_dialog_positive_button_text),
						(dialog, id) -> startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS
						)))
				.setNegativeButton(getString(R.string.location_provider_disabled_dialog_negative_button_text),
						(dialog, id) -> dialog.cancel());
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		// Only GPS matters; the spinner restarts only if the provider had been marked disabled,
		// because a new fix is awaited.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			if (!isLocationProviderDisabled) {
				return;
			}
			shutterButton.startProgressIndication();
			isLocationProviderDisabled = false;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			// Clears the fix and the panel and stops the spinner, so takePhoto shows this dialog
			// again until GPS returns.
			isLocationProviderDisabled = true;
			hasSatelliteSignal = false;
			satelliteInfoPanel.onLocationDataUpdated(null);
			shutterButton.stopProgressIndication();
			showLocationProviderDisabledDialog();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first fix stops the waiting indicator and enables capture.
		if (!hasSatelliteSignal) {
			shutterButton.stopProgressIndication();
			hasSatelliteSignal = true;
		}
		Float verticalAccuracyMeters = null;
		// Vertical accuracy exists only on API 26 and later; on older devices it stays null in
		// LocationData.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			verticalAccuracyMeters = location.getVerticalAccuracyMeters();
		}
		LocationData locationData
				= new LocationData(location.getLatitude(),
				location.getLongitude(),
				location.getAltitude(),
				location.getAccuracy(),
				verticalAccuracyMeters,
				location.getTime());
		satelliteInfoPanel.onLocationDataUpdated(locationData);
		onLocationDataUpdated(locationData);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	private void startListeningForLocationUpdates() {
		if (!hasLocationPermission) return;
		if (isListeningForLocationUpdates) {
			return;
		}
		LocationManager locationManager = getLocationManager();
		if (locationManager == null) {
			return;
		}
		// GPS only, with updates at most every 1000 ms and only after moving 1 m.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000,
				1,
				this);
		// The spinner marks waiting for a fix; onLocationChanged stops it.
		shutterButton.startProgressIndication();
		isListeningForLocationUpdates = true;
	}

	private void stopListeningForLocationUpdates() {
		if (!isListeningForLocationUpdates) {
			return;
		}
		LocationManager locationManager = getLocationManager();
		if (locationManager == null) {
			return;
		}
		// Clearing the signal flag and the panel here means the next start begins by waiting for a
		// fix.
		locationManager.removeUpdates(this);
		satelliteInfoPanel.onLocationDataUpdated(null);
		hasSatelliteSignal = false;
		shutterButton.stopProgressIndication();
		isListeningForLocationUpdates = false;
	}

	private void animateViewFadeIn(View view) {
		animateAlphaForView(view, TRANSPARENT_ALPHA, OPAQUE_ALPHA);
	}

	private void animateViewFadeOut(View view) {
		animateAlphaForView(view, OPAQUE_ALPHA, TRANSPARENT_ALPHA);
	}

	private void animateAlphaForView(View view, float startAlpha, float targetAlpha) {
		// The start alpha is set at once, so the animation begins from a known value even if a
		// previous one was cut off.
		view.setAlpha(startAlpha);
		view.animate().alpha(targetAlpha)
				.setDuration(BASE_ANIMATION_DURATION)
				.setInterpolator(new AccelerateInterpolator())
				.start();
	}

	private void animateViewScaleBounce(View view) {
		// The view jumps to 70% scale and grows to full size over 250 ms.
		view.setScaleX(SCALE_ANIMATION_FROM);
		view.setScaleY(SCALE_ANIMATION_FROM);
		view.animate()
				.scaleX(SCALE_ANIMATION_TO)
				.scaleY(SCALE_ANIMATION_TO)
				.setDuration(BASE_ANIMATION_DURATION)
				.setInterpolator(new LinearInterpolator())
				.start();

	}

	private RotateAnimation getRotateAnimationForImageView(ImageView imageView,
														   float from,
														   float to,
														   long duration) {
		Matrix matrix = imageView.getImageMatrix();
		RectF rect = new RectF();
		// The drawable bounds are mapped through the image matrix and offset by the padding, so
		// the icon turns about its drawn centre rather than the view centre.
		matrix.mapRect(rect, new RectF(imageView.getDrawable().getBounds()));
		RotateAnimation rotate = new RotateAnimation(
				from,
				to,
				imageView.getPaddingLeft() + rect.centerX(),
				imageView.getPaddingTop() + rect.centerY());
		rotate.setDuration(duration);
		// fillAfter keeps the final angle after the animation ends.
		rotate.setFillAfter(true);
		return rotate;
	}

	private void hideNoCameraPermissionView() {
		if (noCameraPermissionView != null) {
			noCameraPermissionView.setVisibility(View.GONE);
		}
	}

	private void startListeningForOrientationUpdates() {
		if (isListeningForOrientationUpdates) {
			return;
		}
		SensorManager sensorManager = getSensorManager();
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = getRotationVectorSensor(sensorManager);
		if (sensor == null) {
			return;
		}
		// SENSOR_DELAY_GAME gives frequent readings for smooth widgets; with no rotation-vector
		// sensor this returns without registering.
		sensorManager.registerListener(this,
				sensor,
				SensorManager.SENSOR_DELAY_GAME);
		isListeningForOrientationUpdates = true;
	}

	private void stopListeningForOrientationUpdates() {
		if (!isListeningForOrientationUpdates) {
			return;
		}
		SensorManager sensorManager = getSensorManager();
		if (sensorManager == null) {
			return;
		}
		sensorManager.unregisterListener(this);
		isListeningForOrientationUpdates = false;
	}

	private void onLocationDataUpdated(LocationData locationData) {
		actualLocationData = locationData;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null) {
			return;
		}
		float[] rotationMatrix = new float[9];
		float[] orientationAngles = new float[3];
		// The remap sets the camera's viewing direction as the reference axis; in the 180
		// orientation both axes are negated because the device is upside down.
		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		if (currentDeviceOrientation == DeviceOrientation.ORIENTATION_180) {
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_MINUS_X,
					SensorManager.AXIS_MINUS_Z,
					rotationMatrix);
		} else {
			SensorManager.remapCoordinateSystem(rotationMatrix,
					SensorManager.AXIS_X,
					SensorManager.AXIS_Z,
					rotationMatrix);
		}
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
		// Azimuth in the range [0, 2 * PI)
		double azimuth = Math.atan2(
				rotationMatrix[1] - rotationMatrix[3],
				rotationMatrix[0] + rotationMatrix[4]);
		if (azimuth < 0) {
			// A negative angle is wrapped, so -PI/2 becomes 3*PI/2.
			azimuth = 2 * Math.PI - Math.abs(azimuth);
		}
		// The sign is inverted relative to the pitch from getOrientation.
		double pitch = -orientationAngles[1];

		// A new array is returned, so the in-place normalisation in getRollFromRotationVector
		// leaves event.values untouched.
		float[] rotationVector
				= translateRotationVectorToCurrentDeviceOrientation(event.values);

		double roll = getRollFromRotationVector(rotationVector);

		OrientationData orientationData = new OrientationData(azimuth,
				pitch,
				roll,
				currentDeviceOrientation.getValue(),
				event.timestamp);

		onOrientationDataUpdated(orientationData);
	}

	private void onOrientationDataUpdated(OrientationData orientationData) {
		azimuthWidget.setAzimuth(orientationData.getAzimuth());
		pitchWidget.setPitch(orientationData.getPitch());

		// The widget is read before it is updated, so the previous roll is the one last displayed.
		double previousRoll = rollWidget.getRoll();
		double actualRoll = orientationData.getRoll();

		onRollUpdated(previousRoll, actualRoll);

		rollWidget.setRoll(actualRoll);

		actualOrientationData = orientationData;
	}

	private void onRollUpdated(double previousRoll, double actualRoll) {
		// The int cast truncates toward zero, so every roll within 1 degree either side of level
		// counts as 0. For example 1.4 to 0.7 degrees goes from 1 to 0 and vibrates, while 0.7 to
		// -0.3 stays at 0 and does not.
		int previousRollInDegrees = (int) Math.toDegrees(previousRoll);
		int actualRollInDegrees = (int) Math.toDegrees(actualRoll);
		if (previousRollInDegrees != actualRollInDegrees) {
			if (actualRollInDegrees == 0) {
				performVibrationResponse();
			}
		}
	}

	private void onDeviceOrientationChanged(DeviceOrientation newDeviceOrientation) {
		if (currentDeviceOrientation == newDeviceOrientation) {
			return;
		}
		// Device and canvas rotations run opposite to each other, so ORIENTATION_90 maps to a
		// canvas angle of 270.
		float oldCanvasRotation = getCanvasRotationFromDeviceOrientation(currentDeviceOrientation);
		float newCanvasRotation = getCanvasRotationFromDeviceOrientation(newDeviceOrientation);

		float minCanvasRotation = Math.min(oldCanvasRotation, newCanvasRotation);

		float delta = Math.abs(newCanvasRotation - oldCanvasRotation);
		long duration = BASE_ANIMATION_DURATION;
		// A half turn has no shorter direction, so it gets twice the time, 500 ms.
		if (delta == 180) {
			duration *= 2;
		}
		// The lower angle gains 360 so the turn takes the short way. From canvas 0 to 270, the
		// start becomes 360 and the views turn -90 degrees.
		if (delta > 180) {
			if (minCanvasRotation == oldCanvasRotation) {
				oldCanvasRotation = oldCanvasRotation + 360;
			} else {
				newCanvasRotation = newCanvasRotation + 360;
			}
		}

		RotateAnimation rotateAnimation = new RotateAnimation(
				oldCanvasRotation,
				newCanvasRotation,
				Animation.RELATIVE_TO_SELF,
				0.5f,
				Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		RotateAnimation galleryRotateAnimation
				= getRotateAnimationForImageView(galleryView,
				oldCanvasRotation,
				newCanvasRotation,
				duration);
		RotateAnimation settingsRotateAnimation
				= getRotateAnimationForImageView(settingsView,
				oldCanvasRotation,
				newCanvasRotation,
				duration);

		// The three widgets share one animation about their own centres; the two icons get their
		// own pivots from their drawables.
		azimuthWidget.startAnimation(rotateAnimation);
		rollWidget.startAnimation(rotateAnimation);
		pitchWidget.startAnimation(rotateAnimation);
		galleryView.startAnimation(galleryRotateAnimation);
		settingsView.startAnimation(settingsRotateAnimation);

		capturePreview.setOrientation(newDeviceOrientation);
		shutterButton.setOrientation(newDeviceOrientation);
		satelliteInfoPanel.setOrientation(newDeviceOrientation);
		animateViewFadeIn(satelliteInfoPanel);

		// The field is updated last, so the sensor math switches to the new axes only after the
		// views start turning.
		currentDeviceOrientation = newDeviceOrientation;
	}

	// Normalizes the rotation quaternion in place and derives the roll angle from it
	private double getRollFromRotationVector(float[] rotationVector) {
		double norm = Math.sqrt(
				rotationVector[0] * rotationVector[0]
						+ rotationVector[1] * rotationVector[1]
						+ rotationVector[2] * rotationVector[2]
						+ rotationVector[3] * rotationVector[3]);
		rotationVector[0] /= norm;
		rotationVector[1] /= norm;
		rotationVector[2] /= norm;
		rotationVector[3] /= norm;

		// Index 3 is the scalar part w, so this is 2(w*y - z*x) of the unit quaternion.
		double sinPitch = 2 * ((double) rotationVector[3] * rotationVector[1]
				- (double) rotationVector[2] * rotationVector[0]);

		double roll;
		// Rounding can push the value slightly past plus or minus 1, where asin would give NaN; it
		// is clamped to plus or minus PI/2 instead.
		if (Math.abs(sinPitch) >= 1) {
			roll = Math.copySign(Math.PI / 2, sinPitch);
		} else {
			roll = Math.asin(sinPitch);
		}
		return roll;
	}

	private float[] translateRotationVectorToCurrentDeviceOrientation(float[] rotationVector) {
		// The x, y and z parts are permuted and negated to match the screen orientation; w is
		// copied unchanged below.
		float[] translatedRotationVector = new float[rotationVector.length];
		if (currentDeviceOrientation == DeviceOrientation.ORIENTATION_0) {
			translatedRotationVector[0] = rotationVector[0];
			translatedRotationVector[1] = rotationVector[1];
			translatedRotationVector[2] = rotationVector[2];
		} else if (currentDeviceOrientation == DeviceOrientation.ORIENTATION_90) {
			translatedRotationVector[0] = -rotationVector[2];
			translatedRotationVector[1] = -rotationVector[0];
			translatedRotationVector[2] = -rotationVector[1];
		} else if (currentDeviceOrientation == DeviceOrientation.ORIENTATION_180) {
			translatedRotationVector[0] = -rotationVector[0];
			translatedRotationVector[1] = -rotationVector[1];
			translatedRotationVector[2] = rotationVector[2];
		} else if (currentDeviceOrientation == DeviceOrientation.ORIENTATION_270) {
			translatedRotationVector[0] = -rotationVector[2];
			translatedRotationVector[1] = rotationVector[0];
			translatedRotationVector[2] = rotationVector[1];
		}

		translatedRotationVector[3] = rotationVector[3];
		return translatedRotationVector;
	}

	private float getCanvasRotationFromDeviceOrientation(
			DeviceOrientation orientation) {
		float result;

		// Only 90 and 270 are swapped; the other orientations use getValue directly.
		if (orientation == DeviceOrientation.ORIENTATION_90) {
			result = 270;
		} else if (orientation == DeviceOrientation.ORIENTATION_270) {
			result = 90;
		} else {
			result = orientation.getValue();
		}

		return result;
	}

	private int exifOrientationToDegrees(int exifOrientation) {
		// NORMAL, UNDEFINED and the flipped or transposed tags all map to 0 degrees.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	private Vibrator getVibrator() {
		// The service is cached once found; a null lookup leaves the field null so the next call
		// tries again.
		if (vibrator == null) {
			Object vibrator = getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator == null) {
				return null;
			}
			this.vibrator = (Vibrator) vibrator;
		}
		return vibrator;
	}

	private void performVibrationResponse() {
		if (isVibrationSupressed) {
			return;
		}
		if (!isVibrationResponseEnabled) {
			return;
		}
		Vibrator vibrator = getVibrator();
		if (vibrator == null) {
			return;
		}
		// A 25 ms one-shot at default amplitude on API 26 and later; the older duration-only call
		// otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(
					VibrationEffect.createOneShot(
							VIBRATION_DURATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(VIBRATION_DURATION_MILLIS);
		}
	}

	private void playShutterSound() {
		if (!isShutterSoundEnabled) {
			return;
		}
		AudioManager audioManager = getAudioManager();
		if (audioManager == null) {
			return;
		}
		// A muted notification stream keeps the shutter silent even when the setting is on.
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			getMediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
		}
	}

	private LocationManager getLocationManager() {
		if (locationManager == null) {
			Object locationManager = getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return null;
			}
			this.locationManager = (LocationManager) locationManager;
		}
		return this.locationManager;
	}

	private OrientationEventListener getOrientationEventListener() {
		if (orientationEventListener == null) {
			orientationEventListener = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					// A device lying flat reports UNKNOWN and falls back to portrait.
					if (orientation == ORIENTATION_UNKNOWN) {
						onDeviceOrientationChanged(DeviceOrientation.ORIENTATION_0);
					} else if (orientation >= 0 && orientation < 35
							|| orientation >= 325 && orientation <= 360) {
						onDeviceOrientationChanged(DeviceOrientation.ORIENTATION_0);
					} else if (orientation >= 55 && orientation < 125) {
						onDeviceOrientationChanged(DeviceOrientation.ORIENTATION_90);
					} else if (orientation >= 145 && orientation < 215) {
						onDeviceOrientationChanged(DeviceOrientation.ORIENTATION_180);
					} else if (orientation >= 235 && orientation < 305) {
						onDeviceOrientationChanged(DeviceOrientation.ORIENTATION_270);
					}
				}
			};
		}
		return orientationEventListener;
	}

	private SensorManager getSensorManager() {
		if (sensorManager == null) {
			Object sensorManager = getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager == null) {
				return null;
			}
			this.sensorManager = (SensorManager) sensorManager;
		}
		return sensorManager;
	}

	private Sensor getRotationVectorSensor(SensorManager sensorManager) {
		// The default sensor is cached; a device without one returns null each time.
		if (rotationVectorSensor == null) {
			rotationVectorSensor
					= sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		return rotationVectorSensor;
	}

	private AudioManager getAudioManager() {
		if (audioManager == null) {
			Object audioManager = getSystemService(Context.AUDIO_SERVICE);
			if (audioManager == null) {
				return null;
			}
			this.audioManager = (AudioManager) audioManager;
		}
		return audioManager;
	}

	private MediaActionSound getMediaActionSound() {
		if (mediaActionSound == null) {
			// Created on first use and released in onDestroy.
			mediaActionSound = new MediaActionSound();
		}
		return mediaActionSound;
	}

	private String getPhotosDirectoryPath() {
		if (photosDirectoryPath == null) {
			// An app-specific external directory with the album name; the trailing slash is needed
			// by the path concatenation in onPhotoTaken.
			photosDirectoryPath
					= getExternalFilesDir(null).getAbsolutePath()
					+ "/"
					+ getString(R.string.photo_album_name)
					+ "/";
		}
		return photosDirectoryPath;
	}

	private String getPhotoFileNameSuffix() {
		if (photoFileNameSuffix == null) {
			// A label such as "Pilot-BIM Camera" becomes "pilot_bim_camera".
			photoFileNameSuffix = getApplicationName()
					.toLowerCase()
					.replace('-', '_')
					.replace(' ', '_');
		}
		return photoFileNameSuffix;
	}

	private String getApplicationName() {
		if (applicationName == null) {
			ApplicationInfo applicationInfo = getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			// A labelRes of 0 means the label was given as a literal string rather than a
			// resource.
			applicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
					: getString(stringId);
		}
		return applicationName;
	}

	private String getApplicationVersion() {
		if (applicationVersion == null) {
			try {
				// If the lookup fails the field stays null and is retried on the next call.
				applicationVersion = getPackageManager()
						.getPackageInfo(getPackageName(), 0)
						.versionName;
			} catch (PackageManager.NameNotFoundException ex) {

			}
		}
		return applicationVersion;
	}

}
