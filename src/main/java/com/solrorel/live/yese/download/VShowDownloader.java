/*
 * Downloads a list of image URLs into a cache folder on external storage and reports each URL
 * whose file is ready through DownloadCallback. Each file is named by Utils.stringMD5 of its URL.
 * A URL whose file already exists is reported at once on the calling thread. Other URLs get an
 * enqueued OkHttp call, and on a successful response the body is streamed to disk and the URL is
 * reported from OkHttp's callback thread. The callback is held weakly, so no report is made once
 * the caller's callback object has been collected.
 */
package com.solrorel.live.yese.download;

import android.content.Context;
import android.os.Environment;

import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.dataManager.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VShowDownloader {
    private static VShowDownloader       mSelf                          = null;

    private Context mContext;
    /**
     * Creates the instance on the first call under a class lock; later calls return that instance
     * and ignore their context argument.
     */
    public static VShowDownloader getInstance(Context context) {
        if (mSelf == null) {
            synchronized (VShowDownloader.class) {
                if (mSelf == null) {
                    mSelf = new VShowDownloader(context);
                }
            }
        }
        return mSelf;
    }

    VShowDownloader(Context context) {
        // Keeps only the application context, so the long-lived instance does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();

    }

    /**
     * 返回图片缓存文件的路径
     */
    public String getDownFilePath(String downUrl) {
        String tcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The name has no extension, so a URL maps to "<external root>/VShow/ImageCache/<md5>",
        // the same path that isDownFileExist and onResponse use.
        String downFilePath  = tcardPath + "/VShow/ImageCache/"+Utils.stringMD5(downUrl);
        return downFilePath;
    }

    private boolean isDownFileExist(String downUrl){
        File downFile = new File(getDownFilePath(downUrl));
        return downFile.exists();
    }

    public void downloadAnimImageFiles(ArrayList<String> downUrlList, DownloadCallback callBack){
        final WeakReference<DownloadCallback> weakCallback = new WeakReference<>(callBack);

        OkHttpClient okHttpClient = HttpManager.getInstance().getOkHttpClient();
        for (final String url : downUrlList) {
            Request request = new Request.Builder().url(url).build();
            // A cached URL is reported without any network call, so the callback can fire before
            // this method returns.
            if(isDownFileExist(url)){
                if(weakCallback.get() != null) {
                    weakCallback.get().downloadComplete(url);
                }
                continue;
            }
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {

                // A failed request produces no callback, so callers cannot tell a failure from a
                // download that is still running.
                @Override
                public void onFailure(Call arg0, IOException arg1) {
                }

                @Override
                public void onResponse(Call arg0, Response response) throws IOException {
                    String tcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File tmpCacheFile = new File(tcardPath + "/VShow/ImageCache");
                    if (!tmpCacheFile.exists()) {
                        tmpCacheFile.mkdirs();
                    }
                    String fileName = Utils.stringMD5(url);
                    // Closing the body of a non-success response releases the connection; nothing
                    // is written and nothing is reported.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        return;
                    }
                    boolean result = saveImageFile(response, tmpCacheFile.getAbsolutePath(), fileName);
                    if(result) {
                        if(weakCallback.get() != null) {
                            weakCallback.get().downloadComplete(url);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the response body to filePath/fileName in 2048-byte chunks and returns true only
     * after the full copy and flush. On any exception it deletes the partial file, so
     * isDownFileExist will not later treat it as complete.
     */
    private boolean saveImageFile(Response response,String filePath,String fileName) {
        boolean result = false;
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;

        try {
            response.body().byteStream();
            is = response.body().byteStream();
            File file = new File(filePath, fileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            result = true;
        } catch (Exception e) {
            result = false;
            new File(filePath, fileName).delete();
        } finally {
            // The streams are closed in separate try blocks, so an error while closing the input
            // stream still lets the output stream close.
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null){
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }


    /**
     * Called once for each URL that was already cached or was saved successfully, possibly from a
     * background thread.
     */
    public interface DownloadCallback{
        void  downloadComplete(String downUrl);
    }
}
