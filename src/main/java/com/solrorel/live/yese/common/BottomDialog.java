/*
 * Builder-style wrapper around a full-width Dialog anchored to the bottom of the screen, showing
 * an item picture, a name, prices, a time line and a pay button. The constructor creates the
 * dialog and looks up every view once, so each setter only fills one view and returns the same
 * instance for chaining. show and dismiss act on the single dialog held.
 */
package com.solrorel.live.yese.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrorel.live.yese.R;

public class BottomDialog {
    private CutosmBottomDialog mCutosmBottomDialog;
    private Context mContext;
    private ImageView mIvCarPic;
    private TextView mTvCarName;
    private TextView mTvCarPricePre;
    private TextView mTvCarPriceReal;
    private TextView mTvCarPriceOri;
    private TextView mTvCarPriceTip;

    private TextView mTvTimePre;
    private TextView mTvTimeReal;

    private Button mBtnPay;

    public BottomDialog(Context context){
        // init needs the dialog created first; mContext is used later only by setCarPic.
        mCutosmBottomDialog = new CutosmBottomDialog(context);
        mContext = context;
        init();
    }
    public class CutosmBottomDialog extends Dialog {

        public CutosmBottomDialog(Context context) {
            super(context, R.style.BottomDialog);
        }
    }
    private void init() {
        mCutosmBottomDialog.setCancelable(true);
        mCutosmBottomDialog.setCanceledOnTouchOutside(true);
        // The content view must be set before the findViewById calls below, which search only that
        // layout.
        mCutosmBottomDialog.setContentView(R.layout.bottom_dialog);
        Window window = mCutosmBottomDialog.getWindow();
        // 获得窗口参数
        WindowManager.LayoutParams lp = window.getAttributes();
        // 宽度占满，高度包裹内容
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 显示在底部
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        mIvCarPic = (ImageView) mCutosmBottomDialog.findViewById(R.id.iv_car_pic);
        mTvCarName = (TextView) mCutosmBottomDialog.findViewById(R.id.tv_car_name);
        mTvCarPricePre =  (TextView) mCutosmBottomDialog.findViewById(R.id.tv_car_price_pre);
        mTvCarPriceReal =  (TextView) mCutosmBottomDialog.findViewById(R.id.tv_car_price_real);
        mTvCarPriceOri =  (TextView) mCutosmBottomDialog.findViewById(R.id.tv_car_price_ori);
        mTvCarPriceTip =  (TextView) mCutosmBottomDialog.findViewById(R.id.tv_car_price_tip);
        mTvTimePre =  (TextView) mCutosmBottomDialog.findViewById(R.id.tv_time_pre);
        mTvTimeReal = (TextView) mCutosmBottomDialog.findViewById(R.id.tv_time_real);
        mBtnPay =  (Button)mCutosmBottomDialog. findViewById(R.id.btn_pay);
    }

    public BottomDialog setCarPic(String url){
        // RGB_565 decodes at two bytes per pixel instead of four for ARGB_8888 and drops alpha;
        // Picasso loads asynchronously and fills the view when the image is ready.
        Picasso.with(mContext).load(url).config(Bitmap.Config.RGB_565).into(mIvCarPic);
        return this;
    }
    public BottomDialog setCarName(String string){
        mTvCarName.setText(string);
        return this;
    }
    public BottomDialog setCarPricePre(String string){
        mTvCarPricePre.setText(string);
        return this;
    }
    public BottomDialog setCarPriceReal(String string){
        mTvCarPriceReal.setText(string);
        return this;
    }
    public BottomDialog setCarPriceOri(String string){
        // The strike covers the whole text, so string must not be null; for example "100" gets a
        // span from 0 to 3.
        SpannableString sp = new SpannableString(string);
        sp.setSpan(new StrikethroughSpan(), 0, string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvCarPriceOri.setText(sp);
        return this;
    }
    public BottomDialog setCarPriceTip(String string){
        // Null or empty hides the tip with GONE, so it takes no space in the layout; any other
        // text shows it.
        if(!TextUtils.isEmpty(string)) {
            mTvCarPriceTip.setVisibility(View.VISIBLE);
            mTvCarPriceTip.setText(string);
        } else {
            mTvCarPriceTip.setVisibility(View.GONE);
        }
        return this;
    }
    public BottomDialog setTimePre(String string){
        mTvTimePre.setText(string);
        return this;
    }
    public BottomDialog setTimeReal(String string){
        mTvTimeReal.setText(string);
        return this;
    }

    public BottomDialog setBtnText(String string){
        mBtnPay.setText(string);
        return this;
    }

    public BottomDialog setBtnOnclickListner(View.OnClickListener listner){
        mBtnPay.setOnClickListener(listner);
        return this;
    }

    public void show(){
        mCutosmBottomDialog.show();
    }

    public void dismiss(){
        // Guarded so that a call while the dialog is not showing does nothing.
        if(mCutosmBottomDialog!=null&&mCutosmBottomDialog.isShowing()){
            mCutosmBottomDialog.dismiss();
        }
    }
}
