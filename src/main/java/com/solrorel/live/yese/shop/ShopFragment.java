/*
 * Hosts a shop web page in a BridgeWebView and switches between a looping loading animation, the
 * page itself and a failure panel with a retry button. onViewCreated calls initWebView, which
 * configures storage and caching, registers the JS bridge handlers and then either loads the shop
 * URL or shows the failure panel when there is no network. The page calls PAGE_GOT_INFO to hide
 * the loading animation and BUY_GOODS to open a purchase bottom dialog, or the login screen for
 * logged-out users. A buy-now result from ShopMananger is posted to mHandler, which refreshes the
 * page through the PAGE_REFRESH bridge call, closes the dialog and shows the message.
 */
package com.solrorel.live.yese.shop;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.BottomDialog;
import com.solrorel.live.yese.common.GsonUtils;
import com.solrorel.live.yese.common.ToastUtil;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.fragmentView.FragmentViewWrapper;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.shop.data.CarBean;

public class ShopFragment extends FragmentViewWrapper {

    /**
     * Name of the page-side handler that refreshData calls with the user id, or "0" for a guest.
     */
    private static final String PAGE_REFRESH = "UpDateShopPageInfo";
    /**
     * Handler the page calls once it has the user info; it only hides the loading animation.
     */
    private static final String PAGE_GOT_INFO = "IsGetUserInfoNativeFunc";
    /**
     * Handler the page calls with a JSON product description when the user taps buy.
     */
    private static final String BUY_GOODS = "ToBuyNativeFunc";
    /**
     * Message what value that carries a buy-now result from the ShopMananger callback to mHandler.
     */
    private static final int BUY_NOW_RESULT = 3001;
    private BridgeWebView mShopPageWebView;
    private FrameLayout mLoadingFailedView;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnimDrawable;
    private Context mContext;
    /**
     * Created on the first buy request and reused afterwards, so every request sets all of its
     * fields again.
     */
    private BottomDialog mBottomDialog;

    public ShopFragment(Context activityContext, ViewGroup parent) {
        super(activityContext, parent, "ShopFragment");
    }
    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread creating
     * the fragment and the dialog and toast work runs there, whatever thread the purchase callback
     * used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case BUY_NOW_RESULT:
                    // Holds the server's errorMessage, or the connection text that ShopMananger
                    // sends with code 404.
                    String userErrorMessage = (String) msg.obj;
                    // The page is refreshed for success and failure alike, then the dialog closes.
                    refreshData();
                    mBottomDialog.dismiss();
                    ToastUtil.show(userErrorMessage);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // Kept for the settings, network checks and managers used later; initWebView depends on it
        // being set here first.
        mContext = context;
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shop, parent, false);
        mShopPageWebView = (BridgeWebView) rootView.findViewById(R.id.js_webview_shop_page);
        mLoadingFailedView = (FrameLayout) rootView.findViewById(R.id.fl_load_failed);
        mLoadingView = (ImageView) rootView.findViewById(R.id.iv_loading_view);
        return rootView;
    }

    @Override
    protected void onViewCreated() {
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //刷新webview
    public void initWebView() {
        mShopPageWebView.getSettings().setDomStorageEnabled(true);
        // App cache is capped at 1024 * 1024 = 1,048,576 bytes and stored under the app's cache
        // directory.
        mShopPageWebView.getSettings().setAppCacheMaxSize(1024 * 1024);
        String appCachePath = mContext.getCacheDir().getAbsolutePath();
        mShopPageWebView.getSettings().setAppCachePath(appCachePath);
        mShopPageWebView.getSettings().setAllowFileAccess(true);
        mShopPageWebView.getSettings().setAppCacheEnabled(true);
        // Reset to the loading state first, so a retry from the failure panel starts with the
        // spinner shown and the panel hidden.
        showLoadingPage();
        hideLoadingFailedPage();
        // Client and bridge handlers are set before loadUrl so the page can use them as soon as it
        // runs; a retry sets them again.
        initWebViewEvent();
        // Offline: no request is made and the failure panel replaces the spinner.
        if (Utils.isNetworkConnected(mContext)) {
            loadUrl();
        } else {
            hideLoadingPage();
            showLoadFailedPage();
        }
    }

    private void loadUrl() {
        // Guests get vsId=0; a logged-in user with id 123 gets vsId=123, and the output of
        // Utils.addPrams is appended in both cases.
        String url = String.format("https://www.mall.example/shoppingMall/index.html?vsId=%s","0");
        if (MineDataManager.getInstance(mContext).getMineData().isLogin()) {
            url = String.format("https://www.mall.example/shoppingMall/index.html?vsId=%s",String.valueOf(MineDataManager.getInstance(mContext).getMineData().getMineId()));
        }
        mShopPageWebView.loadUrl(url + Utils.addPrams(mContext));
    }

    private void initWebViewEvent() {
        mShopPageWebView.setWebViewClient(new BridgeWebViewClient(mShopPageWebView){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is also called for subresources; only a failed main frame
                // switches to the failure page.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    hideLoadingPage();
                    showLoadFailedPage();
                }
            }
        });
        // JavaScript is enabled after the client is set and before any load, which the bridge
        // needs.
        mShopPageWebView.getSettings().setJavaScriptEnabled(true);
        mShopPageWebView.getSettings().setDisplayZoomControls(false);
        mShopPageWebView.registerHandler(BUY_GOODS, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Logged-out users are sent to the login screen and no dialog is shown.
                if(!MineDataManager.getInstance(mContext).getMineData().isLogin()){
                    popLoginActivity();
                }else{
                    // data is the JSON the page sent; the dialog below reads the price and timeout
                    // sub-objects of the parsed CarBean.
                    final CarBean carBean = GsonUtils.GsonToBean(data, CarBean.class);
                    if(mBottomDialog==null){
                        mBottomDialog = new BottomDialog(mContext);
                    }

                    final int type = carBean.getType();
                    // Type 0 gets the buy-now label and any other value the buy-later label; the
                    // click handler acts on 0 and 1.
                    String btnText =  type ==0 ? mContext.getResources().getString(R.string.buy_now) : mContext.getResources().getString(R.string.buy_later);

                    mBottomDialog
                            .setCarPic(carBean.getImgUrl())
                            .setCarName(carBean.getName())
                            .setCarPricePre(carBean.getPrice().getPricePre())
                            .setCarPriceReal(carBean.getPrice().getPriceReal())
                            .setCarPriceOri(carBean.getPrice().getPriceOri())
                            .setCarPriceTip(carBean.getPrice().getPriceTip())
                            .setTimePre(carBean.getTimeout().getTimeoutPre())
                            .setTimeReal(carBean.getTimeout().getTimeoutReal())
                            .setBtnText(btnText)
                            .setBtnOnclickListner(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Buy now sends the user id and product id; the dialog stays open
                                // until mHandler handles the result.
                                if(type ==0){
                                    ShopMananger.getInstance(mContext).buyCarNow(
                                            MineDataManager.getInstance(mContext).getMineData().getMineId(),
                                            carBean.getProductId(), new ShopMananger.OperateStatus() {

                                        @Override
                                        public void getStatus(int errorCode, String errorMessage) {
                                            // 如果购买成功，拉取一次用户商品数据
                                            if (errorCode == 200) {
                                                MineDataManager.getUserProduct();
                                            }

                                            // The result goes through mHandler instead of touching
                                            // views here, since this callback comes from the HTTP
                                            // layer.
                                            Message msg = new Message();
                                            msg.what =BUY_NOW_RESULT;
                                            msg.obj = errorMessage;
                                            mHandler.sendMessage(msg);
                                        }
                                    });

                                }else if(type ==1){
                                    // Type 1 opens the recharge screen with the product id as text
                                    // and the amount to pay, closing the dialog at once.
                                    ActivitySwitcher.entryRechargeActivityWithParms(mContext, String.valueOf(carBean.getProductId()),carBean.getNeed_pay());
                                    mBottomDialog.dismiss();
                                }
                            }
                        }).show();
                }
            }
        });

        mShopPageWebView.registerHandler(PAGE_GOT_INFO, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page has its user info, so the spinner stops and the page stays shown.
                hideLoadingPage();
            }
        });
    }

    private void showLoadFailedPage() {
        if (mLoadingFailedView.getVisibility() != View.VISIBLE) {
            mLoadingFailedView.setVisibility(View.VISIBLE);
        }
        // Children are looked up and the retry listener is replaced on each call, so repeated
        // calls leave one listener.
        ImageView mImageView = (ImageView) mLoadingFailedView.findViewById(R.id.refresh_image_view);
        TextView mRefreshTitleTv = (TextView) mLoadingFailedView.findViewById(R.id.refresh_title_tv);
        TextView mRefreshDesTv = (TextView) mLoadingFailedView.findViewById(R.id.refresh_failed_des_tv);
        Button mRefreshBtn = (Button) mLoadingFailedView.findViewById(R.id.refresh_btn);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the whole setup again, including the network check and the URL load.
                initWebView();
            }
        });
        mImageView.setImageResource(R.mipmap.loading_failed);
        mImageView.setVisibility(View.VISIBLE);
        mRefreshTitleTv.setVisibility(View.VISIBLE);
        mRefreshDesTv.setVisibility(View.VISIBLE);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshTitleTv.setText(R.string.refresh_data_got_failed_title);
    }

    private void hideLoadingFailedPage() {
        mLoadingFailedView.setVisibility(View.GONE);
    }

    /**
     * 显示loading页面
     */

    private void showLoadingPage() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        // Requires the loading ImageView's drawable to be an AnimationDrawable, or the cast
        // throws; it is fetched again on each call.
        mLoadingAnimDrawable = (AnimationDrawable)mLoadingView.getDrawable();
        if(!mLoadingAnimDrawable.isRunning()) {
            // Loops until hideLoadingPage stops it.
            mLoadingAnimDrawable.setOneShot(false);
            mLoadingAnimDrawable.start();
        }
    }
    /**
     * 隐藏loading页面
     */
    private void hideLoadingPage() {
        if (mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
        }
        mLoadingAnimDrawable = (AnimationDrawable)mLoadingView.getDrawable();
        if(mLoadingAnimDrawable.isRunning()) {
            mLoadingAnimDrawable.stop();
        }
    }

    /**
     * Asks the loaded page to refresh itself through PAGE_REFRESH instead of reloading the URL;
     * the spinner shown here stops only via hideLoadingPage, called from PAGE_GOT_INFO, a
     * main-frame error or the offline path.
     */
    public void refreshData() {
        if (Utils.isNetworkConnected(mContext)) {

            if (MineDataManager.getInstance(mContext).getMineData().isLogin()) {
                mShopPageWebView.callHandler(PAGE_REFRESH, String.valueOf(MineDataManager.getInstance(mContext).getMineData().getMineId()), null);
            } else {
                // Guest id "0" matches the vsId used by loadUrl for guests.
                mShopPageWebView.callHandler(PAGE_REFRESH, "0", null);
            }
            showLoadingPage();
            hideLoadingFailedPage();
        } else {
            hideLoadingPage();
            showLoadFailedPage();
        }
    }

    private void popLoginActivity() {
        ActivitySwitcher.entryLoginActivity(mContext);
    }


}
