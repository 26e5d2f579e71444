// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage.GPUImageView): an
// ImageView that shows the image file it is given (decoded at a reduced size), without GPU
// filtering. saveToPictures writes that image under the Pictures folder.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends ImageView {

    /** Images are decoded down to at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 1024;

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private Bitmap mBitmap;
    private GPUImageFilter mFilter;

    public GPUImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        setImageBitmap(mBitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        requestRender();
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * Runs on the calling thread, saves the downsampled unfiltered bitmap and gives the listener a
     * file Uri, or null when there is no image or the write fails; GPUImage saves its rendered
     * output in the background and reports the media-scanned Uri.
     */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        File file = new File(folder, fileName);
        Uri uri = null;
        if (mBitmap != null && (folder.isDirectory() || folder.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onPictureSaved(uri);
        }
    }
}
