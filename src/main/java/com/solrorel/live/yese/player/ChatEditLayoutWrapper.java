/*
 * Drives a room's chat input bar: a text field that either composes chat messages or takes a gift
 * count, plus emoticon, gift, rose and send buttons. All typing runs through one TextWatcher. It
 * trims chat text to a limit set by the user type, caps gift counts, and swaps the send button
 * with the gift and rose controls. Chat text is sent through PlayerDataManager, and the result
 * returns via a callback into a Handler that notifies a weakly held listener or appends to
 * PlayerDataManager's chat list. The emoticon panel is a ViewPager of GridView pages built once
 * from the window width; its visibility is coordinated with the soft keyboard through the focus
 * listener, the emoticon button and the keyboard callbacks, which share isEmoticonShow and
 * isKeyboadShown.
 */
package com.solrorel.live.yese.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.AndroidBug5497Workaround;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.EmoticonDefine;
import com.solrorel.live.yese.common.textShow.EmoticonDefine.EmoticonAndText;
import com.solrorel.live.yese.common.textShow.SmileyParser;
import com.solrorel.live.yese.dataManager.ImDataManager;
import com.solrorel.live.yese.dataManager.http.HttpManager;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.player.data.ShowerInfoData;
import com.solrorel.live.yese.player.gift.GiftDefine;
import com.solrorel.live.yese.player.gift.GiftSendViewWrapper;

import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Implements the keyboard callbacks so that AndroidBug5497Workaround, registered in the
 * constructor, reports when the soft keyboard opens or closes; those reports decide when the
 * emoticon panel and the dismiss overlay appear.
 */
public class ChatEditLayoutWrapper implements AndroidBug5497Workaround.KeyboardStatusListener {
    private SmileyParser mSmileyParser;
    private Activity mActivity;
    private LayoutInflater mInflater;

    // 房间id
    private int mRoomId;

    // 用户类型
    public  int mMineType = 3;

    // 编辑根布局
    private ViewGroup mEditRootView;

    // 点击消失布局
    private View mEditDismissView;

    // 编辑布局和礼物发送布局的父布局
    private ViewGroup mChatBottomLayout;

    // 聊天输入框
    private EditText mEditText;

    // 发表情按钮
    private Button mEmoticonBtn;

    // Gift礼物
    private Button mGiftBtn;

    // 发送
    private Button mSendMsgBtn;

    // 玫瑰布局
    private ViewGroup mRoseLayout;

    // 发送玫瑰
    private ImageView mRoseSentBtn;

    // 玫瑰数量
    private TextView mRoseNumTv;

    // 发送礼物的编辑框还是普通文字编辑框
    private boolean isGiftNumEdit;

    // 礼物赠送布局
    private GiftSendViewWrapper mGiftSendViewWrapper;

    // 输入法管理类
    private InputMethodManager mInputMethodManager;

    // PlayerData 数据模型
    private PlayerDataManager mPlayerDataManager;

    // 玫瑰数变更监听
    private GiftDefine.RoseNumListener mRoseNumListener = new GiftDefine.RoseNumListener() {
        // Sets the rose count label from GiftDefine's current count when logged in, and to 0
        // otherwise. It is called once directly by the constructor after registration, by
        // refreshLayout, and by GiftDefine when the count changes.
        @Override
        public void roseNumChanged() {
            // Changes also come from PlayerDataManager's reply threads: the label is set on the UI thread.
            mActivity.runOnUiThread(new Runnable() { public void run() {
            if (MineDataManager.getInstance(mActivity).getMineData().isLogin()) {
                int num = GiftDefine.getInstance(mActivity).getRoseGiftData().currRoseNum;
                mRoseNumTv.setText(Integer.toString(num));
            } else {
                mRoseNumTv.setText("0");
            }
            }});
        }
    };

    // 聊天消息发送回调
    private ImDataManager.ImChatMsgSendCallback mImSendChatMsgCallback = new ImDataManager.ImChatMsgSendCallback() {
        // Only successful sends are passed to mHandler as MSG_SEND_CHAT_MSG_SUCCESS; a failed send
        // posts nothing. Posting moves the work onto the thread whose looper mHandler was built
        // on, whatever thread the result arrives on.
        @Override
        public void sendResult(TextMessage content, boolean isSuccess) {
            if (isSuccess) {
                Message msg = new Message();
                msg.what = MSG_SEND_CHAT_MSG_SUCCESS;
                msg.obj = content;
                mHandler.sendMessage(msg);
            }
        }

        // A forbidden send is relayed as MSG_SEND_CHAT_HAS_BEEN_FORBID so that the toast is shown
        // from mHandler's thread.
        @Override
        public void hasBeenForbid(TextMessage content) {
            Message msg = new Message();
            msg.what = MSG_SEND_CHAT_HAS_BEEN_FORBID;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }
    };

    private View.OnFocusChangeListener mEditTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // 清除焦点
                v.clearFocus();
                // 判断是否登录
                if (!MineDataManager.getInstance(mActivity).getMineData().isLogin()) {
                    // 跳转到登录页面
                    ActivitySwitcher.entryLoginActivity(mActivity);
                }
            }
        }
    };

    /**
     * What-codes passed from mImSendChatMsgCallback to mHandler.
     */
    private static final int MSG_SEND_CHAT_MSG_SUCCESS = 2;
    private static final int MSG_SEND_CHAT_HAS_BEEN_FORBID = 3;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this wrapper, so
     * messages posted by the send callback are handled there, in the order they were posted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_CHAT_MSG_SUCCESS : {
                    // A sent message goes to the registered listener while it is still alive. When
                    // none was set, or the weak reference has been cleared, the message is wrapped
                    // in ChatMessageData and appended to PlayerDataManager's shared chat list
                    // instead.
                    if (mChatMsgSentListener != null && mChatMsgSentListener.get() != null) {
                        mChatMsgSentListener.get().onSentSuccess((TextMessage)msg.obj);
                    } else {
                        CopyOnWriteArrayList<ChatMessageData> chatMessageDatas =
                                mPlayerDataManager.getChatMsgDatas();
                        chatMessageDatas.add(new ChatMessageData(mActivity, (TextMessage) msg.obj));
                    }
                    break;
                }
                case MSG_SEND_CHAT_HAS_BEEN_FORBID: {
                    Toast.makeText(mActivity, R.string.player_send_msg_forbid_toast, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * 礼物数量的最小值和最大值，-1 表示不限制
     */
    private int MIN_MARK = 0;
    /**
     * Bounds for the gift-count mode. Both watcher checks run only while neither bound is -1, and
     * a typed count above MAX_MARK is replaced by MAX_MARK.
     */
    private int MAX_MARK = 9999;
    // 实现编辑框文字变化接口
    private TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // In gift-count mode, parses the text and replaces it with MAX_MARK when the number is
        // larger; text that does not parse is left alone. In chat mode, measures the text with
        // calculateLength and trims it with cutEditText to a limit chosen by mMineType and by
        // whether any char is at or above 0x80.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //判断是数字类型edittext还是普通的
            if (isGiftNumEdit && start > 1) {
                if (MIN_MARK != -1 && MAX_MARK != -1) {
                    int num;
                    // Digits too many for an int, such as eleven of them, also throw here, so the
                    // watcher returns without capping.
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Example: "12345" gives num 12345 > 9999, so the text becomes "9999"; setText
                    // re-enters this watcher with text that is in range.
                    if (num > MAX_MARK) {
                        String s1 = String.valueOf(MAX_MARK);
                        mEditText.setText(s1);
                    } else if (num < MIN_MARK) {
                        String s2 = String.valueOf(MIN_MARK);
                    }
                }
            } else if (! isGiftNumEdit){
                // Chat-mode limits by char count. Types 1 and 2 get 40 for plain text, or 20 once
                // any char at or above 0x80 appears. Type 11 is never trimmed. Every other type,
                // including the default 3, gets 20 and 10.
                Editable editable = mEditText.getText();
                final EditTextCalLength editTextCalLength = calculateLength(editable.toString());

                //判断是主播还是观众
                if(mMineType == 1 || mMineType == 2){
                    //主播或者管理员
                    if((!editTextCalLength.isChinese && editTextCalLength.length > 40) || (editTextCalLength.isChinese && editTextCalLength.length > 20)){
                        // The caret end is saved before trimming so it can be restored afterwards,
                        // clamped to the shorter text.
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        //截取新字符串
                        editable = mEditText.getText();
                        // Example: an admin pastes 45 plain chars. The length 45 > 40 and
                        // isChinese is false, so cutEditText trims to 40 and a caret that was at
                        // 45 moves to 40.
                        if(editTextCalLength.isChinese){//如果超出了中文限制
                            cutEditText(editable , 20);
                        }else{//如果超出了英文和数字
                            cutEditText(editable , 40);
                        }

                        //新字符串的长度
                        int newLen = editable.length();
                        //旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            // Clamping matters because Selection.setSelection with an index past
                            // the end of the Editable throws.
                            selEndIndex = editable.length();
                        }
                        //设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                    }
                }else{
                    //观众
                    if(mMineType != 11 && ( (!editTextCalLength.isChinese && editTextCalLength.length > 20) || (editTextCalLength.isChinese && editTextCalLength.length > 10) )){
                        // Same steps as the branch above with half the limits. Example: a viewer
                        // enters 11 chars, one of them at or above 0x80; isChinese becomes true
                        // and 11 > 10, so the text is cut from the end to 10 chars.
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        //截取新字符串
                        editable = mEditText.getText();

                        if(editTextCalLength.isChinese){//如果超出了中文限制
                            cutEditText(editable , 10);
                        }else{//如果超出了英文和数字
                            cutEditText(editable , 20);
                        }

                        //新字符串的长度
                        int newLen = editable.length();
                        //旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        //设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                    }
                }
            }
        }

        // Runs after each edit. In gift-count mode it strips leading zeros, caps the count at
        // MAX_MARK and copies a positive count into the gift layout's other-number option. In both
        // modes it then swaps the bottom controls: any text shows the send button and hides the
        // gift button and rose layout, and empty text restores them.
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                if (isGiftNumEdit) {
                    // Example: "0050" becomes "50". Each delete re-runs the watcher on the
                    // shortened text.
                    while (s.length() > 0 && s.charAt(0) == '0') {
                        s.delete(0, 1);
                    }

                    if (!TextUtils.isEmpty(s)) {
                        // mod stays 0 when parsing fails or when either bound is -1, and a 0 count
                        // is never copied to the gift layout.
                        int mod = 0;

                        // 数量范围最小值和最大值都不为-1时才进行判断
                        if (MIN_MARK != -1 && MAX_MARK != -1) {
                            try {
                                mod = Integer.parseInt(s.toString());
                            } catch (NumberFormatException e) {

                            }

                            // 超过最大值则自动填写为最大值
                            if (mod > MAX_MARK) {
                                mod = MAX_MARK;
                                // setText re-enters this watcher with "9999"; mod was already set
                                // to MAX_MARK, so the count synced below matches what is shown.
                                mEditText.setText(String.valueOf(MAX_MARK)); // 输入框改为可赠送最大值
                            }
                        }

                        // 数量大于0时，同步到礼物布局的其他数量选项
                        if (mod > 0) {
                            // The option receives the shown text, and the parsed int as its tag.
                            mGiftSendViewWrapper.getGiftNumOtherCb().setText(mEditText.getText());
                            mGiftSendViewWrapper.getGiftNumOtherCb().setTag(mod);
                        }
                    }
                }

                mSendMsgBtn.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the gift button's space in the row, while GONE removes the rose
                // layout from it.
                mGiftBtn.setVisibility(View.INVISIBLE);
                mRoseLayout.setVisibility(View.GONE);
            } else {
                mSendMsgBtn.setVisibility(View.GONE);
                mGiftBtn.setVisibility(View.VISIBLE);
                mRoseLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 表情布局的最大行数
     */
    private static final int MAX_EMOTICON_LINE_NUM = 3;

    /**
     * These four values are derived once in initEmoticonSelectLayout from the window width and the
     * item width given by EmoticonItemView.
     */
    private int mEmoticonLineNum; // 表情每行的数量
    private int mEmoticonPageNum; // 表情总页数
    private int mEmoticonOnePageIconNum; // 表情一页图标总数
    private int mEmoticonWidth; // 表情宽度

    private ViewPager mEmoticonViewPager; // 表情pager
    private EmoticonPagerAdapter mEmoticonPagerAdapter; // 表情pageradapter
    private ArrayList<View> mEmoticonPageViews; // 表情的所有page
    private ViewGroup mEmoticonSelectLayout; // 表情选择布局
    private LinearLayout mEmoticonPointGroup; // 表情ViewPager的位置
    /**
     * The indicator point currently highlighted; checkEmoticonPoint swaps its drawable when the
     * page changes.
     */
    private ImageView mEmoticonCheckIv; // 表情pagerView的点

    /**
     * Set when the emoticon panel is asked for. keyboadHided shows the panel only while this is
     * set, and keyboadShown and the field's focus listener clear it.
     */
    private boolean isEmoticonShow; // 表情是否显示
    /**
     * Mirrors the keyboard state reported by keyboadShown and keyboadHided; the emoticon button
     * shows the panel at once only while this is false.
     */
    private boolean isKeyboadShown = false;

    /**
     * Handles a tap on an emoticon cell. The delete icon removes the char before the caret, or the
     * whole bracketed token when that char is ']'. Any other icon inserts its text at the caret,
     * or appends it when the caret is missing or at the end.
     */
    private View.OnClickListener mEmoticonItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String iconText = ((EmoticonItemView) v).getEmoticonText(); // 图片对应的字符串
            int index = mEditText.getSelectionStart(); // 光标位置
            Editable edit = mEditText.getEditableText();
            if (iconText.equals(EmoticonDefine.getDeleteIconText())) {
                // A caret before 0, or at or past the end, counts as the end of the text.
                if (index < 0 || index >= edit.length()) {
                    index = edit.length();
                }

                int deleteStartIndex = index - 1;
                if (deleteStartIndex >= 0) {
                    char deleteChar = edit.charAt(deleteStartIndex);

                    // 如果删除的是图片字符串的结束符],则一次性删除整个图片字符串
                    if (deleteChar == ']') {
                        // Example: text "a[ok]" with the caret at 5. The char at 4 is ']', the
                        // scan walks back to the '[' at 1, and delete(1, 5) leaves "a". The scan
                        // stops at index 0.
                        while (deleteChar != '[' && deleteStartIndex > 0) {
                            deleteStartIndex --;
                            deleteChar = edit.charAt(deleteStartIndex);
                        }
                        // 没有匹配的[时只删除]
                        if (deleteChar != '[') {
                            deleteStartIndex = index - 1;
                        }
                    }
                    edit.delete(deleteStartIndex, index);
                }
            } else {
                if (index < 0 || index >= edit.length()) {
                    edit.append(iconText);
                } else {
                    edit.insert(index, iconText);
                }
            }
        }
    };

    /**
     * Keeps the indicator row in step with the emoticon pager.
     */
    private ViewPager.OnPageChangeListener mEmoticonPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            checkEmoticonPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Requires network and login. It then drops focus, asks to hide the keyboard and records that
     * the panel is wanted. If the keyboard is still reported as shown, keyboadHided reveals the
     * panel once the keyboard closes; otherwise the panel appears at once.
     */
    private View.OnClickListener mEmoticonBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Utils.isNetworkConnected(mActivity)) {
                Toast.makeText(mActivity, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
            } else if (!MineDataManager.getInstance(mActivity).getMineData().isLogin()) {
                ActivitySwitcher.entryLoginActivity(mActivity);
            } else {
                // 清除焦点
                mEditText.clearFocus();
                // 隐藏输入法
                mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                isEmoticonShow = true; // 显示表情布局
                if (!isKeyboadShown) {
                    mEmoticonSelectLayout.setVisibility(View.VISIBLE); // 显示表情布局
                }
            }
        }
    };

    // 聊天消息发送成功的回调接口
    public interface ChatMsgSentListener {
        /**
         * Receives each chat message this wrapper sent successfully, on mHandler's thread.
         */
        void onSentSuccess(TextMessage msg);
    }

    /**
     * Held weakly, so this wrapper does not keep the listener alive; once the listener is
     * collected, sent messages go to PlayerDataManager's chat list instead.
     */
    private WeakReference<ChatMsgSentListener> mChatMsgSentListener;

    /**
     * Builds the input bar into parent and wires it up. The views are inflated and looked up
     * before initEmoticonSelectLayout reads them, and the emoticon panel exists before any
     * listener that toggles it is attached. The user role is fetched asynchronously, the rose
     * count is shown and requested, and switchEditInputType finally applies chat-text mode.
     */
    public ChatEditLayoutWrapper(Activity activity, int roomId, ViewGroup parent) {
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        isEmoticonShow = false;
        isGiftNumEdit = false;
        mRoomId = roomId;

        // 表情数据处理
        mSmileyParser = SmileyParser.getInstance(mActivity);

        mPlayerDataManager = PlayerDataManager.getInstance(mActivity);

        // 礼物赠送布局封装类
        mGiftSendViewWrapper = new GiftSendViewWrapper(mActivity, parent, this);


        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 初始化view
        mEditRootView = (ViewGroup) mInflater.inflate(R.layout.chat_edit_layout, parent, false);
        // The layout is inflated without attaching, then added explicitly as parent's last child.
        parent.addView(mEditRootView);
        mEditDismissView = mEditRootView.findViewById(R.id.chat_finish_view);
        mChatBottomLayout = (ViewGroup) mEditRootView.findViewById(R.id.chat_edit_bottom_layout);
        mEditText = (EditText) mEditRootView.findViewById(R.id.chat_edit_view);
        mEmoticonBtn = (Button) mEditRootView.findViewById(R.id.chat_emoticon_btn);
        mGiftBtn = (Button) mEditRootView.findViewById(R.id.chat_gift_btn);
        mSendMsgBtn = (Button) mEditRootView.findViewById(R.id.chat_send_btn);
        mRoseLayout = (ViewGroup) mEditRootView.findViewById(R.id.chat_rose_layout);
        mRoseSentBtn = (ImageView) mEditRootView.findViewById(R.id.send_rose_btn);
        mRoseNumTv = (TextView) mEditRootView.findViewById(R.id.rose_curr_num_tv);


        // 默认不显示输入法
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEditText.clearFocus();

        // Consuming every touch on the bottom bar keeps taps on its empty areas from reaching
        // views behind it.
        mChatBottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 初始化样式
        mGiftBtn.setVisibility(View.VISIBLE);
        mRoseLayout.setVisibility(View.VISIBLE);
        mSendMsgBtn.setVisibility(View.GONE);

        initEmoticonSelectLayout();
        // Registers this wrapper for the keyboard callbacks keyboadShown and keyboadHided.
        AndroidBug5497Workaround.assistActivity(mActivity, this);

        mEmoticonBtn.setOnClickListener(mEmoticonBtnClickListener);
        // On gaining focus in chat mode, cancels any pending emoticon request and takes the
        // keyboard path; on losing focus, asks to hide the keyboard.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!isGiftNumEdit) {
                        isEmoticonShow = false;
                        showEmoticonLayoutOrKeyboard();
                    } else {
                        mEditText.requestFocus();
                    }
                    mInputMethodManager.showSoftInput(mEditText, 0);
                } else {
                    // 隐藏输入法
                    mInputMethodManager.hideSoftInputFromInputMethod(mEditText.getWindowToken(), 0);
                }
            }
        });

        // Type 11 is fixed here and is kept against later changes from the server role or
        // setUserType.
        final MineData mineData = MineDataManager.getInstance(mActivity).getMineData();
        final String mineId = String.valueOf(mineData.getMineId());
        final int userType = mineData.getUserType();
        if (userType == 11) { // 特殊用户类型
            mMineType = 11;
        }
        // The role request needs the room's host id, so it is skipped when the room or its host
        // info is not known yet; mMineType then keeps its default.
        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mRoomId);
        if (roomInfo != null) {
            ShowerInfoData showerInfoData = roomInfo.getShowerInfoData();
            if (showerInfoData != null) {
                String showerid = String.valueOf(roomInfo.getShowerInfoData().getVsId());

                HttpManager.getInstance().getUserRole(showerid, mineId, new HttpManager.HttpRespCallback() {
                    @Override
                    public void connectResponse(String respStr, boolean connectSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(respStr);
                            // The response must be a JSON object whose "type" string holds an int.
                            // Bad JSON, a missing field or a non-numeric type is caught and leaves
                            // mMineType unchanged.
                            String type = jsonObject.getString("type");
                            if (mMineType != 11) {
                                mMineType = Integer.parseInt(type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }


        mEditText.addTextChangedListener(mEditTextWatcher);

        // OnDrawListener exists from API 16; on each draw pass while the field has focus, the
        // keyboard is requested again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mEditText.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    if (mEditText.hasFocus()) {
                        mInputMethodManager.showSoftInput(mEditText, 0);
                    }
                }
            });
        }

        // After the network and login checks, gift-count mode sends the gift and drops focus; chat
        // mode sends the field's text as a chat message.
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkConnected(mActivity)) {
                    Toast.makeText(mActivity, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
                } else if (!MineDataManager.getInstance(mActivity).getMineData().isLogin()) {
                    ActivitySwitcher.entryLoginActivity(mActivity);
                } else {
                    if (isGiftNumEdit) {
                        mGiftSendViewWrapper.sendGiftToActor();
                        // 隐藏输入法
                        mEditText.clearFocus();
                        mInputMethodManager.hideSoftInputFromInputMethod(mEditText.getWindowToken(), 0);
                    } else {
                        sendChatMsgToRoom(mEditText.getText().toString());
                    }
                }
            }
        });

        // Opens the gift layout after the same network and login checks.
        mGiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否网络连接
                if (!Utils.isNetworkConnected(mActivity)) {
                    Toast.makeText(mActivity, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
                } else if (!MineDataManager.getInstance(mActivity).getMineData().isLogin()) { // 判断是否登录
                    // 跳转到登录界面
                    ActivitySwitcher.entryLoginActivity(mActivity);
                } else {
                    // 显示礼物布局
                    showGiveGiftLayout(true);
                }
            }
        });

        // Tapping the overlay hides the keyboard and emoticon panel, then the overlay itself.
        mEditDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboardAndEmoticonlayout();
                mEditDismissView.setVisibility(View.INVISIBLE);
            }
        });

        // Sends a rose through the gift layout after the network and login checks.
        mRoseSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否网络连接
                if (!Utils.isNetworkConnected(mActivity)) {
                    Toast.makeText(mActivity, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
                } else if (!MineDataManager.getInstance(mActivity).getMineData().isLogin()) { // 判断是否登录
                    // 跳转到登录界面
                    ActivitySwitcher.entryLoginActivity(mActivity);
                } else {
                    mGiftSendViewWrapper.sendRoseToActor();
                }
            }
        });

        // The listener is registered and then called once directly, so the label shows the stored
        // count at once and later GiftDefine updates reach it too. The user's rose count is then
        // requested from PlayerDataManager with no callback.
        GiftDefine.getInstance(mActivity).setRoseGotListener(mRoseNumListener);
        mRoseNumListener.roseNumChanged();
        mPlayerDataManager.requestUserRoseNumber(String.valueOf(MineDataManager.getInstance(mActivity).getMineData().getMineId()), null);

        switchEditInputType();
    }

    public int getRoomId() {
        return mRoomId;
    }

    /**
     * Switches the field between gift-count and chat-text mode and applies the matching input
     * type, hint and buttons.
     */
    public void changeEditInputType(boolean isGiftNum) {
        isGiftNumEdit = isGiftNum;
        switchEditInputType();
    }

    // 显示或隐藏礼物赠送布局
    public void showGiveGiftLayout(boolean show) {
        // 隐藏输入法
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        // Showing the gift layout hides the whole edit bar and the emoticon panel. Hiding it
        // resets to chat mode: isGiftNumEdit is cleared before setText(""), so the watcher sees
        // chat mode with empty text and restores the gift button and rose layout.
        if (show) {
            mEditRootView.setVisibility(View.INVISIBLE);
            mEmoticonSelectLayout.setVisibility(View.GONE);
            mEditText.clearFocus();
        } else {
            isGiftNumEdit = false;
            mEditText.setText("");
            switchEditInputType();
            mEditRootView.setVisibility(View.VISIBLE);
        }

        mGiftSendViewWrapper.showRootLayout(show);
    }

    /**
     * Showing makes the field focusable and requests focus, which runs the field's focus listener.
     * Hiding drops focus before the bar turns invisible and the keyboard is hidden.
     */
    public void showEditRootView(boolean show) {
        if (show) {
            mEditRootView.setVisibility(View.VISIBLE);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            mInputMethodManager.showSoftInput(mEditText, 0);
        } else {
            mEditText.clearFocus();
            mEditRootView.setVisibility(View.INVISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    public void initNewerGiftShowLayout() {
        mGiftSendViewWrapper.initNewerGiftShowLayout();
    }

    public boolean isGiveGiftShown() {
        return mGiftSendViewWrapper.isGiveGiftShown();
    }

    public void refreshLayout() {
        mRoseNumListener.roseNumChanged();
    }

    /**
     * Showing the bar also hides the dismiss overlay; hiding uses INVISIBLE, so the bar keeps its
     * layout space.
     */
    public void setEditLayoutVisible(boolean visible) {
        if (visible) {
            mEditDismissView.setVisibility(View.INVISIBLE);
        }

        mEditRootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // 隐藏软件盘和表情布局
    private void hideSoftKeyboardAndEmoticonlayout() {
        // Focus is cleared before hiding the keyboard because the draw listener asks for the
        // keyboard again on every pass while the field is focused.
        mEditText.clearFocus();
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEmoticonSelectLayout.setVisibility(View.GONE);
    }

    // 发送聊天消息
    private void sendChatMsgToRoom(String content) {
        // Clearing the field runs the watcher in chat mode; the controls are then set explicitly
        // to the empty-text state.
        mEditText.setText("");
        mGiftBtn.setVisibility(View.VISIBLE);
        mRoseLayout.setVisibility(View.VISIBLE);
        mSendMsgBtn.setVisibility(View.GONE);
        hideSoftKeyboardAndEmoticonlayout();
        MineDataManager.getInstance(mActivity).getMineBadgeDatas();
        // The IM extra string from MineData gets mMineType as userInfo.powerType. If the string is
        // not JSON or has no userInfo object, the exception is swallowed and the extra is sent
        // unchanged.
        String mineDataStr = MineDataManager.getInstance(mActivity).getMineData().getImExtraStr();
        try {
            JSONObject jo = new JSONObject(mineDataStr);
            JSONObject userInfoJo = jo.getJSONObject("userInfo");
            userInfoJo.put("powerType", mMineType);
            mineDataStr = jo.toString();
        } catch (Exception e) {

        }
        TextMessage textMessage = TextMessage.obtain(content);
        textMessage.setContent(content);
        textMessage.setExtra(mineDataStr);
        // The room id is sent as a string; the result returns through mImSendChatMsgCallback.
        mPlayerDataManager.sendMsgToRoom(Integer.toString(mRoomId), content, mineDataStr, mImSendChatMsgCallback);
    }

    // 更改编辑框的输入类型
    private void switchEditInputType() {
        // Gift-count mode sets a numeric keyboard, relabels the send button and hides the gift,
        // rose and emoticon controls. Chat mode restores only the label, input type, hint and
        // emoticon button; the gift button and rose layout are left to the watcher or
        // refreshStatus.
        if (isGiftNumEdit) {
            mSendMsgBtn.setText(R.string.chat_give_gift_btn);
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditText.setHint(R.string.chat_gift_default_edit_text);
            mSendMsgBtn.setVisibility(View.VISIBLE);
            mGiftBtn.setVisibility(View.GONE);
            mRoseLayout.setVisibility(View.GONE);
            mEmoticonBtn.setVisibility(View.GONE);
        } else {
            mSendMsgBtn.setText(R.string.chat_send_btn);
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditText.setHint(R.string.chat_default_edit_text);
            // 显示表情按钮
            mEmoticonBtn.setVisibility(View.VISIBLE);
        }
    }

    // 设置消息发送成功的回调
    public void setChatMsgSentListener(ChatMsgSentListener chatMsgSentListener) {
        mChatMsgSentListener = new WeakReference<ChatMsgSentListener>(chatMsgSentListener);
    }

    // 刷新编辑状态
    public void refreshStatus() {
        // Re-applies the control state from the current text, using the same rule as
        // afterTextChanged.
        if (TextUtils.isEmpty(mEditText.getText())) {
            mGiftBtn.setVisibility(View.VISIBLE);
            mRoseLayout.setVisibility(View.VISIBLE);
            mSendMsgBtn.setVisibility(View.GONE);
        } else {
            mGiftBtn.setVisibility(View.INVISIBLE);
            mRoseLayout.setVisibility(View.GONE);
            mSendMsgBtn.setVisibility(View.VISIBLE);
        }
    }

    // 显示软键盘或者表情选择布局
    private void showEmoticonLayoutOrKeyboard() {
        // With no network, only a toast is shown. When the panel is wanted, the keyboard is hidden
        // and the panel shown; otherwise the panel is hidden,
        // mGiftSendViewWrapper.staticDismissViewHeight is called and the keyboard is requested.
        if (!Utils.isNetworkConnected(mActivity)) {
            Toast.makeText(mActivity, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
        } else if (isEmoticonShow) {
            // 清除焦点
            mEditText.clearFocus();
            // 隐藏输入法
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            mEmoticonSelectLayout.setVisibility(View.VISIBLE); // 显示表情布局
        } else {
            // 隐藏表情布局
            mEmoticonSelectLayout.setVisibility(View.GONE);
            mGiftSendViewWrapper.staticDismissViewHeight();
            // 显示键盘
            mInputMethodManager.showSoftInput(mEditText, 0);
        }
    }

    /**
     * isShown is true only when the panel and every ancestor are visible and attached, so hiding
     * the edit root also makes this false.
     */
    public boolean isEmoticonShown() {
        return mEmoticonSelectLayout.isShown();
    }

    public void hideEmoticonLayout() {
        mEmoticonSelectLayout.setVisibility(View.GONE);
    }

    /**
     * 根据屏幕宽度和设置的每行的表情数量，初始化表情布局，包括GridView高度、宽度、页数和表情数量
     * 动态设值
     */
    private void initEmoticonSelectLayout() {
        // Example: a 1080 px window with 100 px items gives 10 columns, 40 px side padding (1080 %
        // 100 = 80, halved) and 30 icons per page. 75 icons make 2 full pages plus a remainder of
        // 15, so 3 pages.
        int windowWidth = Utils.getWindowWidth(mActivity);
        mEmoticonSelectLayout = (ViewGroup) mEditRootView.findViewById(R.id.chat_emoticon_layout);

        mEmoticonViewPager = (ViewPager) mEditRootView.findViewById(R.id.chat_emoticon_viewpager);
        mEmoticonPointGroup = (LinearLayout) mEditRootView.findViewById(R.id.chat_emoticon_point_group);
        int pointSize = (int) mActivity.getResources().getDimension(R.dimen.view_pager_point_size);
        // The indicator row is four point sizes tall; each point is padded 1.5 sizes above and
        // below.
        mEmoticonPointGroup.getLayoutParams().height = 4 * pointSize;
        mEmoticonWidth = EmoticonItemView.getEmoticonItemWidth(mActivity);
        mEmoticonLineNum = windowWidth / mEmoticonWidth;

        int gridViewHorizontalPadding = windowWidth % mEmoticonWidth / 2;

        // 初始化表情数据
        EmoticonDefine.initEmoticonMap(mActivity);
        ArrayList<EmoticonAndText> emoticonList = EmoticonDefine.getIconTextArrayList();
        mEmoticonOnePageIconNum = mEmoticonLineNum * MAX_EMOTICON_LINE_NUM;
        int allIconNum = emoticonList.size();
        int residue = allIconNum % mEmoticonOnePageIconNum;
        mEmoticonPageNum = allIconNum/mEmoticonOnePageIconNum;
        if (residue != 0) {
            mEmoticonPageNum += 1;
        }

        // 初始化标记布局
        initEmoticonPointGroup(mEmoticonPageNum, pointSize);
        checkEmoticonPoint(0);
        int gridViewHeight = mEmoticonWidth * MAX_EMOTICON_LINE_NUM;
        int gridViewWidth = mEmoticonWidth * mEmoticonLineNum;
        // The panel height is the indicator height plus three item rows, e.g. 4 * pointSize + 300
        // px with 100 px items.
        int selectLayoutHeight = mEmoticonPointGroup.getLayoutParams().height + gridViewHeight;
        mEmoticonSelectLayout.getLayoutParams().height = selectLayoutHeight;

        // Pages are built before the adapter, which serves them from mEmoticonPageViews.
        initEmoticonGirdViews(gridViewWidth, gridViewHeight, gridViewHorizontalPadding);
        mEmoticonPagerAdapter = new EmoticonPagerAdapter();
        mEmoticonViewPager.setAdapter(mEmoticonPagerAdapter);

        mEmoticonViewPager.addOnPageChangeListener(mEmoticonPageChangeListener);
    }

    /**
     * 初始化gridview，即表情布局的所有page
     */
    private void initEmoticonGirdViews(int gridViewWidth, int gridViewHeight, int gridViewHorizontalPadding) {
        ArrayList<EmoticonAndText> emoticonList = EmoticonDefine.getIconTextArrayList();

        mEmoticonPageViews = new ArrayList<View>(); // 表情的所有page
        // Each page takes one slice of the icon list, with the last slice clamped to the list
        // size; e.g. icons 60 to 74 on the third of three pages above.
        for (int i = 0; i < mEmoticonPageNum; i++) {
            int startIndex = i * mEmoticonOnePageIconNum;
            int endIndex = (i + 1) * mEmoticonOnePageIconNum;
            if (endIndex > emoticonList.size()) {
                endIndex = emoticonList.size();
            }

            // subList returns a view backed by the list it is taken from, so each page's adapter
            // reads that list directly.
            List<EmoticonAndText> onePageList = emoticonList.subList(startIndex, endIndex);

            GridView gridView = new GridView(mActivity);
            // The side padding centres the columns in the width left after whole columns.
            gridView.setPadding(gridViewHorizontalPadding, 0, gridViewHorizontalPadding, 0);
            gridView.setNumColumns(mEmoticonLineNum);
            gridView.setColumnWidth(mEmoticonWidth);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            ViewGroup.LayoutParams girdViewLp = new ViewGroup.LayoutParams(gridViewWidth, gridViewHeight);
            gridView.setLayoutParams(girdViewLp);

            EmoticonGridAdapter emoticonGridAdapter = new EmoticonGridAdapter(onePageList);
            gridView.setAdapter(emoticonGridAdapter);
            mEmoticonPageViews.add(gridView);
        }
    }

    /**
     * Rebuilds the indicator row with one unselected point per page; removeAllViewsInLayout clears
     * it without requesting a layout pass.
     */
    private void initEmoticonPointGroup(int pointNum, int pointSize) {
        mEmoticonPointGroup.removeAllViewsInLayout();
        for (int i = 0; i < pointNum; i ++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.emoticon_point_nor);
            imageView.setPadding(pointSize / 2, (int) (pointSize * 1.5), pointSize / 2, (int) (pointSize * 1.5));
            mEmoticonPointGroup.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Resets the previously highlighted point and highlights the one at position; a position with
     * no child leaves no point highlighted.
     */
    private void checkEmoticonPoint(int position) {
        // 判断空指针，避免出现null异常
        if (mEmoticonCheckIv != null) {
            mEmoticonCheckIv.setImageResource(R.drawable.emoticon_point_nor);
        }

        mEmoticonCheckIv = (ImageView) mEmoticonPointGroup.getChildAt(position);
        if (mEmoticonCheckIv != null) {
            mEmoticonCheckIv.setImageResource(R.drawable.emoticon_point_checked);
        }
    }

    /**
     * 表情Adapter
     *
     */
    private class EmoticonPagerAdapter extends PagerAdapter {

        /**
         * Pages are built up front and kept in mEmoticonPageViews, so these methods only attach
         * and detach them. The view itself is the key, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mEmoticonPageViews.get(position));
            return mEmoticonPageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mEmoticonPageViews.get(position));
        }

        @Override
        public int getCount() {
            return mEmoticonPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 初始化gridview的adapter
     *
     */
    class EmoticonGridAdapter extends BaseAdapter {
        List<EmoticonAndText> emoticonList; // 表情文本列表

        EmoticonGridAdapter(List<EmoticonAndText> dataList) {
            emoticonList = dataList;
        }

        @Override
        public int getCount() {
            return emoticonList.size();
        }

        @Override
        public Object getItem(int position) {
            return emoticonList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells keep the click listener set when they were created and are only rebound
         * to the new icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new EmoticonItemView(mActivity);
                convertView.setOnClickListener(mEmoticonItemClickListener);
            }
            ((EmoticonItemView) convertView).setViewData((EmoticonAndText) getItem(position));
            return convertView;
        }
    }

    /**
     * Trims the Editable from the end until it is no longer than len, removing a whole bracketed
     * token in one step when the last char is ']'. Example: "hi[ok]" with len 4: the last ']'
     * leads back to the '[' at 2, everything from 2 is deleted, and "hi" remains, which is shorter
     * than len. Any exception stops the trimming and is printed.
     */
    private void cutEditText(Editable editable ,int len ){
        try{
            while (editable.length() > len){
                int editlen = editable.length()-1;
                char deleteChar = editable.charAt(editlen);
                int deleteStartIndex = editlen;
                // 如果删除的是图片字符串的结束符],则一次性删除整个图片字符串
                if (deleteStartIndex >= 0) {
                    if (deleteChar == ']') {
                        while (deleteChar != '[') {
                            deleteStartIndex --;
                            deleteChar = editable.charAt(deleteStartIndex);
                        }
                    }
                    editable.delete(deleteStartIndex, editable.length());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets callers change the user type later; type 11 set at construction is kept.
     */
    public void setUserType(int type){
        // 特殊用户类型不被覆盖
        if(mMineType != 11){
            mMineType = type;
        }
    }

    /**
     * Result of calculateLength: length counts every char, and isChinese records whether any char
     * is at or above 0x80.
     */
    private class EditTextCalLength{
        int length; // 长度
        boolean isChinese;
    }

    // 计算长度
    private EditTextCalLength calculateLength(String etstring){
        char[] ch = etstring.toCharArray();

        EditTextCalLength editTextCalLength = new EditTextCalLength();
        editTextCalLength.length = 0;
        editTextCalLength.isChinese = false;
        for (int i = 0; i < ch.length; i++) {
            // Both listed ranges lie above 0x80, so any char at or above 0x80 sets the flag.
            // Length grows by 1 per char in either branch, so it equals the string's char count.
            // Example: "ab" gives 2 and false; "a" plus one char at or above 0x80 gives 2 and
            // true.
            if (ch[i] >= 0x2E80 && ch[i] <= 0xFE4F || ch[i] >= 0xA13F
                    && ch[i] <= 0xAA40 || ch[i] >= 0x80) {
                editTextCalLength.length = editTextCalLength.length + 1;
                editTextCalLength.isChinese = true;
            } else {
                editTextCalLength.length = editTextCalLength.length + 1;
            }
        }

        return editTextCalLength;
    }

    /**
     * Keyboard closed: the dismiss overlay is hidden, unless an emoticon request is pending and
     * the gift layout is not showing. In that case the overlay and the emoticon panel appear in
     * the keyboard's place.
     */
    @Override
    public void keyboadHided() {
        isKeyboadShown = false;
        mEditDismissView.setVisibility(View.INVISIBLE);
        if (!mGiftSendViewWrapper.getRootView().isShown() && isEmoticonShow) {
            mEditDismissView.setVisibility(View.VISIBLE);
            mEmoticonSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void keyboadShown() {
        mEditDismissView.setVisibility(View.VISIBLE);
        isEmoticonShow = false;
        isKeyboadShown = true;
    }
}
