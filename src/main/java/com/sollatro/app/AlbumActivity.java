/*
 * A short-lived activity that lets the user pick a gallery image and store it in a temp JPEG. It
 * reports to the game through callJS on the activity held by PermissionUtil, passing "0" on
 * failure and 1 plus the quoted file path on success. onCreate chooses the file and requests
 * storage permission if needed, and onRequestPermissionsResult resumes the same flow. Type 1
 * downscales and re-encodes the picked bitmap. Any other type copies the raw image into the file
 * and sends it to CropImage for a 400x400 square crop. Each outcome calls finish before the
 * callback.
 */
package com.sollatro.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.topfun.android.cocos2dx.libcropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AlbumActivity extends Activity {

	/**
	 * The default 2 selects the crop path and is replaced by the launch intent's "type" extra.
	 */
	private int photoPickType = 2;
	private File photoFile;
	/**
	 * Static, so it survives across launches and cycles 1, 2, 3: three picks in a row get
	 * different files and the fourth reuses temp_photo1.jpg.
	 */
	private static int tempPhotoIndex = 1;
	/**
	 * Static and overwritten by each launch's "callbackName" extra, which getStringExtra returns
	 * as null when it is absent.
	 */
	private static String callbackName = "get_img_path";


	/**
	 * photoFile is both the crop input and the file read back for request 3024, so CropImage is
	 * expected to write its result there.
	 */
	private void startCropImage()
	{
		Log.i("AlbumActivity", "startCropImage");
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", photoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, 3024);
	}

	/**
	 * Scales the source to fit the bounds with calculateScaleRatio, truncating the new size, e.g.
	 * 1920x1080 into 960x640 gives ratio 2.0 and 960x540. It writes a quality-100 JPEG over
	 * photoFile and returns true only when the write and close both finish.
	 */
	public boolean compressBitmap(Bitmap srcBitmap,  int newWidth, int newHeight) {
		boolean isCompress = false;
		double ratio = calculateScaleRatio(srcBitmap.getWidth(), srcBitmap.getHeight(), newWidth, newHeight);
		newWidth = (int)(srcBitmap.getWidth() / ratio);
		newHeight = (int)(srcBitmap.getHeight() / ratio);
		Bitmap outBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);
		canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, newWidth, newHeight), null);
		Log.d("AlbumActivity", "compressBitmap ratio:" + ratio + ",newWidth:" + newWidth + ",newHeight:" + newHeight);
		byte[] imageBytes = new byte[outBitmap.getWidth() * outBitmap.getHeight() * 4];
		ByteBuffer buffer = ByteBuffer.wrap(imageBytes);
		buffer.order(ByteOrder.nativeOrder());
		outBitmap.copyPixelsToBuffer(buffer);
		FileOutputStream fOut;
		try{
			fOut = new FileOutputStream(photoFile);
			outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
			isCompress = true;
		}catch(Exception e){
			e.printStackTrace();
		}

		// Only the scaled copy is recycled and the caller's source bitmap is left untouched.
		if (outBitmap != null && outBitmap.isRecycled() == false) {
			outBitmap.recycle();
		}
		return isCompress;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 and leaves closing both streams to the caller.
	 */
	public void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Request code 3021 marks the pick result in onActivityResult. If starting the picker throws,
	 * for example when no app handles ACTION_PICK, a toast is shown.
	 */
	protected void doPickPhotoFromGallery()
	{
		try {
			Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery ");
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setType("image/*");
			startActivityForResult(pickIntent, 3021);
		}
		catch (Exception e) {
			Toast.makeText(this, "沒有發現照片", Toast.LENGTH_LONG).show();
			Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery caught exception");
		}
	}

	/**
	 * Any exception from the permission request is only logged.
	 */
	public void requestPermissionsSafely(String[] permissions, int requestCode) {
		try {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		} catch (Exception e) {
			Logger.debug("getPermissions", e.getMessage());
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("AlbumActivity", "ActivityResult requestCode " + requestCode + " resultCode " + resultCode);
		try {
			if(requestCode == 3021)
			{
				Log.e("onActivityResult", "PHOTO_PICKED_WITH_DATA");
				if(resultCode == Activity.RESULT_CANCELED)
				{
					Log.e("onActivityResult", "ActivityResult resultCode cancel");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
					return;
				}
				else if (resultCode != Activity.RESULT_OK||data==null|| data.getData()==null) {
					Log.e("onActivityResult", "ActivityResult resultCode error");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
					return;
				}
				// Type 1 skips cropping and reports as soon as the downscaled JPEG is written,
				// with a maximum size of 960x640.
				if(photoPickType == 1)
				{
					try{
						Uri uri = data.getData();
						Bitmap bit = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
						int bitSize = bit.getByteCount();
						int sizeKB=bitSize/1024;
						int sizeMB=sizeKB/1024;
						int remainKB=sizeKB%1024;
						Log.d("Bitmap", "bitmap w = " + bit.getWidth() + " h = " + bit.getHeight());
						Log.d("Bitmap", "bitmap size = " + bitSize);
						Log.d("Bitmap", "bitmap size = " + sizeMB + "MB " + remainKB + "KB");

						if (bit != null && compressBitmap(bit, 960, 640)) {
							Log.d("AlbumActivity", "decodeFile  from file success");
							finish();
							// The success argument is 1 followed by the path in double quotes,
							// e.g. 1,"/path/temp_photo2.jpg".
							PermissionUtil.getInstance().getActivity().callJS(callbackName, "1,\"" + photoFile.getPath() + "\"");
							return;
						} else {
							Log.d("AlbumActivity", "decodeFile  from file faild");
							finish();
							PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
							return;
						}
					}
					catch(Exception e)
					{
						Log.d("AlbumActivity", "catch decodeFile  from file faild");
						finish();
						PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
						return;
					}
				}
				else
				{
					Log.e("onActivityResult", "m_callPhotoType == 2");

					// Try-with-resources closes both streams before the crop starts, so CropImage
					// reads a fully written file.
					try (InputStream in = this.getContentResolver().openInputStream(data.getData());
						 FileOutputStream out = new FileOutputStream(photoFile)) {
						copyStream(in, out);
					}

					startCropImage();
				}
			}
			else if(requestCode == 3024)
			{
				if(resultCode == Activity.RESULT_CANCELED)
				{
					Log.e("onActivityResult", "ActivityResult resultCode cancel");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
					return;
				}
				else if (resultCode != Activity.RESULT_OK||data==null) {
					Log.e("onActivityResult", "ActivityResult PHOTO_CROPED_WITH_DATA error");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
					return;
				}

				// The returned "image-path" only has to be present, while the image that is
				// checked and reported is photoFile.
				String path = data.getStringExtra("image-path");
				if (path == null) {
					Log.d("AlbumActivity", "get path from data faild");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
					return;
				}

				// Decoding the file confirms it holds a readable image before success is reported.
				Bitmap bt = BitmapFactory.decodeFile(photoFile.getPath());
				Log.d("AlbumActivity", "AlbumActivity get path : " + photoFile.getPath());

				if (bt != null) {
					byte[] imageBytes = new byte[bt.getWidth() * bt.getHeight() * 4];
					ByteBuffer buffer = ByteBuffer.wrap(imageBytes);
					buffer.order(ByteOrder.nativeOrder());
					bt.copyPixelsToBuffer(buffer);
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "1,\"" + photoFile.getPath() + "\"");
					return;
				} else {
					Log.d("AlbumActivity", "decodeFile  from file faild");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
					return;
				}
			}
		}

		catch (UnsatisfiedLinkError e)
		{
			// This error is only logged.
			Log.d("AlbumActivity", "onActivityResult UnsatisfiedLinkError" + e.toString());
		}
		catch (Exception e) {
			Log.d("AlbumActivity", "onActivityResult exception" + e.toString());
			finish();
			PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
		}
		// The superclass hook runs after the request has been handled, and only when no branch
		// returned early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int sdkVersion = Build.VERSION.SDK_INT;
		Log.d("AlbumActivity", "ActivityResult onCreate ");
		super.onCreate(savedInstanceState);

		// The name is taken before the index advances, e.g. an index of 3 gives temp_photo3.jpg
		// and resets the index to 1.
		String fileName = "temp_photo" + tempPhotoIndex + ".jpg";
		if (++tempPhotoIndex > 3) {
			tempPhotoIndex = 1;
		}

		// API 29 and up uses the app's external files directory. Older versions use the external
		// storage root when it is mounted and internal app storage otherwise.
		if (sdkVersion >= Build.VERSION_CODES.Q) {
			photoFile = new File(getExternalFilesDir(""), fileName);
		} else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			photoFile = new File(Environment.getExternalStorageDirectory(), fileName);
		} else {
			photoFile = new File(getFilesDir(), fileName);
		}

		// If either permission is missing, both are requested with code 1 and onCreate stops, so
		// the pick starts from onRequestPermissionsResult instead.
		if (sdkVersion >= Build.VERSION_CODES.M) {
			String[] permissions = {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			for (String permission : permissions
			) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermissionsSafely(permissions, 1);
					return;
				}
			}
		}

		Intent intent = getIntent();
		photoPickType = intent.getIntExtra("type", 2);
		callbackName = intent.getStringExtra("callbackName");
		Log.d("AlbumActivity", "m_callPhotoType = " + photoPickType);
		doPickPhotoFromGallery();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result arrays are empty when the permission request was interrupted, and then
		// nothing is reported.
		if (permissions.length < 1 || grantResults.length < 1) {
			Logger.debug("PermissionsResult", "grantResults length is 0");
			return;
		}
		switch (requestCode) {
			case 1: {
				// Only the first result, for READ_EXTERNAL_STORAGE, decides whether to continue.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 用户已授权权限请求，可以执行具体操作
					Intent intent = getIntent();
					photoPickType = intent.getIntExtra("type", 2);
					callbackName = intent.getStringExtra("callbackName");
					Log.d("AlbumActivity", "reqPermission m_callPhotoType = " + photoPickType);
					doPickPhotoFromGallery();
				} else {
					// onCreate returned before setting callbackName, so it is read here so that
					// the failure reaches the right callback.
					callbackName = getIntent().getStringExtra("callbackName");
					finish();
					PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns the factor by which to divide both sides so that the longer side fits its bound,
	 * e.g. portrait 1080x1920 into 960x640 compares height: 1920/640 = 3.0, giving 360x640. An
	 * image already within bounds keeps 1.
	 */
	public double calculateScaleRatio(int inputWidth, int inputHeight, int maxWidth, int maxHeight) {
		double scaleRatio = 1D;

		/* 如果截图范围内的大小比最大范围大
		 * 从较大的一边开始算比例
		 */
		if (inputWidth >= inputHeight && inputWidth > maxWidth) {
			// width > height以width的比例为基准
			scaleRatio = (double) inputWidth / (double) maxWidth;
		} else if (inputWidth < inputHeight && inputHeight > maxHeight) {
			// width < height以height的比例为基准
			scaleRatio = (double) inputHeight / (double) maxHeight;
		}

		// 如果比例不大于0，恢复預設值1
		if (scaleRatio <= 0.0D) {
			scaleRatio = 1D;
		}

		return scaleRatio;
	}
}
