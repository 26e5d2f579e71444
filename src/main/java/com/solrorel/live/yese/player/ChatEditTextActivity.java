/*
 * Runs a full-screen chat input screen that hands its text back to the caller through the activity
 * result instead of sending it itself. The launch intent picks keyboard, emoticon-grid or
 * gift-count mode. The text watcher copies every edit into mResultIntent with RESULT_FIRST_USER,
 * and the send button only adds the send flag and finishes. Keyboard and emoticon panel take
 * turns: showEmoticonLayoutOrKeyboard hides or requests the soft keyboard, and the keyboard
 * callbacks from AndroidBug5497Workaround either show the panel or close the screen once the
 * keyboard has gone. The emoticon panel is a ViewPager of prebuilt GridView pages sized from the
 * window width, with one indicator dot per page.
 */
package com.solrorel.live.yese.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.common.AndroidBug5497Workaround;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.EmoticonDefine;
import com.solrorel.live.yese.common.textShow.SmileyParser;

import java.util.ArrayList;
import java.util.List;

/** 
* 功能:聊天编辑页面的Activity
 */
public class ChatEditTextActivity extends AppCompatActivity implements AndroidBug5497Workaround.KeyboardStatusListener {
	/**传递出去的编辑数据名称*/
	public static final String EXTRA_KEY_EDIT_TEXT = "chatEditText";

	/**送出礼物数量*/
    public static final String EXTRA_GIFT_NUM = "sendGiftNum";

    /**是否点击发送按钮的标志*/
    public static final String EXTRA_SEND_CLICK = "sendBtnClick";

	/**显示编辑框的模式*/
    public static final String EXTRA_SHOW_TYPE = "showType";

    /**键盘模式编辑*/
    public static final int SHOW_TYPE_KEYBOARD = 0;

    /**表情选择模式编辑*/
    public static final int SHOW_TYPE_EMOTICON = 1;

    /**送礼数量编辑模式*/
    public static final int SHOW_TYPE_GIFT_NUM = 2;

    private static final int MAX_EMOTICON_LINE_NUM = 3;

    /**编辑框*/
    private EditText mEditText;

    /**表情模式按钮(键盘就行切换)*/
    private Button mEmoticonBtn;

    /**送礼模式按钮*/
    private Button mGiftBtn;
    
    /**发送按钮*/
    private Button mSendBtn;

    /**emoticon select*/
    private ImageView mEmoticonCheckIv;
    private ViewPager mEmoticonViewPager;
    private LinearLayout mEmoticonPointGroup;
    private ViewGroup mEmoticonSelectLayout;
    private ArrayList<View> mEmoticonPageViews;
    private EmoticonPagerAdapter mEmoticonPagerAdapter;
    private int mEmoticonWidth;
    private int mEmoticonLineNum;
    private int mEmoticonPageNum;
    private int mEmoticonOnePageIconNum;

    private InputMethodManager mInputMethodManager;
    private boolean isEmoticonShow; //表情选择布局是否显示
    private boolean isGiftNumEdit;

    private SmileyParser mSmileyParser;

    /**传递出去的Intent*/
    private Intent mResultIntent;

    /**发送按钮点击监听器*/
    private View.OnClickListener mSendBtnOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // Both branches mark the send as clicked and finish. The text or gift count is already
            // in mResultIntent, because the text watcher writes it on every change.
            if(isGiftNumEdit){
                mResultIntent.putExtra(EXTRA_SEND_CLICK, true);
                ChatEditTextActivity.this.setResult(RESULT_FIRST_USER, mResultIntent);
            }else {
                mResultIntent.putExtra(EXTRA_SEND_CLICK, true);
                ChatEditTextActivity.this.setResult(RESULT_FIRST_USER, mResultIntent);
            }
			finish();
		}
	};

    /**
     * Inserts the tapped emoticon's text at the cursor. A negative selection start or a cursor at
     * the end falls back to append, so with "hi" and the cursor at 2 the emoticon text lands after
     * "hi".
     */
    private View.OnClickListener mEmoticonItemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmoticonItemView emoticonItemView = (EmoticonItemView) v;
            String text = emoticonItemView.getEmoticonText();
            int start = mEditText.getSelectionStart();
            Editable editable = mEditText.getEditableText();
            if (start < 0 || start >= editable.length()) {
                editable.append(text);
            } else {
                editable.insert(start, text);
            }
        }
    };

    private ViewPager.OnPageChangeListener mEmoticonPageChangeListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Moves the highlighted dot to the page that has just been selected.
            checkEmoticonPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mEmoticonBtnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only switches the mode here; the panel itself becomes visible in keyboadHided once
            // the keyboard has closed.
            isEmoticonShow = true;
            showEmoticonLayoutOrKeyboard();
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_chat_edit_text);
		// Registers this activity for the keyboard shown and hidden callbacks below, which decide
		// when the emoticon panel appears and when the screen closes.
		AndroidBug5497Workaround.assistActivity(this, this);

        Intent intent=getIntent();
        String chatEditText=intent.getStringExtra(EXTRA_KEY_EDIT_TEXT);
        int showType=intent.getIntExtra(EXTRA_SHOW_TYPE, SHOW_TYPE_KEYBOARD);

        // A missing or unknown show type leaves both flags false, which is plain keyboard mode.
        isEmoticonShow = false;
        isGiftNumEdit = false;
        if(showType==SHOW_TYPE_EMOTICON){
            isEmoticonShow = true;
        }else if(showType==SHOW_TYPE_GIFT_NUM){
            isGiftNumEdit=true;
        }

        mSmileyParser = SmileyParser.getInstance(this);
        mResultIntent=new Intent();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mEditText = (EditText) findViewById(R.id.chat_edit_view);
        mEmoticonBtn = (Button) findViewById(R.id.chat_emoticon_btn);
        mGiftBtn = (Button) findViewById(R.id.chat_gift_btn);
        mSendBtn = (Button) findViewById(R.id.chat_send_btn);

        mGiftBtn.setVisibility(View.INVISIBLE);
        mSendBtn.setVisibility(View.VISIBLE);
		
		mSendBtn.setOnClickListener(mSendBtnOnClickListener);

        // The emoticon panel is built in every mode, including gift mode where its button is
        // hidden.
        initEmoticonSelectLayout();

        mEmoticonBtn.setOnClickListener(mEmoticonBtnClickListener);
        // Gaining focus on the edit box always returns to keyboard mode and hides the emoticon
        // panel; losing focus does nothing here.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                 if(hasFocus){
                     isEmoticonShow = false;
                     showEmoticonLayoutOrKeyboard();
                 }
            }
        });

        // In emoticon mode focus is not requested, so the focus listener does not switch straight
        // back to the keyboard.
        if(!isEmoticonShow) {
            mEditText.requestFocus();
        }

        // The initial text is set before the watcher is attached, so it reaches mResultIntent only
        // after the user edits it.
        if (!TextUtils.isEmpty(chatEditText)) {
			mEditText.setText(chatEditText);
		}
        mEditText.addTextChangedListener(mEditTextWatcher);

        if(isGiftNumEdit) {
            mSendBtn.setText(R.string.chat_give_gift_btn);
            // Gift mode asks for a numeric keyboard and hides the emoticon button, so the panel
            // cannot be opened there.
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditText.setHint(R.string.chat_gift_default_edit_text);
            mEmoticonBtn.setVisibility(View.GONE);
        }
    

	}

	@Override
	protected void onResume() {
		super.onResume();
        ActivitySwitcher.entryStartActivityOrNot(this);
        MobclickAgent.onPageStart("ChatEditTextActivity");
        MobclickAgent.onResume(this);

        // Re-applies the current mode each time the screen comes to the front.
        showEmoticonLayoutOrKeyboard();
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChatEditTextActivity");
        MobclickAgent.onPause(this);

        // Any pause closes this screen, and whatever result was set so far is delivered to the
        // caller.
        finish();
    }

    /**
     * Emoticon mode only drops focus and hides the keyboard; keyboadHided shows the panel
     * afterwards. Keyboard mode hides the panel before requesting the keyboard, so the two are not
     * shown together.
     */
    private void showEmoticonLayoutOrKeyboard(){
        if(isEmoticonShow){
            mEditText.clearFocus();
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
        	mEmoticonSelectLayout.setVisibility(View.GONE);
            mInputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initEmoticonSelectLayout(){
        final int windowWidth = Utils.getWindowWidth(this);

        mEmoticonSelectLayout = (ViewGroup) findViewById(R.id.activity_chat_emoticon_layout);
        mEmoticonViewPager = (ViewPager) findViewById(R.id.activity_chat_emoticon_viewpager);
        mEmoticonPointGroup = (LinearLayout) findViewById(R.id.activity_chat_emoticon_point_group);

        final int pointSize = (int) getResources().getDimension(R.dimen.view_pager_point_size);
        //set pointGroup layout height
        mEmoticonPointGroup.getLayoutParams().height = pointSize*4;



        mEmoticonWidth = EmoticonItemView.getEmoticonItemWidth(this);

        // mEmoticonLineNum is how many cells fit across the window, and the leftover width is
        // split as side padding. With a 1080 px window and 144 px cells, 7 cells fit and 72 px
        // remain, 36 on each side.
        mEmoticonLineNum = windowWidth / mEmoticonWidth;
        final int gridViewHorizontalPadding = (windowWidth % mEmoticonWidth) / 2;

        EmoticonDefine.initEmoticonMap(this);
        ArrayList<EmoticonDefine.EmoticonAndText> emoticonList = EmoticonDefine.getIconTextArrayList();
        // A page holds three rows and the page count rounds up. With 7 per row a page holds 21, so
        // 50 emoticons give two full pages plus one of 8, making 3 pages.
        mEmoticonOnePageIconNum = mEmoticonLineNum * 3;
        int allIconNum = emoticonList.size();
        int onePageLeft=allIconNum%mEmoticonOnePageIconNum;
        mEmoticonPageNum = allIconNum/mEmoticonOnePageIconNum;
        if(onePageLeft!=0){ //剩余的表情图标
            mEmoticonPageNum++;
        }

        // Dots are created before checkEmoticonPoint(0), so the first dot exists when it is
        // highlighted.
        initEmoticonPointGroup(mEmoticonPageNum, pointSize);
        checkEmoticonPoint(0);

        //menu layout height
        final int gridViewHeight = mEmoticonWidth * 3;
        final int gridViewWidth = mEmoticonWidth * mEmoticonLineNum;
        // The panel height is exactly three rows of cells plus the dot strip.
        int menuLayoutHeight = gridViewHeight + mEmoticonPointGroup.getLayoutParams().height;
        mEmoticonSelectLayout.getLayoutParams().height = menuLayoutHeight;

        initEmoticonGirdViews(gridViewWidth, gridViewHeight, gridViewHorizontalPadding);

        mEmoticonPagerAdapter = new EmoticonPagerAdapter();
        mEmoticonViewPager.setAdapter(mEmoticonPagerAdapter);
        mEmoticonViewPager.addOnPageChangeListener(mEmoticonPageChangeListener);
    }

    private void initEmoticonGirdViews(int gridViewWidth, int gridViewHeight, int gridViewHorizontalPadding) {
        ArrayList<EmoticonDefine.EmoticonAndText> emoticonList = EmoticonDefine.getIconTextArrayList();

        mEmoticonPageViews = new ArrayList<>();
        // Each page is a subList slice of the emoticon list, and the last page's end is clamped to
        // the list size. In the 50-icon example the third page runs from 42 to 50.
        for (int i = 0; i < mEmoticonPageNum; i++) {
            int initialIndex = i * mEmoticonOnePageIconNum;
            int endIndex = (i + 1) * mEmoticonOnePageIconNum;
            if (endIndex > emoticonList.size()) {
                endIndex = emoticonList.size();
            }
            List<EmoticonDefine.EmoticonAndText> onePageItems = emoticonList.subList(initialIndex, endIndex);

            GridView iconGridView = new GridView(this);
            iconGridView.setPadding(gridViewHorizontalPadding, 0, gridViewHorizontalPadding, 0);
            iconGridView.setNumColumns(mEmoticonLineNum);
            iconGridView.setColumnWidth(mEmoticonWidth);
            iconGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            AbsListView.LayoutParams girdViewLp = new AbsListView.LayoutParams(gridViewWidth, gridViewHeight);
            iconGridView.setLayoutParams(girdViewLp);

            EmoticonGridAdapter emoticonGridAdapter = new EmoticonGridAdapter(onePageItems);
            iconGridView.setAdapter(emoticonGridAdapter);

            mEmoticonPageViews.add(iconGridView);
        }
    }

    private void initEmoticonPointGroup(int pageNum, int pointSize) {
        // Removes old dots first, so a repeated call does not stack a second set.
        mEmoticonPointGroup.removeAllViewsInLayout();

        for (int i = 0; i < pageNum; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.emoticon_point_nor);
            imageView.setPadding(pointSize/2, (int)(pointSize*1.5), pointSize/2, (int)(pointSize*1.5));
            mEmoticonPointGroup.addView(imageView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Resets the previously highlighted dot, then highlights the dot at pageIndex. getChildAt
     * returns null for an index outside the group, so with zero pages nothing is highlighted.
     */
    private void checkEmoticonPoint(int pageIndex) {
        if (mEmoticonCheckIv != null) {
        	mEmoticonCheckIv.setImageResource(R.drawable.emoticon_point_nor);
        }
        mEmoticonCheckIv = (ImageView) mEmoticonPointGroup.getChildAt(pageIndex);
        if (mEmoticonCheckIv != null) {
        	mEmoticonCheckIv.setImageResource(R.drawable.emoticon_point_checked);
        }
    }

	/**最小值*/
	private int MIN_MARK = 0;

	/**最大值*/
	private int MAX_MARK = 9999;

	/**编辑有变动的监听器*/
	private TextWatcher mEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In gift mode, once a change starts at the third character or later, the text is
            // parsed and any value above MAX_MARK is replaced by MAX_MARK. Text that fails to
            // parse, such as a number beyond int range, counts as Integer.MAX_VALUE and is clamped
            // too, so typing 12345 ends as 9999.
            if (isGiftNumEdit && start>1 && MIN_MARK != -1 && MAX_MARK != -1) {
				int number;
				try {
					number = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					number = Integer.MAX_VALUE;
				}
				if (number > MAX_MARK) {
					number = MAX_MARK;
					s = String.valueOf(number);
                    // setText re-enters this watcher, but 9999 is not above MAX_MARK, so the
                    // nested call changes nothing further.
                    mEditText.setText(s);
				} else if (number < MIN_MARK) {
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {			
			// Clearing the text also clears the result.
			if(!TextUtils.isEmpty(s)){
                if(isGiftNumEdit) {
                    if (MIN_MARK != -1 && MAX_MARK != -1) {
                        // Text too long to parse is treated as above MAX_MARK and clamped.
                        int money = 0;
                        try {
                            money = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            money = Integer.MAX_VALUE;

                        }

                        if (money > MAX_MARK) {
                            mEditText.setText(String.valueOf(MAX_MARK));
                        }
                    }

                    // The stored count is read back from the edit box, so it reflects any clamp
                    // just applied.
                    mResultIntent.putExtra(EXTRA_GIFT_NUM, Integer.parseInt(mEditText.getText().toString()));
                }else {
                    // Non-gift text is stored as the Editable itself, put in the extra as a
                    // CharSequence.
                    mResultIntent.putExtra(EXTRA_KEY_EDIT_TEXT, s);
                }
                setResult(RESULT_FIRST_USER, mResultIntent);
			} else {
                if(isGiftNumEdit) {
                    mResultIntent.removeExtra(EXTRA_GIFT_NUM);
                }else {
                    mResultIntent.putExtra(EXTRA_KEY_EDIT_TEXT, s);
                }
                setResult(RESULT_FIRST_USER, mResultIntent);
			}
		}
	};

    @Override
    public void keyboadHided() {
        // Outside emoticon mode, a hidden keyboard finishes the screen. In emoticon mode this is
        // where the panel appears, after the keyboard has given up its space.
        if(!isEmoticonShow){
            finish();
        }else{
            mEmoticonSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void keyboadShown() {
        // Whenever the keyboard appears the screen is back in keyboard mode, so a later hide
        // closes it instead of showing the panel.
        isEmoticonShow = false;
    }

    /**
     * Pages are built once in initEmoticonGirdViews, and the adapter only attaches and detaches
     * them. Because instantiateItem returns the page view itself, isViewFromObject can compare by
     * identity.
     */
    private class EmoticonPagerAdapter extends PagerAdapter {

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

    class EmoticonGridAdapter extends BaseAdapter {

        List<EmoticonDefine.EmoticonAndText> emoticonList;

        EmoticonGridAdapter(List<EmoticonDefine.EmoticonAndText> emoticonList) {
            this.emoticonList = emoticonList;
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
         * Cells are recycled: the click listener is attached only when a cell is first created,
         * while the emoticon data is rebound on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new EmoticonItemView(ChatEditTextActivity.this);
                convertView.setOnClickListener(mEmoticonItemClickListener);
            }
            ((EmoticonItemView) convertView).setViewData((EmoticonDefine.EmoticonAndText) getItem(position));
            return convertView;
        }
    }

}
