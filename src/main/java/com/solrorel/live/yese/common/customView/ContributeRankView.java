/*
 * Shows a contributor ranking inside a vertical-or-horizontal LinearLayout. It starts with an
 * empty page and swaps to a ranking layout once a non-empty list arrives. The first three entries
 * fill fixed slots (avatar, nickname, shortened pay amount), and any further entries go to a
 * RecyclerView whose rows are numbered from 4. setListData stores the list and calls LoadDatas,
 * which chooses between the two layouts. mType selects an alternate text colour when it equals
 * ContributeRankViewWarppar.UI_INMINEPAGE, and the empty text, top-three nicknames and list rows
 * all read it.
 */
package com.solrorel.live.yese.common.customView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.player.data.HotViewerData;

import java.util.ArrayList;
import java.util.List;

public class ContributeRankView extends LinearLayout
{

    private Context mContext;
    private TextView mFirstNickName, mSecondNickName, mThirdNickName, mFirstCoins,
            mSecondCoins, mThirdCoins;
    private ImageView mFirstAvatar, mSecondAvatar, mThirdAcatar;
    private RecyclerView mRecycleView;
    private ViewerRecycviewAdapter viewerRankListAdapter;

    /**
     * Last list passed to setListData; the recycler rows read a sublist of it starting at index 3.
     */
    private ArrayList<HotViewerData> mRankList;
    /**
     * Set only by the two-argument constructor; the XML constructors leave it at 0, so they never
     * get the alternate colours.
     */
    private int mType;
    private ViewGroup mEmpty_view;
    private ViewGroup mRoot;

    public ContributeRankView(Context context, int type)
    {
        super(context);
        // Assigned before init so that preInitView already sees the type when it colours the
        // empty-page text.
        mType = type;
        init(context);
    }

    public ContributeRankView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ContributeRankView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        preInitView(context);
    }

    private void preInitView(Context context)
    {
        // The empty page is inflated once and kept, so LoadDatas can re-add the same view when a
        // later list turns out empty.
        mEmpty_view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.contribute_rank_empty_page, this, false);
        TextView textView = (TextView)mEmpty_view.findViewById(R.id.contribute_rank_empty_textview);
        if(mType == ContributeRankViewWarppar.UI_INMINEPAGE){
            textView.setTextColor(getResources().getColor(R.color.fans_contri_font_color));
        }
        addView(mEmpty_view);
    }
    /**
     * Runs on every non-empty load. It detaches the empty page and any earlier ranking layout,
     * then inflates a fresh one, so every slot and the RecyclerView are rebound to new views and
     * no text from the previous list survives.
     */
    private void initView(Context context)
    {
        removeView(mEmpty_view);
        if (mRoot != null) removeView(mRoot);
        mRoot = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.contribute_rank_listview_wrapper, this, false);

        mFirstAvatar = (ImageView) mRoot.findViewById(R.id.contribute_rank_first_avatar);
        mSecondAvatar = (ImageView) mRoot.findViewById(R.id.contribute_rank_second_avatar);
        mThirdAcatar = (ImageView) mRoot.findViewById(R.id.contribute_rank_third_avatar);

        mFirstNickName = (TextView) mRoot.findViewById(R.id.contribute_rank_first_nickname);
        mSecondNickName = (TextView) mRoot.findViewById(R.id.contribute_rank_second_nickname);
        mThirdNickName = (TextView) mRoot.findViewById(R.id.contribute_rank_third_nickname);

        mFirstCoins = (TextView) mRoot.findViewById(R.id.contribute_rank_first_coins);
        mSecondCoins = (TextView) mRoot.findViewById(R.id.contribute_rank_second_coins);
        mThirdCoins = (TextView) mRoot.findViewById(R.id.contribute_rank_third_coins);

        mRecycleView = (RecyclerView) mRoot.findViewById(R.id.contribute_rank_rv);
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));

        if(mType == ContributeRankViewWarppar.UI_INMINEPAGE)
        {
            mFirstNickName.setTextColor(getResources().getColor(R.color.fans_contri_font_color));
            mSecondNickName.setTextColor(getResources().getColor(R.color.fans_contri_font_color));
            mThirdNickName.setTextColor(getResources().getColor(R.color.fans_contri_font_color));
        }
        addView(mRoot);
    }

    public void setListData(ArrayList<HotViewerData> list)
    {
        mRankList = list;
        LoadDatas();
    }

    /**
     * A null list returns at once and leaves whatever is currently shown. An empty list switches
     * back to the empty page. Any other size rebuilds the ranking layout before filling it.
     */
    private void LoadDatas()
    {
        if (mRankList == null)
            return;
        int size = mRankList.size();
        if(size ==0){
            // The parent check keeps mEmpty_view from being added while it is still attached,
            // which Android rejects with an exception. When mRoot is null, the empty page added in
            // preInitView is still showing, so nothing changes.
            if (mRoot != null && mEmpty_view.getParent() == null) {
                removeView(mRoot);
                addView(mEmpty_view);
            }
            return; //列表数量为空，保持显示空白页
        }else{
            initView(mContext);
        }
        // With one to three entries, only that many slots are filled; the rest keep the freshly
        // inflated layout defaults. No adapter is set, so the list area shows no rows.
        if (size <= 3)
        {
            for (int i = 0; i < size; i++)
            {
                HotViewerData hotViewerData = mRankList.get(i);
                if (hotViewerData != null)
                {
                    if (i == 0)
                    {
                        // In this branch an avatar is loaded only when its URL is non-empty; the
                        // branch for more than three entries loads it without that check.
                        if (!TextUtils.isEmpty(hotViewerData.getViewerIconImageData().getImageUrl()))
                            hotViewerData.getViewerIconImageData().showImageToView(mContext, mFirstAvatar);
                        mFirstNickName.setText(hotViewerData.getNickName());
                        mFirstCoins.setText(convertPayNumberToString(hotViewerData.getPayNumber()));
                    }
                    else if (i == 1)
                    {
                        if (!TextUtils.isEmpty(hotViewerData.getViewerIconImageData().getImageUrl()))
                            hotViewerData.getViewerIconImageData().showImageToView(mContext, mSecondAvatar);
                        mSecondNickName.setText(hotViewerData.getNickName());
                        mSecondCoins.setText(convertPayNumberToString(hotViewerData.getPayNumber()));
                    }
                    else if (i == 2)
                    {
                        if (!TextUtils.isEmpty(hotViewerData.getViewerIconImageData().getImageUrl()))
                            hotViewerData.getViewerIconImageData().showImageToView(mContext, mThirdAcatar);
                        mThirdNickName.setText(hotViewerData.getNickName());
                        mThirdCoins.setText(convertPayNumberToString(hotViewerData.getPayNumber()));
                    }
                }
            }
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                HotViewerData hotViewerData = mRankList.get(i);
                if (hotViewerData != null)
                {
                    if (i == 0)
                    {
                        hotViewerData.getViewerIconImageData().showImageToView(mContext, mFirstAvatar);
                        mFirstNickName.setText(hotViewerData.getNickName());
                        mFirstCoins.setText(convertPayNumberToString(hotViewerData.getPayNumber()));
                    }
                    else if (i == 1)
                    {
                        hotViewerData.getViewerIconImageData().showImageToView(mContext, mSecondAvatar);
                        mSecondNickName.setText(hotViewerData.getNickName());
                        mSecondCoins.setText(convertPayNumberToString(hotViewerData.getPayNumber()));
                    }
                    else if (i == 2)
                    {
                        hotViewerData.getViewerIconImageData().showImageToView(mContext, mThirdAcatar);
                        mThirdNickName.setText(hotViewerData.getNickName());
                        mThirdCoins.setText(convertPayNumberToString(hotViewerData.getPayNumber()));
                    }
                }
            }
            // subList is backed by mRankList, and setRankingList copies it into the adapter's own
            // list. Example: 10 entries give indexes 3 to 9, which is 7 rows labelled 4 to 10.
            List<HotViewerData> recycViewRankList = mRankList.subList(3, mRankList.size());
            viewerRankListAdapter = new ViewerRecycviewAdapter();
            viewerRankListAdapter.setRankingList(recycViewRankList);
            mRecycleView.setAdapter(viewerRankListAdapter);
        }

    }

    /**
     * Amounts above 10000 are shown in units of ten thousand with a "W" suffix, cut (not rounded)
     * to one decimal. Example: 25678 gives 2.5678, then (int)25.678 = 25, then 2.5, so the result
     * is "2.5W". Exactly 10000 gives 1.0, which is not above 1, so it prints "10000". 10001 prints
     * "1.0W".
     */
    private String convertPayNumberToString(int money){
        String s=null;
        double doubleNum = money/10000.0;
        if(doubleNum> 1){
            double d=(int)(doubleNum*10)/10.0;
            s= d + "W";
        }else {
            s=money+"";
        }
        return s;
    }
    /**
     * A non-static inner class, so it can read the outer mType and getResources to pick row
     * colours.
     */
    class ViewerRankingHolder extends RecyclerView.ViewHolder
    {
        protected TextView mViewerRcItemNumber;
        protected TextView mViewerRcItemNickname;
        protected TextView mViewerRcItemCoins;
        private final ImageView mViewerAvatar;
        private final ImageView mViewerLevelImage;

        public ViewerRankingHolder(View itemView)
        {
            super(itemView);
            mViewerRcItemNumber = (TextView) itemView.findViewById(R.id.viewer_rc_item_number);
            mViewerLevelImage = (ImageView) itemView.findViewById(R.id.viewer_rc_item_level_img);
            mViewerAvatar = (ImageView) itemView.findViewById(R.id.avatar_rv);
            mViewerRcItemNickname = (TextView) itemView.findViewById(R.id.viewer_rc_item_nickname);
            mViewerRcItemCoins = (TextView) itemView.findViewById(R.id.viewer_rc_item_coins);
            // Row number and nickname use the same font colour as the top three, and the coin text
            // uses a separate coin colour.
            if(mType == ContributeRankViewWarppar.UI_INMINEPAGE){
                mViewerRcItemNumber.setTextColor(getResources().getColor(R.color.fans_contri_font_color));
                mViewerRcItemNickname.setTextColor(getResources().getColor(R.color.fans_contri_font_color));
                mViewerRcItemCoins.setTextColor(getResources().getColor(R.color.fans_contri_coin_color));
            }
        }
    }

    class ViewerRecycviewAdapter extends RecyclerView.Adapter<ViewerRankingHolder>
    {

        /**
         * The adapter holds its own copy, so later changes to the list passed in do not change the
         * bound rows.
         */
        private List<HotViewerData> mViewerRankingList = new ArrayList<>();

        @Override
        public ViewerRankingHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View viewer_rc = LayoutInflater.from(getContext()).inflate(R.layout.fragment_viewer_rc_item, parent, false);
            ViewerRankingHolder viewerRankingHolder = new ViewerRankingHolder(viewer_rc);
            return viewerRankingHolder;
        }

        /**
         * Clears, then copies all elements. No change notification is sent, because LoadDatas
         * fills a new adapter before attaching it.
         */
        public void setRankingList(List list)
        {
            mViewerRankingList.clear();
            mViewerRankingList.addAll(list);
        }

        @Override
        public void onBindViewHolder(ViewerRankingHolder holder, int position)
        {
            TextView viewerRcItemCoins = holder.mViewerRcItemCoins;
            TextView viewerRcItemNumber = holder.mViewerRcItemNumber;
            TextView viewerRcItemNickname = holder.mViewerRcItemNickname;
            ImageView mViewerAvatar = holder.mViewerAvatar;
            ImageView mViewerLevelImage = holder.mViewerLevelImage;

            // Positions follow the copied sublist, so position 0 is the fourth contributor
            // overall.
            HotViewerData hotViewerData = mViewerRankingList.get(position);

            // Rows pass the raw pay number through the viewer_ranking_coin format string, unlike
            // the top three, which use convertPayNumberToString.
            viewerRcItemCoins.setText(String.format(getResources().getString(R.string.viewer_ranking_coin), hotViewerData.getPayNumber()));
            viewerRcItemNickname.setText(hotViewerData.getNickName());
            // Adds 4 because the top three are shown in fixed slots above the list.
            viewerRcItemNumber.setText("" + (position + 4));
            hotViewerData.getViewerIconImageData().showImageToView(mContext, mViewerAvatar);
            // The level badge is set only when the level text is non-empty; otherwise the image
            // view is left as it is.
            if (!TextUtils.isEmpty(hotViewerData.getLevelRes()))
            {
                // Maps the level text to a badge text through BadgeDefine, then maps that text to
                // a drawable resource id.
                mViewerLevelImage.setImageResource(new BadgeDefine(mContext).getResIdByText(BadgeDefine.getTextByBadgeId(hotViewerData.getLevelRes())));
            }
        }

        @Override
        public int getItemCount()
        {
            return mViewerRankingList.size();
        }

    }
}
