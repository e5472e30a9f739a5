/*
 * Small working replacement for the crop library's activity, which is not served. It crops at
 * once with no crop box to drag: it cuts the largest centred rectangle of the asked aspect out of
 * the image at "image-path", scales it to outputX x outputY when "scale" is set, and writes it back
 * to the same path as JPEG. The result is RESULT_OK with "image-path", or RESULT_CANCELED when the
 * image can't be read or written.
 */
package com.topfun.android.cocos2dx.libcropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            Log.e("CropImage", "can not read image: " + path);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = intent.getIntExtra("aspectX", source.getWidth());
        int aspectY = intent.getIntExtra("aspectY", source.getHeight());
        int width = source.getWidth();
        int height = width * aspectY / aspectX;
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        if (intent.getBooleanExtra("scale", false)) {
            cropped = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width), intent.getIntExtra("outputY", height), true);
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("CropImage", "can not write image: " + e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        finish();
    }
}
