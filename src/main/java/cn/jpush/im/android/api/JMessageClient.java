/*
 * Static entry point the app calls for setup, login, registration, profile, conversations and text
 * messages; each call forwards to the core classes RequestDispatcher, ConversationManager,
 * IdProvider and EventBus. init must run first, because login reads the application context it
 * stores in BizConfig, and init also starts the MessageNotifier queue. Every request takes a fresh
 * id from the shared counter rids so that its answer can be matched to it. A text message goes
 * through two steps: createSingleTextMessage builds a ChatMessage in state created and files it in
 * its conversation, then sendMessage moves it to send_going or send_fail and reports through the
 * callback.
 */
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.request.RequestDispatcher;
import cn.zensaro.biz.request.ResponseRouter;
import cn.zensaro.biz.request.task.RegisterTask;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.zensaro.common.callback.SendCallback;
import cn.zensaro.common.event.EventBus;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Entry point of the chat API: each call goes to the chat core (cn.zensaro), which answers the
 * callbacks on the main thread and posts received messages as MessageEvents to the registered
 * receivers.
 */
public class JMessageClient {
    /**
     * Returned unchanged by getSdkVersionString.
     */
    private static final String SDK_VERSION = "1.0.0";
    /** Request ids: each request waits for its answer under its own id. */
    private static final AtomicLong rids = new AtomicLong(System.currentTimeMillis());

    /**
     * Sets the chat core up for this app (its chat app key) and lets received messages through.
     */
    public static void init(Context context, String appKey) {
        // The application context is kept rather than the one passed in, so a passed Activity is
        // not held for the life of the process.
        BizConfig.context = context.getApplicationContext();
        // instance gets the same context and serves as the marker that init has run.
        BizConfig.instance = BizConfig.context;
        JCoreInterface.setAppKey(appKey);
        // The queue starts last, so messages flow only once the context and the app key are in
        // place.
        MessageNotifier.getInstance().startQueue();
    }

    public static String getSdkVersionString() {
        return SDK_VERSION;
    }

    public static void login(String userName, String password, final BasicCallback callback) {
        // Each login takes its own request id; callback must be non-null, because the wrapper
        // always calls it.
        RequestDispatcher.loginUser(BizConfig.context, userName, password, rids.incrementAndGet(), new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // logging in clears the message queue; it runs again for the new user
                if (responseCode == 0) {
                    MessageNotifier.getInstance().startQueue();
                }
                // The caller's callback gets every code, and on success it runs after the queue
                // has restarted.
                callback.gotResult(responseCode, responseMessage);
            }
        });
    }

    public static void register(String userName, String password, BasicCallback callback) {
        // The id is taken once and serves both as the task's id and as its key in pendingRequests.
        long rid = rids.incrementAndGet();
        // The task gets only the MD5 hex digest of the password.
        RegisterTask task = new RegisterTask(userName, StringHelper.md5Hex(password), rid);
        task.setCallback(callback);
        // The task goes into pendingRequests before it is sent, so it is already there when an
        // answer for rid is looked up.
        RequestDispatcher.pendingRequests.put(rid, task);
        ResponseRouter.send(task, null);
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static UserInfo getMyInfo() {
        // A user id of 0 means nobody is logged in.
        long userId = IdProvider.getUserId();
        return userId == 0 ? null : UserInfoCache.getInstance().getUser(userId);
    }

    /** Sends the changed nickname; its request also updates the kept user. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        // Only the nickname field leads to a request; info must then be non-null, because its
        // nickname is read.
        if (field == UserInfo.Field.nickname) {
            RequestDispatcher.changeNickname(IdProvider.getUserId(), info.getNickname(), rids.incrementAndGet(), callback);
        }
    }

    /** Ends the chat session, if there is one. */
    public static void logout() {
        // With no session, no request is made and no id is taken.
        if (!IdProvider.isLoggedIn()) {
            return;
        }
        RequestDispatcher.logoutUser(IdProvider.getUsername(), rids.incrementAndGet());
    }

    /**
     * The conversation with the user, created when there is none yet; null when nobody is logged in.
     */
    public static Conversation getSingleConversation(String userName, String appKey) {
        if (!IdProvider.isLoggedIn()) {
            return null;
        }
        return ConversationManager.getInstance().createConversation(ConversationType.single, userName, appKey);
    }

    /**
     * A text message from the logged-in user to the user, kept in their conversation (if there is one) until it is
     * sent.
     */
    public static Message createSingleTextMessage(String userName, String appKey, String text) {
        TextContent content = new TextContent(text);
        ChatMessage message = new ChatMessage();
        message.setContent(content);
        message.setContentType(content.getContentType());
        message.setTargetType(ConversationType.single);
        message.setTargetID(userName);
        message.setTargetAppKey(appKey);
        message.setDirect(MessageDirect.send);
        // Starts as created; sendMessage later moves it on.
        message.setStatus(MessageStatus.created);
        // The sender fields are read from IdProvider when the message is built, so fromUser is
        // null if nobody is logged in at that moment.
        message.setFromID(IdProvider.getUsername());
        message.setFromAppKey(IdProvider.getAppKey());
        message.setFromUser(getMyInfo());
        // The create time marks when the message was built, not when it was sent.
        message.setCreateTime(ApiHelper.getCurrentTime());
        // When nobody is logged in, conversation is null and the message is kept nowhere.
        Conversation2 conversation = (Conversation2) getSingleConversation(userName, appKey);
        if (conversation != null) {
            conversation.addMessage(message);
        }
        return message;
    }

    /**
     * Sends the message; the callback gets the server's answer (the message then has its status).
     */
    public static void sendMessage(Message message, final BasicCallback callback) {
        // Only ChatMessage instances can be sent; any other Message subclass throws
        // ClassCastException here.
        final ChatMessage chatMessage = (ChatMessage) message;
        // If the check fails, the message is marked send_fail and nothing is sent.
        if (!ApiHelper.checkLoginAndUser("sendMessage", callback)) {
            chatMessage.setStatus(MessageStatus.send_fail);
            return;
        }
        chatMessage.setStatus(MessageStatus.send_going);
        // The receiver's user id is resolved from the target name and app key; the later answer
        // arrives through onSendResult.
        RequestDispatcher.Result result = RequestDispatcher.sendMessage(
                UserInfoHelper.getUserId(chatMessage.getTargetID(), chatMessage.getTargetAppKey()), message,
                rids.incrementAndGet(), new SendCallback() {
                    @Override
                    public void onSendResult(int code, String description, Message sent) {
                        ApiHelper.postCallback(callback, code, description);
                    }
                });
        // A nonzero code means the dispatcher refused the request at once, so the message becomes
        // send_fail and the callback gets that code; with 0 the outcome arrives later through
        // onSendResult.
        if (result.getCode() != 0) {
            chatMessage.setStatus(MessageStatus.send_fail);
            ApiHelper.postCallback(callback, result.getCode(), result.getDescription());
        }
    }

    /** The receiver's onEvent / onEventMainThread methods get the chat events (e.g. MessageEvent). */
    public static void registerEventReceiver(Object receiver) {
        // All receivers share the default bus; unRegisterEventReceiver must be given the same
        // object to stop delivery.
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }
}
