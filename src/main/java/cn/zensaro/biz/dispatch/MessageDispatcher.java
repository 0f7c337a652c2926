/*
 * Routes server pushes to handlers, events and pending requests. handleResponse builds a
 * ServerResponse from a command code and the head and body bytes, lets ResponseRouter see it, and
 * then switches on the message type. Each type goes to the group, receipt, system or chat-room
 * code, to the EventBus, or to the MessageHandler stored under the response's rid in
 * RequestDispatcher.pendingRequests. acknowledge and acknowledgeAsync reach that same map by rid.
 * handleNotificationClick opens the conversation behind a tapped notification. The shared
 * receivedMessageIds list lets handleReceivedMessages drop repeats, and log text and intent keys
 * are read by index from string tables filled in initializers.
 */
package cn.zensaro.biz.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.zensaro.biz.handler.GroupHandler;
import cn.zensaro.biz.handler.MessageReceiptHandler;
import cn.zensaro.biz.handler.SystemHandler;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.request.RequestDispatcher;
import cn.zensaro.biz.request.ResponseRouter;
import cn.zensaro.biz.request.ServerResponse;
import cn.zensaro.biz.request.task.MessageHandler;
import cn.zensaro.biz.protocol.message.ServerMessage;
import cn.zensaro.biz.protocol.proto.ChatRoomProtos;
import cn.zensaro.biz.protocol.proto.GroupProtos;
import cn.zensaro.biz.protocol.proto.MessageEnvelope;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.UserInfoHelper;
import cn.zensaro.common.event.EventBus;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Task;
import com.google.protobuf.ByteString;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessageDispatcher
{
  /**
   * Log tags and message text, read by fixed index. Slots 0 to 28 are all written before this is
   * assigned, because the filling loop writes them in order and exits only after slot 28.
   */
  private static final String[] STRINGS;
  /**
   * Ids already handed to MessageNotifier by handleReceivedMessages. An id found here by contains
   * is skipped. The list is created only in the last step of the static initializer.
   */
  public static List<Long> receivedMessageIds;

  // decodes the string table
  static
  {
    String[] decoded = new String[29];
    String encoded = "";
    int state = -1;
    int slot = 0;
    decode: while (true)
    {
      // Each pass reads the current encoded text, XORs every char with a key picked by its
      // position mod 5, interns the result and stores it in decoded[slot].
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int pending;
      if (length <= 1)
      {
        pos = 0;
        pending = 1;
      }
      else
      {
        pos = 0;
        pending = 0;
      }
      while (true)
      {
        if (pending != 0)
        {
          int k = pos;
          while (true)
          {
            if (length == 0) break;
            char ch = chars[pos];
            int keyIndex = k % 5;
            chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 123 : 29 : 42 : 13 : 24));
            k++;
            if (length != 0)
              break;
            pos = length;
          }
          pos = k;
          pending = 0;
          continue;
        }
        if (length <= pos)
        {
          String value = new String(chars).intern();
          // state records which slot was just filled. The initial -1 falls to default and writes
          // slot 0. Case n writes slot n+1 and advances state and slot by one. Case 27 writes slot
          // 28, creates receivedMessageIds and leaves the loop.
          switch (state)
          {
          case 0:
            decoded[slot] = value;
            encoded = "";
            state = 1;
            slot = 2;
            break;
          case 1:
            decoded[slot] = value;
            encoded = "";
            state = 2;
            slot = 3;
            break;
          case 2:
            decoded[slot] = value;
            encoded = "";
            state = 3;
            slot = 4;
            break;
          case 3:
            decoded[slot] = value;
            encoded = "";
            state = 4;
            slot = 5;
            break;
          case 4:
            decoded[slot] = value;
            encoded = "";
            state = 5;
            slot = 6;
            break;
          case 5:
            decoded[slot] = value;
            encoded = "";
            state = 6;
            slot = 7;
            break;
          case 6:
            decoded[slot] = value;
            encoded = "";
            state = 7;
            slot = 8;
            break;
          case 7:
            decoded[slot] = value;
            encoded = "";
            state = 8;
            slot = 9;
            break;
          case 8:
            decoded[slot] = value;
            encoded = "";
            state = 9;
            slot = 10;
            break;
          case 9:
            decoded[slot] = value;
            encoded = "";
            state = 10;
            slot = 11;
            break;
          case 10:
            decoded[slot] = value;
            slot = 12;
            encoded = "";
            state = 11;
            break;
          case 11:
            decoded[slot] = value;
            state = 12;
            encoded = "";
            slot = 13;
            break;
          case 12:
            decoded[slot] = value;
            slot = 14;
            encoded = "";
            state = 13;
            break;
          case 13:
            decoded[slot] = value;
            slot = 15;
            state = 14;
            encoded = "";
            break;
          case 14:
            decoded[slot] = value;
            slot = 16;
            state = 15;
            encoded = "";
            break;
          case 15:
            decoded[slot] = value;
            slot = 17;
            state = 16;
            encoded = "";
            break;
          case 16:
            decoded[slot] = value;
            slot = 18;
            state = 17;
            encoded = "";
            break;
          case 17:
            decoded[slot] = value;
            slot = 19;
            state = 18;
            encoded = "";
            break;
          case 18:
            decoded[slot] = value;
            slot = 20;
            state = 19;
            encoded = "";
            break;
          case 19:
            decoded[slot] = value;
            slot = 21;
            state = 20;
            encoded = "";
            break;
          case 20:
            decoded[slot] = value;
            slot = 22;
            state = 21;
            encoded = "";
            break;
          case 21:
            decoded[slot] = value;
            slot = 23;
            state = 22;
            encoded = "";
            break;
          case 22:
            decoded[slot] = value;
            state = 23;
            encoded = "";
            slot = 24;
            break;
          case 23:
            decoded[slot] = value;
            slot = 25;
            encoded = "";
            state = 24;
            break;
          case 24:
            decoded[slot] = value;
            slot = 26;
            state = 25;
            encoded = "";
            break;
          case 25:
            decoded[slot] = value;
            slot = 27;
            state = 26;
            encoded = "";
            break;
          case 26:
            decoded[slot] = value;
            slot = 28;
            state = 27;
            encoded = "";
            break;
          case 27:
            decoded[slot] = value;
            receivedMessageIds = new ArrayList<>();
            break decode;
          default:
            decoded[slot] = value;
            encoded = "";
            state = 0;
            slot = 1;
            break;
          }
          // Leaves the inner loop so that the outer loop converts the reset encoded text for the
          // next slot.
          break;
        }
        pending = 1;
      }
    }
    STRINGS = decoded;
  }

  /**
   * Entry point for a raw server packet. parseResponse accepts only command 100 and non-null head
   * and body, so any other input is logged and dropped here.
   */
  public static void handleResponse(int command, byte[] head, byte[] body)
  {
    ServerResponse response = parseResponse(command, head, body);
    Logger.v(STRINGS[18], STRINGS[15]);
    boolean routed = false;
    if (response == null)
      Logger.w(STRINGS[18], STRINGS[0]);
    else
      routed = ResponseRouter.route(response);
    // parse again when the router handled the response
    if (routed)
      response = parseResponse(command, head, body);
    // A null response or any nonzero code ends processing. For example, code 0 continues and code
    // 1 returns after the debug log.
    if ((response == null) || (response.code != 0))
    {
      Logger.d(STRINGS[7], STRINGS[6] + response);
      return;
    }
    // rid links the message to a pending request and is used by the rid-based lookups further
    // down.
    long rid = response.getRid();
    ServerMessage message = response.getMessage();
    if (message == null)
    {
      Logger.e(STRINGS[7], STRINGS[16]);
      return;
    }
    Logger.d(STRINGS[7], STRINGS[19] + message.toString());
    int type = message.getType();
    Logger.i(STRINGS[7], STRINGS[8] + type);
    // Type 1 skips the user check, and every other type returns quietly unless
    // ApiHelper.checkUserId succeeds. Types 14, 48 and 54 then run a second check with another
    // key.
    if ((type != 1) && (!ApiHelper.checkUserId(STRINGS[9])))
      return;
    switch (type)
    {
    case 13:
    {
      MessageProtos.EventNotification eventNotification = (MessageProtos.EventNotification)message.getContent();
      // For an event of type 1, a fresh response is parsed from the same bytes and its message is
      // routed by rid. Every event notification still reaches EventNotifier afterwards.
      if (1 == eventNotification.getType())
      {
        ServerResponse reparsed = parseResponse(command, head, body);
        if (reparsed != null)
        {
          ServerMessage reparsedMessage = reparsed.getMessage();
          Logger.v(STRINGS[18], STRINGS[2]);
          if (reparsedMessage == null)
            Logger.w(STRINGS[18], STRINGS[4]);
          else
            ResponseRouter.routeMessage(rid, reparsedMessage);
        }
      }
      EventNotifier.getInstance().onEvent(eventNotification);
      return;
    }
    case 14:
      handleReceivedMessages(message);
      return;
    case 39:
      Logger.d(STRINGS[7], STRINGS[3]);
      return;
    case 40:
      GroupHandler.getInstance().handle(message);
      return;
    case 48:
    {
      // On a failed check this returns before the content is cast, so chat-room messages are
      // delivered only for an accepted user.
      if (!ApiHelper.checkUserId(STRINGS[11]))
      {
        Logger.e(STRINGS[7], STRINGS[14]);
        return;
      }
      ChatRoomProtos.ChatRoomMessage chatRoomMessage = (ChatRoomProtos.ChatRoomMessage)message.getContent();
      Logger.ii(STRINGS[7], STRINGS[12] + chatRoomMessage.getMsgId());
      MessageNotifier.getInstance().receiveChatRoomMessageAsync(chatRoomMessage);
      return;
    }
    case 54:
    {
      if (!ApiHelper.checkUserId(STRINGS[1]))
      {
        Logger.e(STRINGS[7], STRINGS[14]);
        return;
      }
      ChatRoomProtos.ChatRoomNotification notification = (ChatRoomProtos.ChatRoomNotification)message.getContent();
      int eventType = notification.getEventType();
      ChatRoomNotificationEvent.Type notificationType = null;
      // Only event types 130 to 133, 135 and 136 are mapped. Any other value, such as 134, logs an
      // error, leaves notificationType null and still posts the event.
      switch (eventType)
      {
      case 130:
        notificationType = ChatRoomNotificationEvent.Type.add_chatroom_admin;
        break;
      case 131:
        notificationType = ChatRoomNotificationEvent.Type.del_chatroom_admin;
        break;
      case 132:
        notificationType = ChatRoomNotificationEvent.Type.add_chatroom_blacklist;
        break;
      case 133:
        notificationType = ChatRoomNotificationEvent.Type.del_chatroom_blacklist;
        break;
      case 135:
        notificationType = ChatRoomNotificationEvent.Type.add_chatroom_silence;
        break;
      case 136:
        notificationType = ChatRoomNotificationEvent.Type.del_chatroom_silence;
        break;
      default:
        Logger.ee(STRINGS[7], STRINGS[10]);
        break;
      }
      ChatRoomNotificationEvent event = new ChatRoomNotificationEvent(notification.getEventId(), notificationType, notification.getOperator(), notification.getTargetList(), notification.getRoomId(), notification.getCreateTime());
      EventBus.getInstance().post(event);
      return;
    }
    case 58:
    {
      MessageProtos.CommandMessage commandMessage = (MessageProtos.CommandMessage)message.getContent();
      long senderUid = commandMessage.getSenderUid();
      long targetId = commandMessage.getTargetId();
      int commandType = commandMessage.getCommandType();
      // The command payload bytes are read as UTF-8 text. CommandNotificationEvent.Type.get turns
      // the numeric command type into the event's type.
      String text = commandMessage.getContent().toStringUtf8();
      CommandNotificationEvent event = new CommandNotificationEvent(senderUid, targetId, CommandNotificationEvent.Type.get(commandType), text);
      EventBus.getInstance().post(event);
      return;
    }
    case 60:
      MessageReceiptHandler.getInstance().handle(message);
      return;
    case 63:
      SystemHandler.getInstance().handle(message);
      return;
    case 68:
    {
      final GroupProtos.GroupEvent groupEvent = (GroupProtos.GroupEvent)message.getContent();
      long groupId = groupEvent.getGroupId();
      // Event type 3 fetches group info first and applies the event data only inside the callback.
      // Event type 4 applies it directly, and other event types change nothing.
      if (3 == groupEvent.getEventType())
      {
        UserInfoHelper.fetchGroupInfo(groupId, new GetGroupInfoCallback()
        {
          @Override
          public void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo)
          {
            // A nonzero responseCode skips the update. A missing conversation for groupId is also
            // skipped, since there is nothing local to apply the event data to.
            if (responseCode != 0)
              return;
            Conversation2 conversation = ConversationManager.getInstance().getConversation(groupId);
            if (conversation != null)
              conversation.applyEventData(groupEvent.getEventData());
          }
        });
        return;
      }
      if (4 == groupEvent.getEventType())
      {
        Conversation2 conversation = ConversationManager.getInstance().getConversation(groupId);
        if (conversation != null)
          conversation.applyEventData(groupEvent.getEventData());
      }
      return;
    }
    case 1000:
    {
      Logger.d(STRINGS[7], STRINGS[17] + rid + STRINGS[13] + message);
      // A pending request under this rid takes the message. With none, the raw ByteString content
      // is posted as a JMRtcNotificationEvent instead of being dropped.
      MessageHandler handler = RequestDispatcher.pendingRequests.get(rid);
      if (handler == null)
      {
        EventBus.getInstance().post(new JMRtcNotificationEvent((ByteString)message.getContent()));
        return;
      }
      handler.handleMessage(message);
      return;
    }
    default:
    {
      // Unlisted types reach only a request that is still pending under rid. When no handler is
      // found, the message is logged and discarded.
      MessageHandler handler = RequestDispatcher.pendingRequests.get(rid);
      if (handler == null)
      {
        Logger.d(STRINGS[7], STRINGS[5]);
        return;
      }
      handler.handleMessage(message);
      return;
    }
    }
  }

  /**
   * Tells the pending request under rid that its reply was acknowledged. An unknown rid only
   * writes a debug log.
   */
  public static void acknowledge(long rid)
  {
    MessageHandler handler = RequestDispatcher.pendingRequests.get(rid);
    if (handler == null)
    {
      Logger.d(STRINGS[7], STRINGS[24]);
      return;
    }
    handler.acknowledge();
  }

  public static void handleNotificationClick(final Context context, final Intent intent)
  {
    // The work is wrapped in a Callable handed to Task.call, and its initializer fills its own
    // eight-entry string table the same way as the outer one.
    Task.call(new Callable()
    {
      private final String[] strings;

      // decodes the string table
      {
        // state 6 writes slot 7 and is the only way out of the loop. Every other case writes one
        // slot and restarts the outer loop with the next slot.
        String[] decoded = new String[8];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode: while (true)
        {
          char[] chars = encoded.toCharArray();
          int length = chars.length;
          int pos;
          int pending;
          if (length <= 1)
          {
            pos = 0;
            pending = 1;
          }
          else
          {
            pos = 0;
            pending = 0;
          }
          while (true)
          {
            if (pending != 0)
            {
              int k = pos;
              while (true)
              {
                if (length == 0) break;
                char ch = chars[pos];
                int keyIndex = k % 5;
                chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 91 : 102 : 31 : 8 : 110));
                k++;
                if (length != 0)
                  break;
                pos = length;
              }
              pos = k;
              pending = 0;
              continue;
            }
            if (length <= pos)
            {
              String value = new String(chars).intern();
              switch (state)
              {
              case 0:
                decoded[slot] = value;
                encoded = "";
                state = 1;
                slot = 2;
                continue decode;
              case 1:
                decoded[slot] = value;
                encoded = "";
                state = 2;
                slot = 3;
                continue decode;
              case 2:
                decoded[slot] = value;
                encoded = "";
                state = 3;
                slot = 4;
                continue decode;
              case 3:
                decoded[slot] = value;
                encoded = "";
                state = 4;
                slot = 5;
                continue decode;
              case 4:
                decoded[slot] = value;
                encoded = "";
                state = 5;
                slot = 6;
                continue decode;
              case 5:
                decoded[slot] = value;
                slot = 7;
                encoded = "";
                state = 6;
                continue decode;
              case 6:
                decoded[slot] = value;
                break decode;
              default:
                decoded[slot] = value;
                encoded = "";
                state = 0;
                slot = 1;
                continue decode;
              }
            }
            pending = 1;
          }
        }
        strings = decoded;
      }

      @Override
      public Void call()
        throws Exception
      {
        String targetId = intent.getStringExtra(strings[3]);
        String targetAppKey = intent.getStringExtra(strings[6]);
        String conversationType = intent.getStringExtra(strings[2]);
        // When the message id extra is absent it defaults to -1, and the lookup below then falls
        // back to the latest message if getMessage returns null.
        long msgId = intent.getLongExtra(strings[1], -1L);
        // ConversationType.valueOf throws if the type extra is null or names no constant. The
        // exception then leaves call without reaching either branch below.
        Conversation2 conversation = ConversationManager.getInstance().getConversation(ConversationType.valueOf(conversationType), targetId, targetAppKey);
        if (conversation != null)
        {
          // The unread count is reset before either branch runs, so tapping clears it whether an
          // event is posted or the app is launched.
          conversation.resetUnreadCount();
          // With a subscriber present, the app is told about the click and decides what to open.
          // Without one, the package's launch activity is started instead.
          if (EventBus.getInstance().hasSubscriber(NotificationClickEvent.class))
          {
            Message foundMessage = conversation.getMessage(msgId);
            Message clickedMessage = foundMessage == null ? conversation.getLatestMessage() : foundMessage;
            NotificationClickEvent event = new NotificationClickEvent(0, strings[5], clickedMessage);
            EventBus.getInstance().post(event);
          }
          else
          {
            Logger.i(strings[0], strings[7]);
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // startLaunchIntent logs that case instead of starting anything.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            startLaunchIntent(context, launchIntent);
          }
        }
        else
          Logger.ww(strings[0], strings[4]);
        return null;
      }
    });
  }

  /**
   * Delivers each message in a received batch once. The user check runs before the content is
   * cast, so a failed check leaves the list untouched.
   */
  private static void handleReceivedMessages(ServerMessage message)
  {
    if (!ApiHelper.checkUserId(STRINGS[11]))
    {
      Logger.e(STRINGS[7], STRINGS[14]);
      return;
    }
    MessageProtos.GroupListProto messageList = (MessageProtos.GroupListProto)message.getContent();
    MessageEnvelope.MessageMeta meta = message.getMeta();
    // extraValue stays 0 unless the meta carries at least one extra entry. For example, a count of
    // 0 passes 0 and a count of 2 passes the extra's value.
    int extraValue = 0;
    Logger.d(STRINGS[7], STRINGS[26] + meta.getExtra().getCount());
    if (meta.getExtra().getCount() > 0)
      extraValue = meta.getExtra().getValue();
    for (MessageProtos.GroupMemberProto messageProto : messageList.getMembersList())
    {
      Logger.ii(STRINGS[7], STRINGS[12] + messageProto.getUserId());
      // The check and the add are separate steps on a plain ArrayList. An id is skipped only if an
      // earlier call has already added it.
      if (receivedMessageIds.contains(messageProto.getUserId()))
      {
        Logger.d(STRINGS[7], STRINGS[25] + messageProto.getUserId());
        continue;
      }
      receivedMessageIds.add(messageProto.getUserId());
      MessageNotifier.getInstance().receiveMessageAsync(messageProto, extraValue);
    }
  }

  /**
   * Returns null when head or body is null or the command is not 100. A command of 100 wraps body
   * in a ByteBuffer behind the ServerResponse.
   */
  private static ServerResponse parseResponse(int command, byte[] head, byte[] body)
  {
    if ((head == null) || (body == null))
    {
      Logger.e(STRINGS[7], STRINGS[23]);
      return null;
    }
    ServerResponse response;
    // Command 100 is the only one turned into a response. Command 101, for example, logs, leaves
    // response null and falls to the error log below.
    if (command == 100)
      response = new ServerResponse(head, ByteBuffer.wrap(body));
    else
    {
      Logger.i(STRINGS[18], STRINGS[22]);
      response = null;
    }
    if (response != null)
    {
      Logger.d(STRINGS[7], STRINGS[21] + response.toString());
      return response;
    }
    Logger.e(STRINGS[7], STRINGS[20]);
    return null;
  }

  /**
   * Same rid lookup as acknowledge, but it calls acknowledgeAsync on the handler. A missing
   * handler again only writes a debug log.
   */
  public static void acknowledgeAsync(long rid)
  {
    MessageHandler handler = RequestDispatcher.pendingRequests.get(rid);
    if (handler == null)
    {
      Logger.d(STRINGS[7], STRINGS[24]);
      return;
    }
    handler.acknowledgeAsync();
  }

  private static void startLaunchIntent(Context context, Intent intent)
  {
    try
    {
      if (intent != null)
      {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // Activity. CLEAR_TOP brings an existing instance of the launch activity to the front,
        // removing any activities stacked above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return;
      }
      Logger.ee(STRINGS[7], STRINGS[27]);
    }
    catch (ActivityNotFoundException e)
    {
      // A launch intent that resolves to no activity is logged, and no exception reaches the
      // notification-click task.
      Logger.ee(STRINGS[7], STRINGS[28]);
    }
  }
}
