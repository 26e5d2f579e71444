/*
 * Wraps the RongCloud IM client as a singleton for live-room chat: joining and leaving chat rooms,
 * sending text, gifts and command messages, and decoding received ones into OnEventListener calls.
 * Callers call init, then connect with a token, then initVSIMClient to hook incoming messages, and
 * register a listener with setOnReceiveMessageListener. Every outgoing message carries the
 * sender's VSIMUsrData as JSON, either as a CommandMessage's data or as a message's extra, and
 * procMessageContent reverses that encoding. Messages the library hands back after sending go
 * through the same decoding path, so the sender's listener sees its own events too. The listener
 * lives in a static field shared by all callers, and without one every event is dropped.
 */
package com.solrorel.livev2.vsim;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public enum VSIMClient {
	INSTANCE;
	
	private final static String TAG = "VSIMClient";
	
	/**
	 * Command names written as CommandMessage.getName. Sender and receiver must agree on these
	 * exact strings, and procMessageContent ignores any other name.
	 */
	private final static String CMD_ENTER_ROOM = "in";
	private final static String CMD_EXIT_ROOM = "out";
	private final static String CMD_SUBSCRIBE_ON = "subOn";
	private final static String CMD_SUBSCRIBE_OFF = "subOff";
	private final static String CMD_THUMB_UP = "up";
	
	/**
	 * Tags which kind of send failed when it is passed to OnEventListener.onError.
	 */
	public enum VSIMMessageType {
		TYPE_TXT,
		TYPE_GIFT,
		TYPE_SUBSCRIBE_ON,
		TYPE_SUBSCRIBE_OFF,
		TYPE_THUMB_UP
	};
	
	public void init(Context context) {
		RongIMClient.init(context);
	}
	
	public void setDebugLevel(int level) {
	}
	
	/**
	 * The connect results are only logged, so callers get no signal whether the token was
	 * accepted.
	 */
	public void connect(String token) {
		RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				Log.d("LoginActivity", "--onTokenIncorrect");
			}
			@Override
			public void onSuccess(String userid) {
				Log.d("LoginActivity", "--onSuccess---" + userid);
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d("LoginActivity", "--onError" + errorCode);
			}
		});
	}
	
	/**
	 * Receives decoded room events; usr is the sender profile parsed from the message's JSON.
	 */
	public interface OnEventListener {
		void onEnterRoom(VSIMUsrData usr);
		void onExitRoom(VSIMUsrData usr);
		void onChatMessage(VSIMUsrData usr, String str);
		void onGift(VSIMUsrData usr, VSIMGift gift);
		void onThumbup(VSIMUsrData usr);
		void onSubscribe(VSIMUsrData usr, boolean is_subscribe);
		void onError(VSIMMessageType type, Integer messageId, RongIMClient.ErrorCode err);
	}
	
	/**
	 * Static, so a new registration replaces the previous listener for the whole process. Setting
	 * null silences all events and send errors.
	 */
	static private OnEventListener sReceiveMessageListener;  
	public void setOnReceiveMessageListener(OnEventListener listener) {
		sReceiveMessageListener = listener;
	}
	
	/**
	 * serializeNulls writes null fields explicitly: a user with no avatar is sent as "avatar":null
	 * rather than omitting the key.
	 */
	private Gson gson = new GsonBuilder().serializeNulls().create();
	
	/**
	 * Every incoming message goes to procMessageContent regardless of its conversation, and left
	 * is not used. A JSON error while decoding is logged, so one malformed message is skipped
	 * instead of escaping this callback.
	 */
	private class VSIMReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(Message message, int left) {
			MessageContent messageContent = message.getContent();
			try {
				procMessageContent(messageContent);
			} catch (JsonParseException e) {
				Log.e(TAG, "invalid message data", e);
			}
			return false;
		}
	}
	
    /**
     * Incoming messages reach procMessageContent only after this registers the receiver.
     */
    public void initVSIMClient() {
    	RongIMClient.setOnReceiveMessageListener(new VSIMReceiveMessageListener());
    }
    
    /**
     * Parameters are copied into finals so the anonymous callback can capture them. On a
     * successful join, the "in" command is broadcast to the room first and then the caller's
     * callback runs. On failure no command is sent and the error goes straight to the caller.
     * defMessageCount is passed through unchanged to joinExistChatRoom.
     */
    public void enterRoom(VSIMUsrData usrInfo, String chatroomId, int defMessageCount, RongIMClient.OperationCallback callback) {
    	final String chatId = chatroomId;
    	final VSIMUsrData usr = usrInfo;
		final RongIMClient.OperationCallback cb = callback;
    	RongIMClient.getInstance().joinExistChatRoom(chatroomId, defMessageCount, new RongIMClient.OperationCallback() {  
    		@Override  
    		public void onSuccess() {  
    			Log.i("VSIMClient", "enter room success");  
    			sendEnterRoomMsg(usr, chatId);
    			cb.onSuccess();
    		}
    		@Override  
    		public void onError(RongIMClient.ErrorCode err) { 
				cb.onError(err);
			}
		});
    }
    
    /**
     * Mirrors enterRoom: the "out" command is sent only after quitChatRoom reports success, and
     * before the caller's onSuccess.
     */
    public void exitRoom(VSIMUsrData usrInfo, String chatroomId, RongIMClient.OperationCallback callback) {
    	final String chatId = chatroomId;
    	final VSIMUsrData usr = usrInfo;
		final RongIMClient.OperationCallback cb = callback;
    	RongIMClient.getInstance().quitChatRoom(chatroomId, new RongIMClient.OperationCallback() {  
    		@Override  
    		public void onSuccess() {  
    			Log.i("VSIMClient", "exit room success");  
    			sendExitRoomMsg(usr, chatId);
    			cb.onSuccess();
    		}
    		@Override  
    		public void onError(RongIMClient.ErrorCode err) {  
				cb.onError(err);
    		}
		});
    }
    
	/**
	 * Used for enter and exit commands, whose failures are only logged and never reach the
	 * listener.
	 */
	private RongIMClient.SendMessageCallback sendMessageCallback = new RongIMClient.SendMessageCallback() {  
		@Override  
		public void onError(Integer messageId, RongIMClient.ErrorCode err) {  
			Log.e(TAG, "发送失败["+err.getValue()+"]:"+err.getMessage());  
		}  
		@Override  
		public void onSuccess(Integer integer) {  
			Log.e(TAG, "发送成功");  
		} 
	};
	
	/**
	 * The typed send callbacks differ only in the VSIMMessageType they pass to procSendError,
	 * which lets the listener tell which send failed.
	 */
	private RongIMClient.SendMessageCallback sendTextCallback = new RongIMClient.SendMessageCallback() {  
		@Override  
		public void onError(Integer messageId, RongIMClient.ErrorCode err) {  
			Log.e(TAG, "发送失败["+err.getValue()+"]:"+err.getMessage());  
			procSendError(VSIMMessageType.TYPE_TXT, messageId, err);
		}  
		@Override  
		public void onSuccess(Integer integer) {  
			Log.e(TAG, "发送成功");  
		} 
	}; 
	
	private RongIMClient.SendMessageCallback sendGiftCallback = new RongIMClient.SendMessageCallback() {  
		@Override  
		public void onError(Integer messageId, RongIMClient.ErrorCode err) {  
			Log.e(TAG, "发送失败["+err.getValue()+"]:"+err.getMessage());  
			procSendError(VSIMMessageType.TYPE_GIFT, messageId, err);
		}  
		@Override  
		public void onSuccess(Integer integer) {  
			Log.e(TAG, "发送成功");  
		} 
	}; 
	
	private RongIMClient.SendMessageCallback sendSubscribeOnCallback = new RongIMClient.SendMessageCallback() {  
		@Override  
		public void onError(Integer messageId, RongIMClient.ErrorCode err) {  
			Log.e(TAG, "发送失败["+err.getValue()+"]:"+err.getMessage());  
			procSendError(VSIMMessageType.TYPE_SUBSCRIBE_ON, messageId, err);
		}  
		@Override  
		public void onSuccess(Integer integer) {  
			Log.e(TAG, "发送成功");  
		} 
	};
	
	private RongIMClient.SendMessageCallback sendSubscribeOffCallback = new RongIMClient.SendMessageCallback() {  
		@Override  
		public void onError(Integer messageId, RongIMClient.ErrorCode err) {  
			Log.e(TAG, "发送失败["+err.getValue()+"]:"+err.getMessage());  
			procSendError(VSIMMessageType.TYPE_SUBSCRIBE_OFF, messageId, err);
		}  
		@Override  
		public void onSuccess(Integer integer) {  
			Log.e(TAG, "发送成功");  
		} 
	};
	
	private RongIMClient.SendMessageCallback sendThumbCallback = new RongIMClient.SendMessageCallback() {  
		@Override  
		public void onError(Integer messageId, RongIMClient.ErrorCode err) {  
			Log.e(TAG, "发送失败["+err.getValue()+"]:"+err.getMessage());  
			procSendError(VSIMMessageType.TYPE_THUMB_UP, messageId, err);
		}  
		@Override  
		public void onSuccess(Integer integer) {  
			Log.e(TAG, "发送成功");  
		} 
	};
	
	/**
	 * On success the sent message is fed into procMessageContent, so local UI updates use the same
	 * decoding as remote messages; errors are ignored.
	 */
	private RongIMClient.ResultCallback resultCallback = new RongIMClient.ResultCallback<Message>(){  
		@Override  
		public void onError(RongIMClient.ErrorCode errorCode) {}  
		@Override  
		public void onSuccess(Message message){  
			MessageContent messageContent = message.getContent();
			procMessageContent(messageContent);
		}  
	}; 

	/**
	 * All commands go to the CHATROOM conversation with empty push content and push data.
	 */
	private void sendRoomCmdMsg(String chatroomId, CommandMessage commandMessage, String pushContent, String pushData, RongIMClient.SendMessageCallback callback, RongIMClient.ResultCallback<Message> resultCallback) {
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, chatroomId, commandMessage, pushContent, pushData, callback, resultCallback);
	}
	
	private void sendEnterRoomMsg(VSIMUsrData usrInfo, String chatroomId) {
		sendRoomCmdMsg(chatroomId, CommandMessage.obtain(CMD_ENTER_ROOM, gson.toJson(usrInfo)), "", "", sendMessageCallback, resultCallback);
	}
	
	private void sendExitRoomMsg(VSIMUsrData usrInfo, String chatroomId) {
		sendRoomCmdMsg(chatroomId, CommandMessage.obtain(CMD_EXIT_ROOM, gson.toJson(usrInfo)), "", "", sendMessageCallback, resultCallback);
	}
	
	public void sendSubscribe(VSIMUsrData usrInfo, String chatroomId, boolean status) {
		// With status true this sends "subOn" and uses the on callback; with false it sends
		// "subOff" and uses the off callback.
		sendRoomCmdMsg(chatroomId, CommandMessage.obtain(status? CMD_SUBSCRIBE_ON:CMD_SUBSCRIBE_OFF, gson.toJson(usrInfo)), "", "", status?sendSubscribeOnCallback:sendSubscribeOffCallback, resultCallback);
	}
	
	public void sendThumbup(VSIMUsrData usrInfo, String chatroomId) {
		sendRoomCmdMsg(chatroomId, CommandMessage.obtain(CMD_THUMB_UP, gson.toJson(usrInfo)), "", "", sendThumbCallback, resultCallback);
	}
	
	/**
	 * The text goes in the message content and the sender JSON in extra, the layout
	 * procMessageContent expects for a TextMessage.
	 */
	public void sendChatMessage(VSIMUsrData usrInfo, String chatroomId, String msg) {
		TextMessage txt = TextMessage.obtain(msg);
		txt.setExtra(gson.toJson(usrInfo));
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, chatroomId, txt, "", "", sendTextCallback, resultCallback);
	}
	
	/**
	 * Carries the gift JSON as the message and the sender JSON as extra; the receiver parses both
	 * back. For example, a gift with id 3 and count 5 arrives at onGift with count 5.
	 */
	public void sendGift(VSIMUsrData usrInfo, String chatroomId, VSIMGift gift) {
		InformationNotificationMessage txt = InformationNotificationMessage.obtain(gson.toJson(gift));
		txt.setExtra(gson.toJson(usrInfo));
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, chatroomId, txt, "", "", sendGiftCallback, resultCallback);
	}
	
	private void procSendError(VSIMMessageType type, Integer messageId, RongIMClient.ErrorCode err) {
		if(sReceiveMessageListener != null) {
    		sReceiveMessageListener.onError(type, messageId, err);
    	}
	}
	
	/**
	 * Nothing is decoded when no listener is set. CommandNotificationMessage is tested before
	 * CommandMessage and only logged. Image, voice and rich-content messages are only logged, and
	 * any other type is logged as unhandled.
	 */
	private void procMessageContent(MessageContent messageContent) {
		if(sReceiveMessageListener != null) {  
			if (messageContent instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) messageContent;
				String msg = textMessage.getContent();
				String data = textMessage.getExtra();
				Log.d(TAG, "[Text]:" + msg + " [Data]:" + data);
				VSIMUsrData user = gson.fromJson(data, VSIMUsrData.class);
				sReceiveMessageListener.onChatMessage(user, msg);
			} else if (messageContent instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) messageContent;
				Log.d(TAG,"onSent-ImageMessage:"+imageMessage.getRemoteUri());
			} else if (messageContent instanceof VoiceMessage) {
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
				Log.d(TAG,"onSent-voiceMessage:"+voiceMessage.getUri().toString());
			} else if (messageContent instanceof RichContentMessage) {
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
				Log.d(TAG,"onSent-RichContentMessage:"+richContentMessage.getContent());
			} else if (messageContent instanceof InformationNotificationMessage) {
				InformationNotificationMessage infoMessage = (InformationNotificationMessage) messageContent;
				String info = infoMessage.getMessage();
				String data = infoMessage.getExtra();
				Log.d(TAG, "[Info]:" + info + " [Data]:" + data);
				VSIMUsrData user = gson.fromJson(data, VSIMUsrData.class);
				VSIMGift gift = gson.fromJson(info, VSIMGift.class);
				sReceiveMessageListener.onGift(user, gift);
			} else if (messageContent instanceof CommandNotificationMessage) {
				CommandNotificationMessage infoMessage = (CommandNotificationMessage) messageContent;
				Log.d(TAG, "[CMDNTF]:" + infoMessage.getName() + " [Data]:" + infoMessage.getData());
			} else if (messageContent instanceof CommandMessage) {
				CommandMessage infoMessage = (CommandMessage) messageContent;
				String cmd = infoMessage.getName();
				String data = infoMessage.getData();
				Log.d(TAG, "[CMD]:" + cmd + " [Data]:" + data);
				// Every command carries the sender JSON, so the user is parsed once before the
				// name is matched.
				VSIMUsrData user = gson.fromJson(data, VSIMUsrData.class);
				if (cmd.equals(CMD_ENTER_ROOM)) {
					sReceiveMessageListener.onEnterRoom(user);
				} else if (cmd.equals(CMD_EXIT_ROOM)) {
					sReceiveMessageListener.onExitRoom(user);
				} else if (cmd.equals(CMD_SUBSCRIBE_ON) || cmd.equals(CMD_SUBSCRIBE_OFF)) {
					sReceiveMessageListener.onSubscribe(user, cmd.equals(CMD_SUBSCRIBE_ON));
				} else if (cmd.equals(CMD_THUMB_UP)) {
					sReceiveMessageListener.onThumbup(user);
				}
			} else {
				Log.d(TAG,"onSent-其他消息，自己来判断处理"); 
			}
		}
	}
}
