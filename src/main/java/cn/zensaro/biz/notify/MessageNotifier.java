/*
 * Receives chat messages from protobuf payloads and turns them into system notifications and bus
 * events. Payloads arrive one at a time, in batches or from chat rooms; MessageParser builds
 * ChatMessage objects from them, and image, voice or compound content first starts a media
 * download whose callback continues the flow. Every message then goes through dispatch. Dispatch
 * holds it in pendingQueue until startQueue sets started, otherwise it calls processMessage, which
 * fetches missing user or group data, updates the conversation, posts an EventBus event and may
 * call showNotification. clearAll resets started, so startQueue must run again before messages are
 * processed directly.
 */
package cn.zensaro.biz.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.common.event.EventBus;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.util.MessageQueue;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.download.MediaDownloader;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.protocol.proto.ChatRoomProtos;
import cn.zensaro.biz.protocol.proto.GroupProtos;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.proto.convert.message.MessageParser;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.helpers.IMReceiver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageNotifier {
   /**
    * Table of log tags, log texts, extra keys and resource names, read by index throughout the
    * class and filled once by the static initializer; valid indexes are 0 to 54.
    */
   private static final String[] STRINGS;
   /**
    * Shared by dispatch, startQueue and clearAll: false means incoming messages are queued, true
    * means they are processed at once.
    */
   private AtomicBoolean started = new AtomicBoolean(false);
   /**
    * Time in milliseconds of the last notification that kept its sound, vibration and light flags;
    * showNotification reads it for the five-second window.
    */
   private long lastNotifyTime = 0L;
   /**
    * Obtained once in the constructor; notify, cancel and cancelAll all go through this one
    * manager.
    */
   private NotificationManager notificationManager;
   /**
    * Holds PendingMessage entries while started is false; the thread started by startQueue drains
    * it and clearAll empties it.
    */
   private MessageQueue pendingQueue = new MessageQueue();
   /**
    * Created lazily by getInstance under the class lock.
    */
   private static MessageNotifier instance;

   /**
    * Looks up the system service named by STRINGS[18] and casts it to NotificationManager. On
    * Android O and later it uses reflection to build an instance of the class named by
    * STRINGS[21], passing STRINGS[20] as both the String and the CharSequence argument plus the
    * integer 3, and passes that object to the manager method named STRINGS[19]. A reflection
    * failure is only printed and construction still completes. showNotification hands the same
    * STRINGS[20] value to the builder, so both places use one identifier.
    */
   private MessageNotifier() {
      this.notificationManager = (NotificationManager)BizConfig.context.getSystemService(STRINGS[18]);
      String id = STRINGS[20];
      String label = STRINGS[20];
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         try {
            Class reflectedClass = Class.forName(STRINGS[21]);
            Object created = reflectedClass.getConstructor(new Class[]{String.class, CharSequence.class, Integer.TYPE}).newInstance(new Object[]{id, label, 3});
            this.notificationManager.getClass().getMethod(STRINGS[19], new Class[]{reflectedClass}).invoke(this.notificationManager, new Object[]{created});
         } catch (NoSuchMethodException e) {
            e.printStackTrace();
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         } catch (InvocationTargetException e) {
            e.printStackTrace();
         } catch (ClassNotFoundException e) {
            e.printStackTrace();
         } catch (InstantiationException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Handles one parsed payload. It returns null without parsing when ApiHelper.checkUserId fails.
    * Otherwise it logs the payload body and the head's uid, rid and sid, then converts the proto
    * with MessageParser.toMessage using the given mode. A null result is returned as is, with
    * nothing dispatched.
    */
   private ChatMessage receiveMessage(MessageProtos.GroupMemberProto proto, boolean notify, int mode) {
      if(!ApiHelper.checkUserId(STRINGS[4])) {
         Logger.info(STRINGS[1], STRINGS[9]);
         return null;
      } else {
         MessageProtos.Payload payload = proto.getContent();
         Logger.debug(STRINGS[1], STRINGS[5] + payload.getBody().toStringUtf8());
         Logger.debug(STRINGS[1], STRINGS[8] + proto.getHead().getUid() + STRINGS[7] + proto.getHead().getRid() + STRINGS[6] + proto.getHead().getSid());
         ChatMessage message = MessageParser.toMessage(proto, mode);
         // When autoDownloadMedia starts a download it returns true and MediaDownloadCallback
         // dispatches the message later, so dispatching here as well would deliver it twice; only
         // messages without downloadable media are dispatched now, always with postEvent true.
         if(message != null && !this.autoDownloadMedia(message, notify, true, false)) {
            this.dispatch(message, notify, true);
         }

         return message;
      }
   }

   /**
    * synchronized on the class, so two threads calling this at once cannot each create a notifier.
    */
   public static synchronized MessageNotifier getInstance() {
      if(instance == null) {
         instance = new MessageNotifier();
      }

      return instance;
   }

   /**
    * Chat room messages are wrapped in a one-element list inside a ChatRoomMessageEvent. A null
    * message, and every other conversation type, gets a plain MessageEvent. Either event goes to
    * the default EventBus.
    */
   public static void postMessageEvent(int code, String description, Message message) {
      MessageBaseEvent event;
      if(message != null && message.getTargetType() == ConversationType.chatroom) {
         event = new ChatRoomMessageEvent(code, description, Collections.singletonList(message));
      } else {
         event = new MessageEvent(code, description, message);
      }

      EventBus.getDefault().post(event);
   }

   // Messages arriving before the queue is started are held until startQueue() runs.
   private synchronized void dispatch(ChatMessage message, boolean notify, boolean postEvent) {
      // Both dispatch and startQueue hold the instance lock. A message is therefore either queued
      // before startQueue sets the flag, so the drain thread that call starts will see it, or
      // processed directly after; none is queued behind an already started drain.
      if(!this.started.get()) {
         // The log line carries the queue size before this message is added.
         Logger.debug(STRINGS[1], STRINGS[16] + this.pendingQueue.count);
         this.pendingQueue.put(new MessageNotifier.PendingMessage(message, notify, postEvent));
      } else {
         Logger.debug(STRINGS[1], STRINGS[17]);
         this.processMessage(message, notify, postEvent);
      }

   }

   /**
    * Batch counterpart of receiveMessage. If the user check fails it returns a completed Task with
    * a null result. Otherwise MessageParser.toMessages parses the protos with their receipts, and
    * the continuation decides per message whether to start a media download and whether to notify.
    * The continuation returns the parsed collection unchanged, and a null parse result passes
    * through as null. Only the last item of a batch can lead to a notification, and only when
    * newMessageIds is not empty.
    */
   public final Task<Collection<ChatMessage>> loadMessages(long id, List<MessageProtos.GroupMemberProto> protos, Map<Long, GroupProtos.ReceiptInfo> receipts, final Collection<Long> newMessageIds, Collection<Long> extraIds) {
      if(!ApiHelper.checkUserId(STRINGS[23])) {
         Logger.info(STRINGS[1], STRINGS[22]);
         return Task.forResult(null);
      } else {
         Task parsed = MessageParser.toMessages(id, protos, receipts, newMessageIds, extraIds);
         return parsed.continueWith(new Continuation() {
            @Override
            public final Object then(Task task) throws Exception {
               List messages = (List)task.getResult();
               if(messages == null) {
                  return null;
               } else {
                  Object[] items = messages.toArray();
                  // newMessageIds is the caller's collection, captured by the continuation; it is
                  // read here, after parsing has finished.
                  boolean hasNew = !newMessageIds.isEmpty();
                  ChatMessage lastShown = null;
                  int total = items.length;

                  // lastShown ends up as the latest item, up to and including the current index,
                  // whose sending options allow a notification. It can still be null when the last
                  // item is reached.
                  for(int index = 0; index < total; ++index) {
                     ChatMessage item = (ChatMessage)items[index];
                     if(item.getSendingOptions().isShowNotification()) {
                        lastShown = item;
                     }

                     // only the newest 20 messages download their media automatically
                     boolean download;
                     // Example with total 25: total - 20 = 5, so indexes 0 to 4 are skipped and 5
                     // to 24 may download; with total 20 or fewer the first condition is never
                     // true. The content must also report needAutoDownloadWhenRecv.
                     if(total > 20 && total - 20 > index || !item.getContent().needAutoDownloadWhenRecv()) {
                        download = false;
                     } else {
                        download = true;
                     }

                     // isLast is true only at index total - 1, so notify is passed as true at most
                     // once per batch.
                     boolean isLast;
                     if(total - 1 == index) {
                        isLast = true;
                     } else {
                        isLast = false;
                     }

                     // On the download path the callback later dispatches this item itself, with
                     // postEvent false and notify true only for the last item of a batch that has
                     // new ids. The dispatched message is then the last item, not lastShown.
                     if(download) {
                        MessageNotifier.this.autoDownloadMedia(item, hasNew && isLast, false, true);
                     } else if(hasNew && isLast) {
                        // Without a download the notification goes to lastShown, the newest item
                        // that allows one, rather than to the last item. postEvent is false, so
                        // processMessage neither updates the conversation nor posts an event. A
                        // null lastShown only produces an error log in processMessage.
                        MessageNotifier.this.dispatch(lastShown, true, false);
                     }
                  }

                  // Returns the parsed collection itself, not a copy.
                  return (Collection)task.getResult();
               }
            }
         });
      }
   }

   /**
    * Chat room version of receiveMessage. It returns null when the user check fails, otherwise it
    * logs the raw data as UTF-8 and builds the message with MessageParser.fromContactUpdate using
    * the given mode. The returned message may still be waiting for its media download, and it is
    * dispatched only after that download completes.
    */
   public final ChatMessage receiveChatRoomMessage(ChatRoomProtos.ChatRoomMessage chatRoomMessage, boolean notify, boolean postEvent, int mode) {
      if(!ApiHelper.checkUserId(STRINGS[0])) {
         Logger.info(STRINGS[1], STRINGS[2]);
         return null;
      } else {
         String data = chatRoomMessage.getData().toStringUtf8();
         Logger.debug(STRINGS[1], STRINGS[3] + data);
         ChatMessage message = MessageParser.fromContactUpdate(chatRoomMessage, mode);
         // Same rule as in receiveMessage: dispatch now only when no download was started. Here
         // the caller chooses postEvent.
         if(!this.autoDownloadMedia(message, notify, postEvent, false)) {
            this.dispatch(message, notify, postEvent);
         }

         return message;
      }
   }

   /**
    * Calls showNotification directly, so it skips the started flag and the queue and does no user
    * or group lookups. A null message is ignored.
    */
   public final void notifyMessage(ChatMessage message) {
      if(message != null) {
         this.showNotification(message);
      }
   }

   /**
    * Runs receiveChatRoomMessage on a Task thread with notify and postEvent true and mode 0. The
    * resulting message is not passed back to the caller.
    */
   public final void receiveChatRoomMessageAsync(final ChatRoomProtos.ChatRoomMessage chatRoomMessage) {
      Task.call(new Callable<Object>() {
         @Override
         public Object call() throws Exception {
            return MessageNotifier.this.receiveChatRoomMessage(chatRoomMessage, true, true, 0);
         }
      });
   }

   /**
    * Runs receiveMessage on a Task thread; the caller supplies the parser mode, and the result is
    * not passed back.
    */
   public final void receiveMessageAsync(final MessageProtos.GroupMemberProto proto, final int mode) {
      Task.call(new Callable<Object>() {
         @Override
         public Object call() throws Exception {
            return MessageNotifier.this.receiveMessage(proto, true, mode);
         }
      });
   }

   /**
    * Returns true when a download has been started, and from then on the new MediaDownloadCallback
    * owns the dispatch. Images fetch a thumbnail sized from the content's width and height, and
    * voice fetches the voice file. Both pass batch on to MediaDownloader; compound content starts
    * its own download with the same callback and no batch flag. Every other content type returns
    * false, and the caller must dispatch.
    */
   private boolean autoDownloadMedia(ChatMessage message, boolean notify, boolean postEvent, final boolean batch) {
      MediaDownloader downloader = new MediaDownloader();
      MessageNotifier.MediaDownloadCallback callback = new MessageNotifier.MediaDownloadCallback(message, notify, postEvent);
      // This local started is unrelated to the started field of the notifier.
      boolean started;
      if(message.getContent() instanceof ImageContent) {
         ImageContent content = (ImageContent)message.getContent();
         downloader.downloadThumbnail(message, content.getWidth(), content.getHeight(), content.getMediaID(), callback, batch);
         started = true;
      } else if(message.getContent() instanceof VoiceContent) {
         downloader.downloadVoice(message, ((VoiceContent)message.getContent()).getMediaID(), callback, batch);
         started = true;
      } else if(message.getContent() instanceof CompoundContent) {
         ((CompoundContent)message.getContent()).autoDownloadWhenMsgReceived(message, callback);
         started = true;
      } else {
         started = false;
      }

      return started;
   }

   /**
    * Builds and posts the system notification for one message. BizConfig.notificationsDisabled
    * stops everything before any other check. After that a notification is built only if all six
    * conditions checked below agree. The text depends on content type, custom sending options and
    * the at-flags, and the sender name follows a fixed precedence. Sound, vibration and lights
    * come from IdProvider flags unless the previous alert was less than five seconds earlier.
    */
   private void showNotification(final ChatMessage message) {
      if(BizConfig.notificationsDisabled) {
         Logger.debug(STRINGS[1], STRINGS[29]);
      } else {
         // IdProvider.getNoDisturbGlobal and the per-target getNoDisturb count as active only when
         // they equal exactly 1.
         boolean globalNoDisturb;
         UserInfo userInfo;
         if(1 == IdProvider.getNoDisturbGlobal()) {
            globalNoDisturb = true;
         } else {
            globalNoDisturb = false;
         }

         String targetKey;
         boolean noDisturb;
         // The key is compared with BizConfig.activeConversationKey. For single chats it is the
         // target id followed by the app key, e.g. "u1" and "k1" give "u1k1"; every other type
         // takes the else branch and uses the id alone.
         if(ConversationType.single == message.getTargetType()) {
            targetKey = message.getTargetID() + message.getTargetAppKey();
            userInfo = (UserInfo)message.getTargetInfo();
            if(1 == userInfo.getNoDisturb()) {
               noDisturb = true;
            } else {
               noDisturb = false;
            }
         } else {
            // Every non-single target, chat rooms included, reads its no-disturb value from a
            // GroupInfo cast.
            targetKey = message.getTargetID();
            GroupInfo groupInfo = (GroupInfo)message.getTargetInfo();
            if(1 == groupInfo.getNoDisturb()) {
               noDisturb = true;
            } else {
               noDisturb = false;
            }
         }

         boolean showEnabled;
         // Messages without sending options are treated as allowing a notification.
         if(message.getSendingOptions() != null) {
            showEnabled = message.getSendingOptions().isShowNotification();
         } else {
            showEnabled = true;
         }

         // No notification is shown for the conversation whose key matches
         // BizConfig.activeConversationKey.
         boolean isActiveConversation = targetKey.equals(BizConfig.activeConversationKey);
         boolean disabledByFlags;
         // -2147483648 is 0x80000000, the top bit of the flag word. When it is set, notifications
         // are off whatever the lower sound, vibrate and light bits say.
         if((IdProvider.getNotificationFlags() & -2147483648) != 0) {
            disabledByFlags = true;
         } else {
            disabledByFlags = false;
         }

         boolean isCustom;
         if(message.getContentType() == ContentType.custom) {
            isCustom = true;
         } else {
            isCustom = false;
         }

         // customEnabled only matters when the content type is custom; for other types the
         // condition below ignores it.
         boolean customEnabled = false;
         if(isCustom) {
            if(message.getSendingOptions() != null) {
               if(message.getSendingOptions().isCustomNotficationEnabled()) {
                  customEnabled = true;
               }
            }
         }

         boolean shouldNotify;
         // Global no-disturb, target no-disturb, the sending option, the active conversation and
         // the top flag bit must all allow it, and custom content additionally needs custom
         // notifications enabled.
         if(!globalNoDisturb && !noDisturb && showEnabled && !isActiveConversation && !disabledByFlags && (!isCustom || customEnabled)) {
            shouldNotify = true;
         } else {
            shouldNotify = false;
         }

         if(shouldNotify) {
            // now is the time of this alert; the absolute difference also catches a clock that was
            // moved backwards.
            long now = System.currentTimeMillis();
            int flags = IdProvider.getNotificationFlags();
            // no sound, vibration or light for notifications within 5 seconds of the previous one
            if(Math.abs(now - this.lastNotifyTime) < 5000L) {
               flags = 0;
            } else {
               // The timestamp moves only when an alert keeps its flags. With alerts at 0 s, 3 s
               // and 6 s: 3 s is inside the window and gets flags 0 without moving the timestamp,
               // and 6 s is 6000 ms after 0 s, so it alerts again.
               this.lastNotifyTime = now;
            }

            // The conversation provides the unread count, the type and the group data. If it is
            // missing, a warning is logged and nothing is posted.
            Conversation2 conversation = ConversationManager.getInstance().getConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
            Notification notification;
            if(conversation == null) {
               Logger.warn(STRINGS[1], STRINGS[37]);
               notification = null;
            } else {
               // unreadCount only changes the title suffix; no suffix is added for a count of 0 or
               // 1.
               int unreadCount = conversation.getUnReadMsgCnt();
               CachedUser fromUser = (CachedUser)message.getFromUser();
               String fromName = message.getFromName();
               String senderName;
               // Precedence: the message's fromName when it is non-empty and its flag is 1, then
               // the sender's note name, then, if fromName is empty, the display name or failing
               // that the raw from id; otherwise fromName. Example: fromName "Bo" with flag 0 and
               // a note name "B." gives "B.".
               if(!TextUtils.isEmpty(fromName) && message.getFromNameFlag().intValue() == 1) {
                  senderName = fromName;
               } else if(fromUser != null && !TextUtils.isEmpty(fromUser.getNotename())) {
                  senderName = fromUser.getNotename();
               } else if(TextUtils.isEmpty(fromName)) {
                  if(fromUser != null) {
                     senderName = fromUser.getDisplayName(false);
                  } else {
                     senderName = message.getFromID();
                  }
               } else {
                  senderName = fromName;
               }

               String unreadSuffix;
               // The format string STRINGS[49] receives the count, e.g. 3; Locale.CHINA fixes how
               // the number is formatted.
               if(unreadCount > 1) {
                  unreadSuffix = String.format(Locale.CHINA, STRINGS[49], new Object[]{Integer.valueOf(unreadCount)});
               } else {
                  unreadSuffix = "";
               }

               String title;
               // Group titles fall back from the group name to the conversation title and then to
               // STRINGS[33]. Any other conversation type uses the sender name.
               if(ConversationType.group == conversation.getType()) {
                  GroupInfo2 groupInfo = (GroupInfo2)conversation.getTargetInfo();
                  if(groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                     title = groupInfo.getGroupName();
                  } else if(!TextUtils.isEmpty(conversation.getTitle())) {
                     title = conversation.getTitle();
                  } else {
                     title = STRINGS[33];
                  }
               } else {
                  title = senderName;
               }

               // Custom sending options replace this title further down; prompt messages keep it.
               String contentTitle = title + unreadSuffix;
               String ticker;
               String contentText;
               // Prompt content uses its prompt text for both ticker and body, with no at or
               // sender prefix.
               if(ContentType.prompt == message.getContentType()) {
                  ticker = ((PromptContent)message.getContent()).getPromptText();
                  contentText = ticker;
               } else {
                  // Enabled custom notifications take title, text and at-prefix from the sending
                  // options instead of the generated texts. The at-prefix is added only when the
                  // message mentions this user or everyone.
                  if(message.getSendingOptions() != null && message.getSendingOptions().isCustomNotficationEnabled()) {
                     contentTitle = message.getSendingOptions().getNotificationTitle();
                     String atPrefix = "";
                     if(message.isAtMe() || message.isAtAll()) {
                        atPrefix = "" + message.getSendingOptions().getNotificationAtPrefix();
                     }

                     Logger.debug(STRINGS[1], STRINGS[31] + message.isAtMe() + STRINGS[40] + message.isAtAll() + STRINGS[34] + message.getSendingOptions().getNotificationAtPrefix());
                     ticker = atPrefix + message.getSendingOptions().getNotificationText();
                     Logger.debug(STRINGS[1], STRINGS[39] + ticker);
                     contentText = ticker;
                  } else {
                     // The at-all check runs after the at-me check, so when both are true the
                     // STRINGS[54] prefix wins.
                     String atPrefix = "";
                     if(message.isAtMe()) {
                        atPrefix = STRINGS[35];
                     }

                     if(message.isAtAll()) {
                        atPrefix = STRINGS[54];
                     }

                     // Every generated text starts with the at-prefix, if any, followed by the
                     // sender name.
                     String prefix = atPrefix + senderName + "";
                     ContentType contentType = message.getContentType();
                     // Text messages show their actual text in both fields. Each other listed type
                     // gets its own pair of table strings for body and ticker, and the default
                     // pair covers all remaining types, custom included.
                     switch(contentType) {
                     case voice:
                        contentText = prefix + STRINGS[32];
                        ticker = prefix + STRINGS[38];
                        break;
                     case image:
                        contentText = prefix + STRINGS[24];
                        ticker = prefix + STRINGS[41];
                        break;
                     case text:
                        ticker = prefix + ((TextContent)message.getContent()).getText();
                        contentText = ticker;
                        break;
                     case video:
                        contentText = prefix + STRINGS[25];
                        ticker = prefix + STRINGS[42];
                        break;
                     case file:
                        contentText = prefix + STRINGS[26];
                        ticker = prefix + STRINGS[51];
                        break;
                     case location:
                        contentText = prefix + STRINGS[46];
                        ticker = prefix + STRINGS[44];
                        break;
                     default:
                        contentText = prefix + STRINGS[45];
                        ticker = prefix + STRINGS[36];
                     }
                  }
               }

               // appInfo.icon is the fallback small icon and the source of the large icon.
               ApplicationInfo appInfo = BizConfig.context.getApplicationInfo();
               // A tap goes as a broadcast to IMReceiver, restricted to this package by the
               // category.
               Intent intent = new Intent(BizConfig.context, IMReceiver.class);
               intent.addCategory(BizConfig.context.getPackageName());
               // The extras carry a table marker plus the target id, app key, conversation type
               // name and server message id, all read from this message.
               intent.putExtra(STRINGS[47], STRINGS[50]);
               intent.putExtra(STRINGS[43], message.getTargetID());
               intent.putExtra(STRINGS[52], message.getTargetAppKey());
               intent.putExtra(STRINGS[53], conversation.getType().toString());
               intent.putExtra(STRINGS[27], message.getServerMessageId());
               // The request code is the hash of target id plus app key, the same number used as
               // the notification id. FLAG_UPDATE_CURRENT therefore makes a later message in the
               // same conversation overwrite the extras of the existing PendingIntent.
               PendingIntent pendingIntent = PendingIntent.getBroadcast(BizConfig.context, (message.getTargetID() + message.getTargetAppKey()).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
               // Devices before Honeycomb get a notification built through the older Notification
               // fields and setLatestEventInfo, with auto-cancel set directly in flags.
               if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                  notification = new Notification();
                  notification.setLatestEventInfo(BizConfig.context, contentTitle, contentText, pendingIntent);
                  notification.icon = appInfo.icon;
                  notification.when = System.currentTimeMillis();
                  notification.tickerText = ticker;
                  notification.flags = Notification.FLAG_AUTO_CANCEL;
               } else {
                  // Looks for a resource by the name and type held in the table. getIdentifier
                  // returns 0 when none is found, and the app icon is used instead.
                  int iconId = BizConfig.context.getResources().getIdentifier(STRINGS[48], STRINGS[30], BizConfig.context.getPackageName());
                  if(iconId == 0) {
                     iconId = appInfo.icon;
                  }

                  Notification.Builder builder = new Notification.Builder(BizConfig.context);
                  builder = builder.setContentTitle(contentTitle);
                  builder = builder.setContentText(contentText);
                  builder = builder.setTicker(ticker);
                  builder = builder.setSmallIcon(iconId);
                  // The large icon is decoded from the application icon.
                  Bitmap largeIcon = BitmapFactory.decodeResource(BizConfig.context.getResources(), appInfo.icon);
                  builder = builder.setLargeIcon(largeIcon);
                  builder = builder.setAutoCancel(true);
                  builder = builder.setContentIntent(pendingIntent);
                  // On Android O and later the method named STRINGS[28] is called by reflection
                  // with the same STRINGS[20] value the constructor registered. A failure is only
                  // printed and the notification is still built.
                  String id = STRINGS[20];
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                     try {
                        builder.getClass().getMethod(STRINGS[28], new Class[]{String.class}).invoke(builder, new Object[]{id});
                     } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                     } catch (IllegalAccessException e) {
                        e.printStackTrace();
                     } catch (InvocationTargetException e) {
                        e.printStackTrace();
                     }
                  }

                  // Before Jelly Bean the builder only offers getNotification; build() is used
                  // from Jelly Bean on.
                  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                     notification = builder.getNotification();
                  } else {
                     notification = builder.build();
                  }
               }

               // Flag bit 1 adds the default sound, bit 2 the default vibration and bit 4 the
               // lights. Inside the five-second window flags is 0, so none are added.
               if((flags & 1) != 0) {
                  notification.defaults |= Notification.DEFAULT_SOUND;
               }

               if((flags & 2) != 0) {
                  notification.defaults |= Notification.DEFAULT_VIBRATE;
               }

               if((flags & 4) != 0) {
                  notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                  notification.defaults |= Notification.DEFAULT_LIGHTS;
               }
            }

            // The notification is posted only when one was built and IdProvider reports a non-zero
            // user id. Its id is the hash of target id plus app key, so each conversation has at
            // most one notification and a newer message replaces it.
            if(notification != null && 0L != IdProvider.getUserId()) {
               this.notificationManager.notify((message.getTargetID() + message.getTargetAppKey()).hashCode(), notification);
            }
         }
      }

   }

   /**
    * Uses the same id formula as showNotification, so the caller must pass the app key the
    * messages carried. A null argument cancels nothing.
    */
   public final void cancelNotification(String targetId, String appKey) {
      if(targetId != null && appKey != null) {
         this.notificationManager.cancel((targetId + appKey).hashCode());
      }

   }

   /**
    * Besides removing every posted notification, this drops all queued messages and makes later
    * dispatch calls queue again until startQueue is called once more. It does not take the
    * instance lock.
    */
   public final void clearAll() {
      this.notificationManager.cancelAll();
      this.started.set(false);
      this.pendingQueue.clear();
   }

   /**
    * Sets started and starts a thread to drain whatever was queued before. Holding the instance
    * lock keeps dispatch from queueing in between.
    */
   public final synchronized void startQueue() {
      this.started.set(true);
      // This check follows the set directly and fails only if clearAll reset the flag in between.
      if(this.started.get()) {
         Logger.debug(STRINGS[1], STRINGS[10] + this.pendingQueue.count);
         (new Thread(new Runnable() {
            // This Runnable keeps its own two-entry table for its log tag and text.
            private static final String[] STRINGS;

            static {
               // Fills slot 0 and then slot 1. Each pass XORs the characters of the current input
               // with a key that repeats every five positions, interns the result and stores it;
               // state -1 selects slot 0, then state 0 selects slot 1 and ends the loop.
               String[] strings = new String[2];
               int index = 0;
               String encoded = "";
               int state = -1;

               decode:
               while(true) {
                  char[] chars = encoded.toCharArray();
                  int length = chars.length;
                  int pos;
                  boolean decoding;
                  if(length <= 1) {
                     pos = 0;
                     decoding = true;
                  } else {
                     pos = 0;
                     decoding = false;
                  }

                  while(true) {
                     if(decoding) {
                        int keyIndex = pos;
                        while(true) {
                           if (length == 0) break;
                           char c = chars[pos];
                           char key;
                           switch(keyIndex % 5) {
                           case 0:
                              key = 55;
                              break;
                           case 1:
                              key = 80;
                              break;
                           case 2:
                              key = 40;
                              break;
                           case 3:
                              key = 105;
                              break;
                           default:
                              key = 5;
                           }

                           chars[pos] = (char)(c ^ key);
                           keyIndex++;
                           if(length != 0) {
                              break;
                           }
                           pos = length;
                        }
                        pos = keyIndex;
                        decoding = false;
                     } else if(length <= pos) {
                        String value = (new String(chars)).intern();
                        if(state != 0) {
                           strings[index] = value;
                           encoded = "";
                           state = 0;
                           index = 1;
                           continue decode;
                        }
                        strings[index] = value;
                        break decode;
                     } else {
                        decoding = true;
                     }
                  }
               }
               STRINGS = strings;
            }

            @Override
            public final void run() {
               // The drain runs outside the instance lock and takes entries in queue order,
               // processing each with the flags saved when it was queued. It ends as soon as
               // hasNext reports the queue empty.
               while(MessageNotifier.this.pendingQueue.hasNext()) {
                  Logger.debug(STRINGS[1], STRINGS[0] + MessageNotifier.this.pendingQueue.count);
                  // The cast holds because dispatch only ever puts PendingMessage objects into the
                  // queue.
                  MessageNotifier.PendingMessage pending = (MessageNotifier.PendingMessage)MessageNotifier.this.pendingQueue.take();
                  MessageNotifier.this.processMessage(pending.message, pending.notify, pending.postEvent);
               }
            }
         })).start();
      }

   }

   /**
    * Final step for every dispatched message. A null message only logs an error, and a message
    * without a known conversation only logs at debug level, with no event and no notification. For
    * a known conversation it first requests missing data in the background, then, when postEvent
    * is true, updates the conversation and posts the event, and finally shows a notification for
    * received messages when notify is true.
    */
   private void processMessage(ChatMessage message, boolean notify, boolean postEvent) {
      if(message == null) {
         Logger.error(STRINGS[1], STRINGS[11]);
      } else {
         // The lookup key is the message's target type, id and app key, the same key
         // MediaDownloadCallback uses.
         Conversation2 conversation = ConversationManager.getInstance().getConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
         if(conversation != null) {
            switch(conversation.getType()) {
            case single:
               // A single-chat target missing from UserInfoCache triggers GetUserInfoTask. The
               // lookup does not wait for the result.
               if(UserInfoCache.getInstance().getUserByNameAndAppKey(conversation.getTargetId(), conversation.getTargetAppKey()) == null) {
                  (new GetUserInfoTask(conversation.getTargetId(), conversation.getTargetAppKey(), null, false, false, true)).execute();
               }
               break;
            case group:
               long groupId;
               // A group target id must parse as a long. Otherwise a severe log is written and the
               // method returns before the event and the notification.
               try {
                  groupId = Long.parseLong(conversation.getTargetId());
               } catch (NumberFormatException e) {
                  Logger.severe(STRINGS[1], STRINGS[15]);
                  return;
               }

               // A missing group triggers GetGroupInfoTask, and a cached group with an empty
               // member list triggers GetGroupMembersTask. Other conversation types request
               // nothing.
               GroupInfo2 groupInfo = GroupCache.getInstance().getGroupInfo(groupId);
               if(groupInfo == null) {
                  (new GetGroupInfoTask(groupId, null, false, false)).execute();
               } else if(groupInfo.getMembers().isEmpty()) {
                  (new GetGroupMembersTask(groupId, false, true)).execute();
               }
               break;
            default:
               break;
            }

            // postEvent is false for batch messages, so only single, chat room and queued live
            // messages update the conversation's last message and post an event.
            if(postEvent) {
               UserInfo fromUser = message.getFromUser();
               // The sender's info is fetched again when the message reports a modification time
               // newer than the cached user's.
               if(fromUser != null && message.getSenderUserInfoMTime() > fromUser.getmTime()) {
                  Logger.debug(STRINGS[1], STRINGS[14]);
                  (new GetUserInfoTask(fromUser.getUserID(), null, true, false, false)).execute();
               }

               // Records the server message id and create time as the conversation's last message
               // before the event is posted, so listeners see the updated conversation.
               conversation.updateLastMessage(message.getServerMessageId().longValue(), message.getCreateTime());
               postMessageEvent(0, STRINGS[13], message);
            }

            // Messages whose direction is not receive never produce a notification here, even when
            // notify is true.
            if(notify && message.getDirect() == MessageDirect.receive) {
               this.showNotification(message);
            }
         } else {
            Logger.debug(STRINGS[1], STRINGS[12]);
         }
      }

   }

   static {
      // Runs once at class initialisation and fills all 55 slots of STRINGS. Each pass XORs the
      // characters of the current input with a key that repeats every five positions, counting
      // from the first character, then interns the result and stores it at index. state starts at
      // -1, so the default case fills slot 0; after that case k fills slot k + 1 and sets the next
      // state, until case 53 fills slot 54 and leaves the loop.
      String[] strings = new String[55];
      int index = 0;
      String encoded = "";
      int state = -1;

      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos;
         boolean decoding;
         if(length <= 1) {
            pos = 0;
            decoding = true;
         } else {
            pos = 0;
            decoding = false;
         }

         while(true) {
            if(decoding) {
               int keyIndex = pos;
               while(true) {
                  if (length == 0) break;
                  char c = chars[pos];
                  char key;
                  switch(keyIndex % 5) {
                  case 0:
                     key = 84;
                     break;
                  case 1:
                     key = 81;
                     break;
                  case 2:
                     key = 13;
                     break;
                  case 3:
                     key = 77;
                     break;
                  default:
                     key = 99;
                  }

                  chars[pos] = (char)(c ^ key);
                  keyIndex++;
                  if(length != 0) {
                     break;
                  }
                  pos = length;
               }
               pos = keyIndex;
               decoding = false;
            } else if(length <= pos) {
               String value = (new String(chars)).intern();
               switch(state) {
               case 0:
                  strings[index] = value;
                  index = 2;
                  encoded = "";
                  state = 1;
                  continue decode;
               case 1:
                  strings[index] = value;
                  index = 3;
                  encoded = "";
                  state = 2;
                  continue decode;
               case 2:
                  strings[index] = value;
                  index = 4;
                  encoded = "";
                  state = 3;
                  continue decode;
               case 3:
                  strings[index] = value;
                  index = 5;
                  encoded = "";
                  state = 4;
                  continue decode;
               case 4:
                  strings[index] = value;
                  index = 6;
                  encoded = "";
                  state = 5;
                  continue decode;
               case 5:
                  strings[index] = value;
                  index = 7;
                  encoded = "";
                  state = 6;
                  continue decode;
               case 6:
                  strings[index] = value;
                  index = 8;
                  encoded = "";
                  state = 7;
                  continue decode;
               case 7:
                  strings[index] = value;
                  index = 9;
                  encoded = "";
                  state = 8;
                  continue decode;
               case 8:
                  strings[index] = value;
                  index = 10;
                  encoded = "";
                  state = 9;
                  continue decode;
               case 9:
                  strings[index] = value;
                  index = 11;
                  encoded = "";
                  state = 10;
                  continue decode;
               case 10:
                  strings[index] = value;
                  index = 12;
                  encoded = "";
                  state = 11;
                  continue decode;
               case 11:
                  strings[index] = value;
                  index = 13;
                  encoded = "";
                  state = 12;
                  continue decode;
               case 12:
                  strings[index] = value;
                  index = 14;
                  encoded = "";
                  state = 13;
                  continue decode;
               case 13:
                  strings[index] = value;
                  index = 15;
                  encoded = "";
                  state = 14;
                  continue decode;
               case 14:
                  strings[index] = value;
                  index = 16;
                  encoded = "";
                  state = 15;
                  continue decode;
               case 15:
                  strings[index] = value;
                  index = 17;
                  encoded = "";
                  state = 16;
                  continue decode;
               case 16:
                  strings[index] = value;
                  index = 18;
                  encoded = "";
                  state = 17;
                  continue decode;
               case 17:
                  strings[index] = value;
                  index = 19;
                  encoded = "";
                  state = 18;
                  continue decode;
               case 18:
                  strings[index] = value;
                  index = 20;
                  encoded = "";
                  state = 19;
                  continue decode;
               case 19:
                  strings[index] = value;
                  index = 21;
                  encoded = "";
                  state = 20;
                  continue decode;
               case 20:
                  strings[index] = value;
                  index = 22;
                  encoded = "";
                  state = 21;
                  continue decode;
               case 21:
                  strings[index] = value;
                  index = 23;
                  encoded = "";
                  state = 22;
                  continue decode;
               case 22:
                  strings[index] = value;
                  index = 24;
                  encoded = "";
                  state = 23;
                  continue decode;
               case 23:
                  strings[index] = value;
                  index = 25;
                  encoded = "";
                  state = 24;
                  continue decode;
               case 24:
                  strings[index] = value;
                  index = 26;
                  encoded = "";
                  state = 25;
                  continue decode;
               case 25:
                  strings[index] = value;
                  index = 27;
                  encoded = "";
                  state = 26;
                  continue decode;
               case 26:
                  strings[index] = value;
                  index = 28;
                  encoded = "";
                  state = 27;
                  continue decode;
               case 27:
                  strings[index] = value;
                  index = 29;
                  encoded = "";
                  state = 28;
                  continue decode;
               case 28:
                  strings[index] = value;
                  index = 30;
                  encoded = "";
                  state = 29;
                  continue decode;
               case 29:
                  strings[index] = value;
                  index = 31;
                  encoded = "";
                  state = 30;
                  continue decode;
               case 30:
                  strings[index] = value;
                  index = 32;
                  encoded = "";
                  state = 31;
                  continue decode;
               case 31:
                  strings[index] = value;
                  index = 33;
                  encoded = "";
                  state = 32;
                  continue decode;
               case 32:
                  strings[index] = value;
                  index = 34;
                  encoded = "";
                  state = 33;
                  continue decode;
               case 33:
                  strings[index] = value;
                  index = 35;
                  encoded = "";
                  state = 34;
                  continue decode;
               case 34:
                  strings[index] = value;
                  index = 36;
                  encoded = "";
                  state = 35;
                  continue decode;
               case 35:
                  strings[index] = value;
                  index = 37;
                  encoded = "";
                  state = 36;
                  continue decode;
               case 36:
                  strings[index] = value;
                  index = 38;
                  encoded = "";
                  state = 37;
                  continue decode;
               case 37:
                  strings[index] = value;
                  index = 39;
                  encoded = "";
                  state = 38;
                  continue decode;
               case 38:
                  strings[index] = value;
                  index = 40;
                  encoded = "";
                  state = 39;
                  continue decode;
               case 39:
                  strings[index] = value;
                  index = 41;
                  encoded = "";
                  state = 40;
                  continue decode;
               case 40:
                  strings[index] = value;
                  index = 42;
                  encoded = "";
                  state = 41;
                  continue decode;
               case 41:
                  strings[index] = value;
                  index = 43;
                  encoded = "";
                  state = 42;
                  continue decode;
               case 42:
                  strings[index] = value;
                  index = 44;
                  encoded = "";
                  state = 43;
                  continue decode;
               case 43:
                  strings[index] = value;
                  index = 45;
                  encoded = "";
                  state = 44;
                  continue decode;
               case 44:
                  strings[index] = value;
                  index = 46;
                  encoded = "";
                  state = 45;
                  continue decode;
               case 45:
                  strings[index] = value;
                  index = 47;
                  encoded = "";
                  state = 46;
                  continue decode;
               case 46:
                  strings[index] = value;
                  index = 48;
                  encoded = "";
                  state = 47;
                  continue decode;
               case 47:
                  strings[index] = value;
                  index = 49;
                  encoded = "";
                  state = 48;
                  continue decode;
               case 48:
                  strings[index] = value;
                  index = 50;
                  encoded = "";
                  state = 49;
                  continue decode;
               case 49:
                  strings[index] = value;
                  index = 51;
                  encoded = "";
                  state = 50;
                  continue decode;
               case 50:
                  strings[index] = value;
                  index = 52;
                  encoded = "";
                  state = 51;
                  continue decode;
               case 51:
                  strings[index] = value;
                  index = 53;
                  encoded = "";
                  state = 52;
                  continue decode;
               case 52:
                  strings[index] = value;
                  index = 54;
                  encoded = "";
                  state = 53;
                  continue decode;
               case 53:
                  strings[index] = value;
                  break decode;
               default:
                  strings[index] = value;
                  index = 1;
                  encoded = "";
                  state = 0;
                  continue decode;
               }
            } else {
               decoding = true;
            }
         }
      }
      // Assigned only after the loop has filled every slot.
      STRINGS = strings;
   }

   /**
    * Carries one message and its dispatch flags across an asynchronous media download, and hands
    * the message back to dispatch when the download reports completion.
    */
   private final class MediaDownloadCallback extends DownloadCompletionCallback {
      /**
       * Both flags are overwritten by the constructor with the values from autoDownloadMedia.
       */
      private boolean shouldNotify = true;
      private boolean shouldPostEvent = true;
      private ChatMessage message;
      private static final String[] STRINGS;

      static {
         String[] strings = new String[2];
         int index = 0;
         String encoded = "";
         int state = -1;

         decode:
         while(true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            boolean decoding;
            if(length <= 1) {
               pos = 0;
               decoding = true;
            } else {
               pos = 0;
               decoding = false;
            }

            while(true) {
               if(decoding) {
                  int keyIndex = pos;
                  while(true) {
                     if (length == 0) break;
                     char c = chars[pos];
                     char key;
                     switch(keyIndex % 5) {
                     case 0:
                        key = 27;
                        break;
                     case 1:
                        key = 94;
                        break;
                     case 2:
                        key = 17;
                        break;
                     case 3:
                        key = 122;
                        break;
                     default:
                        key = 53;
                     }

                     chars[pos] = (char)(c ^ key);
                     keyIndex++;
                     if(length != 0) {
                        break;
                     }
                     pos = length;
                  }
                  pos = keyIndex;
                  decoding = false;
               } else if(length <= pos) {
                  String value = (new String(chars)).intern();
                  if(state != 0) {
                     strings[index] = value;
                     encoded = "";
                     state = 0;
                     index = 1;
                     continue decode;
                  }
                  strings[index] = value;
                  break decode;
               } else {
                  decoding = true;
               }
            }
         }
         STRINGS = strings;
      }

      MediaDownloadCallback(ChatMessage message, boolean shouldNotify, boolean shouldPostEvent) {
         // Passes false to the DownloadCompletionCallback constructor.
         super(false);
         this.message = message;
         this.shouldNotify = shouldNotify;
         this.shouldPostEvent = shouldPostEvent;
      }

      @Override
      public final void onComplete(int responseCode, String responseMessage, File file) {
         String targetId = this.message.getTargetID();
         ConversationType targetType = this.message.getTargetType();
         Conversation2 conversation = ConversationManager.getInstance().getConversation(targetType, targetId, this.message.getTargetAppKey());
         // A missing conversation also means no notification and no event for this message.
         if(conversation == null) {
            Logger.warn(STRINGS[0], STRINGS[1]);
         } else {
            if(!(this.message.getContent() instanceof CompoundContent)) {
               MessageStatus status = MessageStatus.receive_success;
               // A response code of 0 counts as success: voice stores the file as its local path,
               // image as its local thumbnail path, and the changed content is saved through the
               // conversation. Any other code sets the status to receive_fail instead.
               if(responseCode == 0) {
                  switch(this.message.getContentType()) {
                  case voice:
                     ((VoiceContent)this.message.getContent()).setLocalPath(file.getAbsolutePath());
                     break;
                  case image:
                     ((ImageContent)this.message.getContent()).setLocalThumbnailPath(file.getAbsolutePath());
                     break;
                  default:
                     break;
                  }

                  conversation.updateMessageContent(this.message, this.message.getContent());
               } else {
                  status = MessageStatus.receive_fail;
               }

               // Only received messages get their status changed; sent messages keep theirs.
               if(MessageDirect.receive == this.message.getDirect()) {
                  conversation.updateMessageStatus(this.message, status);
               }
            }

            // The message is dispatched after both a successful and a failed download, so a failed
            // media fetch still leads to events and notifications.
            MessageNotifier.this.dispatch(this.message, this.shouldNotify, this.shouldPostEvent);
         }

      }
   }

   /**
    * Holds the arguments of one dispatch call while the queue is not started, so the drain thread
    * can replay them unchanged.
    */
   private final class PendingMessage {
      public ChatMessage message;
      boolean notify;
      boolean postEvent;

      public PendingMessage(ChatMessage message, boolean notify, boolean postEvent) {
         this.message = message;
         this.notify = notify;
         this.postEvent = postEvent;
      }
   }
}
