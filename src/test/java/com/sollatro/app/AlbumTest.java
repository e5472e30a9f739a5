/*
 * Robolectric tests for the album bridge: the game calls AppActivity.startAlbumSelection,
 * AppActivity starts AlbumActivity, and that activity launches a pick for result. The pick is
 * answered with a real 1920x1080 PNG from the cache directory. The PickedPictures shadow makes
 * MediaStore return that picture, so the size the album writes is real. Each test then reads the
 * script handed to the JS bridge: 1 and a file path on success, a bare 0 on denial or cancel.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.topfun.android.cocos2dx.libcropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Real pictures are decoded, scaled and written: native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlbumTest.PickedPictures.class)
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** Robolectric's own MediaStore shadow answers 100x100 for any picture: this reads the picked one. */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedPictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Opens the picked file URI through the content resolver so the real 1920x1080 pixels
            // are decoded.
            InputStream in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    /** Starts the album as the game does and answers its pick with a 1920x1080 picture. */
    private static AlbumActivity pick(int type, String callback, int resultCode) throws Exception {
        AppActivity app = AppHost.start();
        // Both storage permissions are granted first, so startAlbumSelection starts the album at
        // once and returns 1 instead of asking for permission and returning 0.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, AppActivity.startAlbumSelection(type, callback));
        // Builds the album from the exact intent AppActivity started, so the type and callbackName
        // extras are the ones the game passed.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A blank ARGB_8888 bitmap is enough because only the dimensions are checked later; PNG is
        // lossless, so the quality value 100 has no effect.
        Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers the pick result with a file URI, which the PickedPictures shadow opens through
        // the resolver.
        shadowOf(album).receiveResult(pick.intent, resultCode, new Intent().setData(Uri.fromFile(picture)));
        return album;
    }

    /** JS callback got one answer: 1 and the path of a width x height picture. */
    private static void assertPictureAnswered(String callback, int width, int height) {
        List<String> scripts = AppHost.scripts();
        assertEquals(1, scripts.size());
        // Success scripts look like the prefix, then the path, then a closing quote and "]);", so
        // the path is cut out between these two parts.
        String prefix = "jsb[\"__REGFUN__\"][\"" + callback + "\"].apply(null,[1,\"";
        assertTrue(scripts.get(0), scripts.get(0).startsWith(prefix));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, which gives outWidth and outHeight without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scripts.get(0).substring(prefix.length(), scripts.get(0).length() - "\"]);".length()), options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void pickedPictureIsDownscaledForJs() throws Exception {
        // Type 1 is a plain pick: the 1920x1080 source must come back at 960x540, half of each
        // side, and the album must finish itself.
        AlbumActivity album = pick(1, "onPicked", Activity.RESULT_OK);
        assertTrue(album.isFinishing());
        assertPictureAnswered("onPicked", 960, 540);
    }

    @Test
    public void pickedPictureIsCroppedForJs() throws Exception {
        // Type 2 adds a crop step, so the pick result starts CropImage for a result instead of
        // answering JS directly.
        AlbumActivity album = pick(2, "onCropped", Activity.RESULT_OK);
        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // Under Robolectric, CropImage finishes during setup, so its result code and intent can be
        // handed straight back to the album; the cropped file must be 400x400.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertTrue(cropper.isFinishing());
        shadowOf(album).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertPictureAnswered("onCropped", 400, 400);
    }

    @Test
    public void deniedStoragePermissionClosesTheAlbumAndAnswersZero() {
        AppActivity app = AppHost.start();
        Intent start = new Intent(app, AlbumActivity.class).putExtra("type", 1).putExtra("callbackName", "onPicked");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, start).setup().get();
        String[] asked = shadowOf(album).getLastRequestedPermission().requestedPermissions;
        // The album's request code is 1; denying both permissions must finish the album and answer
        // the callback with 0.
        album.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(album.isFinishing());
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"onPicked\"].apply(null,[0]);"), AppHost.scripts());
    }

    @Test
    public void cancelledPickAnswersZero() throws Exception {
        // A cancelled pick writes no file and answers 0.
        AlbumActivity album = pick(1, "onPicked", Activity.RESULT_CANCELED);
        assertTrue(album.isFinishing());
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"onPicked\"].apply(null,[0]);"), AppHost.scripts());
    }
}
