/*
 * Fills one ranked-user row: its rank badge, avatar, name and coin count. When asked to, it also
 * makes the row open that user's live room when tapped. initHolderView must be called before
 * showData, because showData writes to the views that initHolderView looks up. A tap asks
 * PlayerDataManager for the room info. On success, the room id is posted through mHandler, and the
 * handler reads the stored RoomInfo and starts playback through entryLiveRoom.
 */
package com.solrorel.live.yese.rank;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.ActivitySwitcher;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;
import com.solrorel.live.yese.rank.data.RankData;

public class RankUserDataHolder {
    private static final int MSG_GOT_ROONINFO = 2;

    private ViewGroup rankItemRoot;
    private ImageView indexIv;
    private ImageView indexSmallIv;
    private ImageView userLogoIv;
    private TextView userNameTv;
    private TextView userShowCoinTv;
    private PlayerDataManager mPlayerDataManager;
    // PlayerDataManager keeps the room-info callback only weakly; the holder keeps it alive.
    private DataManager.IHttpConnectResCallback mRoomInfoCallback;
    private Context mContext;
    private String mShowCoinStr;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the holder. The result callback only posts a message, and the lookup and
     * activity start then run on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOT_ROONINFO:
                    // The id is read back from the message and turned into a String, because
                    // getRoomInfo is keyed by String.
                    Integer roomId = (Integer) msg.obj;
                    RoomInfo mRoomInfo = mPlayerDataManager.getRoomInfo(String.valueOf(roomId));
                    entryLiveRoom(mRoomInfo);
                    break;
            }
        }
    };

    public RankUserDataHolder(String showCoinStr) {
        mShowCoinStr = showCoinStr;
    }

    public void initHolderView(ViewGroup viewGroup) {
        rankItemRoot = viewGroup;
        indexIv = (ImageView)viewGroup.findViewById(R.id.rank_user_index_iv);
        indexSmallIv = (ImageView)viewGroup.findViewById(R.id.rank_user_small_index_iv);
        userLogoIv = (ImageView)viewGroup.findViewById(R.id.rank_user_logo_iv);
        userNameTv = (TextView)viewGroup.findViewById(R.id.rank_user_name_tv);
        userShowCoinTv = (TextView)viewGroup.findViewById(R.id.rank_user_show_coin_tv);
    }

    /**
     * dataIndex is the zero-based rank position. Ranks 0 to 2 show the large medal image and hide
     * the small badge. Ranks 3 to 9 show numbered small badges 4 to 10 and hide the large one. Any
     * other index leaves both badge views as they were. A null userData changes only the badge.
     */
    public void showData(final Context context, int dataIndex, final RankData.UserData userData, boolean isEnterLive) {
        switch (dataIndex) {
            case 0:
                indexIv.setImageResource(R.mipmap.sort_first);
                indexIv.setVisibility(View.VISIBLE);
                indexSmallIv.setVisibility(View.GONE);
                break;
            case 1:
                indexIv.setImageResource(R.mipmap.sort_second);
                indexIv.setVisibility(View.VISIBLE);
                indexSmallIv.setVisibility(View.GONE);
                break;
            case 2:
                indexIv.setImageResource(R.mipmap.sort_third);
                indexIv.setVisibility(View.VISIBLE);
                indexSmallIv.setVisibility(View.GONE);
                break;
            case 3:
                indexSmallIv.setImageResource(R.mipmap.sort_4);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
            case 4:
                indexSmallIv.setImageResource(R.mipmap.sort_5);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
            case 5:
                indexSmallIv.setImageResource(R.mipmap.sort_6);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
            case 6:
                indexSmallIv.setImageResource(R.mipmap.sort_7);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
            case 7:
                indexSmallIv.setImageResource(R.mipmap.sort_8);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
            case 8:
                indexSmallIv.setImageResource(R.mipmap.sort_9);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
            case 9:
                indexSmallIv.setImageResource(R.mipmap.sort_10);
                indexSmallIv.setVisibility(View.VISIBLE);
                indexIv.setVisibility(View.GONE);
                break;
        }

        if(userData != null) {
            userData.getUserImageData().showImageToView(context, userLogoIv);
            userNameTv.setText(userData.getUserName());
            userShowCoinTv.setText(getShowCoinText(userData.getUserPayCoin()));

            // With isEnterLive false, no listener is set here. A row reused from an earlier
            // tappable bind would keep its old listener.
            if (isEnterLive) {
                rankItemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is saved here because entryLiveRoom uses mContext, and
                        // entryLiveRoom only runs after a tap has set it.
                        mContext = context;
                        mPlayerDataManager = PlayerDataManager.getInstance(context);
                        mPlayerDataManager.requestRoomInfo(userData.getRoomId(), mRoomInfoCallback = new DataManager.IHttpConnectResCallback() {
                            @Override
                            public void getDataRes(boolean success) {
                                // A failed request is ignored, so the tap has no visible effect.
                                if (success) {
                                    Message message = new Message();
                                    message.obj = userData.getRoomId();
                                    message.what = MSG_GOT_ROONINFO;
                                    mHandler.sendMessage(message);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    public void entryLiveRoom(RoomInfo roomInfo) {
        // A video type of 1 means full-screen playback; any other value plays the room normally.
        boolean isFullScreen = roomInfo.getVideoType() == 1 ? true : false;
        ActivitySwitcher.entryPlayActivity(mContext, false, isFullScreen, roomInfo.getRoomId(), roomInfo.getViewerNum(), roomInfo.getRtmp());
    }

    /**
     * Adds the suffix given to the constructor to the count. For example, 1500 with an empty
     * suffix gives "1500".
     */
    private String getShowCoinText(int showCoin) {
        return Integer.toString(showCoin) + mShowCoinStr;
    }
}
