/*
 * Lets the user change their nickname at a coin cost. The screen shows the balance and validates
 * the typed name locally, then sends a pre-check request. The actual edit request is sent once the
 * user confirms a sensitive-word warning. Network replies become Message codes for mhandler, which
 * shows toasts or dialogs and, on success, returns the new name to the caller with RESULT_CODE and
 * finishes. The balance text refreshes through a BalanceListener after each onResume balance
 * request. When the local sensitive-word list is missing, validation fails and an update-info
 * request is sent that can lead to downloading a newer word file.
 */
package com.solrorel.live.yese.mine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.dataManager.SensitiveData;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.listener.BalanceListener;
import com.solrorel.live.yese.mine.listener.BalanceListenerManager;
import com.solrorel.live.yese.storage.ConfigureStorage;
import com.solrorel.sensitive.KWSeekerManage;
import com.solrorel.sensitive.SimpleKWSeekerProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNickNameActivity extends AppCompatActivity {
    /**
     * Message codes handled by mhandler. The network callbacks send these instead of touching
     * views directly.
     */
    private static final int EDITNAME_SUCCESS = 1;
    private static final int SHOW_ALERT_DIALOG = 2;
    private static final int COINS_NOTENOUGH = 3;
    private static final int REQEUST_FAILED = 4;
    private static final int SHOW_EDIT_NAME_TOAST =5;
    /**
     * Result code passed to setResult on a successful rename, with the new name in the "nickname"
     * extra.
     */
    public static final int RESULT_CODE=200;
    private EditText mEditView;
    private RelativeLayout mBack_btn_layout;
    private TextView mSave_btn;
    private ProgressDialog mWaitingDialog;
    private MineDataManager mMineDataManager;
    /**
     * Callback for the pre-check request, replaced on every save click that passes local
     * validation.
     */
    private DataManager.IHttpConnectEditNameCallback mCallback;
    private TextView mShowMoneyTv;
    private Button mChargeMoneyTv;
    private BalanceListener mBalanceListener;
    /**
     * Assigned only when the sensitive-word list is missing or its version is being checked.
     */
    private DataManager mDataManager;

    /**
     * Views are bound before initValue and initEvent read or wire them, so the order of these
     * three calls matters. The balance listener redraws the coin count whenever the balance
     * changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        mMineDataManager=MineDataManager.getInstance(getApplicationContext());
        initView();
        initValue();
        initEvent();
        mBalanceListener=new BalanceListener() {
            @Override
            public void mineBalanceChanged(int money) {
                initValue();
            }
        };
        BalanceListenerManager.getInstance(getApplicationContext()).addBalanceListener(mBalanceListener);

    }

    /**
     * Asks for a fresh balance every time the screen comes back, e.g. after returning from
     * recharge. The new value reaches the screen through mBalanceListener, not a return value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MineDataManager.getInstance(getApplicationContext());
        MineDataManager.requestUserBalanceWithHttp(getApplicationContext());

    }

    /**
     * Shows the balance cached in MineData, so it reflects the last value the manager holds, not
     * one fetched here.
     */
    private void initValue() {
        MineDataManager mineDataManager=MineDataManager.getInstance(getApplicationContext());
        MineData mineData =mineDataManager.getMineData();
        long balanceCoin=mineData.getBalanceCoin();
        mShowMoneyTv.setText(String.valueOf(balanceCoin));
    }

    private void initView() {
        mEditView=(EditText)findViewById(R.id.et_nickname);
        mBack_btn_layout=(RelativeLayout)findViewById(R.id.back_btn_layout);
        mSave_btn=(TextView)findViewById(R.id.textView_tab_name_save_btn);
        mShowMoneyTv=(TextView)findViewById(R.id.edit_name_money_tv);
        mChargeMoneyTv=(Button)findViewById(R.id.edit_name_money_btn);
        // Save starts disabled and grey, and is enabled only once the name field first gains
        // focus.
        mSave_btn.setEnabled(false);
        mSave_btn.setTextColor(getResources().getColor(R.color.darker_gray_divide));
    }
    private void initEvent(){
        // The launching intent must carry extras, and its "name" string fills the field with the
        // current nickname.
        String name=this.getIntent().getExtras().getString("name");
        mEditView.setText(name);
        mEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true){
                    if(!mSave_btn.isEnabled()){
                        mSave_btn.setEnabled(true);
                        mSave_btn.setTextColor(getResources().getColor(R.color.background_light_white));
                    }
                }
            }
        });
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Caps the weighted length at 16. When a keystroke pushes it over, the final character
            // of the text is removed, e.g. weight 15 plus one CJK character gives 17 and is
            // trimmed back to 15. The setText call fires this watcher again, which then sees a
            // weight of at most 16 and moves the cursor to the end.
            @Override
            public void afterTextChanged(Editable s) {
                Log.d("editname",String.valueOf(s.toString().length()));
                if(s!=null&&!TextUtils.isEmpty(s.toString())){
                    if(getNicknameLength(s.toString())>16){
                        mEditView.setText(s.toString().substring(0,s.toString().length()-1));
                    }else if(getNicknameLength(s.toString())<=16){
                        mEditView.setSelection(s.toString().length());
                    }
                }



            }
        });
        mBack_btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Validation runs before any request, so only names that pass checkNickName reach the
        // server pre-check.
        mSave_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname=mEditView.getText().toString() ;
                boolean canEditedName=checkNickName(nickname);
                if(canEditedName){
                    showLoadingDialog();
                    mCallback=new DataManager.IHttpConnectEditNameCallback() {
                        @Override
                        public void getDataRes(int num, String messageInfo) {
                            // mWaitingDialog is read here, so this relies on showLoadingDialog
                            // having run just before the request.
                            if (mWaitingDialog.isShowing()) {
                                mWaitingDialog.dismiss();
                            }
                            // The name sent to the handler is read from the field when the reply
                            // arrives, not when the request was sent.
                            if (num == 200) {
                                //没有敏感词,直接提交
                                String name = mEditView.getText() + "";
                                Message msg = new Message();
                                msg.what = EDITNAME_SUCCESS;
                                msg.obj = name;
                                mhandler.sendMessage(msg);
                            }else if(num==201) {
                                //包含敏感词提示是否提交
                                Message msg = new Message();
                                msg.what = SHOW_ALERT_DIALOG;
                                msg.obj = messageInfo;
                                mhandler.sendMessage(msg);
                            }else if(num==-1010){
                                Message msg = new Message();
                                msg.what = SHOW_EDIT_NAME_TOAST;
                                msg.obj = messageInfo;
                                mhandler.sendMessage(msg);
                            }
                            else {
                                //请求错误
                                mhandler.sendEmptyMessage(REQEUST_FAILED);
                            }
                        }
                    };
                    mMineDataManager.preEditNicknamewithHttp(nickname, mCallback);
                }



            }
        });
        mChargeMoneyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.entryRechargeActivity(EditNickNameActivity.this);
            }
        });

    }

    /**
     * nickName is the text to submit if the user confirms, and errorMessge is the server's warning
     * shown in the dialog body. Cancel only dismisses, leaving the name unsaved.
     */
    private void showAlertDialog(final String nickName,String errorMessge) {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final Dialog dialog = new Dialog(EditNickNameActivity.this, R.style.IosAlertViewstyle);
        View layout = inflater.inflate(R.layout.ios_alert_view, null);
        dialog.addContentView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                showLoadingDialog();
                reqeustEditNameWithHttp(nickName);
                //把之前页面提交数据内容，在重新提交

            }
        });
        TextView message=(TextView)layout.findViewById(R.id.message);
        message.setText(errorMessge);
        dialog.show();
    }

    /**
     * Builds a new non-cancelable spinner on each call and stores it in mWaitingDialog, so only
     * the request callbacks dismiss it.
     */
    private void showLoadingDialog() {
        mWaitingDialog = new ProgressDialog(EditNickNameActivity.this);
        mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mWaitingDialog.setMessage(getResources().getString(R.string.editName_waiting_dialog_content));
        mWaitingDialog.setIndeterminate(false);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.show();
    }

    /**
     * Sends the real rename and maps the reply. 200 goes through mhandler as a success, and -1009
     * opens the not-enough-coins dialog through mhandler. -1010 shows the server's own message,
     * -1002, -1001 and -1004 show their own strings, and 404 or any other code shows the generic
     * edit failure.
     */
    private void reqeustEditNameWithHttp(String nickName) {
        mMineDataManager.editNicknamewithHttp(nickName, new DataManager.IHttpConnectEditNameCallback() {
            @Override
            public void getDataRes(int num, String messageInfo) {
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
                Log.d("editname", String.valueOf(num));
                if (num == 200) {
                    //没有敏感词,直接提交
                    String name = mEditView.getText() + "";
                    Message msg = new Message();
                    msg.what = EDITNAME_SUCCESS;
                    msg.obj = name;
                    mhandler.sendMessage(msg);
                } else if (num ==-1002) {
                    showToastOnUiThread(getResources().getString(R.string.edit_failed_alreadyhavechanged_char));
                }else if(num ==-1001){
                    showToastOnUiThread(getResources().getString(R.string.edit_failed));
                }
                else if(num==-1004){
                    //已经拥有昵称，不可重复注册
                    showToastOnUiThread(getResources().getString(R.string.edit_failed_already_registered));

                }
                else if(num==-1009){
                    //金币不足
                    mhandler.sendEmptyMessage(COINS_NOTENOUGH);
                }else if(num==-1010){
                    showToastOnUiThread(messageInfo);
                }
                else if(num==404){
                    //请求的响应未找到
                    showToastOnUiThread(getResources().getString(R.string.edit_failed));
                } else {
                    showToastOnUiThread(getResources().getString(R.string.edit_failed));
                }
            }
        });
    }

    /**
     * Posts the toast with runOnUiThread so it is shown on the main thread, whichever thread runs
     * the edit callback.
     */
    private void showToastOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditNickNameActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

   /**
    * Created on the thread that constructs the activity, so handleMessage runs there. It turns the
    * codes sent by both request callbacks into UI actions.
    */
   Handler mhandler=new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch (msg.what) {
               case EDITNAME_SUCCESS:
                   String nickname = (String) msg.obj;
                   Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_success), Toast.LENGTH_SHORT).show();
                   Intent intent=new Intent();
                   intent.putExtra("nickname",nickname);
                   // Sets the result before finish so the caller receives the name under the
                   // "nickname" extra with code 200.
                   setResult(EditNickNameActivity.RESULT_CODE,intent);
                   finish();
                   break;
               case SHOW_ALERT_DIALOG:
                   // For this code msg.obj holds the server's warning text, and the name to
                   // resubmit is taken from the field.
                   String nickName=(String)msg.obj;
                   showAlertDialog(""+mEditView.getText(),nickName);
                   break;
               case COINS_NOTENOUGH:
                   showCoinsNotEnoughDialog();
                   break;
               case REQEUST_FAILED:
                   Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                   break;
               case SHOW_EDIT_NAME_TOAST:
                   String nameUse=(String)msg.obj;
                   Toast.makeText(EditNickNameActivity.this,nameUse, Toast.LENGTH_SHORT).show();
                    break;
               default:
                   Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                   break;
           }
       }
   };

    /**
     * Reuses the alert layout of the sensitive-word prompt and relabels confirm as recharge.
     * Confirm opens the recharge screen and cancel only closes the dialog.
     */
    private void showCoinsNotEnoughDialog() {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        final Dialog dialog = new Dialog(EditNickNameActivity.this, R.style.IosAlertViewstyle);
        View layout = inflater.inflate(R.layout.ios_alert_view, null);
        dialog.addContentView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
        confirmBtn.setText(getResources().getString(R.string.recharge_btn));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //跳转到充值界面
                ActivitySwitcher.entryRechargeActivity(EditNickNameActivity.this);
            }
        });
        TextView message=(TextView)layout.findViewById(R.id.message);
        message.setText(getResources().getString(R.string.coins_notenough));
        dialog.show();
    }

    /**
     * Hides the keyboard, then checks in order: allowed characters, a weighted length from 4 to
     * 16, then sensitive words. The first failing check shows its toast and stops. For example,
     * "ab" has weight 2 and fails the length check, and checkCharacterISShort picks the too-short
     * message over the too-long one.
     */
    private boolean checkNickName(String nickName) {
        boolean canEdited=true;
        mEditView.clearFocus();
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSave_btn.getWindowToken(),0);
        boolean hasSpecialChar=checkHasSpecialChar(nickName);
        if(hasSpecialChar){
            Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_special_char), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean overStep=checkIsOverStep(nickName);
        if(overStep){
            if(checkCharacterISShort(nickName)){
                Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_num_lessstep), Toast.LENGTH_SHORT).show();
                return false;
            }
            Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_num_overstep), Toast.LENGTH_SHORT).show();
            return  false;
        }
        boolean hasForbidden=checkHasForbiddenChar(nickName);
        if(hasForbidden){
            Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_forbidden_char), Toast.LENGTH_SHORT).show();
            canEdited=false;
        }
        return  canEdited;
    }

    /**
     * A name counts as special unless it is non-empty and made only of CJK characters U+4E00 to
     * U+9FA5, ASCII letters, digits, '-' or an em dash. For example, "Tom_1" returns true because
     * of the underscore, and an empty name also returns true.
     */
    private boolean checkHasSpecialChar(String nickName) {
      boolean hasSpecialChar=false;
        String regEx1="[^`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）+|{}【】‘；：”“’。，、？]";
        Pattern pattern1 = Pattern.compile(regEx1);
        Matcher matcher1 = pattern1.matcher(nickName);
        matcher1.matches();
        String regEx = "^[\\u4E00-\\u9FA5A-Za-z0-9-—]+$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(nickName);
        //没有特殊字符为false,有特殊字符为true
        boolean isMatch = matcher.matches();
        hasSpecialChar=!isMatch;
        return hasSpecialChar;
    }
    /**
     * Weights each char strictly between U+4E00 and U+9FFF as 2 and all others as 1, and flags
     * weights above 16 or below 4. Eight CJK characters weigh 16 and pass, while nine weigh 18 and
     * fail.
     */
    private boolean checkIsOverStep(String nickName) {
        boolean oversStep=false;
        int strlength=0;
        char[] chars= nickName.toCharArray();
        for(char c:chars){
            if(c>'\u4e00'&&c<'\u9fff'){
                strlength += 2;
            }else{
               strlength++;
            }
        }
        oversStep=strlength>16||strlength<4;
        return oversStep;
    }
    /**
     * Uses the same weighting and returns true only when the weight is under 4, e.g. one CJK
     * character plus one letter weighs 3.
     */
    private boolean checkCharacterISShort(String nickName){
        boolean characterShort=false;
        int strlength=0;
        char[] chars= nickName.toCharArray();
        for(char c:chars){
            if(c>'\u4e00'&&c<'\u9fff'){
                strlength += 2;
            }else{
                strlength++;
            }
        }
        characterShort=strlength<4;
        return characterShort;
    }
    /**
     * Scans the name with the "comment-sensitive-word" seeker and treats an asterisk in the
     * returned text as a masked word. The character check runs first, so the name itself cannot
     * contain '*'. An empty result or a missing seeker also blocks the name. A missing seeker also
     * starts an update-info request so the word list can be fetched for a later attempt.
     */
    private boolean checkHasForbiddenChar(String nickName) {
        boolean haSForbidden=false;
        KWSeekerManage kwsi = SimpleKWSeekerProcessor.newInstance( this);
        String nickNameTemp=nickName+"啊";
        if(kwsi.getKWSeeker("comment-sensitive-word")!=null){
            String repalceKeyword = kwsi.getKWSeeker("comment-sensitive-word").replaceWords(nickNameTemp);
            if (!TextUtils.isEmpty(repalceKeyword)){
                if (repalceKeyword.contains("*")){
                    Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_forbidden_char), Toast.LENGTH_SHORT).show();
                    haSForbidden=true;
                }else{
                    haSForbidden=false;
                }
            }else{
                Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_lack_config_file), Toast.LENGTH_SHORT).show();
                haSForbidden=true;
            }
        }else{
            mDataManager=DataManager.getInstance(this);
            mDataManager.initUpdateInfoWithHttp(updateResCallback);
            Toast.makeText(EditNickNameActivity.this, getResources().getString(R.string.edit_failed_lack_config_file), Toast.LENGTH_SHORT).show();
            haSForbidden=true;
        }
        return   haSForbidden;
    }

    /**
     * On a successful update-info reply, moves to the main thread to compare the word-list
     * version.
     */
    DataManager.IHttpConnectResCallback updateResCallback = new DataManager.IHttpConnectResCallback() {
        @Override
        public void getDataRes(boolean resultValue) {
            if (resultValue){
                EditNickNameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkIsSensitiveWordOutOfDate();
                    }
                });
            }
        }
    };
    /**
     * Does nothing when no SensitiveData is held. Otherwise it downloads the file at its URL only
     * when the server version exceeds the stored one: stored 3 and server 5 triggers a download,
     * equal versions do not.
     */
    private void checkIsSensitiveWordOutOfDate() {
        //检查敏感词文件是否过期，过期则更新
        mDataManager=DataManager.getInstance(this);
        SensitiveData sensitiveData=mDataManager.getSensitiveData();
        if(sensitiveData!=null){
        // Final so the download callback can store this version once the file arrives.
        final int newSensitiveVersion=sensitiveData.getVersion();
        int oldSensitiveVersion=ConfigureStorage.getSensitiveWordVersion(this);
        // The stored version is raised only after the download succeeds, so a failed download is
        // retried on the next check.
        if(oldSensitiveVersion<newSensitiveVersion){
            mDataManager.initSensitiveWordWithHttp(sensitiveData.getFileUrl(), new DataManager.IHttpConnectResCallback() {
                @Override
                public void getDataRes(boolean resultValue) {
                    if (resultValue) {
                        ConfigureStorage.setSensitiveWordVersion(EditNickNameActivity.this,newSensitiveVersion);
                        Log.d("checksensitive","下载文件完成");
                    }
                }
            });
        }
       }
    }
    /**
     * Public helper with the same weighting as checkIsOverStep, used by the text watcher to cap
     * input at 16. "ab" plus two CJK characters weighs 6.
     */
    public int getNicknameLength(String nickName){
        int strlength=0;
        char[] chars= nickName.toCharArray();
        for(char c:chars){
            if(c>'\u4e00'&&c<'\u9fff'){
                strlength += 2;
            }else{
                strlength++;
            }
        }
        return  strlength;
    }

}
