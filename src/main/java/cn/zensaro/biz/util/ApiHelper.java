/*
 * Shared helpers for API entry points. Guard methods such as checkInit, checkUserId and the
 * check*AndUser variants log a warning when a precondition fails; the combined guards also report
 * an error code to the caller's BasicCallback. Results and progress reach callbacks through
 * dispatchResult, which either calls them directly or submits them to the UI or background
 * executor, with callback exceptions caught and logged. The nested comparators give sort orders
 * for announcements, blacklist entries, group members, ids, messages and users. Every log tag and
 * message fragment comes from the static strings table, which is built once when the class loads.
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.common.task.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.conversation.ListCleaner;
import cn.zensaro.biz.conversation.SessionCleaner;
import cn.zensaro.biz.conversation.ConversationStore;
import cn.zensaro.biz.model.CachedUser;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.model.GroupMember;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.network.nativehttp.callback.NativeHttpClient;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Stateless apart from the static string table and the lazily created HTTP client, so every member
 * is static.
 */
public final class ApiHelper {
   /**
    * Filled once by the static initializer. Index 1 is the log tag in every Logger call, and the
    * other slots are message fragments appended to the caller's name or values.
    */
   private static final String[] strings;
   /**
    * Created on first use by getHttpClient and then reused for the life of the process.
    */
   private static NativeHttpClient httpClient;

   /**
    * Puts the newest pinned announcement first: it orders by top time descending, then by creation
    * time descending. An unpinned item with a lower top time therefore sorts after all pinned
    * ones.
    */
   public static final class AnnouncementComparator implements Comparator<Object> {
      public final int compare(Object first, Object second) {
         // The casts throw ClassCastException if the list holds anything other than
         // GroupAnnouncement.
         GroupAnnouncement announcement = (GroupAnnouncement)first;
         GroupAnnouncement otherAnnouncement = (GroupAnnouncement)second;
         if(announcement.getTopTime() > otherAnnouncement.getTopTime()) {
            return -1;
         } else if(announcement.getTopTime() < otherAnnouncement.getTopTime()) {
            return 1;
         } else if(announcement.getCtime() > otherAnnouncement.getCtime()) {
            return -1;
         } else if(announcement.getCtime() < otherAnnouncement.getCtime()) {
            return 1;
         } else {
            return 0;
         }
      }
   }

   /**
    * Orders blacklist entries by ctime, newest first, and breaks ties by user id ascending. For
    * two entries with equal ctime and user ids 7 and 3, the one with id 3 comes first.
    */
   public static final class BlacklistComparator implements Comparator<Object> {
      public final int compare(Object first, Object second) {
         JsonModels.BlacklistEntity entity = (JsonModels.BlacklistEntity)first;
         JsonModels.BlacklistEntity otherEntity = (JsonModels.BlacklistEntity)second;
         if(entity.ctime > otherEntity.ctime) {
            return -1;
         } else if(entity.ctime < otherEntity.ctime) {
            return 1;
         } else if(entity.userInfo.getUserID() > otherEntity.userInfo.getUserID()) {
            return 1;
         } else {
            return entity.userInfo.getUserID() < otherEntity.userInfo.getUserID()?-1:0;
         }
      }
   }

   /**
    * Orders members by join time, earliest first, then by uid ascending, so members who joined at
    * the same moment still get a stable order.
    */
   public static final class GroupMemberComparator implements Comparator<Object> {
      public final int compare(Object first, Object second) {
         GroupMemberInfo info = (GroupMemberInfo)first;
         GroupMemberInfo otherInfo = (GroupMemberInfo)second;
         if(info.getJoinGroupTime() > otherInfo.getJoinGroupTime()) {
            return 1;
         } else if(info.getJoinGroupTime() < otherInfo.getJoinGroupTime()) {
            return -1;
         } else {
            // Only reached on equal join times; both arguments must then be GroupMember instances,
            // or the cast fails.
            GroupMember member = (GroupMember)info;
            long uid = member.getUid();
            GroupMember otherMember = (GroupMember)otherInfo;
            if(uid > otherMember.getUid()) {
               return 1;
            }

            if(member.getUid() < otherMember.getUid()) {
               return -1;
            }

            return 0;
         }
      }
   }

   /**
    * Ascending numeric order for boxed Long values; a null element would fail on unboxing.
    */
   public static final class LongComparator implements Comparator<Object> {
      public final int compare(Object first, Object second) {
         long value = ((Long)first).longValue();
         long otherValue = ((Long)second).longValue();
         // Uses explicit comparisons rather than subtraction, so very large or negative ids cannot
         // overflow into a wrong sign.
         return value > otherValue?1:(value < otherValue?-1:0);
      }
   }

   /**
    * Oldest message first, by creation time.
    */
   public static final class MessageTimeComparator implements Comparator<Object> {
      public final int compare(Object first, Object second) {
         Message message = (Message)first;
         Message otherMessage = (Message)second;
         return message.getCreateTime() > otherMessage.getCreateTime()?1:(message.getCreateTime() < otherMessage.getCreateTime()?-1:0);
      }
   }

   /**
    * Ascending by numeric user id.
    */
   public static final class UserIdComparator implements Comparator<Object> {
      public final int compare(Object first, Object second) {
         UserInfo user = (UserInfo)first;
         UserInfo otherUser = (UserInfo)second;
         return user.getUserID() > otherUser.getUserID()?1:(user.getUserID() < otherUser.getUserID()?-1:0);
      }
   }

   /**
    * Runs the callback on the current thread. Any Exception it throws is logged and swallowed, so
    * a faulty listener cannot break the executor task or the caller that delivered the result.
    */
   private static void deliverResult(BasicCallback callback, int code, String message, Object... params) {
      try {
         callback.gotResult(code, message, params);
      } catch (Exception exception) {
         Logger.error(strings[1], new StringBuilder(strings[4]).append(exception.getMessage()).toString());
         exception.printStackTrace();
      }
   }

   /**
    * Synchronized so concurrent first calls cannot each construct a client; after the first call
    * the same instance is returned.
    */
   public static synchronized NativeHttpClient getHttpClient() {
      if(httpClient == null) {
         httpClient = new NativeHttpClient(IdProvider.getContext());
      }

      return httpClient;
   }

   /**
    * Builds display names for users in a group. A cached group member's display name is preferred;
    * otherwise the name comes from the user cache. Users found in neither are skipped, so the
    * result can be shorter than userIds and indexes need not line up.
    */
   public static List<String> getDisplayNames(long groupId, List<Long> userIds) {
      GroupInfo2 group = GroupCache.getInstance().getGroupInfo(groupId);
      String displayName;
      // When the group is not cached or the id list is null, group member names cannot be looked
      // up, so only the user cache is consulted.
      if(userIds != null && group != null) {
         ArrayList<String> names = new ArrayList<>();
         Iterator<Long> iterator = userIds.iterator();

         while(iterator.hasNext()) {
            long userId = iterator.next().longValue();
            GroupMemberInfo memberInfo = group.getMemberInfo(userId);
            if(memberInfo != null) {
               displayName = memberInfo.getDisplayName();
            } else {
               // Fallback for ids that are not members of the cached group.
               CachedUser user = UserInfoCache.getInstance().getUser(userId);
               if(user == null) {
                  // Silently drops ids unknown to both caches instead of inserting a placeholder.
                  continue;
               }

               displayName = user.getDisplayName(true);
            }

            names.add(displayName);
         }

         return names;
      } else {
         // With a null list this yields an empty list rather than null.
         return getUserDisplayNames(userIds);
      }
   }

   /**
    * Returns one name per user the cache returns for these ids; with null input it returns an
    * empty list.
    */
   private static List<String> getUserDisplayNames(List<Long> userIds) {
      ArrayList<String> names = new ArrayList<>();
      if(userIds != null) {
         Iterator<CachedUser> iterator = UserInfoCache.getInstance().getUsers(userIds).iterator();

         while(iterator.hasNext()) {
            CachedUser user = iterator.next();
            names.add(user.getDisplayName(true));
         }
      }

      return names;
   }

   /**
    * Always asynchronous: the callback runs later on its chosen executor, never inside this call.
    */
   public static void postCallback(BasicCallback callback, int code, String message, Object... params) {
      dispatchResult(false, callback, code, message, params);
   }

   /**
    * Looks up the progress listeners registered for this target, key and sequence, and schedules
    * one task per listener on the UI or background executor, according to the listener's own
    * preference.
    */
   public static void notifyProgress(String target, String key, int sequence, final double progress) {
      // A null collection means nothing is registered, and the method does nothing.
      Collection<ProgressUpdateCallback> callbacks = CallbackRegistry.getProgressCallbacks(target, key, sequence);
      if(callbacks != null) {
         Iterator<ProgressUpdateCallback> iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            final ProgressUpdateCallback callback = iterator.next();
            Executor executor;
            if(callback.isRunInUIThread()) {
               executor = Task.uiExecutor;
            } else {
               executor = Task.backgroundExecutor;
            }

            // Each listener gets its own task, so a failure in one does not stop the others from
            // being notified.
            Task.submit(new Callable() {
               // Private three-entry table for this task's log tag and message, filled by its own
               // static initializer.
               private static final String[] strings;

               // Decodes the obfuscated message table.
               static {
                  // Same scheme as the outer table: each pass XORs the chars of one entry with a
                  // key chosen by its position modulo 5, and the switch on state stores the result
                  // in the next slot. The array is published only after the last slot is filled.
                  String[] decoded = new String[3];
                  String encoded = "";
                  int state = -1;
                  int index = 0;

                  outer:
                  while(true) {
                     char[] chars = encoded.toCharArray();
                     int length = chars.length;
                     int position;
                     boolean decoding;
                     if(length == 1) {
                        position = 0;
                        decoding = true;
                     } else {
                        position = 0;
                        decoding = false;
                     }

                     while(true) {
                        if(decoding) {
                           int keyIndex = position;

                           while(true) {
                              char current = chars[position];
                              char key;
                              switch(keyIndex % 5) {
                              case 0:
                                 key = 78;
                                 break;
                              case 1:
                                 key = 62;
                                 break;
                              case 2:
                                 key = 85;
                                 break;
                              case 3:
                                 key = 116;
                                 break;
                              default:
                                 key = 108;
                              }

                              chars[position] = (char)(current ^ key);
                              ++keyIndex;
                              if(length != 0) {
                                 break;
                              }

                              position = length;
                           }

                           position = keyIndex;
                           decoding = false;
                        } else {
                           if(length <= position) {
                              String value = (new String(chars)).intern();
                              switch(state) {
                              case 0:
                                 decoded[index] = value;
                                 encoded = "";
                                 state = 1;
                                 index = 2;
                                 break;
                              case 1:
                                 decoded[index] = value;
                                 strings = decoded;
                                 break outer;
                              default:
                                 decoded[index] = value;
                                 encoded = "";
                                 state = 0;
                                 index = 1;
                              }
                              break;
                           }

                           decoding = true;
                        }
                     }
                  }
               }

               private Void notifyCallback() throws Exception {
                  try {
                     // Code 0 with the progress value as the single extra parameter. postCallback
                     // schedules a second asynchronous hop to the callback's executor.
                     ApiHelper.postCallback(callback, 0, strings[1], Double.valueOf(progress));
                  } catch (Throwable throwable) {
                     // Any Throwable is logged here, so the submitted task always returns null
                     // normally.
                     Logger.error(strings[2], strings[0], throwable);
                  }

                  return null;
               }

               public final Object call() throws Exception {
                  return this.notifyCallback();
               }
            }, executor);
         }
      }

   }

   /**
    * Completes a request: it notifies every callback waiting on target, key and sequence with the
    * same code and message, and clears the conversation's unread count.
    */
   public static void dispatchCallbacks(String target, String key, ConversationType type, int sequence, int code, String message) {
      // Read the callbacks before removing them; the removal discards the registry entry, and
      // reversing the order would leave nothing to notify.
      Collection<BasicCallback> callbacks = CallbackRegistry.getCallbacks(target, key, sequence);
      // Removing first means a repeated completion for the same sequence finds no callbacks and
      // notifies no one twice.
      CallbackRegistry.removeCallbacks(target, key, sequence);
      ConversationStore.clearUnreadCount(type, target, key);
      if(callbacks != null) {
         Iterator<BasicCallback> iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            // No extra parameters are passed; each listener gets only the code and message.
            postCallback(iterator.next(), code, message);
         }
      }

   }

   /**
    * Caps a growing id set. Once it exceeds 500 entries, only the entries from position 300 onward
    * in the set's iteration order are kept. With 600 ids, the first 300 iterated are dropped and
    * 300 remain; with 501 ids, 201 remain.
    */
   public static void trimIdSet(Set<Long> ids, String key) {
      if(500 < ids.size()) {
         Logger.debug(strings[1], new StringBuilder(strings[17]).append(ids.size()).toString());
         // Copies into a list so a position-based slice of the set can be taken.
         ArrayList idList = new ArrayList(ids);
         // Which ids survive depends on the set's iteration order, so for a LinkedHashSet the
         // earliest inserted are dropped.
         ids.retainAll(idList.subList(300, idList.size()));
         // After trimming, the key's prefix decides whether the session store or the list store is
         // cleaned; a key matching neither prefix gets no cleanup.
         if(key.startsWith(strings[15])) {
            SessionCleaner.cleanSession(key);
         } else if(key.startsWith(strings[18])) {
            ListCleaner.cleanList(key);
         }

         Logger.debug(strings[1], new StringBuilder(strings[16]).append(ids.size()).toString());
      }

   }

   /**
    * Central delivery point. With sync true the callback runs on the calling thread before this
    * returns; otherwise it is queued on the UI or background executor chosen by the callback. A
    * null callback is only logged.
    */
   public static void dispatchResult(boolean sync, final BasicCallback callback, final int code, final String message, final Object... params) {
      if(callback != null) {
         if(sync) {
            deliverResult(callback, code, message, params);
         } else {
            Executor executor;
            // The callback decides its thread; UI-thread callbacks are marshalled through
            // Task.uiExecutor.
            if(callback.isRunInUIThread()) {
               executor = Task.uiExecutor;
            } else {
               executor = Task.backgroundExecutor;
            }

            Task.submit(new Callable() {
               public final Object call() throws Exception {
                  ApiHelper.deliverResult(callback, code, message, params);
                  return null;
               }
            }, executor);
         }
      } else {
         // Missing callbacks are tolerated so that fire-and-forget calls can pass null.
         Logger.debug(strings[1], strings[19]);
      }

   }

   /**
    * Zero from IdProvider means no current user id. The method logs a warning with the caller's
    * name and returns false without notifying anyone.
    */
   public static boolean checkUserId(String name) {
      if(0L == IdProvider.getUserId()) {
         Logger.warning(strings[1], new StringBuilder().append(name).append(strings[13]).toString());
         return false;
      } else {
         return true;
      }
   }

   /**
    * Checks in fixed order (initialised, logged in, user id set) and reports only the first
    * failure: 871308 for not initialised, 871310 for not logged in, 871300 for no user id. The
    * false return comes back before the callback runs, because postCallback is asynchronous.
    */
   public static boolean checkLoginAndUser(String name, BasicCallback callback) {
      boolean result;
      // Initialisation is checked first; when it fails, neither login nor user id state is
      // consulted.
      if(!checkInit(name)) {
         postCallback(callback, 871308, strings[8]);
         result = false;
      } else if(!IdProvider.isLoggedIn()) {
         postCallback(callback, 871310, strings[14]);
         result = false;
      } else if(!checkUserId(name)) {
         postCallback(callback, 871300, strings[9]);
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Rejects a null first argument, and for a Collection first argument applies the size and
    * null-element rules of checkCollectionSize. It returns true when these pass.
    */
   public static boolean checkParam(String name, Object... params) {
      int index = 0;
      if(index <= 0) {
         // Assumes at least one argument; calling with none throws ArrayIndexOutOfBoundsException
         // here.
         if(params[0] == null) {
            Logger.warning(strings[1], new StringBuilder().append(name).append(strings[10]).toString());
            return false;
         }

         if(params[0] instanceof Collection) {
            if(!checkCollectionSize(name, new Collection[]{(Collection)params[0]})) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Requires at least one string, and every string must be non-null and non-blank after trimming.
    * The warning names the index of the first bad value, so for ("a", " ") it reports index 1 and
    * returns false.
    */
   public static boolean checkNonEmpty(String name, String... values) {
      boolean result;
      // An empty varargs call fails with its own warning, distinct from the per-index one.
      if(values.length <= 0) {
         Logger.warning(strings[1], new StringBuilder().append(name).append(strings[6]).toString());
         result = false;
      } else {
         int index = 0;

         while(true) {
            if(index <= values.length - 1) {
               // The trim test makes whitespace-only strings such as "  " count as empty.
               if(!TextUtils.isEmpty(values[index]) && !TextUtils.isEmpty(values[index].trim())) {
                  ++index;
                  continue;
               }

               Logger.warning(strings[1], new StringBuilder().append(name).append(strings[5]).append(index).append(strings[7]).toString());
               result = false;
               break;
            }

            result = true;
            break;
         }
      }

      return result;
   }

   /**
    * Validates the first collection. Empty fails with a warning; one containing null fails with no
    * log; more than 500 elements fails with a warning; otherwise it passes. A list of 500 passes
    * and one of 501 fails.
    */
   private static boolean checkCollectionSize(String name, Collection... collections) {
      int index = 0;
      boolean result;

      while(true) {
         if(index <= 0) {
            if(collections[0].isEmpty()) {
               Logger.warning(strings[1], new StringBuilder().append(name).append(strings[3]).toString());
            } else {
               // On collections that reject null queries, contains(null) may throw instead of
               // returning false.
               if(collections[0].contains(null)) {
                  result = false;
                  break;
               }

               // The 500 limit matches the threshold trimIdSet uses for id sets.
               if(500 < collections[0].size()) {
                  Logger.warning(strings[1], new StringBuilder().append(name).append(strings[2]).toString());
               } else {
                  ++index;
                  continue;
               }
            }

            result = false;
            break;
         }

         result = true;
         break;
      }

      return result;
   }

   /**
    * Returns the server time as IdProvider reports it, and logs it at debug level on each call.
    */
   public static synchronized long getCurrentTime() {
      long serverTime = IdProvider.getServerTime();
      Logger.debug(strings[1], new StringBuilder(strings[20]).append(serverTime).toString());
      return serverTime;
   }

   /**
    * Treats a null BizConfig.instance as not initialised, and logs the caller's name when that is
    * so.
    */
   public static boolean checkInit(String name) {
      boolean result;
      if(BizConfig.instance == null) {
         Logger.warning(strings[1], new StringBuilder().append(name).append(strings[0]).toString());
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Same as checkLoginAndUser without the login step, for calls that need only initialisation and
    * a user id; the error codes are the same.
    */
   public static boolean checkInitAndUser(String name, BasicCallback callback) {
      boolean result;
      if(!checkInit(name)) {
         postCallback(callback, 871308, strings[8]);
         result = false;
      } else if(!checkUserId(name)) {
         postCallback(callback, 871300, strings[9]);
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Projects the server clock forward by the local time elapsed since the two bases were
    * recorded. With a server base of 1,000,000, a local base of 400,000 and a current local time
    * of 400,500, it returns 1,000,500.
    */
   public static long getEstimatedServerTime() {
      long serverTimeBase = IdProvider.getServerTimeBase();
      long localTimeBase = IdProvider.getLocalTimeBase();
      Logger.debug(strings[1], new StringBuilder(strings[12]).append(serverTimeBase).append(strings[11]).append(localTimeBase).toString());
      // A later change to the device clock shifts this estimate by the same amount, because only
      // System.currentTimeMillis is sampled now.
      return serverTimeBase + (System.currentTimeMillis() - localTimeBase);
   }

   // Decodes the obfuscated message table.
   static {
      // Builds the 21-entry table. Each pass XORs the chars of one entry with a key chosen by the
      // char's position modulo 5, and the state switch stores the result at the next index, from 0
      // up to 20.
      String[] decoded = new String[21];
      String encoded = "";
      int state = -1;
      int index = 0;

      outer:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int position;
         boolean decoding;
         if(length == 1) {
            position = 0;
            decoding = true;
         } else {
            position = 0;
            decoding = false;
         }

         while(true) {
            if(decoding) {
               int keyIndex = position;

               while(true) {
                  char current = chars[position];
                  char key;
                  // The five key values repeat every five characters, so position 5 uses the same
                  // key as position 0.
                  switch(keyIndex % 5) {
                  case 0:
                     key = 55;
                     break;
                  case 1:
                     key = 124;
                     break;
                  case 2:
                     key = 81;
                     break;
                  case 3:
                     key = 117;
                     break;
                  default:
                     key = 37;
                  }

                  // XOR with the same key reverses itself, so each char is restored in place in
                  // the array.
                  chars[position] = (char)(current ^ key);
                  ++keyIndex;
                  if(length != 0) {
                     break;
                  }

                  position = length;
               }

               position = keyIndex;
               decoding = false;
            } else {
               if(length <= position) {
                  String value = (new String(chars)).intern();
                  // The state starts at -1, so the default branch fills slot 0 first. Each later
                  // state fills the next slot and advances the state and index by one.
                  switch(state) {
                  case 0:
                     decoded[index] = value;
                     encoded = "";
                     state = 1;
                     index = 2;
                     break;
                  case 1:
                     decoded[index] = value;
                     encoded = "";
                     state = 2;
                     index = 3;
                     break;
                  case 2:
                     decoded[index] = value;
                     encoded = "";
                     state = 3;
                     index = 4;
                     break;
                  case 3:
                     decoded[index] = value;
                     encoded = "";
                     state = 4;
                     index = 5;
                     break;
                  case 4:
                     decoded[index] = value;
                     encoded = "";
                     state = 5;
                     index = 6;
                     break;
                  case 5:
                     decoded[index] = value;
                     encoded = "";
                     state = 6;
                     index = 7;
                     break;
                  case 6:
                     decoded[index] = value;
                     encoded = "";
                     state = 7;
                     index = 8;
                     break;
                  case 7:
                     decoded[index] = value;
                     encoded = "";
                     state = 8;
                     index = 9;
                     break;
                  case 8:
                     decoded[index] = value;
                     encoded = "";
                     state = 9;
                     index = 10;
                     break;
                  case 9:
                     decoded[index] = value;
                     encoded = "";
                     state = 10;
                     index = 11;
                     break;
                  case 10:
                     decoded[index] = value;
                     encoded = "";
                     state = 11;
                     index = 12;
                     break;
                  case 11:
                     decoded[index] = value;
                     encoded = "";
                     state = 12;
                     index = 13;
                     break;
                  case 12:
                     decoded[index] = value;
                     encoded = "";
                     state = 13;
                     index = 14;
                     break;
                  case 13:
                     decoded[index] = value;
                     index = 15;
                     encoded = "";
                     state = 14;
                     break;
                  case 14:
                     decoded[index] = value;
                     index = 16;
                     state = 15;
                     encoded = "";
                     break;
                  case 15:
                     decoded[index] = value;
                     index = 17;
                     state = 16;
                     encoded = "";
                     break;
                  case 16:
                     decoded[index] = value;
                     index = 18;
                     state = 17;
                     encoded = "";
                     break;
                  case 17:
                     decoded[index] = value;
                     index = 19;
                     state = 18;
                     encoded = "";
                     break;
                  case 18:
                     decoded[index] = value;
                     index = 20;
                     state = 19;
                     encoded = "";
                     break;
                  case 19:
                     decoded[index] = value;
                     // The field is assigned only after all 21 slots hold values, so no partially
                     // filled table is ever visible through strings.
                     strings = decoded;
                     break outer;
                  default:
                     decoded[index] = value;
                     encoded = "";
                     state = 0;
                     index = 1;
                  }
                  break;
               }

               decoding = true;
            }
         }
      }
   }
}
