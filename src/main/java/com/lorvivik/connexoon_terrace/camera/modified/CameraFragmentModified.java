/*
 * Lets the user take a picture with the system camera or open the images screen, shows the chosen
 * picture as a preview, and hands its Uri on to the scenario-creation screen. One of the setValues
 * overloads, newInstance or initFragment must run before the view is created, because
 * onActivityCreated reads the stored position, step, Uri and the flag that forwards straight to
 * the images screen. Camera and crop results come in through onActivityResult, which stores the
 * Uri in mUri and reloads the preview. A crop result also sets a flag that onResume consumes to
 * move to the next screen. Every forward move passes mStep + 1.
 */
package com.lorvivik.connexoon_terrace.camera.modified;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.activities.HouseActivity;
import com.lorvivik.connexoon_terrace.camera.CameraImagesFragment;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class CameraFragmentModified extends ConnexoonFragment implements View.OnClickListener {

	public static final String TAG = CameraFragmentModified.class.getSimpleName();

	public Bitmap cameraSnap;

	private TextView mOk;
	private ImageView mPhotos, mCapture;
	private ImageView mCameraPreview;

	private Uri originalUri;
	/**
	 * Static, so it is shared by all instances and also written by the static cropIntent; a camera
	 * result falls back to it when the returned intent carries no data Uri.
	 */
	private static Uri uriTarget;
	/**
	 * Set only by a crop result and cleared in onResume, which then advances exactly once.
	 */
	private boolean fromActivityResult = false;
	/**
	 * Forwarded unchanged to the images and scenario screens.
	 */
	private int mPosition = -1;
	/**
	 * Depth of this screen in the flow; every forward navigation passes mStep + 1.
	 */
	private int mStep = 1;
	private Uri mUri = null;
	private int mSelectedPosition = 0;
	/**
	 * Set only by the three-int setValues overload and consumed once in onActivityCreated.
	 */
	private boolean goToImages = false;

	public void setValues(int position, int step) {
		mPosition = position;
		mStep = step;
	}

	public void setValues(Uri uri, int position, int step) {
		mUri = uri;
		mPosition = position;
		mStep = step;
	}

	/**
	 * Unlike the other overloads, this one also arms goToImages, so the screen forwards straight
	 * to the images list when its activity is created.
	 */
	public void setValues(int position, int selectedPosition, int step) {
		mPosition = position;
		mStep = step;
		mSelectedPosition = selectedPosition;
		goToImages = true;
	}

	public static CameraFragmentModified newInstance(int position, int selectedPosition, int step) {
		CameraFragmentModified cam = new CameraFragmentModified();
		cam.setValues(position, selectedPosition, step);
		return cam;
	}

	/**
	 * Same effect as the Uri overload of setValues.
	 */
	public void initFragment(Uri uri, int position, int step) {
		mUri = uri;
		mPosition = position;
		mStep = step;
	}

	@Override
	public void onDestroyView() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View view = inflater.inflate(R.layout.fragment_camera, container, false);

		mOk = view.findViewById(R.id.txt_ok);
		mPhotos = view.findViewById(R.id.img_photos);
		mCapture = view.findViewById(R.id.snap);
		mCameraPreview = view.findViewById(R.id.image);

		view.findViewById(R.id.txt_cancel).setOnClickListener(mBackClickListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// While a finished scenario flow is popping the back stack, setup is skipped so this
		// screen wires no listeners and does not forward again.
		if (TerraceAmbianceManager.isPopping)
			return;

		mPhotos.setOnClickListener(this);
		mOk.setOnClickListener(this);
		// OK starts disabled and dimmed; onResume enables it once a Uri is known.
		enableOkButton(false);
		mCapture.setOnClickListener(this);

		if (goToImages) {
			// The flag is cleared after forwarding so that coming back to this screen does not
			// forward again.
			replaceFragment(CameraImagesFragment.newInstance(mPosition, mSelectedPosition, mStep + 1), true);
			goToImages = false;
		}

		if (mUri != null)
			loadBitmapFromUri(mUri);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before navigating so a later resume does not advance a second time.
		if (fromActivityResult) {
			fromActivityResult = false;
			goToNextFragment();
		}

		if (mUri != null)
			enableOkButton(true);
	}

	private void enableOkButton(boolean enabled) {
		mOk.setEnabled(enabled);
		// Disabled is shown at 70% opacity.
		float alpha = enabled ? 1f : .7f;
		mOk.setAlpha(alpha);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled capture or crop returns no intent, so nothing changes.
		if (data == null)
			return;

		Bitmap bitmap = null;

		switch (requestCode) {
			// Picture taken with the system camera
			case HouseActivity.REQUEST_CODE_CAMERA:
				// The Uri in the result is preferred; otherwise the thumbnail bitmap in the "data"
				// extra is saved to the media store and that Uri is used.
				originalUri = data.getData();
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = extras.getParcelable("data");
				}

				if (bitmap != null) {
					uriTarget = bitmapToUri(bitmap);
					// Only the media-store Uri is kept, so the bitmap is released at once.
					bitmap.recycle();
				}

				if(originalUri==null)
					originalUri=uriTarget;

				mUri = originalUri;
				loadBitmapFromUri(mUri);

				break;

			// Without a returned Uri, the preview falls back to the picture kept from the camera
			// step.
			case HouseActivity.REQUEST_CODE_CROP:
				fromActivityResult = true;
				Uri uri = data.getData();

				if (uri != null) {
					mUri = uri;
					uriTarget = uri;
				}
				else {
					mUri = originalUri;
				}
				loadBitmapFromUri(mUri);
				break;
		}
	}

	/**
	 * Inserts the bitmap into the media store under a title made of a fixed prefix plus five
	 * random characters, and returns the parsed path, or null when the store returns an empty one.
	 */
	public Uri bitmapToUri(Bitmap inImage) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		inImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);

		String cameraBitmapPath = android.provider.MediaStore.Images.Media.insertImage(getActivity()
				.getContentResolver(), inImage, "connexoon_terrace_" + StringUtils.randomString(5), null);

		if (!StringUtils.isEmpty(cameraBitmapPath))
			return Uri.parse(cameraBitmapPath);

		return null;
	}

	private void loadBitmapFromUri(Uri uri) {

		// Picasso loads mUri, fitted and centred inside the preview view; every caller passes mUri
		// itself.
		if (mUri == null)
			return;

		Display display = getActivity().getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		Picasso.get().load(mUri).fit().centerInside().into(mCameraPreview);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.img_photos) {

			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Opens the images screen one step deeper, with the left-right slide animation.
			replaceFragment(CameraImagesFragment.newInstance(mPosition, mStep + 1), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
		}
		else

			if (v.getId() == R.id.txt_ok) {

				goToNextFragment();
			}
			else
			{
				if (v.getId() == R.id.snap) {

					// The fragment may already be detached when the click arrives.
					if(getActivity()==null)
						return;

					ConnexoonHouseActivity connexoonHouseActivity = (ConnexoonHouseActivity) getActivity();

					// Camera permission is checked before storage permission; the first one
					// missing is requested instead of launching the camera.
					if (connexoonHouseActivity.isCameraPermission()) {
						if(connexoonHouseActivity.isStoragePermission())
							startSystemCamera();
						else
							connexoonHouseActivity.requestStoragePermission();

					} else {
						connexoonHouseActivity.requestCameraPermission();
					}
				}
			}
	}

	/**
	 * Hands the current mUri, which may be null, to the scenario screen one step deeper.
	 */
	private void goToNextFragment() {
		replaceFragment(
				CameraScenarioCreateFragmentModified.newInstance(mUri, mPosition, mStep + 1),
				true,
				FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
	}

	/**
	 * True when at least one activity matches the intent with the default category.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list =
				getActivity().getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void startSystemCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The request code selects the camera branch in onActivityResult.
		getActivity().startActivityForResult(intent, HouseActivity.REQUEST_CODE_CAMERA);
	}

	/**
	 * Builds an intent for the system cropping activity using the selected picture
	 * 
	 * @param scale
	 *            value of the "scale" crop extra
	 * @return return an intent to be used to start a cropping activity
	 */
	public static Intent cropIntent(Uri imageUri, boolean scale) {

		// Aspect and output sizes are the widget element dimensions rounded to whole pixels; e.g.
		// 120.4 and 80.6 become 120 and 81.
		int widgetWidth = Math.round(Connexoon.CONTEXT.getResources().getDimension(R.dimen.width_widget_element));
		int widgetHeight = Math.round(Connexoon.CONTEXT.getResources().getDimension(R.dimen.height_widget_element));

		// Makes sure a connexoon folder exists on external storage and records its path in the
		// shared uriTarget.
		String strPath = Environment.getExternalStorageDirectory() + "/connexoon/";
		File dir = new File(strPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		uriTarget = Uri.parse(strPath);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// call the standard crop action intent
		Intent cropIntent = new Intent("com.android.camera.action.CROP");

		// indicate image type and Uri of image
		cropIntent.setDataAndType(imageUri, "image/*");

		// set crop properties
		cropIntent.putExtra("crop", "true");
		// indicate output X and Y
		cropIntent.putExtra("aspectX", widgetWidth);
		cropIntent.putExtra("aspectY", widgetHeight);
		cropIntent.putExtra("outputY", widgetHeight);
		cropIntent.putExtra("outputX", widgetWidth);
		cropIntent.putExtra("scale", scale);

		// no bitmap data in the result
		cropIntent.putExtra("return-data", false);
		return cropIntent;
	}
}
