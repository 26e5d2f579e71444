/*
 * Sends the app's backend requests through one shared OkHttpClient and returns each reply
 * asynchronously to a caller-supplied callback. Most public methods build a form-encoded POST or a
 * plain GET against a URL from HttpUrlDefine, then pass it to enqueue; OkHttpCallback turns
 * OkHttp's two outcomes into one connectResponse(text, success) call. Two methods save the
 * response body to a file instead: downloadApk uses its own client with a progress interceptor and
 * can resume from a partial temp file, and requestSensitiveWord writes to a staging file and then
 * renames it. Every callback runs on OkHttp's worker threads, not on the Android main thread.
 */
package com.solrorel.live.yese.dataManager.http;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Process-wide singleton reached through getInstance. Its download fields are instance state, so
 * overlapping downloadApk calls share and overwrite one another's temp file and range values.
 */
public class HttpManager {


    /**
     * The client used by every request except downloadApk. It is built once in the constructor, so
     * all of these calls share one connection pool and one dispatcher.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Partial download file for downloadApk. It is set before the request is sent, then read in
     * onResponse to choose between append and overwrite, and set to null after a successful
     * rename.
     */
    private File mTempfile;
    /**
     * Range header value such as "bytes=2048-" when a temp file already holds 2048 bytes. A
     * non-empty value also makes ProgressResponseBody report progress offset by mLength.
     */
    private String  mFileSize;
    /**
     * Current download call, kept so the IOException path in downloadApk's onResponse can cancel
     * it.
     */
    private Call mCall;
    /**
     * Number of bytes already on disk when a download resumes. ProgressResponseBody adds it to
     * both the total and the progress values it reports.
     */
    private long mLength;
    /**
     * Volatile so the unlocked first check in getInstance cannot see a partly constructed
     * instance.
     */
    private static volatile HttpManager mSelf = null;
    /**
     * Applies to connect, read and write on the shared client. downloadApk builds its own client
     * with 5-second limits.
     */
    private final static int HTTP_TIMEOUT_SECONDS = 10;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops a second thread that waited on the lock from building another instance.
     */
    public static HttpManager getInstance() {
        if (mSelf == null) {
            synchronized (HttpManager.class) {
                if (mSelf == null) {
                    mSelf = new HttpManager();
                }
            }
        }
        return mSelf;
    }

    /**
     * Private so that getInstance is the only way to create the instance.
     */
    private HttpManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置连接超时
        builder.connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // A read timeout fails a call when the server goes quiet for 10 seconds mid-response,
        // which reaches callers as connectResponse(null, false).
        builder.readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();


    }

    /**
     * Lets other code send its own requests on the same client, so they share the timeouts and
     * connection pool set here.
     */
    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Single result hook for the shared-client requests: respStr holds the full body text when
     * ifSucess is true, and is null whenever ifSucess is false.
     */
    public interface HttpRespCallback {
        public void connectResponse(String respStr, boolean ifSucess);
    }

    /**
     * Inner adapter from OkHttp's Callback to HttpRespCallback. Every enqueue call in this class,
     * apart from the two file downloads, wraps the caller's callback in a new instance.
     */
    class OkHttpCallback implements Callback {
        HttpRespCallback httpRespCallback;

        OkHttpCallback(HttpRespCallback httpRespCallback) {
            this.httpRespCallback = httpRespCallback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Connection errors, timeouts and cancellations all arrive here, so callers cannot
            // tell them apart; they only see null and false.
            httpRespCallback.connectResponse(null, false);

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // isSuccessful is true for status codes 200 through 299. Any other code, for example
            // 404 or 500, takes the else branch even though the server did answer.
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it, so large responses are
                // held fully before the callback runs. It can be called only once per response.
                String respStr = response.body().string();
                httpRespCallback.connectResponse(respStr, true);
            } else {
                // Non-2xx replies discard the body text, so callers cannot see any error message
                // the server sent.
                httpRespCallback.connectResponse(null, false);
            }
        }
    }


    /**
     * The imId argument is sent as the form field "userId".
     */
    public void getUserToken(String imId, HttpRespCallback httpRespCallback) {
        FormBody formBody = new FormBody.Builder().add("userId", imId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.IM_TOKEN_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));

    }

    public void getMainDatas(int start, int offset, HttpRespCallback callback) {
        // Paging window sent as decimal strings. For example, start=20 and offset=10 post
        // numStart=20&numOffset=10, and the server decides how to read the pair.
        FormBody formBody = new FormBody.Builder().add("numStart", Integer.toString(start)).add("numOffset", Integer.toString(offset)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.MAIN_LIVES_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    /**
     * Same paging fields as getMainDatas, posted to a different endpoint.
     */
    public void getLatestDatas(int start, int offset, HttpRespCallback callback) {
        FormBody formBody = new FormBody.Builder().add("numStart", Integer.toString(start)).add("numOffset", Integer.toString(offset)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.LATEST_LIVES_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    /**
     * No method is set, so Request.Builder defaults to GET. The whole URL, including any query,
     * comes from the caller.
     */
    public void getMineDatas(String mineUserUrl, HttpRespCallback callback) {

        Request.Builder builder = new Request.Builder();
        builder.url(mineUserUrl);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));
    }

    public void getUserBadgeDatas(int vshowId, HttpRespCallback callback) {

        // The int id is sent as its decimal string in the field "vsId".
        FormBody formBody = new FormBody.Builder().add("vsId", Integer.toString(vshowId)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.USER_BADGES_GOT_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestUserBadgeStatusChange(int vsId, int id, int badgeStatus, HttpRespCallback callback) {
        // Posts three integer fields that identify the user, the badge entry and the new status
        // value.
        FormBody formBody = new FormBody.Builder().add("vsId", Integer.toString(vsId)).add("id", Integer.toString(id))
                .add("badgeStatus", Integer.toString(badgeStatus))
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.USER_BADGE_STATUS_SET_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getBannerDatas(HttpRespCallback callback) {
        // Fixed single field. The key is sent exactly as spelled here, so changing it changes what
        // the server receives.
        FormBody formBody = new FormBody.Builder().add("clinetType", "mobile").build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.MAIN_BANNER_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getSubscribeDatas(HttpRespCallback callback, String vshowId) {
        // Note the argument order: callback first, then id. The paging is fixed at 0 and 1000, so
        // at most one page of up to a thousand entries is requested.
        FormBody formBody = new FormBody.Builder().add("vsId", vshowId).add("numStart", Integer.toString(0)).add("numOffset", Integer.toString(1000)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.SUBSCRIBE_LIVES_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getSubscribeRecommendDatas(String vsId, HttpRespCallback callback) {
        // Requests up to 1000 entries through the fixed "num" field.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("num", Integer.toString(1000)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.SUBSCRIBE_RECOMMEND_LIVES_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getRankMainDatas(HttpRespCallback callback) {
        // Fixed "num" of 3, asking the endpoint for a short top list.
        FormBody formBody = new FormBody.Builder().add("num", Integer.toString(3)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.RANK_MAIN_LIST_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getRankRichDatas(HttpRespCallback callback) {
        // An empty FormBody still makes this a POST with a zero-length form body instead of a GET.
        // The rank requests below do the same.
        FormBody formBody = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.RANK_RICH_LIST_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }


    public void getRankShowerDatas(HttpRespCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.RANK_SHOWER_LIST_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getRankRoseDatas(HttpRespCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.RANK_ROSE_LIST_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void getRankGiftDatas(HttpRespCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.RANK_GIFT_STAR_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestAttentionAdd(int vsId, int roomId, String imId, HttpRespCallback callback) {
        // Adds a follow relation for the given user, room and chat id. requestAttentionCancel
        // posts the same three fields to its own URL.
        FormBody formBody = new FormBody.Builder().add("vsId", Integer.toString(vsId)).add("roomId", Integer.toString(roomId))
                .add("imId", imId)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ATTENTION_ADD_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestAttentionCancel(int vsId, int roomId, String imId, HttpRespCallback callback) {
        FormBody formBody = new FormBody.Builder().add("vsId", Integer.toString(vsId)).add("roomId", Integer.toString(roomId))
                .add("imId", imId)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ATTENTION_CANCEL_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestPlayerViewerRank(int roomId, int getNum, HttpRespCallback callback) {
        // Posts the room id together with the number of viewers to rank.
        FormBody formBody = new FormBody.Builder().add("roomId", Integer.toString(roomId))
                .add("num", Integer.toString(getNum))
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.PLAYER_VIEWER_RANK_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestPlayerRoomInfo(int RoomId, HttpRespCallback callback) {
        // The capitalized parameter RoomId is sent as the field "roomId".
        FormBody formBody = new FormBody.Builder().add("roomId", Integer.toString(RoomId)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.PLAYER_GET_ROOM_INFO_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestCheckAttention(int myVsId, int actorId, HttpRespCallback callback) {
        // actorId goes into "roomId" and myVsId into "vsId", so the field order differs from the
        // parameter order.
        FormBody formBody = new FormBody.Builder().add("roomId", Integer.toString(actorId)).add("vsId", Integer.toString(myVsId)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.PLAYER_CHECK_ATTENTION_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestRoomAttentionNum(int actorVsId, int actorId, HttpRespCallback callback) {
        // Same field mapping as requestCheckAttention, using the actor's own ids.
        FormBody formBody = new FormBody.Builder().add("roomId", Integer.toString(actorId)).add("vsId", Integer.toString(actorVsId)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.PLAYER_ATTENTION_NUM_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestGiftList(int myVsid, HttpRespCallback callback) {
        // giftVersion is always sent as 2, so the server receives that version no matter who
        // calls.
        FormBody formBody = new FormBody.Builder().add("vsId", Integer.toString(myVsid)).add("giftVersion", Integer.toString(2)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_GIFT_LIST_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    /**
     * Builds the form step by step because one field is optional.
     */
    public void requestSendGift(int roomId, int myVsId, int showerId, int giftId, int giftNum, String imId, String msgContent, HttpRespCallback callback) {

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("roomId", Integer.toString(roomId));
        builder.add("vsId", Integer.toString(myVsId));
        builder.add("showerId", Integer.toString(showerId));
        builder.add("giftId", Integer.toString(giftId));
        builder.add("giftNum", Integer.toString(giftNum));
        // A null msgContent leaves the field out altogether, so the server gets no "msgContext"
        // key at all instead of an empty one.
        if (null != msgContent) {
            builder.add("msgContext", msgContent);
        }
        // imId is added unconditionally after the optional message.
        builder.add("imId", imId);

        FormBody formBody = builder.build();
        Request.Builder builder6 = new Request.Builder();
        builder6.url(HttpUrlDefine.SEND_GIFT_URL);
        builder6.post(formBody);
        Request request = builder6.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestUserBalance(int myVsId, HttpRespCallback callback) {
        FormBody formBody = new FormBody.Builder().add("vsId", Integer.toString(myVsId)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_USER_BALANCE_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestChargeData(String str, HttpRespCallback callback) {
        // The caller's prepared string is passed through unchanged as "chargeRq".
        FormBody formBody = new FormBody.Builder().add("chargeRq", str).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_CHARGE_JSON_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestCheckChargeOrderNo(String orderNo, String appChannel, HttpRespCallback callback) {
        // Posts the order number and channel to check a charge result.
        FormBody formBody = new FormBody.Builder().add("orderNo", orderNo).add("appChannel", appChannel).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.CHECK_CHATGE_ORDER_NO_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void doDeleteSysInfo(int vsId, String sysId, HttpRespCallback callback) {


        // DELETESYSINFO is a format template. vsId and sysId fill its placeholders in that order,
        // so the template's placeholders must match an int-compatible value and then a string; a
        // missing argument makes String.format throw before any request is sent.
        String url = String.format(HttpUrlDefine.DELETESYSINFO, vsId, sysId);
        // Logs the fully expanded URL, ids included, under the tag "deleteurl".
        Log.d("deleteurl", url);

        // Explicit GET; every parameter is already in the formatted URL.
        Request.Builder builder = new Request.Builder().get().url(url);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));
    }

    public void getUserRole(String vsShowId, String vsUserId, HttpRespCallback callback) {

        // Same pattern as doDeleteSysInfo: both string ids are formatted into GETUSERROLE in
        // argument order.
        String url = String.format(HttpUrlDefine.GETUSERROLE, vsShowId, vsUserId);

        Request.Builder builder = new Request.Builder().get().url(url);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));


    }

    /**
     * The single point where shared-client calls start. It returns immediately and the Callback
     * later runs on an OkHttp dispatcher thread. The Call is not kept, so these requests cannot be
     * cancelled from here.
     */
    private void enqueue(Request request, Callback callback) {
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void getUpdateInfo(HttpRespCallback callback) {
        // Cache-Control max-age=0 tells any cache on the path to revalidate, so a stale copy of
        // the update information is not served.
        Request request = new Request.Builder().get().url(HttpUrlDefine.SELFUPDATE_URL)
                .addHeader("Cache-Control", "max-age=0")
                .build();

        enqueue(request, new OkHttpCallback(callback));


    }

    public void requestRoseGot(String vsId, String roomId, int getNum, HttpRespCallback callback) {

        // The String ids pass through unchanged. giftChannelType is fixed at "1", and getNum goes
        // into the field "watchLeve".
        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("roomId", roomId)
                .add("giftChannelType", "1")
                .add("watchLeve", Integer.toString(getNum)).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ROSE_GOT_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestRoseCheck(String vsId, String roomId, HttpRespCallback callback) {

        // Posts only the two ids, with none of requestRoseGot's extra fields.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("roomId", roomId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ROSE_CHECK_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));
    }


    public void requestRoseCurrNum(String vsId, HttpRespCallback callback) {
        // Posts the user id to read the current balance.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ROSE_CURR_BALANCE_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));
    }

    /**
     * Response body wrapper that calls ResponseCallback.onLoading each time its source is read.
     * The reads happen when downloadApk's onResponse drains byteStream, so progress is reported on
     * that worker thread.
     */
    class ProgressResponseBody extends ResponseBody {
        /**
         * The original network body, which supplies the real bytes, type and length.
         */
        private final ResponseBody responseBody;
        /**
         * Built lazily by source() and cached after that.
         */
        private BufferedSource bufferedSource;
        /**
         * Raw Content-Length header text taken from the response. It can be null when the server
         * sends no such header.
         */
        private final String mContentlength;
        /**
         * Receives the progress reports, and is the same object that downloadApk reports success
         * and failure to.
         */
        private final ResponseCallback mResponseCallback;

        public ProgressResponseBody(ResponseBody responseBody,String contentlength,ResponseCallback responseCallback){
            this.responseBody = responseBody;
            this.mContentlength = contentlength;
            this.mResponseCallback = responseCallback;
        }


        @Override
        public MediaType contentType() {
            // Passed straight through so content negotiation still sees the original type.
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            // Uses the body's own length, not the header string that the progress code parses.
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Caching one buffered wrapper matters: a fresh wrapper on every call would restart
            // totalBytesRead and could drop bytes already buffered by the previous wrapper.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            // Forwards every read to the original source and counts the bytes as they pass.
            return new ForwardingSource(source) {
                // Running total for this body only, not including any bytes already on disk.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // super.read fills sink and returns the count, or -1 at the end of the stream.
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Parsed again on every read. A missing header gives -1, and a non-numeric
                    // header makes Long.parseLong throw NumberFormatException inside the read.
                    long contentLength = mContentlength != null ? Long.parseLong(mContentlength) : -1L;
                    // No resume, so the raw values are reported. For a 10000-byte body, after
                    // three 1024-byte reads this sends onLoading(10000, 3072).
                    if(TextUtils.isEmpty(mFileSize)) {
                        mResponseCallback.onLoading(contentLength, totalBytesRead);
                    }else {
                        // Resumed download, so progress covers the whole file. For example, with
                        // 3000 bytes on disk and a 7000-byte partial body, after 1024 bytes it
                        // reports onLoading(10000, 4024). If the header is missing, the total
                        // becomes mLength - 1.
                        mResponseCallback.onLoading(mLength+contentLength, mLength+totalBytesRead);
                    }
                    // The count is returned unchanged, -1 included, so readers still see the end
                    // of the stream.
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Downloads into a temp file in external storage and moves it to target when finished,
     * resuming from an earlier partial file when one exists. Results go to callback.onSuccess or
     * callback.onFailure, never to HttpRespCallback.
     */
    public void downloadApk(String url, String versionCode, final String target, final ResponseCallback callback){
        // Both the existence check and the temp file sit in the root of external storage, while
        // the finished file is moved to the caller's target path.
        File root = Environment.getExternalStorageDirectory();
        File targetFile = new File(root, "VShowLive" + versionCode + ".apk");
        // A file with the versioned .apk name already in the storage root counts as done:
        // onSuccess is called at once and nothing is downloaded.
        if(!targetFile.exists()){
            File tempfile = new File(root, "VShowLive"+versionCode+".tmp");
            String path = tempfile.getAbsolutePath();
            // Stored in the shared field because onResponse reads mTempfile later, on another
            // thread.
            mTempfile = new File(path);
            // Leftover bytes trigger a resume. For example, a 4096-byte temp file sets mFileSize
            // to "bytes=4096-" and mLength to 4096.
            if(mTempfile.exists()){
                mFileSize = "bytes="+mTempfile.length()+"-";
                mLength = mTempfile.length();
            }
            // A separate client with shorter 5-second timeouts. Its interceptor swaps in
            // ProgressResponseBody, so progress is reported while the bytes are read.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // proceed sends the request onward and returns the network response.
                            // Only its body is replaced; the status and headers stay as they were.
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(),originalResponse.header("Content-Length"),callback))
                                    .build();
                        }
                    })
                    .build();
            Request request;
            // The Range header is sent only when a temp file was found, asking the server for the
            // bytes that follow it.
            if(!TextUtils.isEmpty(mFileSize)){
                request = new Request.Builder().get()
                        .url(url)
                        .header("Range",mFileSize)
                        .build();
            }else{
                request = new Request.Builder().get()
                        .url(url)
                        .build();
            }

            // Kept in mCall so the IOException path can cancel the call.
            mCall = okHttpClient.newCall(request);
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection failures and timeouts go straight to the caller, and the temp
                    // file keeps whatever bytes it already had.
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        ResponseBody body = response.body();
                        // A non-2xx reply, for example 404 or 416, closes the body and reports an
                        // IOException that carries the status code.
                        if (!response.isSuccessful()) {
                            body.close();
                            callback.onFailure(new IOException("Unexpected code " + response.code()));
                            return;
                        }
                        FileOutputStream fos;
                        String response_range = response.headers().get("Content-Range");
                        // Append only if the server's Content-Range mentions the current temp
                        // length. For example, with 4096 bytes on disk, "bytes 4096-9999/10000"
                        // contains "4096", so writing continues at the end. A plain 200 reply has
                        // no Content-Range, so the file is rewritten from the start.
                        if(null != response_range && response_range.contains(Long.toString(mTempfile.length()))){
                            fos = new FileOutputStream(mTempfile,true);
                        }else{
                            fos = new FileOutputStream(mTempfile,false);
                        }
                        // byteStream reads through ProgressResponseBody's source, so every is.read
                        // in the loop below also triggers an onLoading call.
                        InputStream is = body.byteStream();
                        // Copies in 1 KB chunks until read returns -1.
                        byte[] buf = new byte[1024];
                        int len;
                        while((len=is.read(buf))!=-1){
                            fos.write(buf,0,len);
                        }
                        fos.flush();
                        fos.close();
                        is.close();
                        // The finished temp file is moved to the caller's target path. The
                        // versioned .apk name checked above is not used here.
                        mTempfile.renameTo(new File(target));
                        mTempfile = null;
                        // Clearing the range value means the next call only sends a Range header
                        // if a temp file exists again.
                        mFileSize = null;
                        callback.onSuccess();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an exception while reading or writing, the call is cancelled and the
                        // error reported. The partial temp file stays on disk, so a later call can
                        // resume from its length.
                        mCall.cancel();
                        callback.onFailure(e);
                    }
                }
            });
        }else{
            // Reached only when the versioned .apk already exists in the storage root.
            callback.onSuccess();
        }
    }

    /**
     * Downloads a properties file into destinationDir through the shared client. It writes a
     * staging file first, then replaces the final file, and reports only true or false through
     * getDataRes.
     */
    public void requestSensitiveWord(final File destinationDir, String url, final DataManager.IHttpConnectResCallback httpCallback){
        final File saveFile = new File(destinationDir,"pre-sensitive-word.properties");
        // Removes an earlier staging file before this download writes a new one.
        if(saveFile.exists()){
            saveFile.delete();
        }
        Request request = new Request.Builder().get().url(url).build();
        // Uses the shared client, so the 10-second timeouts apply here rather than downloadApk's 5
        // seconds.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure leaves any existing final file untouched, because nothing
                // has been deleted yet.
                httpCallback.getDataRes(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // Creates the staging file, or empties it if it already exists.
                    fos = new FileOutputStream(saveFile);
                    while((len=is.read(buf))!=-1){
                        fos.write(buf,0,len);
                    }
                    // Flushes the written bytes before the file is renamed.
                    fos.flush();
                    File targetFile = new File(destinationDir,"sensitive-word.properties");
                    // The old file is deleted only after the new content has been written in full,
                    // so an IOException earlier in the try block keeps the previous version.
                    if(targetFile.exists()){
                        targetFile.delete();
                    }
                    // The staging file takes the final name, and success is reported right after.
                    saveFile.renameTo(targetFile);
                    httpCallback.getDataRes(true);
                } catch (IOException ioe) {
                    // Any read or write error reports false, and the staging file may be left
                    // behind partly written.
                    httpCallback.getDataRes(false);
                }finally {
                    // Both streams are closed in finally, and close errors are swallowed so they
                    // cannot replace the result already sent to httpCallback.
                    if(is!=null){
                        try{
                            is.close();
                        }catch(IOException ioe){
                        }
                    }
                    if(fos!=null){
                        try{
                            fos.close();
                        }catch (IOException ioe){
                        }
                    }
                }
            }
        });

    }

    public void requestSubscribeTags(String vsId, HttpRespCallback callback){
        // Posts the user id to read that user's subscribed tags.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.USER_SUBSCRIBE_TAGS_GET_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));
    }

    public void getClickNameDatas(String vsId,  HttpRespCallback callback){

        // Uses the same URL and field as requestUserInfoWithHttp.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_CILCKNAME_USERINFO_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }


    public void requestGagUser(String actor_id, String vsUserId, String nickName, String vsid, String type, String roomId, HttpRespCallback callback) {

        // Note the mapping: actor_id is sent as "vsId", the vsid argument as "vsIdOp" and nickName
        // as "vsUserName".
        FormBody formBody = new FormBody.Builder().add("vsId", actor_id)
                .add("vsUserId", vsUserId)
                .add("vsUserName", nickName)
                .add("vsIdOp",vsid)
                .add("roomId",roomId)
                .add("type",type)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GAG_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestUnsetGagUser(String actor_id, String vsUserId, String nickName, String vsid, String type, String roomId, HttpRespCallback callback) {

        // Same six fields and mapping as requestGagUser, posted to the unset URL.
        FormBody formBody = new FormBody.Builder().add("vsId", actor_id)
                .add("vsUserId", vsUserId)
                .add("vsUserName", nickName)
                .add("vsIdOp",vsid)
                .add("roomId",roomId)
                .add("type",type)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.UNSET_GAG_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }


    public void requestGagGMUser(String vsId, String vsUserId, HttpRespCallback callback) {

        // Only the two ids are sent, with no room or name fields.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("vsUserId", vsUserId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GAGGM_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestUnsetGagGMUser(String vsId, String vsUserId, HttpRespCallback callback) {

        // Same fields as requestGagGMUser, posted to the unset URL.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("vsUserId", vsUserId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.UNSET_GAGGM_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestAddRoomManager(String vsId, String vsUserId, String roomId, HttpRespCallback callback) {

        // The room manager and VIP methods below all post the same three fields (vsId, vsUserId,
        // roomId) and differ only in URL.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("vsUserId", vsUserId)
                .add("roomId",roomId)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ADD_ROOM_MANAGER_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestCancelRoomManager(String vsId, String vsUserId, String roomId, HttpRespCallback callback) {

        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("vsUserId", vsUserId)
                .add("roomId",roomId)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.CANCEL_ROOM_MANAGER_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestAddRoomVIP(String vsId, String vsUserId, String roomId, HttpRespCallback callback) {

        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("vsUserId", vsUserId)
                .add("roomId",roomId)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.ADD_ROOM_VIP_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestcancelRoomVIP(String vsId, String vsUserId, String roomId, HttpRespCallback callback) {

        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("vsUserId", vsUserId)
                .add("roomId",roomId)
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.CANCEL_ROOM_VIP_CILCKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    //SearchResult
    public void getSearchResultwithHttp(String searchKey, HttpRespCallback callback){

        // Fixed window of the first 30 results; no later page can be requested through this
        // method.
        FormBody formBody = new FormBody.Builder().add("searchKey", searchKey)
                .add("numStart", Integer.toString(0))
                .add("numOffset", Integer.toString(30))
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_SERCH_RESULT);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(callback));

    }

    public void requestCloseRoomInfoHttp(String roomId, HttpRespCallback httpRespCallback) {
        // Posts the room id to fetch information about a closed live room.
        FormBody formBody = new FormBody.Builder().add("roomId", roomId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_LIVE_CLOSE_ROOM_INFO);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));


    }

    public void getMyFansResultWithHttp(String roomId, String vsId, HttpRespCallback httpInfoCallback){
        // Fixed first page of up to 100 fans.
        FormBody formBody = new FormBody.Builder().add("roomId", roomId).add("vsId", vsId)
                .add("numStart", Integer.toString(0))
                .add("numOffset", Integer.toString(100))
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_FANS_LIST);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpInfoCallback));
    }

    public void getMySubscribeListResultWithHttp(String vsId, HttpRespCallback httpInfoCallback){
        // Fixed first page of up to 100 subscriptions.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId)
                .add("numStart", Integer.toString(0))
                .add("numOffset", Integer.toString(100))
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_SUBSCRIBE_LIST);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpInfoCallback));
    }

    public void requestUserBadgeList(String vsId,HttpRespCallback httpRespCallback) {
        // Posts the user id to fetch the badge list.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_NEW_USERBADGE_LIST);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));
    }

   public void getIfAuthentiaction(String vsID,HttpRespCallback httpRespCallback){
       // Posts the user id to check authentication status.
       FormBody formBody = new FormBody.Builder().add("vsId", vsID).build();
       Request.Builder builder = new Request.Builder();
       builder.url(HttpUrlDefine.CHECK_AUTH);
       builder.post(formBody);
       Request request = builder.build();
       enqueue(request, new OkHttpCallback(httpRespCallback));
   }

    public void buyCarNow(String vsId, String pCode, HttpRespCallback httpRespCallback) {
        // pCode is sent as "productId".
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("productId", pCode).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.SHOP_BUY_CAR_NOW);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));
    }


    public void buyCarWhenChargeOver(String vsId, String pCode,String chargeRQ, HttpRespCallback httpRespCallback) {
        // Same product fields as buyCarNow, plus the prepared charge string in "chargeRq".
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("productId", pCode).add("chargeRq", chargeRQ).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.SHOP_BUT_CAR_WHEN_CHARGE_OVER);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));
    }


    public void checkCarOrderStatus(String orderNo, HttpRespCallback httpRespCallback) {
        // Posts only the order number.
        FormBody formBody = new FormBody.Builder().add("orderNo", orderNo).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.SHOP_CHECK_ORDER_STATUS);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));
    }

    public void getUserProduct(String vsID,HttpRespCallback httpRespCallback){
        // Posts the user id to list products the user owns.
        FormBody formBody = new FormBody.Builder().add("vsId", vsID).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.SHOP_GET_USER_PRODUCT);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));
    }

     //getSystemInfo
    public void initSysInfowithHttp(long vsId, HttpRespCallback sysInfoCallback) {
        Request.Builder builder = new Request.Builder();
        // The query is built by string concatenation. vsId is a long and num is fixed at 10, so
        // the text needs no URL escaping; for example, vsId 42 gives "?vsId=42&num=10".
        builder.url(HttpUrlDefine.GET_SYSINFO_URL + "?vsId=" + vsId + "&num=10").get();
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(sysInfoCallback));

    }

    //EditNickName
    public void requestEditNameWithHttp(String vsId, String nickName, HttpRespCallback httpRespCallback) {

        // requestPreEditNameWithHttp posts the same two fields to a different URL.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("nickname", nickName).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.DO_EDIT_NICKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));

    }

    public void requestPreEditNameWithHttp(String vsId, String nickName, HttpRespCallback httpRespCallback) {

        FormBody formBody = new FormBody.Builder().add("vsId", vsId).add("nickname", nickName).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.PRE_EDIT_NICKNAME);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));

    }

    //GetUserinfo

    public void requestUserInfoWithHttp(String vsId,HttpRespCallback httpRespCallback) {

        // Same endpoint and field as getClickNameDatas.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.GET_CILCKNAME_USERINFO_URL);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));

    }

    //UploadingAvatar
    public void requsetEditAvatarwithhttp(String vsId, File avatarFile, HttpRespCallback httpRespCallback) {
        // The part is always labelled image/png, whatever bytes the file actually holds.
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");


        // FORM makes the body multipart/form-data, which lets a file part travel next to plain
        // text fields.
        MultipartBody.Builder buffer = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file is read from disk when the request body is written, not here, so it must still
        // exist when OkHttp sends the call.
        buffer.addFormDataPart("avatar", avatarFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, avatarFile));
        buffer.addFormDataPart("vsId", vsId);
        MultipartBody requestBody = buffer.build();

        // Built and enqueued like the form requests, so the reply arrives through OkHttpCallback.
        Request request = new Request.Builder().url(HttpUrlDefine.ALTER_AVATAR_URL).post(requestBody).build();
        enqueue(request, new OkHttpCallback(httpRespCallback));


    }


    public void requestOpenRoomHttp(String vsId, HttpRespCallback httpRespCallback) {
        // Posts the user id to open a live room.
        FormBody formBody = new FormBody.Builder().add("vsId", vsId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.LIVE_OPEN_ROOM);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));
    }

    public void requestStartRoomHttp(String vsId, String url, String urlIn, String liveCode,String name, HttpRespCallback httpRespCallback) {
        // The vsId argument is sent as "roomId", next to the stream URLs, the live code and the
        // room name.
        FormBody formBody = new FormBody.Builder().add("roomId", vsId).add("url", url).add("urlIn",urlIn).add("liveCode",liveCode).add("roomName",name).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.LIVE_START_ROOM);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));

    }

    public void requestCloseRoomHttp(String roomId, HttpRespCallback httpRespCallback) {
        // Posts the room id to close the live room.
        FormBody formBody = new FormBody.Builder().add("roomId", roomId).build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.LIVE_CLOSE_ROOM);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(httpRespCallback));


    }

    public void requestViewerListHttp(String roomId, int startNum, int endNum, int popNum, HttpRespCallback requestViewerListResCallback) {
        // roomId is sent as "vsId" and endNum as "numOffset", so endNum is passed to the server as
        // the value for the paging field that other methods use for page size.
        FormBody formBody = new FormBody.Builder().add("vsId", roomId)
                .add("numStart", Integer.toString(startNum))
                .add("numOffset", Integer.toString(endNum))
                .add("popNumber",Integer.toString(popNum))
                .build();
        Request.Builder builder = new Request.Builder();
        builder.url(HttpUrlDefine.LIVE_VIEWER_LIST);
        builder.post(formBody);
        Request request = builder.build();
        enqueue(request, new OkHttpCallback(requestViewerListResCallback));

    }

}
