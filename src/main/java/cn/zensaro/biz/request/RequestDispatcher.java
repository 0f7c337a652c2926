/*
 * Turns client API calls for messages, login, groups, friends and chat rooms into request tasks
 * and passes them to ResponseRouter.send. Most public methods first read the current user id from
 * IdProvider. When that id is 0 they reply at once through ApiHelper.postCallback with code
 * 871300. Otherwise they build a task, attach the caller's callback, store the task in
 * pendingRequests under the caller's requestId and then send it. A TimerHandler on the main looper
 * drives a repeating status heartbeat, which startHeartbeat, delayHeartbeat and stopTasks schedule
 * or cancel, while reset and cancelPendingTasks clear caches, queues and stored credentials when
 * the user logs in as someone else or logs out.
 */
package cn.zensaro.biz.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.MultiSpHelper;
import cn.zensaro.base.transaction.TransactionContext;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.executor.TaskExecutor;
import cn.zensaro.biz.executor.TaskRunner;
import cn.zensaro.biz.httptask.task.AbstractTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetTokenTask;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.dispatch.MessageDispatcher;
import cn.zensaro.biz.dispatch.OfflineSyncManager;
import cn.zensaro.biz.request.dispatch.SyncStarter;
import cn.zensaro.biz.request.task.AcceptFriendInvitationTask;
import cn.zensaro.biz.request.task.AddBlacklistMembersTask;
import cn.zensaro.biz.request.task.AddChatRoomTask;
import cn.zensaro.biz.request.task.AddFriendTask;
import cn.zensaro.biz.request.task.AddGroupMembersTask;
import cn.zensaro.biz.request.task.AddGroupTask;
import cn.zensaro.biz.request.task.ApproveGroupTask;
import cn.zensaro.biz.request.task.ApproveJoinRequestsTask;
import cn.zensaro.biz.request.task.ChangeNicknameTask;
import cn.zensaro.biz.request.task.ChangePasswordTask;
import cn.zensaro.biz.request.task.ClearConversationTask;
import cn.zensaro.biz.request.task.ClearMessagesTask;
import cn.zensaro.biz.request.task.CreateChatRoomTask;
import cn.zensaro.biz.request.task.CreateGroupTask;
import cn.zensaro.biz.request.task.CreateGroupWithParamsTask;
import cn.zensaro.biz.request.task.DeleteGroupMembersTask;
import cn.zensaro.biz.request.task.DeleteGroupTask;
import cn.zensaro.biz.request.task.DeleteMessageTask;
import cn.zensaro.biz.request.task.ExitChatRoomTask;
import cn.zensaro.biz.request.task.FileMessageInfoTask;
import cn.zensaro.biz.request.task.GetBlacklistTask;
import cn.zensaro.biz.request.task.GetGroupInfoTask2;
import cn.zensaro.biz.request.task.GetGroupMembersTask2;
import cn.zensaro.biz.request.task.GetUserInfoTask2;
import cn.zensaro.biz.request.task.JoinGroupTask;
import cn.zensaro.biz.request.task.LeaveGroupTask;
import cn.zensaro.biz.request.task.LoginTask;
import cn.zensaro.biz.request.task.LoginWithSessionTask;
import cn.zensaro.biz.request.task.LogoutTask;
import cn.zensaro.biz.request.task.MemberListChangeTask;
import cn.zensaro.biz.request.task.MemberListRequestTask;
import cn.zensaro.biz.request.task.MessageHandler;
import cn.zensaro.biz.request.task.RemoveAdminsTask;
import cn.zensaro.biz.request.task.RemoveFriendTask;
import cn.zensaro.biz.request.task.RemoveGroupMembersTask;
import cn.zensaro.biz.request.task.RemoveGroupTask;
import cn.zensaro.biz.request.task.RemoveMembersTask;
import cn.zensaro.biz.request.task.SendChatRoomMessageTask;
import cn.zensaro.biz.request.task.SendConversationMessageTask;
import cn.zensaro.biz.request.task.SendFileMessageTask;
import cn.zensaro.biz.request.task.SendGroupMessageRequestTask;
import cn.zensaro.biz.request.task.SendGroupMessageTask;
import cn.zensaro.biz.request.task.SendMessageTask;
import cn.zensaro.biz.request.task.SendSingleMessageTask;
import cn.zensaro.biz.request.task.SetFriendNoteTask;
import cn.zensaro.biz.request.task.SetGroupAdminsTask;
import cn.zensaro.biz.request.task.SetGroupMembersFlagTask;
import cn.zensaro.biz.request.task.SetNoDisturbTask;
import cn.zensaro.biz.request.task.SetUserNoDisturbTask;
import cn.zensaro.biz.request.task.TargetRequestTask;
import cn.zensaro.biz.request.task.UpdateConversationTask;
import cn.zensaro.biz.request.task.UpdateGroupAvatarTask;
import cn.zensaro.biz.request.task.UpdateGroupInfoTask;
import cn.zensaro.biz.request.task.UpdateGroupMemberTask;
import cn.zensaro.biz.request.task.UpdateGroupNicknameTask;
import cn.zensaro.biz.request.task.UpdateGroupTask;
import cn.zensaro.biz.request.task.UpdateMessageStatusTask;
import cn.zensaro.biz.request.task.UpdateTextFieldsTask;
import cn.zensaro.biz.request.task.UpdateUserInfoTask;
import cn.zensaro.biz.request.task.UserInfoTask;
import cn.zensaro.biz.session.SessionManager;
import cn.zensaro.biz.store.file.FileMessageInfo;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.usercache.MessageCache;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.ResourceCache;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.zensaro.biz.handler.GroupHandler;
import cn.zensaro.biz.handler.SystemHandler;
import cn.zensaro.common.callback.SendCallback;
import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import com.google.protobuf.ByteString;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Every method and nested class here is static, so the class keeps no per-instance state and
 * callers use it as a set of entry points that share the two static fields below.
 */
public final class RequestDispatcher {

	/**
	 * Maps each outstanding requestId to the task that sent it. It is a ConcurrentHashMap because
	 * it is written both from caller threads and from the background Callable in loginUser. A
	 * requestId that is used again replaces the earlier task. Within this class, entries are
	 * removed only in bulk, by reset.
	 */
	public static Map<Long, MessageHandler> pendingRequests;
	/**
	 * Timer used only for message code 1, which means "send the next heartbeat". It is created in
	 * the static initializer at the end of the class.
	 */
	private static Handler handler;

	/**
	 * Passes a null MessageSendingOptions, so the single or group task receives no options.
	 */
	public static Result sendMessage(long targetId, Message message, long requestId,
			SendCallback sendCallback) {
		return sendMessageInternal(targetId, null, message, requestId, sendCallback);
	}

	/**
	 * Follows the same path as sendMessage but forwards the caller's options to single and group
	 * tasks. Chat-room sends drop the options because SendChatRoomMessageTask has no options
	 * parameter.
	 */
	public static Result sendMessageWithOptions(long targetId, Message message,
			MessageSendingOptions messageSendingOptions, long requestId,
			SendCallback sendCallback) {
		return sendMessageInternal(targetId, messageSendingOptions, message, requestId,
				sendCallback);
	}

	/**
	 * Returns a Result straight away. Code 0 only means the task was built, registered and handed
	 * to ResponseRouter; the server's answer reaches sendCallback later. Code 871300 means no user
	 * is logged in, and 871318 means the serialized JSON lacks the string at index 8 of the table.
	 */
	private static Result sendMessageInternal(long targetId,
			MessageSendingOptions messageSendingOptions, Message message,
			long requestId, SendCallback sendCallback) {
		Result result = new Result();
		long userId = IdProvider.getUserId();
		if (userId == 0) {
			Logger.debug(strings[2],
					new StringBuilder(strings[9]).append(userId).toString());
			result.setCode(871300);
			result.setDescription(strings[1]);
		} else {
			// Local paths are cleared on this clone rather than on message itself. The casts
			// require message to be a ChatMessage; any other Message type throws
			// ClassCastException here.
			ChatMessage cp = (ChatMessage) ((ChatMessage) message).clone();

			// local file paths are not sent along with the message
			switch (cp.getContentType()) {
			// Image content carries two local paths, the full file and the thumbnail, and both are
			// nulled. Voice and file content carry one local path each.
			case image:
				ImageContent imageContent = (ImageContent) cp.getContent();
				imageContent.setLocalThumbnailPath(null);
				imageContent.setLocalPath(null);
				break;
			case voice:
				VoiceContent voiceContent = (VoiceContent) cp.getContent();
				voiceContent.setLocalPath(null);
				break;
			case file:
				FileContent fileContent = (FileContent) cp.getContent();
				fileContent.setLocalPath(null);
				break;
			// Every other content type passes through the switch unchanged.
			default:
			}
			// This check does not depend on the content type, so compound content is stripped
			// whether or not it matched a case above.
			if (cp.getContent() instanceof CompoundContent) {
				((CompoundContent) cp.getContent())
						.clearLocalInfosWhenSend();
			}
			String str = null;
			if (cp != null) {
				Logger.warn(strings[7],
						new StringBuilder(strings[12]).append(cp.toString())
								.toString());
				// The JSON of the stripped clone is what the task sends, and it is logged at warn
				// level both before and after conversion.
				str = cp.toJson();
				Logger.warn(strings[7],
						new StringBuilder(strings[6]).append(str).toString());
			}
			// Logs the length of the JSON that is about to be checked and sent.
			Logger.debug(strings[2],
					new StringBuilder(strings[11]).append(str.length())
							.toString());

			// Without the required string in the JSON, the send is refused with 871318. No task is
			// created or registered, and sendCallback is never invoked; the caller learns the
			// outcome only from the returned Result.
			if (!str.contains(strings[8])) {
				result.setCode(871318);
				result.setDescription(strings[5]);
			} else {
				SendMessageTask sendMessageTask;
				// The task class is chosen from the target type of message, not of the clone. Each
				// task receives both the JSON text and the original message object.
				switch (message.getTargetType()) {
				case single:
					sendMessageTask = new SendSingleMessageTask(targetId, str, requestId,
							userId, messageSendingOptions, message);
					break;
				case group:
					sendMessageTask = new SendGroupMessageTask(targetId, str, requestId,
							userId, messageSendingOptions, message);
					break;
				// The chat-room constructor takes userId before requestId, which is the reverse of
				// the single and group constructors.
				case chatroom:
					sendMessageTask = new SendChatRoomMessageTask(targetId, str,
							userId, requestId, message);
					break;
				default:
					sendMessageTask = null;
				}
				// The task is stored before ResponseRouter.send, so the entry already exists by
				// the time any reply comes back. Unlike most methods here, the callback goes to
				// send rather than to the task's setCallback.
				pendingRequests.put(requestId, sendMessageTask);
				ResponseRouter.send(sendMessageTask, sendCallback);
				result.setCode(0);
				result.setDescription(strings[10]);
			}
		}
		// setDescription returns the same Result, so this returns result with its description
		// unchanged.
		return result.setDescription(result.getDescription());
	}

	/**
	 * Schedules the first heartbeat 2 seconds out, but only when a user is logged in and no code-1
	 * message is already pending, so repeated calls do not stack timers. Once the first heartbeat
	 * fires, TimerHandler schedules the following ones itself.
	 */
	public static void startHeartbeat() {
		if (!handler.hasMessages(1) && 0 != IdProvider.getUserId()) {
			Logger.verbose(strings[2], strings[78]);
			handler.sendEmptyMessageDelayed(1, 2000L);
		}
	}

	// drops the pending timer message and schedules it again after 30 seconds
	public static void delayHeartbeat() {
		// Does nothing while no user is logged in. Removing before re-posting keeps at most one
		// heartbeat pending: for example, a heartbeat due in 4 minutes becomes due 30 seconds from
		// now.
		if (0 != IdProvider.getUserId()) {
			handler.removeMessages(1);
			Logger.verbose(strings[2], strings[3]);
			handler.sendEmptyMessageDelayed(1, 30000L);
		}
	}

	/**
	 * Only acts while a user id is set. It cancels the pending heartbeat and stops the
	 * GroupHandler and SystemHandler singletons; with user id 0 the call does nothing at all.
	 */
	public static void stopTasks() {
		if (0 != IdProvider.getUserId()) {
			Logger.verbose(strings[2], strings[76]);
			handler.removeMessages(1);
			GroupHandler.getInstance().stop();
			SystemHandler.getInstance().stop();
		}
	}

	/**
	 * Wipes everything tied to the current account: session, notifications, received message ids,
	 * the conversation, user, group, message, offline-sync and resource caches, the task runner
	 * and every pending request. Only after that are the stored credentials blanked.
	 */
	public static void reset() {
		SessionManager.clear();
		MessageNotifier.getInstance().clearAll();
		MessageDispatcher.receivedMessageIds.clear();
		ConversationManager.getInstance().clearAll();
		UserInfoCache.getInstance().clearCache();
		UserInfoHelper.clear();
		GroupCache.getInstance().clear();
		// This must run before setUserId(0) below, because stopTasks checks for a non-zero user id
		// and would otherwise skip stopping the timer and the handlers.
		stopTasks();
		GetTokenTask.resetFlag();
		MessageCache.getInstance().clear();
		OfflineSyncManager.getInstance().clear();
		GetGroupMembersTask.clearGidCache();
		ResourceCache.getInstance().clear();
		TaskRunner.getInstance().clear();
		// Any reply that arrives after this point finds no task under its requestId.
		pendingRequests.clear();
		IdProvider.setUsername("");
		IdProvider.setPassword("");
		IdProvider.setAppKey("");
		// User id 0 is what every method here tests as "not logged in", so after reset they all
		// answer 871300 until a new login stores an id.
		IdProvider.setUserId(0);
	}

	/**
	 * Returns immediately and does the work inside a Task.call Callable, because checkLoginStatus
	 * may block for up to 30 seconds. The result reaches basicCallback in one of three ways: a
	 * failure posted by checkLoginStatus, an immediate code-0 reply when username matches the
	 * stored one, or whatever the LoginTask reports through the callback set on it.
	 */
	public static void loginUser(final Context context,
			final String username, final String password, final long requestId,
			final BasicCallback basicCallback) {
		Task.call(new Callable<Object>() {
			// Message posted with code 0 when the same user is already logged in. It is built once
			// per Callable, in the instance initializer.
			private final String callString;

			{
				// XOR-decodes the obfuscated text
				char[] buffers = "".toCharArray();
				for (int index = 0; index < buffers.length; index++) {
					char ch = buffers[index];
					switch (index % 5) {
					case 0:
						ch = (char) (ch ^ 13);
						break;
					case 1:
						ch = (char) (ch ^ 123);
						break;
					case 2:
						ch = (char) (ch ^ 125);
						break;
					case 3:
						ch = (char) (ch ^ 36);
						break;
					default:
						ch = (char) (ch ^ 107);
					}
					buffers[index] = ch;
				}
				callString = new String(buffers).intern();
			}

			@Override
			public final Object call() throws Exception {
				// Stops here when checkLoginStatus has already posted a failure to basicCallback,
				// so no second callback is made.
				if (!checkLoginStatus(context, basicCallback))
					return null;

				// Comparing with the stored username decides whether a full login is needed. A
				// different name, including the empty name left after reset, tears down the
				// previous account's state first.
				if (!username.equals(IdProvider.getUsername())) {
					// Queues are emptied and reset runs before the LoginTask exists, so reset's
					// pendingRequests.clear cannot remove the new task.
					cancelPendingTasks();

					ConversationManager.getInstance().clearAll();
					RequestDispatcher.reset();

					// Only the MD5 hex digest of the password is put into the task, together with
					// the SDK version string; the plain text is not passed on.
					String hashedPassword = StringHelper.md5Hex(password);
					LoginTask loginTask = new LoginTask(username, hashedPassword,
							JMessageClient.getSdkVersionString(), requestId);

					loginTask.setCallback(basicCallback);
					pendingRequests.put(requestId, loginTask);
					// There is no send callback here: the outcome reaches basicCallback through
					// setCallback on the task.
					ResponseRouter.send(loginTask, null);
					return null;
				} else {
					ApiHelper.postCallback(basicCallback, 0, callString);
					return null;
				}
			}
		});
	}

	/**
	 * Empties the waiting queues of three executors and clears TransactionContext. Tasks that are
	 * already running are not interrupted; only those not yet started are dropped, and they never
	 * run.
	 */
	private static void cancelPendingTasks() {
		Task.backgroundExecutor.getQueue().clear();
		TransactionContext.clearAll();
		((ThreadPoolExecutor) TaskExecutor.executor).getQueue().clear();
		AbstractTask.httpTaskExecutor.getQueue().clear();
	}

	/**
	 * Returns false and does nothing when no user id is stored. Otherwise it returns true as soon
	 * as the LoginWithSessionTask has been registered and sent, before any reply. Unlike
	 * loginUser, it keeps the current user id and clears no state.
	 */
	public static boolean loginWithSession(Context context,
			String sessionKey, long requestId) {
		long userId = IdProvider.getUserId();
		if (userId == 0L)
			return false;

		// A stored boolean (default false) and ApiHelper.checkUserId together decide whether
		// SyncStarter.start runs before the session login. It runs only when the check passes and
		// the boolean is unset.
		boolean localBoolean1 = MultiSpHelper.getBoolean(
				context.getApplicationContext(), strings[49], false);

		if (ApiHelper.checkUserId(strings[48]) && !localBoolean1)
			SyncStarter.start(context, true);

		LoginWithSessionTask loginWithSessionTask = new LoginWithSessionTask(
				sessionKey, requestId, userId);
		pendingRequests.put(requestId, loginWithSessionTask);
		ResponseRouter.send(loginWithSessionTask, null);
		return true;
	}

	// polls the stored status every 2 seconds for up to 30 seconds, then maps it to an error code
	public static boolean checkLoginStatus(Context context,
			BasicCallback callback) {
		// The stored value stays -1 until something writes it; the loop reads it again after each
		// 2-second sleep.
		int loginSuccess = MultiSpHelper.getInt(context, strings[70], -1);
		long checktime = 0L;

		while (true) {
			// The loop keeps waiting while the value is -1 and less than 30000 ms have been
			// counted. checktime goes 0, 2000, …, 28000, so there are at most 15 sleeps before the
			// else branch runs once and returns.
			if ((-1 == loginSuccess) && (checktime < 30000L)) {
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					// An interrupt is printed and otherwise ignored: polling continues and 2000 is
					// still added to checktime.
					e.printStackTrace();
				}
				loginSuccess = MultiSpHelper.getInt(context, strings[70],
						-1);
				checktime += 2000L;
			} else {
				String desc = null;
				boolean failed = false;
				// Only a stored 0 yields true. Known codes are translated; for example, a stored
				// 1006 is reported as 871505 with message 74. An unknown value such as 2000 is
				// reported as 2000 itself with message 75.
				if (loginSuccess != -1) {
					if (loginSuccess == 0) {
						desc = strings[10];
						loginSuccess = 0;
					} else if (loginSuccess == 1005) {
						desc = strings[72];
						loginSuccess = 871501;
						failed = true;
					} else if (loginSuccess == 1006) {
						desc = strings[74];
						loginSuccess = 871505;
						failed = true;
					} else if (loginSuccess == 1007) {
						desc = strings[71];
						loginSuccess = 871506;
						failed = true;
					} else if (loginSuccess == 1008) {
						desc = strings[73];
						loginSuccess = 871502;
						failed = true;
					} else if (loginSuccess == 1009) {
						desc = strings[69];
						loginSuccess = 871503;
						failed = true;
					} else {
						desc = strings[75];
						failed = true;
					}
				} else {
					// A value still at -1 after 30 seconds of polling is reported as 871504.
					desc = strings[68];
					loginSuccess = 871504;
					failed = true;
				}

				// Every failure is posted to callback before false is returned, so callers only
				// need to stop. On success nothing is posted here.
				if (failed) {
					ApiHelper.postCallback(callback, loginSuccess,
							desc);
					return false;
				}
				return true;
			}
		}
	}

	/**
	 * The logout is sent with the current user id before reset sets it to 0. The task is neither
	 * registered nor given a callback, so no reply is matched to it here. After that comes the
	 * same teardown as a login with a new username, plus BizConfig.clear.
	 */
	public static void logoutUser(String username, long requestId) {
		ResponseRouter.send(new LogoutTask(username, requestId,
				IdProvider.getUserId()), null);
		ConversationManager.getInstance().clearAll();

		cancelPendingTasks();
		RequestDispatcher.reset();
		BizConfig.clear();
	}

	/**
	 * flag goes into GetGroupInfoTask2 as given; no value is checked here.
	 */
	public static void getGroupInfo(long targetId, int flag,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[46]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		// This constructor takes requestId before userId. ApproveGroupTask, GetGroupMembersTask2,
		// LeaveGroupTask, the member-list tasks and several others take userId first, so argument
		// order must be checked for each constructor.
		GetGroupInfoTask2 getGroupInfoTask2 = new GetGroupInfoTask2(
				targetId, flag, requestId, userId);
		getGroupInfoTask2.setCallback(callback);
		pendingRequests.put(requestId, getGroupInfoTask2);
		ResponseRouter.send(getGroupInfoTask2, null);
	}

	/**
	 * flag 1 selects ChangePasswordTask; every other value, 0 included, selects
	 * UpdateUserInfoTask. Neither task receives any new data from this method, only requestId and
	 * userId.
	 */
	public static void updateUserState(int flag, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[31]);
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		MessageHandler task = null;
		if (flag == 1) {
			task = new ChangePasswordTask(requestId, userId);
		} else {
			task = new UpdateUserInfoTask(requestId, userId);
		}
		task.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), task);
		ResponseRouter.send(task, null);
	}

	/**
	 * On the no-user path this method posts 871300 without logging first. message must be a
	 * ChatMessage because of the cast below, and conv is handed to the task as it is.
	 */
	public static void sendGroupMessageRequest(long requestId, long groupId,
			Conversation2 conv, Message message, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		ChatMessage chatMessage = (ChatMessage) message;
		SendGroupMessageRequestTask sendGroupMsg = new SendGroupMessageRequestTask(
				requestId, userId, groupId, conv, chatMessage);
		sendGroupMsg.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), sendGroupMsg);
		ResponseRouter.send(sendGroupMsg, null);
	}

	/**
	 * Fire-and-forget: there is no user-id check, no callback and no pendingRequests entry. When
	 * nobody is logged in, the task is built with user id 0.
	 */
	public static void clearConversation(long targetId, long value) {
		ClearConversationTask clearConversation = new ClearConversationTask(
				targetId, value, IdProvider.getUserId());
		ResponseRouter.send(clearConversation, null);
	}

	/**
	 * Takes the same unchecked, callback-free path as clearConversation, here with
	 * ClearMessagesTask.
	 */
	public static void clearMessages(long targetId, long value) {
		ClearMessagesTask clearMessagesTask = new ClearMessagesTask(targetId, value,
				IdProvider.getUserId());
		ResponseRouter.send(clearMessagesTask, null);
	}

	/**
	 * Also unchecked and callback-free: a single message id goes into DeleteMessageTask.
	 */
	public static void deleteMessage(long targetId, long messageId) {
		DeleteMessageTask deleteMessageTask = new DeleteMessageTask(targetId,
				messageId, IdProvider.getUserId());
		ResponseRouter.send(deleteMessageTask, null);
	}

	/**
	 * TimerHandler calls this with the session key, owner id, group id and platform read from
	 * IdProvider for the current user, plus the current time. Like the clear methods, it registers
	 * nothing and takes no callback.
	 */
	public static void sendHeartbeat(long sessionKey, long ownerId, long groupId,
			int platform, long time) {
		UpdateMessageStatusTask updateMessageStatusTask = new UpdateMessageStatusTask(
				sessionKey, ownerId, groupId, platform, time, IdProvider.getUserId());
		ResponseRouter.send(updateMessageStatusTask, null);
	}

	/**
	 * The two strings come before targetId in the parameter list but after it in the task
	 * constructor.
	 */
	public static void updateGroupAvatar(String first, String second, long targetId,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[13]);
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UpdateGroupAvatarTask updateGroupAvatarTask = new UpdateGroupAvatarTask(
				targetId, first, second, requestId, userId);
		updateGroupAvatarTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), updateGroupAvatarTask);
		ResponseRouter.send(updateGroupAvatarTask, null);
	}

	/**
	 * The order is swapped: this method takes flag before maxMembers, while
	 * CreateGroupWithParamsTask receives maxMembers before flag. type is a boxed Integer and is
	 * not null-checked here.
	 */
	public static void createGroup(String name, String desc,
			Integer type, int flag, int maxMembers, String extra, long requestId,
			CreateGroupCallback callback) {

		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[14]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		CreateGroupWithParamsTask createGroupWithParamsTask = new CreateGroupWithParamsTask(
				name, desc, type, maxMembers, flag, extra, requestId, userId);
		createGroupWithParamsTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				createGroupWithParamsTask);
		ResponseRouter.send(createGroupWithParamsTask, null);
	}

	/**
	 * roomId is the target of the request, and ExitChatRoomTask takes requestId before userId.
	 */
	public static void exitChatRoom(long roomId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[47]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		ExitChatRoomTask exitChatRoomTask = new ExitChatRoomTask(roomId,
				requestId, userId);
		exitChatRoomTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), exitChatRoomTask);
		ResponseRouter.send(exitChatRoomTask, null);
	}

	/**
	 * Builds ApproveGroupTask with userId before requestId. userIds is passed on unchanged,
	 * without the self-id check that some methods here apply.
	 */
	public static void approveJoinRequests(long targetId, List<Long> userIds,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[44]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		ApproveGroupTask approveGroupTask = new ApproveGroupTask(targetId, userIds,
				userId, requestId);
		approveGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), approveGroupTask);
		ResponseRouter.send(approveGroupTask, null);
	}

	/**
	 * Sends a GetGroupMembersTask2 built from targetId and userIds, with userId placed before
	 * requestId.
	 */
	public static void leaveGroup(long targetId, List<Long> userIds,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[23]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		GetGroupMembersTask2 getGroupMembersTask2 = new GetGroupMembersTask2(targetId, userIds,
				userId, requestId);
		getGroupMembersTask2.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), getGroupMembersTask2);
		ResponseRouter.send(getGroupMembersTask2, null);
	}

	/**
	 * The request sent is a LeaveGroupTask, again with userId placed before requestId.
	 */
	public static void addGroupAdminMembers(long targetId,
			List<Long> userIds, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[29]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		LeaveGroupTask leaveGroupTask = new LeaveGroupTask(targetId, userIds,
				userId, requestId);
		leaveGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), leaveGroupTask);
		ResponseRouter.send(leaveGroupTask, null);

	}

	/**
	 * Sends a DeleteGroupMembersTask, which takes requestId before userId.
	 */
	public static void addGroupAdmins(long targetId, List<Long> userIds,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[22]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		DeleteGroupMembersTask deleteGroupMembersTask = new DeleteGroupMembersTask(
				targetId, userIds, requestId, userId);
		deleteGroupMembersTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), deleteGroupMembersTask);
		ResponseRouter.send(deleteGroupMembersTask, null);

	}

	/**
	 * Sends a GetBlacklistTask that carries only targetId and the two ids. The no-user log line
	 * appends targetId.
	 */
	public static void exitGroup(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[25]).append(targetId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		GetBlacklistTask getBlacklistTask = new GetBlacklistTask(targetId,
				requestId, userId);
		getBlacklistTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), getBlacklistTask);
		ResponseRouter.send(getBlacklistTask, null);
	}

	/**
	 * role is an int passed to UpdateGroupMemberTask without any range check.
	 */
	public static void updateGroupRole(long targetId, int role,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[42]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UpdateGroupMemberTask updateGroupMemberTask = new UpdateGroupMemberTask(
				targetId, role, requestId, userId);
		updateGroupMemberTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), updateGroupMemberTask);
		ResponseRouter.send(updateGroupMemberTask, null);
	}

	/**
	 * Sends an AddGroupMembersTask, which takes requestId before userId.
	 */
	public static void removeAdmins(long targetId, List<Long> userIds,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[28]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		AddGroupMembersTask addGroupMembersTask = new AddGroupMembersTask(targetId,
				userIds, requestId, userId);
		addGroupMembersTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), addGroupMembersTask);
		ResponseRouter.send(addGroupMembersTask, null);
	}

	/**
	 * newOwnerId travels as the second argument of RemoveGroupTask. Nothing here compares it with
	 * the current user.
	 */
	public static void updateGroupOwner(long targetId, long newOwnerId,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[0]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		RemoveGroupTask removeGroupTask = new RemoveGroupTask(targetId, newOwnerId,
				requestId, userId);
		removeGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), removeGroupTask);
		ResponseRouter.send(removeGroupTask, null);
	}

	/**
	 * Takes a secondary id and a member list, both forwarded untouched. The task takes userId
	 * before requestId.
	 */
	public static void sendMemberListRequest(long targetId, long secondaryId,
			List<Long> members, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[50]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		MemberListRequestTask memberListRequestTask = new MemberListRequestTask(
				targetId, secondaryId, members, userId, requestId);
		memberListRequestTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), memberListRequestTask);
		ResponseRouter.send(memberListRequestTask, null);
	}

	/**
	 * Uses the same argument layout as sendMemberListRequest but sends MemberListChangeTask, and
	 * it logs with a different message on the no-user path.
	 */
	public static void sendMemberListChange(long targetId, long secondaryId,
			List<Long> members, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[24]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		MemberListChangeTask memberListChangeTask = new MemberListChangeTask(
				targetId, secondaryId, members, userId, requestId);
		memberListChangeTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), memberListChangeTask);
		ResponseRouter.send(memberListChangeTask, null);
	}

	/**
	 * The three strings reach UpdateTextFieldsTask in the order given, with no null or empty
	 * checks.
	 */
	public static void updateTextFields(long targetId, String first,
			String second, String third, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[45]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UpdateTextFieldsTask updateTextFieldsTask = new UpdateTextFieldsTask(
				targetId, first, second, third, requestId, userId);
		updateTextFieldsTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), updateTextFieldsTask);
		ResponseRouter.send(updateTextFieldsTask, null);
	}

	/**
	 * The checks run in order: no user gives 871300, then a null info gives 871320 together with
	 * an error log. FileMessageInfoTask takes userId first and requestId last.
	 */
	public static void submitFileMessageInfo(FileMessageInfo info,
			BasicCallback callback, long requestId) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (info == null) {
			Logger.error(strings[2], strings[33]);
			ApiHelper.postCallback(callback, 871320,
					strings[34]);
			return;
		}
		FileMessageInfoTask fileMessageInfoTask = new FileMessageInfoTask(
				userId, info, requestId);
		fileMessageInfoTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), fileMessageInfoTask);
		ResponseRouter.send(fileMessageInfoTask, null);
	}

	/**
	 * No self-target check is made, so targetId may equal the caller's own id.
	 */
	public static void sendTargetRequest(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[27]).append(targetId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		TargetRequestTask targetRequestTask = new TargetRequestTask(targetId,
				requestId, userId);
		targetRequestTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), targetRequestTask);
		ResponseRouter.send(targetRequestTask, null);
	}

	/**
	 * A targetId equal to the logged-in user id is rejected with 871317 and message 15. All
	 * self-target checks in this class use that same code and message pair. The request otherwise
	 * sent is a RemoveAdminsTask.
	 */
	public static void deleteGroup(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[55]).append(targetId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (userId == targetId) {
			Logger.debug(strings[2],
					new StringBuilder(strings[56]).append(userId).toString());
			ApiHelper.postCallback(callback, 871317,
					strings[15]);
			return;
		}
		RemoveAdminsTask removeAdminsTask = new RemoveAdminsTask(targetId,
				requestId, userId);
		removeAdminsTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), removeAdminsTask);
		ResponseRouter.send(removeAdminsTask, null);
	}

	/**
	 * GetUserInfoTask2 takes userId before requestId, whereas the UserInfoTask built by
	 * getUserInfo takes requestId before userId.
	 */
	public static void requestUserInfo(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[51]);
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		GetUserInfoTask2 getUserInfoTask2 = new GetUserInfoTask2(targetId,
				userId, requestId);
		getUserInfoTask2.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), getUserInfoTask2);
		ResponseRouter.send(getUserInfoTask2, null);
	}

	/**
	 * field and value go unchecked into UpdateGroupTask. A targetId equal to the current user id
	 * is refused exactly as in deleteGroup.
	 */
	public static void updateGroupMemberNickname(long targetId, int field,
			String value, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[66]);
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (targetId == userId) {
			Logger.debug(strings[2],
					new StringBuilder(strings[65]).append(userId).toString());
			ApiHelper.postCallback(callback, 871317,
					strings[15]);
			return;
		}
		UpdateGroupTask updateGroupTask = new UpdateGroupTask(targetId, field,
				value, requestId, userId);
		updateGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), updateGroupTask);
		ResponseRouter.send(updateGroupTask, null);
	}

	/**
	 * Has the same parameters as updateGroupMemberNickname but no self-target check, and the task
	 * is UpdateGroupNicknameTask.
	 */
	public static void updateGroupDescription(long targetId, int field,
			String value, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[52]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UpdateGroupNicknameTask updateGroupNicknameTask = new UpdateGroupNicknameTask(
				targetId, field, value, requestId, userId);
		updateGroupNicknameTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				updateGroupNicknameTask);
		ResponseRouter.send(updateGroupNicknameTask, null);
	}

	/**
	 * userIds must be non-null, since contains is called on it. A list that holds the current user
	 * id, for example [userId, 42], is rejected as a whole with 871317, so nothing is sent for 42
	 * either. Otherwise a CreateGroupTask carries the list.
	 */
	public static void addBlacklistMembers(List<Long> userIds, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[53]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (userIds.contains(Long.valueOf(userId))) {
			Logger.debug(strings[2],
					new StringBuilder(strings[53]).append(userId).toString());
			ApiHelper.postCallback(callback, 871317,
					strings[15]);
			return;
		}
		CreateGroupTask createGroupTask = new CreateGroupTask(userIds, requestId,
				userId);
		createGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), createGroupTask);
		ResponseRouter.send(createGroupTask, null);
	}

	/**
	 * Sends a DeleteGroupTask built with requestId before userId.
	 */
	public static void updateGroupMembers(long targetId, List<Long> userIds,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[18]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		DeleteGroupTask deleteGroupTask = new DeleteGroupTask(targetId,
				userIds, requestId, userId);
		deleteGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				deleteGroupTask);
		ResponseRouter.send(deleteGroupTask, null);
	}

	/**
	 * nickname is forwarded as given, with no length or null check.
	 */
	public static void changeNickname(long targetId, String nickname,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[43]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		ChangeNicknameTask changeNicknameTask = new ChangeNicknameTask(targetId,
				nickname, requestId, userId);
		changeNicknameTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), changeNicknameTask);
		ResponseRouter.send(changeNicknameTask, null);
	}

	/**
	 * Sorts userIds in place with ApiHelper.LongComparator before building the task, so the
	 * caller's list is reordered and must be modifiable; an immutable list makes the sort throw.
	 * The sort only happens after the login check.
	 */
	public static void setGroupAdmins(long targetId,
			List<Long> userIds, String extra, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[32]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		Collections.sort(userIds, new ApiHelper.LongComparator());

		SetGroupAdminsTask setGroupAdminsTask = new SetGroupAdminsTask(
				targetId, userIds, extra, requestId, userId);
		setGroupAdminsTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), setGroupAdminsTask);
		ResponseRouter.send(setGroupAdminsTask, null);
	}

	/**
	 * Sends a RemoveGroupMembersTask, which takes requestId before userId.
	 */
	public static void addGroupMembers(long targetId, List<Long> userIds,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[4]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		RemoveGroupMembersTask removeGroupMembersTask = new RemoveGroupMembersTask(
				targetId, userIds, requestId, userId);
		removeGroupMembersTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				removeGroupMembersTask);
		ResponseRouter.send(removeGroupMembersTask, null);
	}

	/**
	 * appKey and noDisturb are forwarded to SetUserNoDisturbTask. appKey is not compared with the
	 * key stored in IdProvider.
	 */
	public static void setNoDisturb(long targetId, String appKey, boolean noDisturb,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[19]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		SetUserNoDisturbTask setUserNoDisturbTask = new SetUserNoDisturbTask(
				targetId, appKey, noDisturb, requestId, userId);
		setUserNoDisturbTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), setUserNoDisturbTask);
		ResponseRouter.send(setUserNoDisturbTask, null);
	}

	/**
	 * Sends an AddFriendTask for targetId, with no self-target check.
	 */
	public static void confirmRemoveBlacklist(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[21]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		AddFriendTask addFriendTask = new AddFriendTask(targetId, requestId, userId);
		addFriendTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), addFriendTask);
		ResponseRouter.send(addFriendTask, null);
	}

	/**
	 * Rejects a self-targeted request with 871317. The no-user log line appends targetId rather
	 * than the user id.
	 */
	public static void acceptFriendRequest(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[37]).append(targetId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (userId == targetId) {
			Logger.debug(strings[2],
					new StringBuilder(strings[36]).append(userId).toString());
			ApiHelper.postCallback(callback, 871317,
					strings[15]);
			return;
		}
		AcceptFriendInvitationTask acceptFriendInvitationTask = new AcceptFriendInvitationTask(
				targetId, requestId, userId);
		acceptFriendInvitationTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				acceptFriendInvitationTask);
		ResponseRouter.send(acceptFriendInvitationTask, null);
	}

	/**
	 * value and extra pass into UpdateGroupInfoTask after targetId, unchecked.
	 */
	public static void updateFriendNote(long targetId, long value,
			String extra, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[54]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UpdateGroupInfoTask updateGroupInfoTask = new UpdateGroupInfoTask(
				targetId, value, extra, requestId, userId);
		updateGroupInfoTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), updateGroupInfoTask);
		ResponseRouter.send(updateGroupInfoTask, null);
	}

	/**
	 * targetId is not checked against the current user, and the no-user log line appends targetId.
	 */
	public static void getUserInfo(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[63]).append(targetId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UserInfoTask userInfoTask = new UserInfoTask(targetId, requestId, userId);
		userInfoTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), userInfoTask);
		ResponseRouter.send(userInfoTask, null);
	}

	/**
	 * Sends RemoveFriendTask with no self-target check.
	 */
	public static void removeFriend(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[41]).append(targetId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		RemoveFriendTask removeFriendTask = new RemoveFriendTask(targetId,
				requestId, userId);
		removeFriendTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), removeFriendTask);
		ResponseRouter.send(removeFriendTask, null);
	}

	/**
	 * A targetId equal to the user's own id is refused with 871317. Otherwise a SetFriendNoteTask
	 * carries targetId.
	 */
	public static void sendFriendInvitation(long targetId, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[16]);
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (targetId == userId) {
			Logger.debug(strings[2],
					new StringBuilder(strings[17]).append(userId).toString());
			ApiHelper.postCallback(callback, 871317,
					strings[15]);
			return;
		}
		SetFriendNoteTask setFriendNoteTask = new SetFriendNoteTask(targetId,
				requestId, userId);
		setFriendNoteTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), setFriendNoteTask);
		ResponseRouter.send(setFriendNoteTask, null);
	}

	/**
	 * Overload with options placed before the message. Java picks between the two overloads by
	 * parameter order, and both reach sendMessageInternal.
	 */
	public static Result sendMessageWithOptions(long targetId,
			MessageSendingOptions options, Message msg, long requestId,
			SendCallback callback) {
		return sendMessageInternal(targetId, options, msg, requestId, callback);
	}

	/**
	 * Returns early, logging an error that shows both values, when no user is logged in or count
	 * is 0; negative counts pass this check. The conversation kind is encoded as 3 for single and
	 * 4 for group, with the user or group id as the target. Chat rooms are logged and skipped.
	 * There is no callback and no registration.
	 */
	public static void sendConversationMessage(Conversation conv, int count,
			long value) {
		long userId = IdProvider.getUserId();
		if ((userId == 0L) || (count == 0)) {
			Logger.error(strings[2],
					new StringBuilder(strings[40]).append(userId)
							.append(strings[38])
							.append(count).toString());
			return;
		}
		long targetId = 0L;
		int kind = 0;
		// targetInfo is cast according to the conversation type, so it must be a UserInfo for
		// single and a GroupInfo for group.
		Object targetInfo = conv.getTargetInfo();
		switch (conv.getType()) {
		case single:
			targetId = ((UserInfo) targetInfo).getUserID();
			kind = 3;
			break;
		case group:
			targetId = ((GroupInfo) targetInfo).getGroupID();
			kind = 4;
			break;
		case chatroom:
			Logger.info(strings[2],
					strings[39]);
			return;
		}

		SendConversationMessageTask sendCategoryMessageTask = new SendConversationMessageTask(
				targetId, kind, count, value, userId);

		ResponseRouter.send(sendCategoryMessageTask, null);
	}

	/**
	 * Sends AddGroupTask with userId before requestId.
	 */
	public static void addGroupCallbackMembers(long targetId,
			List<Long> userIds, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[26]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		AddGroupTask addGroupTask = new AddGroupTask(targetId, userIds,
				userId, requestId);
		addGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), addGroupTask);
		ResponseRouter.send(addGroupTask, null);
	}

	/**
	 * Applies the same whole-list self-id rejection as addBlacklistMembers, but sends a
	 * JoinGroupTask. userIds must be non-null.
	 */
	public static void addChatRoomMembers(List<Long> userIds, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[57]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		if (userIds.contains(Long.valueOf(userId))) {
			Logger.debug(strings[2],
					new StringBuilder(strings[57]).append(userId).toString());
			ApiHelper.postCallback(callback, 871317,
					strings[15]);
			return;
		}
		JoinGroupTask joinGroupTask = new JoinGroupTask(userIds, requestId,
				userId);
		joinGroupTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), joinGroupTask);
		ResponseRouter.send(joinGroupTask, null);
	}

	/**
	 * The four longs, kind and extra pass unchanged to UpdateConversationTask; the login check is
	 * the only validation.
	 */
	public static void createGroupMessage(long first, long second,
			long third, long fourth, int kind, String extra,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[20]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		UpdateConversationTask updateConversationTask = new UpdateConversationTask(
				first, second, third, fourth, kind, extra,
				requestId, userId);
		updateConversationTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), updateConversationTask);
		ResponseRouter.send(updateConversationTask, null);
	}

	/**
	 * kind and flag are forwarded to SetNoDisturbTask in that order.
	 */
	public static void setGroupFlag(long targetId, int kind, boolean flag,
			long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[67]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		SetNoDisturbTask setNoDisturbTask = new SetNoDisturbTask(targetId, kind,
				flag, requestId, userId);
		setNoDisturbTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), setNoDisturbTask);
		ResponseRouter.send(setNoDisturbTask, null);
	}

	/**
	 * flag comes before userIds both in the parameter list and in the task constructor.
	 */
	public static void setGroupMembersFlag(long targetId, boolean flag,
			List<Long> userIds, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[77]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		SetGroupMembersFlagTask setGroupMembersFlagTask = new SetGroupMembersFlagTask(
				targetId, flag, userIds, requestId, userId);
		setGroupMembersFlagTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				setGroupMembersFlagTask);
		ResponseRouter.send(setGroupMembersFlagTask, null);
	}

	/**
	 * Sends a RemoveMembersTask, which takes userId before requestId.
	 */
	public static void removeGroupMemberList(long targetId,
			List<Long> userIds, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[59]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		RemoveMembersTask removeMembersTask = new RemoveMembersTask(
				targetId, userIds, userId, requestId);
		removeMembersTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				removeMembersTask);
		ResponseRouter.send(removeMembersTask, null);
	}

	/**
	 * The callback is typed RequestCallback<ByteString>. A null bytes argument fails with 871301
	 * and a trace log. No request id comes from the caller: the key is ApiHelper.getCurrentTime(),
	 * read just before the task is built.
	 */
	public static void uploadByteString(ByteString bytes,
			boolean flag, RequestCallback<ByteString> callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[60]);
			ApiHelper
					.postCallback(callback, 871300,
							strings[1]);
			return;
		}
		
		if (bytes == null) {
			Logger.trace(strings[2], strings[62]);
			ApiHelper
					.postCallback(
							callback,
							871301,
							strings[61]);
			return;
		}
		long requestId = ApiHelper.getCurrentTime();

		SendFileMessageTask sendFileMessageTask = new SendFileMessageTask(userId,
				requestId, flag, bytes);
		sendFileMessageTask.setCallback(callback);
		pendingRequests.put(requestId, sendFileMessageTask);
		ResponseRouter.send(sendFileMessageTask, null);
	}

	/**
	 * events is handed to ApproveJoinRequestsTask as a collection; whether it is empty is not
	 * checked here.
	 */
	public static void approveGroupEvents(Collection<GroupApprovalEvent> events, long requestId,
			BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[58]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		
		ApproveJoinRequestsTask approveJoinRequestsTask = new ApproveJoinRequestsTask(
				events, userId, requestId);

		approveJoinRequestsTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), approveJoinRequestsTask);
		ResponseRouter.send(approveJoinRequestsTask, null);
	}

	/**
	 * roomInfo is not null-checked here, and the callback expects a Conversation result.
	 */
	public static void createChatRoom(ChatRoomInfo roomInfo,
			long requestId, RequestCallback<Conversation> callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					strings[30]);
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}

		CreateChatRoomTask createChatRoomTask = new CreateChatRoomTask(roomInfo, userId, requestId);
		createChatRoomTask.setCallback(callback);
		pendingRequests.put(requestId, createChatRoomTask);
		ResponseRouter.send(createChatRoomTask, null);
	}

	/**
	 * Sends an AddBlacklistMembersTask with userId before requestId.
	 */
	public static void addChatRoomGroupMembers(long targetId,
			List<Long> userIds, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[64]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		AddBlacklistMembersTask addBlackListMembersTask = new AddBlacklistMembersTask(
				targetId, userIds, userId, requestId);
		addBlackListMembersTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId),
				addBlackListMembersTask);
		ResponseRouter.send(addBlackListMembersTask, null);
	}

	/**
	 * Sends an AddChatRoomTask with requestId before userId.
	 */
	public static void removeChatRoomMembers(long targetId,
			List<Long> userIds, long requestId, BasicCallback callback) {
		long userId = IdProvider.getUserId();
		if (userId == 0L) {
			Logger.debug(strings[2],
					new StringBuilder(strings[35]).append(userId).toString());
			ApiHelper.postCallback(callback, 871300,
					strings[1]);
			return;
		}
		AddChatRoomTask addChatRoomTask = new AddChatRoomTask(targetId,
				userIds, requestId, userId);
		addChatRoomTask.setCallback(callback);
		pendingRequests.put(Long.valueOf(requestId), addChatRoomTask);
		ResponseRouter.send(addChatRoomTask, null);
	}

	/**
	 * Runs on the looper given at construction, which the static initializer sets to the main
	 * looper. It reacts only to what 1 and moves the network work off that thread into Task.call.
	 */
	private static final class TimerHandler extends Handler {
		private static final String[] timerStrings;

		static {
			// XOR-decodes the obfuscated string table
			String[] decoded = new String[2];
			for (int index = 0; index < decoded.length; index++) {
				char[] buffers = "".toCharArray();
				for (int position = 0; position < buffers.length; position++) {
					char ch = buffers[position];
					switch (position % 5) {
					case 0:
						ch = (char) (ch ^ 68);
						break;
					case 1:
						ch = (char) (ch ^ 104);
						break;
					case 2:
						ch = (char) (ch ^ 112);
						break;
					case 3:
						ch = (char) (ch ^ 108);
						break;
					default:
						ch = (char) (ch ^ 22);
					}
					buffers[position] = ch;
				}
				decoded[index] = new String(buffers).intern();
			}
			timerStrings = decoded;
		}

		TimerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(android.os.Message message) {
			// Code 1 is the same message code that startHeartbeat, delayHeartbeat and stopTasks
			// schedule or remove.
			if (message.what == 1) {
				Logger.debug(timerStrings[0],
						timerStrings[1]);

				Task.call(new Callable<Object>() {
					@Override
					public final Object call() throws Exception {
						// The ids are read from IdProvider when the tick runs, not when it was
						// scheduled, so a user change in between sends the new user's values.
						long userId = IdProvider.getUserId();
						RequestDispatcher.sendHeartbeat(
								IdProvider.getSessionKey(userId),
								IdProvider.getOwnerId(userId),
								IdProvider.getGroupId(userId),
								IdProvider.getPlatform(),
								ApiHelper.getCurrentTime());
						// repeats every 5 minutes while a user is logged in
						if (0 != IdProvider.getUserId()) {
							// This is called from the Task.call thread, and Handler accepts
							// messages from any thread, delivering them on its looper. Once the
							// user id is 0 the chain stops, and only startHeartbeat or
							// delayHeartbeat restarts it.
							sendEmptyMessageDelayed(1, 300000L);
						}
						return null;
					}
				});
			}
			super.handleMessage(message);
		}
	}

	/**
	 * Mutable holder returned by the send methods, with setters that return this for chaining.
	 * Code 0 means the request was queued; non-zero codes are the same error codes that other
	 * methods post to callbacks.
	 */
	public static final class Result {
		private int code;
		private String description;

		public final String getDescription() {
			return description;
		}

		public final int getCode() {
			return code;
		}

		public final Result setCode(int code) {
			this.code = code;
			return this;
		}

		public final Result setDescription(String description) {
			this.description = description;
			return this;
		}
	}

	/**
	 * Message and log-text table used by index throughout the class. Index 1 always goes with code
	 * 871300 and index 15 with code 871317.
	 */
	private static final String[] strings;

	static {
		// XOR-decodes the obfuscated string table
		String[] decoded = new String[79];
		for (int j = 0; j < decoded.length; j++) {
			char[] arrayOfChar = "".toCharArray();
			for (int m = 0; m < arrayOfChar.length; m++) {
				switch (m % 5) {
				case 0:
					arrayOfChar[m] = (char) (arrayOfChar[m] ^ 0x62);
					break;
				case 1:
					arrayOfChar[m] = (char) (arrayOfChar[m] ^ 0x67);
					break;
				case 2:
					arrayOfChar[m] = (char) (arrayOfChar[m] ^ 0x6C);
					break;
				case 3:
					arrayOfChar[m] = (char) (arrayOfChar[m] ^ 0x2F);
					break;
				default:
					arrayOfChar[m] = (char) (arrayOfChar[m] ^ 0x2B);
				}
			}
			decoded[j] = new String(arrayOfChar).intern();
		}
		strings = decoded;

		// Both fields are created in the same static block, after the table, so they exist before
		// any static method of the class can run.
		pendingRequests = new ConcurrentHashMap<Long, MessageHandler>();
		// Because the handler is bound to the main looper, heartbeat messages are dispatched on
		// the main thread no matter which thread schedules them.
		handler = new TimerHandler(Looper.getMainLooper());
	}

}
