// Stand-in for BGAPhotoPicker's BGAPhotoHelper: gallery and camera intents (a new file in the folder, shared
// through <package>.fileprovider) and a picked image's file path (a copy in the folder).
package cn.bingoogolapple.photopicker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BGAPhotoHelper {

    private final File mDir;
    private String mCameraFilePath;

    public BGAPhotoHelper(File cameraFileDir) {
        mDir = cameraFileDir;
    }

    public Intent getChooseSystemGalleryIntent() {
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    public Intent getTakePhotoIntent() throws IOException {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("cannot create " + mDir);
        }
        File file = new File(mDir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        mCameraFilePath = file.getAbsolutePath();
        Context context = Utils.getApp();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The path of the last photo the camera intent was given, null before. */
    public String getCameraFilePath() {
        return mCameraFilePath;
    }

    public void deleteCameraFile() {
        if (mCameraFilePath != null) {
            new File(mCameraFilePath).delete();
            mCameraFilePath = null;
        }
    }

    /** This stand-in makes no crop file, so there is none to delete. */
    public void deleteCropFile() {
    }

    public String getFilePathFromUri(Uri uri) {
        File file = new File(mDir, "PICK_" + System.currentTimeMillis() + ".jpg");
        mDir.mkdirs();
        try (InputStream in = Utils.getApp().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
