/*
 * Shows a live room's chat messages and, when a sender's name in a message is tapped, a user card
 * dialog with role and mute actions. The chat list itself lives in the PlayerDataManager
 * singleton. PlayerActivity changes that list and then calls insertChatItem, removeChatItem or
 * scrollToChatItem, and the adapter reads the list directly on every bind. A name tap goes to
 * showPlayerCardDialog, which starts an HTTP lookup. Its callback posts SUCCESS to the handler,
 * which fills the dialog and wires its buttons. Each button starts a request whose callback posts
 * OPERATE_PERMISSION, so the handler closes the dialog and toasts the result.
 */
package com.solrorel.live.yese.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.solrorel.live.yese.R;
import com.solrorel.live.yese.common.Utils;
import com.solrorel.live.yese.common.textShow.BadgeDefine;
import com.solrorel.live.yese.common.textShow.SmileyParser;
import com.solrorel.live.yese.common.textShow.WeekBadgeDefine;
import com.solrorel.live.yese.dataManager.ImageData;
import com.solrorel.live.yese.mine.data.MineData;
import com.solrorel.live.yese.mine.data.MineDataManager;
import com.solrorel.live.yese.mine.data.UserWeekBadge;
import com.solrorel.live.yese.mine.listener.LoginListener;
import com.solrorel.live.yese.mine.listener.LoginListenerManager;
import com.solrorel.live.yese.player.data.ChatMessageData;
import com.solrorel.live.yese.player.data.ClickNameUserData;
import com.solrorel.live.yese.player.data.PlayerDataManager;
import com.solrorel.live.yese.player.data.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The three ChatMsgReceiveListener methods only notify or scroll the view. Their positions must
 * index PlayerDataManager's chat list as it is after the change, because the adapter keeps no copy
 * of its own.
 */
public class ChatFragment extends Fragment implements PlayerActivity.ChatMsgReceiveListener{
    private TextView mVsIdTv;
    private ImageView mUbUserLevel;
    private ImageView mUbUserTitle;
    private RecyclerView mUbBadgeListRv;
    private LinearLayout mCardDialogContent;
    private SmileyParser mSmileyParser;
    private RecyclerView mRecyclerView;
    private ChatRecyclerAdapter mRecyclerAdapter;
    private LayoutInflater mInflater;
    private PlayerDataManager.ClickNameInfoCallback mClickNameInfoCallback;
    private PlayerDataManager mPlayerDataManager;
    /**
     * The streamer's vsId as text. It is filled in onCreate when the room info is already loaded;
     * otherwise it stays null until showPlayerCardDialog retries the lookup. The handler later
     * parses it with Integer.valueOf.
     */
    private String mActorId;
    private String mActorName;
    private int mRoomId;
    /**
     * Message code for replies to mute, admin and VIP requests. It sits apart from SUCCESS (1) and
     * PARSE_FAILED (2) so the handler's switch can tell the three apart.
     */
    private static final int OPERATE_PERMISSION  = 10000;
    /**
     * Puts roomId and actorName into the argument bundle, which onCreate reads back; the framework
     * keeps arguments when it recreates a fragment. Creating the fragment any other way leaves
     * getArguments() null, and onCreate then fails.
     */
    public static ChatFragment getInstance(int roomId,String actorName) {
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("roomId",roomId);
        bundle.putString("actorName",actorName);
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Keeps no list of its own: both getItemCount and onBindViewHolder go to the PlayerDataManager
     * singleton each time. The count therefore follows the shared list at once, and the view only
     * redraws rows it was told about through the notify calls below.
     */
    class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.ItemViewHolder> {

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView msgTextView;
            public ItemViewHolder(View itemView) {
                super(itemView);
                msgTextView = (TextView)itemView.findViewById(R.id.chat_msg_text_view);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row the RecyclerView's
            // layout params, and RecyclerView attaches the row itself.
            View rootView = mInflater.inflate(R.layout.chat_msg_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(rootView);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ChatMessageData chatMsgData = (ChatMessageData) PlayerDataManager.getInstance(getContext()).getChatMsgDatas().get(position);
            // The message's span builder goes through SmileyParser with the height from onCreate,
            // so the emoticon images match the text row.
            holder.msgTextView.setText(mSmileyParser.replace(chatMsgData.getChatSpanStrBuilder(),
                    mImageSpanHeight));
            // Without LinkMovementMethod the TextView would not pass taps to clickable spans, and
            // the sender-name span would never fire.
            holder.msgTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Every bound message gets the same fragment-wide listener, so a name tap always
            // reaches mNameClickListener, whichever row it came from.
            chatMsgData.setNameOnClickListener(mNameClickListener);
        }

        @Override
        public int getItemCount() {
            return PlayerDataManager.getInstance(getContext()).getChatMsgDatas().size();
        }
    }

    /**
     * Height for the emoticon image spans, set once in onCreate from 16dp through Utils.dipToPx.
     */
    private int mImageSpanHeight;
    /**
     * Registered with the app-wide LoginListenerManager in onCreate. When the user logs in it
     * refreshes mMineData, so the card's role checks use the new account.
     */
    private LoginListener mListener;
    /**
     * The current user, read in onViewCreated and replaced on each login; a logout does not
     * replace it. The handler reads its login state, user types and id to decide which card
     * actions to show.
     */
    private MineData mMineData;

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started, so each visible span is counted once.
        MobclickAgent.onPageEnd("PlayerActivity_ChatFragment");
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The room id selects the RoomInfo here, and again in the handler and in the mute and role
        // requests.
        mRoomId = bundle.getInt("roomId");
        mActorName = bundle.getString("actorName");
        mPlayerDataManager = PlayerDataManager.getInstance(getActivity());
        // Room info may not be loaded yet. In that case mActorId stays null, and
        // showPlayerCardDialog looks it up again at tap time.
        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mRoomId);
        if(roomInfo!=null){
            mActorId = String.valueOf(roomInfo.getShowerInfoData().getVsId());
        }
        // The parser, inflater and span height are set up before onCreateView, because the
        // adapter's rows need all three.
        mSmileyParser = SmileyParser.getInstance(getContext());
        mInflater = LayoutInflater.from(getContext());
        mImageSpanHeight = Utils.dipToPx(getContext(), 16);
        // Only a login updates mMineData. A logout leaves the last object in place.
        mListener = new LoginListener() {
            @Override
            public void loginStatusChanged(boolean isLoginNow) {
                if (isLoginNow) {
                    mMineData = MineDataManager.getInstance(getActivity()).getMineData();
                }
            }
        };
        // Registered on the application context's manager, so the listener is not bound to this
        // activity's context.
        LoginListenerManager.getInstance(getActivity().getApplicationContext()).addLoginListener(mListener);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created here, so insertChatItem and removeChatItem must not be called
        // before the view exists; mRecyclerAdapter would still be null.
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.chat_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerAdapter = new ChatRecyclerAdapter();
        mRecyclerView.setAdapter(mRecyclerAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the user now so that the handler's isLogin check has an object even if no login
        // event ever arrives.
        mMineData = MineDataManager.getInstance(getActivity()).getMineData();
        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls and the
        // name spans still get their taps.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        // Builds the card dialog and caches its views once. showPlayerCardDialog and the handler
        // use those fields, so this must run before the first name tap.
        preShowCardDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PlayerActivity_ChatFragment");
    }

    /**
     * The item must already be gone from the shared list; the adapter reads getChatMsgDatas() for
     * its new count.
     */
    @Override
    public void removeChatItem(int position) {
        mRecyclerAdapter.notifyItemRemoved(position);
    }

    /**
     * Called after the message was added to the shared list at this position, so onBindViewHolder
     * can read it there.
     */
    @Override
    public void insertChatItem(int position) {
        mRecyclerAdapter.notifyItemInserted(position);
    }

    /**
     * Smooth scroll, usually to a newly inserted message, so the newest chat comes into view.
     */
    @Override
    public void scrollToChatItem(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }
    /**
     * Card dialog views, all found in preShowCardDialog and toggled by the handler for each user
     * that is shown.
     */
    private LinearLayout operateTypeLl;
    private LinearLayout gagLl;
    private TextView operateGagTv;


    private LinearLayout gagGMLl;
    private TextView operateGagGMTv;

    private ImageView mAvatarImg;
    private LinearLayout playerCardPermissionLl;
    private Button operateAdminBtn;
    private Button operateVipBtn;
    private TextView mNickNameTv;
    /**
     * Holds the latest mute or GM-mute request callback; each button tap replaces it with a new
     * one.
     */
    private PlayerDataManager.OperateClickNameCallback mOperateClickNameCallback;
    /**
     * Holds the latest admin or VIP request callback, kept apart from the mute callback field.
     */
    private PlayerDataManager.OperateClickNameCallback mOperateClickNameCallback1;
    /**
     * Shows the dialog at once with the default avatar and its content hidden, so the user sees it
     * open while the lookup runs. The HTTP callback does no UI work itself: it posts the
     * ClickNameUserData to the handler as SUCCESS, and the handler fills the reused views. The
     * clicked id, its super-manager flag and the streamer id go into the request.
     */
    private void showPlayerCardDialog(String clickNameId,boolean clickNameIssuperMananger){
        mAvatarImg.setImageResource(R.mipmap.sys_info_logo);
        mCardDialogContent.setVisibility(View.INVISIBLE);
        mDialog.show();
        mClickNameInfoCallback = new PlayerDataManager.ClickNameInfoCallback() {

            @Override
            public void parseCliclNameUSerData(ClickNameUserData clickNameUserData) {

                Message message = new Message();
                message.obj = clickNameUserData;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }
        };
        // With a known streamer id the lookup starts right away.
        if(mActorId != null && !TextUtils.isEmpty(mActorId)) {
            PlayerDataManager.getInstance(getActivity()).requestClickNameInfoWithHttp(clickNameId, clickNameIssuperMananger, mActorId, mClickNameInfoCallback);
        }else {
            // Room info may have arrived since onCreate, so the streamer id is read again before
            // giving up.
            RoomInfo roomInfo = PlayerDataManager.getInstance(getActivity()).getRoomInfo(mRoomId);
            if(roomInfo!=null){
                mActorId = String.valueOf(roomInfo.getShowerInfoData().getVsId());
            }
            if(mActorId != null && !TextUtils.isEmpty(mActorId)) {
                PlayerDataManager.getInstance(getActivity()).requestClickNameInfoWithHttp(clickNameId, clickNameIssuperMananger, mActorId, mClickNameInfoCallback);
            }else{
                // With no streamer id there is nothing to request. PARSE_FAILED shows the failure
                // toast, and the dialog stays open with its content hidden.
                Utils.log("ActorId2","showPlayerCardDialog",mActorId);
                handler.sendEmptyMessage(PARSE_FAILED);
            }
        }
    }

    private static final int SUCCESS = 1;
    private static final int PARSE_FAILED = 2;

    private Dialog mDialog;

    /**
     * Builds one dialog that every name tap reuses. The layout is inflated with a null root
     * because the dialog's window becomes its parent. It uses a transparent style, an enter and
     * exit animation, horizontal centring, and closes on a touch outside. All card views are
     * looked up once here and kept in fields for the handler.
     */
    private void preShowCardDialog(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.player_view_user_card, null);
        mDialog = new Dialog(getActivity(), R.style.transparentWindowStyle);		//初始化Dialog
        mDialog.setContentView(view);	    //关联Dialog视图
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.menu_animstyle);
        // The window attributes are read and written back after the gravity change, keeping the
        // window's current settings.
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL); //重力方位
        window.setAttributes(wl);
        mDialog.setCanceledOnTouchOutside(true); //点击Dialog外部消失
        mCardDialogContent = (LinearLayout) mDialog.findViewById(R.id.dialog_content);
        mUbUserLevel = (ImageView)mDialog.findViewById(R.id.user_level_pic);
        mUbUserTitle = (ImageView)mDialog.findViewById(R.id.user_title_pic);
        mShowerPic = (ImageView)mDialog.findViewById(R.id.shower_pic);
        mAvatarImg = (ImageView)mDialog.findViewById(R.id.avatar);
        mNickNameTv = (TextView)mDialog.findViewById(R.id.nickName);
        mVsIdTv = (TextView)mDialog.findViewById(R.id.vs_id);
        mUbBadgeListRv = (RecyclerView)mDialog.findViewById(R.id.player_card_badge_rv);
        operateTypeLl = (LinearLayout) mDialog.findViewById(R.id.operate_type);
        gagLl = (LinearLayout)mDialog.findViewById(R.id.gag_ll);
        operateGagTv = (TextView)mDialog.findViewById(R.id.operate_gag);

        gagGMLl = (LinearLayout)mDialog.findViewById(R.id.gagGM_ll);
        operateGagGMTv = (TextView)mDialog.findViewById(R.id.operate_gagGM);

        playerCardPermissionLl = (LinearLayout)mDialog.findViewById(R.id.player_card_permission);
        operateAdminBtn = (Button)mDialog.findViewById(R.id.operate_admin);
        operateVipBtn = (Button)mDialog.findViewById(R.id.operate_vip);

    }

    /**
     * Runs card updates and toasts on the thread that created the fragment, since request
     * callbacks post here rather than touching views. It handles SUCCESS (fill the card),
     * PARSE_FAILED (failure toast) and OPERATE_PERMISSION (close the card and toast a result).
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the fragment left its activity has nothing to show.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                    final ClickNameUserData clickNameUserData = (ClickNameUserData) msg.obj;
                    if (clickNameUserData != null) {
                        // The views are reused for every user, so each optional part is hidden
                        // first. Without this reset, a previous user's title, streamer tag or
                        // action buttons would stay on screen for the next one.
                        mCardDialogContent.setVisibility(View.VISIBLE);
                        mUbUserTitle.setVisibility(View.GONE);
                        mShowerPic.setVisibility(View.GONE);

                        operateTypeLl.setVisibility(View.GONE);
                        gagLl.setVisibility(View.GONE);
                        gagGMLl.setVisibility(View.GONE);
                        playerCardPermissionLl.setVisibility(View.GONE);
                        operateAdminBtn.setVisibility(View.GONE);
                        operateVipBtn.setVisibility(View.GONE);
                        String ubUserLevelPic = clickNameUserData.getUbUserLevelPic();
                        final String ubUserTitlePic = clickNameUserData.getUbUserTitlePic();
                        String avatar = clickNameUserData.getAvatar();
                        String nickName = clickNameUserData.getNickName();
                        String vsId = clickNameUserData.getVsId();
                        // When the clicked user is the room's streamer, the streamer tag is shown
                        // and the level badge comes from a local resource keyed by the streamer's
                        // code. For example, clicked vsId "123" against streamer vsId 123 takes
                        // the local path; any other id, or missing room info, loads the level
                        // picture URL with Picasso.
                        RoomInfo roomInfo = mPlayerDataManager.getRoomInfo(mRoomId);
                        if(roomInfo!=null){
                            if(TextUtils.equals(clickNameUserData.getVsId(),String.valueOf(roomInfo.getShowerInfoData().getVsId()))){
                                mShowerPic.setVisibility(View.VISIBLE);
                                BadgeDefine badgeDefine = new BadgeDefine(getContext());
                                String textByBadgeId = BadgeDefine.getTextByBadgeId(roomInfo.getShowerInfoData().getCode());
                                mUbUserLevel.setImageResource(badgeDefine.getResIdByText(textByBadgeId));
                            }else {
                                Picasso.with(getContext()).load(ubUserLevelPic).fit().into(mUbUserLevel);
                            }
                        }else {
                            Picasso.with(getContext()).load(ubUserLevelPic).fit().into(mUbUserLevel);
                        }
                        // A new horizontal badge adapter is set each time, so the row never shows
                        // the previous user's badges.
                        ArrayList<UserWeekBadge>  playerCardWeekBadges= getPlayerCardWeekBadge(clickNameUserData.getUbBadgeList());
                        mUbBadgeListRv.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                        PlayCardWeekBadgeRecyclerAdapter playCardWeekBadgeRecyclerAdapter = new PlayCardWeekBadgeRecyclerAdapter();
                        playCardWeekBadgeRecyclerAdapter.setBitMapListData(playerCardWeekBadges);
                        mUbBadgeListRv.setAdapter(playCardWeekBadgeRecyclerAdapter);
                        // The title image is shown only when the server sent a non-empty URL;
                        // otherwise it stays hidden from the reset above.
                        if (!TextUtils.isEmpty(ubUserTitlePic)) {
                            mUbUserTitle.setVisibility(View.VISIBLE);
                            new ImageData(ubUserTitlePic).showImageToView(getContext(), mUbUserTitle);
                        }
                        new ImageData(avatar)
                                .showImageToView(getContext(), mAvatarImg);
                        mNickNameTv.setText(nickName);
                        mVsIdTv.setText("ID:" + vsId);
                        // Actions are added only for a logged-in user. A global user type of 11
                        // overrides the per-room type. Type 11 gets mute and GM-mute rows for
                        // anyone not flagged as a super manager. Room type 2 gets only the mute
                        // row, and only for targets whose type is 3. Each row's label depends on
                        // the target's current state: already muted shows the unset text.
                        if (mMineData.isLogin()) {
                            int userType = 0;
                            if (mMineData.getUserType() == 11) {
                                userType = 11;
                            } else {
                                userType = mMineData.getCurrentRoomUserType();
                            }
                            if (userType == 11) {
                                if (!clickNameUserData.isClickNameIssuperMananger()) {
                                    operateTypeLl.setVisibility(View.VISIBLE);
                                    if (clickNameUserData.isGagUser()) {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(getResources().getString(R.string.unset_gag));
                                    } else {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(getResources().getString(R.string.set_gag));
                                    }
                                    if (clickNameUserData.isGagGMUser()) {
                                        gagGMLl.setVisibility(View.VISIBLE);
                                        operateGagGMTv.setText(getResources().getString(R.string.unset_gagGM));
                                    } else {
                                        gagGMLl.setVisibility(View.VISIBLE);
                                        operateGagGMTv.setText(getResources().getString(R.string.set_gagGM));
                                    }
                                }
                            } else if (userType == 2) {
                                int userTypeNow = Integer.valueOf(clickNameUserData.getUserType());
                                if (userTypeNow == 3) {
                                    operateTypeLl.setVisibility(View.VISIBLE);
                                    if (clickNameUserData.isGagUser()) {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(getResources().getString(R.string.unset_gag));
                                    } else {
                                        gagLl.setVisibility(View.VISIBLE);
                                        operateGagTv.setText(getResources().getString(R.string.set_gag));
                                    }
                                }
                            }
                            // When the current user's id equals the streamer id, actions are added
                            // by the target's type. Type 1 gets add admin and cancel VIP. Type 2
                            // gets cancel admin. Type 3 gets mute plus add admin and add VIP. Any
                            // other type adds nothing. These labels match the branches the admin
                            // and VIP click handlers below choose.
                            if (mMineData.getMineId() == Integer.valueOf(mActorId)) {//只有主播才有以下操作权限
                                int userTypeNow = Integer.valueOf(clickNameUserData.getUserType());
                                switch (userTypeNow) {
                                    case 1:
                                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setText(R.string.player_card_add_admin);
                                        operateVipBtn.setVisibility(View.VISIBLE);
                                        operateVipBtn.setText(getResources().getString(R.string.player_card_cancel_vip));
                                        break;
                                    case 2:
                                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setText(R.string.player_card_cancel_admin);
                                        break;
                                    case 3:
                                        operateTypeLl.setVisibility(View.VISIBLE);
                                        if (clickNameUserData.isGagUser()) {
                                            gagLl.setVisibility(View.VISIBLE);
                                            operateGagTv.setText(getResources().getString(R.string.unset_gag));
                                        } else {
                                            gagLl.setVisibility(View.VISIBLE);
                                            operateGagTv.setText(getResources().getString(R.string.set_gag));
                                        }
                                        playerCardPermissionLl.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setVisibility(View.VISIBLE);
                                        operateAdminBtn.setText(R.string.player_card_add_admin);
                                        operateVipBtn.setVisibility(View.VISIBLE);
                                        operateVipBtn.setText(getResources().getString(R.string.player_card_add_vip));
                                        break;
                                }
                            }
                            // The click listeners are set again on every SUCCESS and capture this
                            // user's data. The muted flag is the one loaded with the card, so a
                            // tap sends unset only if the user was muted when the card opened.
                            // This mute request sends type "2" with the streamer, target, operator
                            // and room ids.
                            gagLl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String type = String.valueOf(2);
                                    if (clickNameUserData.isGagUser()) {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                // Code 200 shows the local success text; any other
                                                // code shows the server's errorMsg. A detached
                                                // fragment has no resources, and its handler drops
                                                // the reply.
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.unset_gag_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        // A successful reply closes the dialog through
                                        // OPERATE_PERMISSION. The next card lookup fetches fresh
                                        // state, so the stale flag in clickNameUserData is never
                                        // reused after this.
                                        mPlayerDataManager.requestUnsetGagUser(mActorId, clickNameUserData.getVsId(), clickNameUserData.getNickName(), String.valueOf(mMineData.getMineId()), type, String.valueOf(mRoomId), mOperateClickNameCallback);
                                    } else {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.set_gag_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestGagUser(mActorId, clickNameUserData.getVsId(), clickNameUserData.getNickName(), String.valueOf(mMineData.getMineId()), type, String.valueOf(mRoomId), mOperateClickNameCallback);
                                    }
                                }
                            });

                            // GM mute sends only the operator and target ids, with no room; like
                            // the row above, the direction comes from the flag loaded with the
                            // card.
                            gagGMLl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (clickNameUserData.isGagGMUser()) {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.unset_gagGM_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestUnsetGagGMUser(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mOperateClickNameCallback);
                                    } else {
                                        mOperateClickNameCallback = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.set_gagGM_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestGagGMUser(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), mOperateClickNameCallback);
                                    }
                                }
                            });
                            // Target type 2 cancels room manager and any other type adds it,
                            // matching the labels set by the streamer switch. Integer.valueOf
                            // needs the server's user type to be numeric text.
                            operateAdminBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String userType = clickNameUserData.getUserType();
                                    if (Integer.valueOf(userType) == 2) {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.player_card_cancel_admin_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestCancelRoomManager(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), String.valueOf(mRoomId), mOperateClickNameCallback1);
                                    } else {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.player_card_add_admin_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestAddRoomManager(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), String.valueOf(mRoomId), mOperateClickNameCallback1);
                                    }
                                }
                            });
                            // Target type 1 cancels room VIP and any other type adds it, matching
                            // the cancel label shown only for type 1.
                            operateVipBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String userType = clickNameUserData.getUserType();
                                    if (Integer.valueOf(userType) == 1) {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.player_card_cancel_vip_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestcancelRoomVIP(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), String.valueOf(mRoomId), mOperateClickNameCallback1);
                                    } else {
                                        mOperateClickNameCallback1 = new PlayerDataManager.OperateClickNameCallback() {
                                            @Override
                                            public void getDataRes(int code, String errorMsg) {
                                                Utils.log("code", "mOperateClickNameCallback", "" + code);
                                                Message message = new Message();
                                                message.what = OPERATE_PERMISSION;
                                                if (code == 200 && isAdded()) {
                                                    message.obj = getResources().getString(R.string.player_card_add_vip_success);
                                                } else {
                                                    message.obj = errorMsg;
                                                }
                                                handler.sendMessage(message);
                                            }
                                        };
                                        mPlayerDataManager.requestAddRoomVIP(String.valueOf(mMineData.getMineId()), clickNameUserData.getVsId(), String.valueOf(mRoomId), mOperateClickNameCallback1);
                                    }
                                }
                            });
                        }
                    } else {
                        // A null result is treated like a failed lookup, so the same failure toast
                        // appears.
                        handler.sendEmptyMessage(PARSE_FAILED);
                    }
                    break;
                case PARSE_FAILED:
                    // The application context keeps the toast from holding on to the activity.
                    Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.request_failed),Toast.LENGTH_SHORT).show();
                    break;
                case OPERATE_PERMISSION:
                    // Closes the card before the toast, so the result shows over the chat. The
                    // text is the local success string for code 200, or else the server's
                    // errorMsg, which may itself be null.
                    if(mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    String errorMsg = (String)msg.obj;
                    Toast.makeText(getActivity().getApplicationContext(),errorMsg,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Gives every message's name span the same entry point. An id of "0" opens no card, and any
     * other id starts a lookup.
     */
    private ChatMessageData.NameClickListener mNameClickListener = new ChatMessageData.NameClickListener() {
        @Override
        public void onClick(String clickNameId,boolean clickNameIssuperMananger) {
            if(!TextUtils.equals("0",clickNameId)) {
                showPlayerCardDialog(clickNameId,clickNameIssuperMananger);
            }
        }
    };
    /**
     * Streamer tag on the card, hidden on every load and shown only when the clicked id is the
     * room's streamer.
     */
    private ImageView mShowerPic;

    /**
     * 获取主播卡片上的周冠军---包括去色以及加色处理
     * @param playerCardWeekBadge
     * @return
     */
    private ArrayList<UserWeekBadge> getPlayerCardWeekBadge(ArrayList<UserWeekBadge> playerCardWeekBadge) {
        WeekBadgeDefine weekBadgeDefine = new WeekBadgeDefine();
        HashMap<String,Integer> weekBadgeResMap = weekBadgeDefine.getWeekBadgeResMap();
        ArrayList<UserWeekBadge> weekBadgeArrayList = new ArrayList<>();
        Iterator<UserWeekBadge> iterator = playerCardWeekBadge.iterator();
        while (iterator.hasNext()){
            UserWeekBadge userWeekBadge = (UserWeekBadge) iterator.next();
            Integer existWeekBadgeResId = weekBadgeDefine.getResIdByText(userWeekBadge.getBadgeCode());
            weekBadgeResMap.remove(userWeekBadge.getBadgeCode());
            if(existWeekBadgeResId==null){
                UserWeekBadge newUserWeekBadge = new UserWeekBadge(1,null,userWeekBadge.getBadgeurl());
                weekBadgeArrayList.add(newUserWeekBadge);
            }else {
                Drawable drawable = getResources().getDrawable(existWeekBadgeResId);
                Bitmap bitmap = Utils.drawableToBitamp(drawable);
                UserWeekBadge newUserWeekBadge = new UserWeekBadge(2,bitmap,"");
                weekBadgeArrayList.add(newUserWeekBadge);
            }
        }
        // Every code the user holds is already gone from the map, so each entry left here is a
        // badge the user lacks and is shown in grey.
        for (Iterator<Map.Entry<String, Integer>> it = weekBadgeResMap.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, Integer> item = it.next();
            Integer value = item.getValue();
            Drawable drawable = getResources().getDrawable(value);
            Bitmap bitmap = Utils.drawableToBitamp(drawable);
            Bitmap bitmap1 = Utils.convertToBlackWhite(bitmap);
            UserWeekBadge newUserWeekBadge = new UserWeekBadge(2,bitmap1,"");
            weekBadgeArrayList.add(newUserWeekBadge);
        }
        return weekBadgeArrayList;
    }
    /**
     * Shows what getPlayerCardWeekBadge built: type 1 loads the URL with Picasso and type 2 sets
     * the prepared bitmap. Any other type leaves whatever image the recycled view last had.
     * setBitMapListData must be called before the adapter is attached, because getItemCount reads
     * the list directly.
     */
    class PlayCardWeekBadgeRecyclerAdapter extends RecyclerView.Adapter<PlayCardWeekrBadgeViewHodler>{
        private List<UserWeekBadge> mBadgeDataList;
        public PlayCardWeekBadgeRecyclerAdapter() {

        }

        @Override
        public PlayCardWeekrBadgeViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            //获取ecxiteItemView
            View view = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(R.layout.player_card_week_badge, parent, false);
            //建立holder
            PlayCardWeekrBadgeViewHodler playCardWeekrBadgeViewHodler = new PlayCardWeekrBadgeViewHodler(view);
            return playCardWeekrBadgeViewHodler;
        }

        @Override
        public void onBindViewHolder(PlayCardWeekrBadgeViewHodler holder, int position) {
            ImageView iv_actor_badge = holder.iv_actor_badge;
            UserWeekBadge userWeekBadge = mBadgeDataList.get(position);
            if(userWeekBadge.getType()==1){
                Picasso.with(getContext()).load(userWeekBadge.getBadgeurl()).fit().into(iv_actor_badge);
            }else if(userWeekBadge.getType()==2){
                iv_actor_badge.setImageBitmap(userWeekBadge.getBitmap());
            }
        }

        @Override
        public int getItemCount() {
            return mBadgeDataList.size();
        }

        /**
         * Keeps the caller's list reference; changes to that list show up only on the next bind.
         */
        public void setBitMapListData(List data) {
            mBadgeDataList = data;
        }
    }

    /**
     * Caches the badge ImageView so binding does not call findViewById for every row.
     */
    class PlayCardWeekrBadgeViewHodler extends RecyclerView.ViewHolder {
        private final ImageView iv_actor_badge;

        public PlayCardWeekrBadgeViewHodler(View itemView) {
            super(itemView);
            iv_actor_badge = (ImageView) itemView.findViewById(R.id.actor_badge_iv);

        }
    }
}
