/*
 * Builds a chat input panel inside the given container, with a text box, a send button and a paged
 * emoticon picker, and keeps it hidden until setShowOrNot(true) or showEmoticonLayout() is called.
 * Typed text passes through a watcher that strips a fixed set of characters and trims the text to
 * a limit chosen from the caller's user type and live mode. When trimming or deleting, a trailing
 * bracketed emoticon code is removed as one piece. The picker is split into pages of three rows
 * sized from the window width; each page is a GridView served by a pager adapter, and a row of
 * dots marks the current page. Tapping an emoticon inserts its text at the cursor, and the send
 * button hands the text to BtnClickCallback, clears the box and hides the panel.
 */
package com.solrorel.live.yese.live.viewWrapper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.EmoticonDefine;
import com.solrorel.live.yese.live.LiveActivity;
import com.solrorel.live.yese.live.LiveFragment;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.player.EmoticonItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ChatEditViewWrapper {

    private static final int MAX_EMOTICON_LINE_NUM = 3; //表情一屏最多显示3行
    /**
     * Set once in initEmoticonSelectLayout as the window width divided by one item's width; it is
     * also the GridView column count.
     */
    private int mEmoticonLineNum; //表情每行个数
    private int mEmoticonWidth; //表情宽度
    private int mEmoticonOnePageIconNum;  //表情一页显示数目
    /**
     * The emoticon list size divided by mEmoticonOnePageIconNum, rounded up; this many GridViews
     * and dots are created.
     */
    private int mEmoticonPageNum; //表情显示页数
    private ArrayList<View> mEmoticonPageViews; //表情gridView
    private EmoticonPagerAdapter mEmoticonPagerAdapter;
    private LinearLayout mEmoticonPointGroup;
    /**
     * The dot currently drawn as checked, or null before the first checkEmoticonPoint call; it is
     * switched back to the normal image when another page is selected.
     */
    private ImageView mEmoticonCheckIv;

    private Context mContext;
    private LiveFragment.LiveFragCallback mLiveFragCallback;
    private LiveActivity.LiveActivityCallback mLiveActivityCallback;
    private BtnClickCallback mBtnClickCallback;
    private ViewScrollCallback mViewScrollCallback;

    private ViewGroup mEditRootView;
    private ViewGroup mChatBottomLayout;
    private ViewGroup mEmoticonSelectLayout;
    private EditText mEditText;
    private Button mSendMsgBtn;
    private Button mEmoticonBtn;
    private View mEditDismissView;
    private ViewPager mEmoticonViewPager;

    /**
     * Closes the picker as well as hiding the panel, so the next setShowOrNot(true) opens on the
     * text box rather than the picker.
     */
    private View.OnClickListener mDismissViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mEmoticonSelectLayout.setVisibility(View.GONE);
            setShowOrNot(false);
        }
    };

    /**
     * Network state is checked before emptiness, so with no connection only the network toast
     * shows, even for empty input.
     */
    private View.OnClickListener mSendMsgBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 无网络或输入为空时toast提示
            if (!Utils.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, R.string.toast_no_network_text, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mEditText.getText())) {
                Toast.makeText(mContext, R.string.chat_entry_words_toast, Toast.LENGTH_SHORT).show();
            } else {
                // Reached only with a connection and non-empty text; after the callback the box is
                // cleared and the panel is hidden the same way as the dismiss area.
                mBtnClickCallback.onSendBtnClick(mEditText.getText());
                mEditText.setText("");
                mEmoticonSelectLayout.setVisibility(View.GONE);
                setShowOrNot(false);
            }
        }
    };

    /**
     * All filtering and truncation happen in onTextChanged; the other two callbacks are empty.
     */
    private TextWatcher mEditTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            Editable etable = mEditText.getText();
            try {
                String str = stringFilter(s.toString());
                if (!s.toString().equals(str)) {
                    // Places the cursor after the filtered form of the text up to the end of the
                    // inserted run (start i plus count i2); e.g. pasting "a/b" at 0 gives prefix
                    // "a/b", filtered "ab", so the cursor goes to 2.
                    int cursor = stringFilter(s.subSequence(0, i + i2).toString()).length();
                    // This setText runs the watcher again with text that is already filtered, so
                    // that nested pass finds nothing to strip.
                    mEditText.setText(str);//替换成过滤后的内容
                    etable = mEditText.getText();//过滤后的新文本
                    Selection.setSelection(etable, cursor);
                }
            } catch (Exception e) {
                // A filtering failure is only printed; the length check below still runs on
                // whatever text etable holds.
                e.printStackTrace();
            }
            EditTextCalLength editTextCalLength = calculateLength(etable.toString());

            int userType = mLiveFragCallback.getUserType();
            boolean isShowerLive = mLiveFragCallback.isShowerLive();
            MineData mData = MineDataManager.getInstance(mContext).getMineData();
            // The length limit is skipped entirely when the stored account's user type is 11.
            if (mData.getUserType() != 11) {
                // The limit is chosen in order: 30 when isShowerLive, otherwise 20 for user types
                // 1 or 2, otherwise 10.
                int maxLength = 0;
                if (isShowerLive) {
                    maxLength = 30;
                } else {
                    if (userType == 1 || userType == 2) {
                        maxLength = 20;
                    } else {
                        maxLength = 10;
                    }
                }

                // Text made only of chars below 0x80 may hold twice the limit, while a single char
                // of 0x80 or above lowers the cap to the limit itself; e.g. with maxLength 10, 20
                // ASCII chars pass, but 11 chars that include one non-ASCII char are cut to 10.
                if ((!editTextCalLength.isChinese && editTextCalLength.length > maxLength * 2)
                        || (editTextCalLength.isChinese && editTextCalLength.length > maxLength)) { // 当输入字符个数超过限制的大小时，进行截断操作
                    // The cursor end is saved before cutting and then clamped to the new length,
                    // so a cursor inside the kept part stays where it was.
                    int selEndIndex = Selection.getSelectionEnd(etable);
                    String str = etable.toString();
                    //截取新字符串
                    etable = mEditText.getText();
                    if (editTextCalLength.isChinese) {
                        // cutEditText edits the Editable in place and may leave fewer chars than
                        // the limit, because it drops a whole trailing bracketed code at once.
                        cutEditText(etable, maxLength);
                    } else {
                        cutEditText(etable, maxLength * 2);
                    }
                    //新字符串的长度
                    int newLen = etable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = etable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(etable, selEndIndex);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * A negative or out-of-range cursor is treated as the end of the text for both deleting and
     * inserting.
     */
    private View.OnClickListener mEmoticonItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String iconText = ((EmoticonItemView) v).getEmoticonText();
            int index = mEditText.getSelectionStart();
            Editable edit = mEditText.getEditableText();
            if (iconText.equals(EmoticonDefine.getDeleteIconText())) { // 删除图标

                if (index < 0 || index >= edit.length()) {
                    index = edit.length();
                }
                int deleteStartIndex = index - 1;
                if (deleteStartIndex >= 0){
                    char endChar = edit.charAt(deleteStartIndex);
                    if (endChar == ']') {
                        // 向前查找表情开头的'['，找不到则只删除一个字符
                        int bracketIndex = deleteStartIndex;
                        char middleChar = endChar;
                        // E.g. "hi[smile]" with the cursor at 9: char 8 is ']', the scan stops at
                        // the '[' at index 2, and chars 2 to 8 are deleted, leaving "hi"; if no
                        // '[' is found, the scan ends at index 0 and only the ']' goes.
                        while (middleChar != '[' && bracketIndex > 0) {
                            middleChar = edit.charAt(--bracketIndex);
                        }
                        if (middleChar == '[') {
                            deleteStartIndex = bracketIndex;
                        }
                    }
                    edit.delete(deleteStartIndex, index);
                }
            } else {
                // A cursor exactly at the end counts as out of range here, which gives the same
                // text as inserting there.
                if (index < 0 || index >= edit.length()) {
                    edit.append(iconText);
                } else {
                    edit.insert(index, iconText); // 光标所在位置插入文字
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener mEmoticonPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page changes only move the checked dot; the grids themselves are not rebuilt.
            checkEmoticonPoint(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mEmoticonBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the picker is open, this switches back to typing: the icon returns to the
            // emoticon image, the keyboard opens and the box takes focus. Otherwise the picker
            // opens and the keyboard closes.
            if (mEmoticonSelectLayout.getVisibility() == View.VISIBLE) {
                mEmoticonBtn.setBackgroundResource(R.mipmap.live_emoticon_btn);
                Utils.showKeyboard(mContext);
                mEditText.requestFocus();
                mEmoticonSelectLayout.setVisibility(View.GONE);
                mEditRootView.setVisibility(View.VISIBLE);
            } else {
                mEmoticonBtn.setBackgroundResource(R.mipmap.live_keyboard_btn);
                Utils.hideKeyboard(mContext);
                mEmoticonSelectLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Inflates the panel without attaching it, wires the listeners, builds the picker, then adds
     * the root to the container and hides it; several listeners use mEmoticonSelectLayout, which
     * is only set inside initEmoticonSelectLayout.
     */
    public ChatEditViewWrapper(Context context, ViewGroup container, LiveFragment.LiveFragCallback liveFragCallback,
                               LiveActivity.LiveActivityCallback activityCallback,
                               BtnClickCallback btnClickCallback, ViewScrollCallback viewScrollCallback) {
        mContext = context;
        mLiveFragCallback = liveFragCallback;
        mLiveActivityCallback = activityCallback;
        mBtnClickCallback = btnClickCallback;
        mViewScrollCallback = viewScrollCallback;

        mEditRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.live_chat_edit_layout, container, false);
        mEditDismissView = mEditRootView.findViewById(R.id.chat_finish_view);
        mChatBottomLayout = (ViewGroup) mEditRootView.findViewById(R.id.chat_edit_bottom_layout);
        mEditText = (EditText) mEditRootView.findViewById(R.id.chat_edit_view);
        mEmoticonBtn = (Button) mEditRootView.findViewById(R.id.chat_emoticon_btn);
        mSendMsgBtn = (Button) mEditRootView.findViewById(R.id.chat_send_btn);

        mEmoticonBtn.setOnClickListener(mEmoticonBtnClickListener);
        mSendMsgBtn.setOnClickListener(mSendMsgBtnClickListener);
        mEditText.addTextChangedListener(mEditTextWatcher);
        // Tapping the text box closes the picker and resets the button to the emoticon image, the
        // same state the emoticon button leaves when it switches back to typing.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEmoticonBtn.setBackgroundResource(R.mipmap.live_emoticon_btn);
                mEmoticonSelectLayout.setVisibility(View.GONE);
            }
        });

        mEditDismissView.setOnClickListener(mDismissViewClickListener);
        // The empty listener makes the bottom bar clickable, so taps on it are consumed there
        // instead of falling through to views beneath it.
        mChatBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        initEmoticonSelectLayout();

        //添加到容器并默认隐藏
        container.addView(mEditRootView);
        // Hiding here also closes the keyboard and calls onScroll(false) during construction.
        setShowOrNot(false);
    }

    //显示表情界面
    public void showEmoticonLayout() {
        // Opens straight into the picker without showing the keyboard, requesting focus or calling
        // onScroll.
        mEmoticonBtn.setBackgroundResource(R.mipmap.live_keyboard_btn);
        mEditRootView.setVisibility(View.VISIBLE);
        mEmoticonSelectLayout.setVisibility(View.VISIBLE);
    }

    public boolean isEditViewShown() {
        // isShown is true only when the root and all of its ancestors are visible and attached,
        // not just when the root's own visibility is VISIBLE.
        return mEditRootView.isShown();
    }

    /**
     * Hiding uses INVISIBLE, so the panel keeps its layout space, and reports onScroll(false);
     * showing never calls onScroll.
     */
    public void setShowOrNot(boolean isShow) {
        if (!isShow) {
            Utils.hideKeyboard(mContext);
            mEditRootView.setVisibility(View.INVISIBLE);
            mViewScrollCallback.onScroll(false);
        } else {
            Utils.showKeyboard(mContext);
            mEditRootView.setVisibility(View.VISIBLE);
            mEditText.requestFocus();
        }
    }

    /**
     * Hides the panel only if the picker is not on screen, so closing the keyboard to pick
     * emoticons keeps the panel open; unlike setShowOrNot(false), it does not call onScroll.
     */
    public void keyboardHiden() {
        if (!mEmoticonSelectLayout.isShown()) {
            mEditRootView.setVisibility(View.INVISIBLE);
        }
    }

    //过滤字符串中的特殊字符
    public String stringFilter(String str) throws PatternSyntaxException {
        // Inside the class, the backslash escapes ':', so the removed chars are / : * ? < > | "
        // plus newline and tab; a backslash itself is kept.
        String regEx = "[/\\:*?<>|\"\n\t]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * Deletes from the end until the length is at most the given limit; each step removes a
     * trailing ']' together with everything back to the nearest '[', or else one char. E.g. a
     * limit of 5 on "ab[cat]" (7 chars) removes "[cat]" in one step, leaving "ab".
     */
    private void cutEditText(Editable editText, int length) {
        try {
            while (editText.length() > length) {
                int sIndex = editText.length() - 1;
                char endChar = editText.charAt(sIndex);
                int deleteStartIndex = sIndex;
                if (deleteStartIndex >= 0){
                    if (endChar == ']') {
                        // 向前查找表情开头的'['，找不到则只删除一个字符
                        int bracketIndex = deleteStartIndex;
                        char middleChar = endChar;
                        while (middleChar != '[' && bracketIndex > 0) {
                            middleChar = editText.charAt(--bracketIndex);
                        }
                        if (middleChar == '[') {
                            deleteStartIndex = bracketIndex;
                        }
                    }
                    editText.delete(deleteStartIndex, editText.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * length is always the plain char count; isChinese turns true if any char is 0x80 or above,
     * since that last test already covers the two earlier ranges. E.g. "abé" gives length 3 and
     * isChinese true.
     */
    private EditTextCalLength calculateLength(String etstring) {
        char[] ch = etstring.toCharArray();
        EditTextCalLength editTextCalLength = new EditTextCalLength();
        editTextCalLength.length = 0;
        editTextCalLength.isChinese = false;
        for (int i = 0; i < ch.length; i++) {
            if ((ch[i] >= 0x2e80 && ch[i] <= 0xfe4f) || (ch[i] >= 0xa13f
                    && ch[i] <= 0xaa40) || ch[i] >= 0x80) {
                editTextCalLength.length++;
                editTextCalLength.isChinese = true;
            } else {
                editTextCalLength.length++;
            }
        }
        return editTextCalLength;
    }

    /**
     * Called only from the send button, and only when the network is connected and the text is not
     * empty.
     */
    public interface BtnClickCallback {
        void onSendBtnClick(Editable editable);
    }

    /**
     * Within this class it is called only from setShowOrNot(false), always with false.
     */
    public interface ViewScrollCallback {
        void onScroll(boolean isShow);
    }

    /**
     * Result holder for calculateLength, read only by the text watcher's limit check.
     */
    private class EditTextCalLength {
        int length;
        boolean isChinese;
    }

    //初始化表情布局
    private void initEmoticonSelectLayout() {

        // The window width and the item width together fix the column count, the grid padding and
        // the page size.
        int windowWidth = Utils.getWindowWidth(mContext);

        mEmoticonSelectLayout = (ViewGroup) mEditRootView.findViewById(R.id.chat_emoticon_layout);
        mEmoticonViewPager = (ViewPager) mEditRootView.findViewById(R.id.chat_emoticon_viewpager);
        mEmoticonPointGroup = (LinearLayout) mEditRootView.findViewById(R.id.chat_emoticon_point_group);

        int pointSize = (int) mContext.getResources().getDimension(R.dimen.view_pager_point_size);
        mEmoticonPointGroup.getLayoutParams().height = pointSize * 4; //指导点区域高度为点大小的4倍

        mEmoticonWidth = EmoticonItemView.getEmoticonItemWidth(mContext);
        mEmoticonLineNum = windowWidth / mEmoticonWidth;
        // E.g. a 1080-pixel window and 100-pixel items give 10 columns, and the 80 leftover pixels
        // become 40 of padding on each side, centring the grid.
        int gridViewHorizontalPadding = (windowWidth % mEmoticonWidth) / 2;

        EmoticonDefine.initEmoticonMap(mContext);
        ArrayList<EmoticonDefine.EmoticonAndText> emoticonList = EmoticonDefine.getIconTextArrayList(); // 表情图标列表
        mEmoticonOnePageIconNum = mEmoticonLineNum * MAX_EMOTICON_LINE_NUM; // 每页最多显示3行表情
        int allIconNum = emoticonList.size();
        // Pages round up: e.g. 95 icons at 30 per page give 3 full pages plus 5 left over, so 4
        // pages.
        int residue = allIconNum % mEmoticonOnePageIconNum;
        mEmoticonPageNum = allIconNum / mEmoticonOnePageIconNum; // 所有图标可以分成几页显示
        if (residue != 0) {
            mEmoticonPageNum++;
        }

        initEmoticonPointGroup(mEmoticonPageNum, pointSize);
        // The dots must exist before this call; otherwise getChildAt returns null and no dot is
        // checked.
        checkEmoticonPoint(0);

        int gridViewHeight = mEmoticonWidth * (MAX_EMOTICON_LINE_NUM);
        int gridViewWidth = mEmoticonWidth * (mEmoticonLineNum);
        // The picker's height is three icon rows plus the dot row, which is four dot sizes tall.
        int selectLayoutHeight = gridViewHeight + mEmoticonPointGroup.getLayoutParams().height;
        mEmoticonSelectLayout.getLayoutParams().height = selectLayoutHeight;

        // The page views are built before the adapter is set, because the adapter's getCount reads
        // mEmoticonPageViews.
        initEmoticonGirdViews(gridViewWidth, gridViewHeight, gridViewHorizontalPadding);
        mEmoticonPagerAdapter = new EmoticonPagerAdapter();
        mEmoticonViewPager.setAdapter(mEmoticonPagerAdapter);
        mEmoticonViewPager.addOnPageChangeListener(mEmoticonPageChangeListener);

    }

    //初始化表情gridView
    private void initEmoticonGirdViews(int gridViewWidth, int gridViewHeight, int gridViewHorizontalPadding) {

        ArrayList<EmoticonDefine.EmoticonAndText> emoticonList = EmoticonDefine.getIconTextArrayList(); // 表情图标列表
        mEmoticonPageViews = new ArrayList<>();
        for (int i = 0; i < mEmoticonPageNum; i++) {
            // Page i covers list indices from i times the page size up to, but not including, (i +
            // 1) times it, with the last page clipped to the list end.
            int startIndex = i * mEmoticonOnePageIconNum;
            int endIndex = (i + 1) * mEmoticonOnePageIconNum;
            if (endIndex > emoticonList.size()) {
                endIndex = emoticonList.size();
            }
            List<EmoticonDefine.EmoticonAndText> onePageList = emoticonList.subList(startIndex, endIndex);
            GridView gridView = new GridView(mContext);
            gridView.setPadding(gridViewHorizontalPadding, 0, gridViewHorizontalPadding, 0);
            gridView.setNumColumns(mEmoticonLineNum);
            gridView.setColumnWidth(mEmoticonWidth);
            // Columns stretch to share any width the grid has beyond its fixed columns and
            // padding.
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

            ViewGroup.LayoutParams girdViewLp = new ViewGroup.LayoutParams(gridViewWidth, gridViewHeight);
            gridView.setLayoutParams(girdViewLp);

            EmoticonGridAdapter emoticonGridAdapter = new EmoticonGridAdapter(onePageList);
            gridView.setAdapter(emoticonGridAdapter);

            mEmoticonPageViews.add(gridView);
        }
    }

    //初始化表情分页指导点
    private void initEmoticonPointGroup(int pointNum, int pointSize) {

        // Clears old dots first, so running this again does not add duplicates.
        mEmoticonPointGroup.removeAllViewsInLayout();
        for (int i = 0; i < pointNum; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.emoticon_point_nor);
            // Each dot is padded by half a dot on each side and 1.5 dots above and below.
            imageView.setPadding(pointSize / 2, (int) (pointSize * 1.5), pointSize / 2, (int) (pointSize * 1.5));
            mEmoticonPointGroup.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // 选中指定位置的表情分页指导点
    private void checkEmoticonPoint(int position) {

        // Unchecks the previous dot, then checks the one at position; a position with no dot
        // leaves nothing checked.
        if(mEmoticonCheckIv != null) {
            mEmoticonCheckIv.setImageResource(R.drawable.emoticon_point_nor);
        }
        mEmoticonCheckIv = (ImageView) mEmoticonPointGroup.getChildAt(position);
        if (mEmoticonCheckIv != null) {
            mEmoticonCheckIv.setImageResource(R.drawable.emoticon_point_checked);
        }
    }

    /**
     * Serves the prebuilt page views; instantiateItem returns the view itself, which is why
     * isViewFromObject can compare by identity.
     */
    private class EmoticonPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mEmoticonPageViews.get(position));
            return mEmoticonPageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached, not discarded, so the same page view is added again when
            // the user returns to it.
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
     * Binds one page's slice of emoticons; recycled views keep the click listener attached when
     * first created and only get new data from setViewData.
     */
    class EmoticonGridAdapter extends BaseAdapter {

        List<EmoticonDefine.EmoticonAndText> emoticonList;

        EmoticonGridAdapter(List<EmoticonDefine.EmoticonAndText> dataList) {
            emoticonList = dataList;
        }

        @Override
        public int getCount() {
            return emoticonList.size();
        }

        @Override
        public Object getItem(int index) {
            return emoticonList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {

            if (view == null) {
                view = new EmoticonItemView(mContext);
                view.setOnClickListener(mEmoticonItemClickListener);
            }

            ((EmoticonItemView) view).setViewData((EmoticonDefine.EmoticonAndText)getItem(index));

            return view;
        }
    }
}
