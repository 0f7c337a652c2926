/*
 * Persists chat conversations in a local SQLite database and consults an in-memory cache before
 * touching it. obtainConversation looks up the cache under a shared lock. On a miss it builds a
 * Conversation2 or ChatRoomConversation and fills its title and avatar from the user or group
 * caches. It then saves the row either synchronously or through a chain of Task continuations that
 * counts matching rows and then updates or inserts. Reads go through cursor helpers that close
 * their cursors and map rows back with cursorToConversation. Updates and deletes select rows with
 * a where clause and argument list built together from the type, target id and app key.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.BizConfig;
import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.events.conversation.ConversationEvents;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.ChatRoomConversation;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.GroupInfo2;
import cn.zensaro.biz.usercache.ConversationManager;
import cn.zensaro.biz.usercache.GroupCache;
import cn.zensaro.biz.usercache.UserInfoCache;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.report.EventReporter;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; the string table and the lock below are its only shared state.
 */
public final class ConversationStore {

	/**
	 * Filled once by the static initializer; every method reads entries by fixed index, so each
	 * index must stay in step with where it is used.
	 */
	private static final String[] strings;

	/**
	 * Makes the cache lookup and the creation of a missing conversation in obtainConversation
	 * happen as one step across concurrent callers.
	 */
	private static final Object lock = new Object();

	static {
		// Decodes the obfuscated string table.
		final String[] decoded = new String[61];
		String encoded = "";
		int index = -1;
		int slot = 0;
		// Runs one pass per slot: index starts at -1 and the loop breaks after the pass where it
		// equals 59, so slots 0 through 60 are filled, matching the array length of 61.
		while ( true ) {
			final char[] chars = encoded.toCharArray();
			final int length = chars.length;
			int pos = 0;
			if ( length > 0 ) do {
				final int key;
				// Each character is XORed with a key chosen by its position modulo 5, so the key
				// pattern repeats every five characters.
				switch ( pos % 5 ) {
					case 0:
						key = 24;
						break;
					case 1:
						key = 9;
						break;
					case 2:
						key = 97;
						break;
					case 3:
						key = 24;
						break;
					default:
						key = 111;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			} while ( pos < length );
			// Interning makes equal entries share one String instance.
			decoded[slot] = new String( chars ).intern();
			if ( index == 59 ) {
				break;
			}
			encoded = "";
			index++;
			slot++;
		}
		strings = decoded;
	}

	/**
	 * Uses the estimated server time as the last message date and asks obtainConversation to save
	 * at once, so a new row is written through the asynchronous continuation chain.
	 */
	public static Conversation2 getConversation( ConversationType type, String target_id, final String target_appKey ) {
		return ConversationStore.obtainConversation( type, target_id, target_appKey, null,
				ApiHelper.getEstimatedServerTime(), true );
	}

	/**
	 * Collects the value of the strings[3] column from each returned row via readLocalIds, which
	 * also closes the cursor.
	 */
	public static List<String> getLocalIds() {
		return readLocalIds( DbAccess.query( strings[2], new String[] {}, null, null, null, null ) );
	}

	/**
	 * Returns the cached conversation if there is one; otherwise creates, titles and saves a new
	 * one, returning it before an asynchronous save has finished. Returns null when the checks
	 * below fail.
	 */
	public static Conversation2 obtainConversation( final ConversationType type, final String target_id, final String target_appkey,
			final String title, final long last_date, final boolean is_save_right_now ) {
		if ( !ApiHelper.checkInitAndUser( strings[39], null ) ) {
			return null;
		}

		// A null type or an empty target id is only logged, and no conversation is made.
		if ( type == null || TextUtils.isEmpty( target_id ) ) {
			Logger.info( strings[21], strings[30] + type + strings[27] + target_id );
			return null;
		}
		// 群聊和聊天室id需要转换为long型
		if ( (ConversationType.group == type) || (ConversationType.chatroom == type) ) {
			// The parsed value is discarded and only the check matters, because
			// fillConversationTitle later calls Long.parseLong on group ids and would throw on
			// text such as "abc".
			try {
				Long.parseLong( target_id );
			} catch ( NumberFormatException e ) {
				Logger.error( strings[21], strings[36], e );
				return null;
			}
		}

		String resolved_appkey = target_appkey;
		// Only single conversations default an empty app key to the local one; group and chat room
		// keep whatever was passed, null included.
		if ( (ConversationType.single == type) && TextUtils.isEmpty( target_appkey ) ) {
			resolved_appkey = JCoreInterface.getAppKey();
		}

		synchronized ( lock ) {
			// cache in memory
			Conversation2 ret_conversation = ConversationManager.getInstance().getCachedConversation( type, target_id, resolved_appkey );

			// On a cache hit none of the steps below run, so a cached object is returned with no
			// database work.
			if ( ret_conversation == null ) {

				if ( ConversationType.single == type || ConversationType.group == type ) {
					ret_conversation = new Conversation2();
					ret_conversation.setType( type );
					ret_conversation.setTargetId( target_id );
					ret_conversation.setLastMsgDate( last_date );
					ret_conversation.setTargetAppKey( resolved_appkey );
					// Local id and conversation key come from the same hash with different
					// prefixes; for target "abc" and app key "k", "abck" hashes to 2987081.
					final String hashIdTargetIdAndAppKey = computeHashId( ret_conversation.getTargetId(),
							ret_conversation.getTargetAppKey() );
					final String hashIdForConversationKey = computeHashId( ret_conversation.getTargetId(),
							ret_conversation.getTargetAppKey() );
					ret_conversation.setLocalId( strings[28] + hashIdTargetIdAndAppKey );
					ret_conversation.setConversationKey( strings[31] + hashIdForConversationKey );
					Logger.debug( strings[21], strings[33] + ret_conversation.getConversationKey() );
					// Both statements run before the row itself is saved; the first is built
					// around the local id, the second comes from
					// ConversationEvents.createStatement for the conversation key.
					DbAccess.execSQL( strings[34] + ret_conversation.getLocalId() + strings[42] );
					DbAccess.execSQL( ConversationEvents.createStatement( ret_conversation.getConversationKey() ) );
				} else if ( ConversationType.chatroom == type ) {
					// Chat rooms get no local id, conversation key or app key here, and run no
					// extra statements.
					ret_conversation = new ChatRoomConversation();
					ret_conversation.setType( type );
					ret_conversation.setTargetId( target_id );
					ret_conversation.setLastMsgDate( last_date );
				}

				// Applies to every type; an explicit title wins, otherwise fillConversationTitle
				// falls back to cached user or group data or to the target id.
				fillConversationTitle( ret_conversation, title );
				if ( is_save_right_now ) {
					final ContentValues values = toContentValues( ret_conversation );
					final ConversationType conv_type = ret_conversation.getType();
					final String conv_target_id = ret_conversation.getTargetId();
					final String conv_target_appKey = ret_conversation.getTargetAppKey();
					Task<Boolean> existTask;
					// When the SDK check fails the chain still runs with false, so the row is
					// inserted rather than updated.
					if ( !ApiHelper.checkInit( strings[38] ) ) {
						existTask = Task.forResult( false );
					}
					else if ( (conv_type != null) && (conv_target_id != null) ) {
						final String where = buildWhereClause( conv_type );
						final String[] where_arg = buildWhereArgs( conv_type, conv_target_id, conv_target_appKey );
						final String countSql = strings[32];
						// ReadCountContinuation turns the cursor into a count,
						// RowExistsContinuation turns that into a Boolean, and
						// SaveConversationContinuation then updates or inserts; nothing here waits
						// for the chain.
						existTask = DbAccess.rawQueryAsync( !TextUtils.isEmpty( where ) ? countSql + strings[41] + where : countSql,
								where_arg ).continueWith( new ReadCountContinuation() ).continueWith( new RowExistsContinuation() );
					}
					else {
						Logger.warn( strings[21], strings[37] + conv_type + strings[27] + conv_target_id + strings[35]
								+ conv_target_appKey );
						existTask = Task.forResult( false );
					}
					// Update the row if it already exists, insert it otherwise.
					existTask.continueWithTask( new SaveConversationContinuation( values, ret_conversation ) );
				}
				else {
					// Synchronous counterpart of the branch above, deciding between update and
					// insert on the calling thread.
					final ContentValues values = toContentValues( ret_conversation );
					final ConversationType conv_type = ret_conversation.getType();
					final String conv_target_id = ret_conversation.getTargetId();
					final String conv_target_appKey = ret_conversation.getTargetAppKey();
					boolean exist;
					if ( ApiHelper.checkInit( strings[40] ) ) {
						if ( (conv_type != null) && (conv_target_id != null) ) {
							// Uses the same where clause and arguments as the asynchronous branch,
							// so both paths decide existence the same way.
							exist = countRows( buildWhereClause( conv_type ),
									buildWhereArgs( conv_type, conv_target_id, conv_target_appKey ) ) > 0;
						}
						else {
							Logger.warn( strings[21], strings[29] + conv_type + strings[27] + conv_target_id + strings[35]
									+ conv_target_appKey );
							exist = false;
						}
					}
					else {
						exist = false;
					}
					if ( exist ) {
						// An existing row is updated by matching the strings[26] column against
						// getId(), not by type and target.
						DbAccess.update( strings[2], values, strings[26], new String[] { ret_conversation.getId() } );
					}
					else {
						// CONFLICT_IGNORE makes SQLite skip the insert instead of failing when it
						// would break a constraint.
						DbAccess.insertWithOnConflict( strings[2], values, SQLiteDatabase.CONFLICT_IGNORE );
					}
				}
			}
			return ret_conversation;
		}
	}

	/**
	 * Single and any type other than group or chat room also match the app key column.
	 * buildWhereArgs must supply values in the same order and count: type, target id, then app
	 * key.
	 */
	private static String buildWhereClause( final ConversationType type ) {
		String columns;

		if ( (ConversationType.group == type) || (ConversationType.chatroom == type) ) {
			// For chat room and group, it doesn't need to compare app key
			columns = StringHelper.joinStrings( new String[] { strings[5], strings[7] } );
		}
		else {
			// ConversationType.single and others(null type) should always check
			// the app key and type and target_id
			columns = StringHelper.joinStrings(
					new String[] { strings[5], strings[7], strings[9] } );
		}
		return columns;
	}

	/**
	 * Calls type.toString(), so type must not be null. Group and chat room give two values; other
	 * types give three, and the app key may be null.
	 */
	private static String[] buildWhereArgs( final ConversationType type, final String target_id,
			final String target_appkey ) {
		if ( (ConversationType.group == type) || (ConversationType.chatroom == type) ) {
			return new String[] {type.toString(), target_id};
		}
		else {
			return new String[] {type.toString(), target_id, target_appkey};
		}
	}

	// 填充会话名信息
	private static void fillConversationTitle( final Conversation2 conversation, String title ) {
		// Sets the title by precedence and, for single and group conversations, the avatar path
		// from the cached user or group. An explicit title always wins; the target id is the last
		// fallback.
		final ConversationType type = conversation.getType();
		final String target_id = conversation.getTargetId();
		final String target_appKey = conversation.getTargetAppKey();
		File avatarFile = null;
		// Single order: explicit title, note name, nickname, then target id. The avatar comes from
		// the cached user even when a title was passed in.
		if ( ConversationType.single == type ) { // single type
			final UserInfo user = UserInfoCache.getInstance().getUserByNameAndAppKey( target_id, target_appKey );
			if ( user != null ) {
				avatarFile = user.getAvatarFile();
				if ( !TextUtils.isEmpty( title ) ) {
					Logger.debug( strings[21], strings[17] + title );
					conversation.setTitle( title );
				}
				else if ( !TextUtils.isEmpty( user.getNotename() ) ) {
					Logger.debug( strings[21], strings[18] + user.getNotename() );
					title = user.getNotename();
					conversation.setTitle( title );
				}
				else if ( !TextUtils.isEmpty( user.getNickname() ) ) {
					Logger.debug( strings[21], strings[15] + user.getNickname() );
					title = user.getNickname();
					conversation.setTitle( title );
				}
				else {
					Logger.debug( strings[21], strings[16] );
					title = target_id;
					conversation.setTitle( title );
				}
			}
			else {
				// Without a cached user only the explicit title or the target id can be used, and
				// no avatar is set.
				if ( !TextUtils.isEmpty( title ) ) {
					Logger.debug( strings[21], strings[17] + title );
					conversation.setTitle( title );
				}
				else {
					Logger.debug( strings[21], strings[22] );
					title = target_id;
					conversation.setTitle( title );
				}
			}
		}
		else if ( ConversationType.group == type ) { // group type
			// Throws NumberFormatException for a non-numeric target id; obtainConversation rejects
			// such ids before creating a group conversation.
			final long group_id = Long.parseLong( conversation.getTargetId() );
			final GroupInfo2 groupInfo = GroupCache.getInstance().getGroupInfo( group_id );
			if ( groupInfo != null ) {
				// The group avatar is taken whenever the group is cached, whatever title is chosen
				// below.
				avatarFile = groupInfo.getAvatarFile();
			}
			if ( !TextUtils.isEmpty( title ) ) {
				Logger.debug( strings[21], strings[17] + title );
				conversation.setTitle( title );
			}
			else if ( (groupInfo != null) && !TextUtils.isEmpty( groupInfo.getGroupName() ) ) {
				Logger.debug( strings[21], strings[14] + groupInfo.getGroupName() );
				title = String.valueOf( groupInfo.getGroupName() );
				conversation.setTitle( title );
			}
			else if ( groupInfo == null ) {
				Logger.debug( strings[21], strings[19] );
				title = target_id;
				conversation.setTitle( title );
			}
			else {
				// Reached only when the group is cached but has an empty name; title is empty here
				// too, so getDisplayTitle receives that empty value.
				Logger.debug( strings[21], strings[23] );
				title = groupInfo.getDisplayTitle( title );
				conversation.setTitle( title );
			}
		}
		else if ( ConversationType.chatroom == type ) {
			// Chat rooms have no cache lookup: an explicit title or the room id.
			if ( TextUtils.isEmpty( title ) ) {
				title = target_id;
				conversation.setTitle( title );
			}
			else {
				Logger.debug( strings[21], strings[17] + title );
				conversation.setTitle( title );
			}
		}

		// 设置头像
		if ( (avatarFile != null) && avatarFile.exists() ) {
			// The path is stored only when the file exists on disk; chat rooms never reach this
			// because avatarFile stays null for them.
			Logger.debug( strings[21], strings[20] + avatarFile.getAbsolutePath() );
			conversation.setAvatarPath( avatarFile.getAbsolutePath() );
		}
	}

	/**
	 * Maps only the first row. A null or empty cursor gives null. The cursor is closed on every
	 * non-null path, including before rethrowing a mapping failure.
	 */
	private static Conversation2 cursorToFirstConversation( final Cursor cursor ) {
		Conversation2 conversation = null;
		if ( (cursor != null) && (cursor.getCount() > 0) ) {
			try {
				if ( cursor.moveToFirst() ) {
					conversation = cursorToConversation( cursor );
				}
			} catch ( Throwable e ) {
				cursor.close();
				throw e;
			}
		}
		else if ( cursor == null ) {
			return conversation;
		}
		cursor.close();
		return conversation;
	}

	/**
	 * Returns null for a null type or target id, when the SDK check fails, or when no row matches.
	 * Otherwise only the first returned row is mapped.
	 */
	public static Conversation2 queryConversation( final ConversationType type, final String target_id,
			final String target_appKey ) {
		if ( (type != null) && (target_id != null) ) {
			final String where = buildWhereClause( type );
			final String[] where_arg = buildWhereArgs( type, target_id, target_appKey );
			if ( !ApiHelper.checkInit( strings[50] ) ) {
				return null;
			}
			return cursorToFirstConversation( DbAccess.query( strings[2], null, where, where_arg, strings[49], null ) );
		}
		Logger.warn( strings[21], strings[51] + type + strings[27] + target_id + strings[35] + target_appKey );
		return null;
	}

	/**
	 * Returns an empty list for a null or empty cursor. A non-null cursor is closed in every case,
	 * also before an exception is rethrown.
	 */
	private static List<String> readLocalIds( final Cursor cursor ) {
		final List<String> ids = new ArrayList<String>();
		if ( (cursor != null) && (cursor.getCount() > 0) ) {
			try {
				while ( cursor.moveToNext() ) {
					ids.add( cursor.getString( cursor.getColumnIndex( strings[3] ) ) );
				}
			} catch ( Throwable e ) {
				cursor.close();
				throw e;
			}
		}
		else if ( cursor == null ) {
			return ids;
		}
		cursor.close();
		return ids;
	}

	/**
	 * Appends to and returns the caller's list. The cast to T is unchecked, so the list must
	 * accept Conversation2 and ChatRoomConversation objects or a ClassCastException appears when
	 * elements are read.
	 */
	private static <T extends Conversation> List<T> readAllInto( final Cursor cursor, final List<T> conversation_list ) {
		if ( (cursor != null) && (cursor.getCount() > 0) ) {
			try {
				while ( cursor.moveToNext() ) {
					final Conversation2 c = cursorToConversation( cursor );
					conversation_list.add( (T) c );
				}
			} catch ( Throwable e ) {
				cursor.close();
				throw e;
			}
		}
		else if ( cursor == null ) {
			return conversation_list;
		}
		cursor.close();
		return conversation_list;
	}

	/**
	 * Reads every row returned by the unfiltered query into the given list; see readAllInto for
	 * cursor handling.
	 */
	public static <T extends Conversation> List<T> getAllConversations( final List<T> list ) {
		final Cursor c = DbAccess.query( strings[2], null, null, null, strings[49], null );

		return readAllInto( c, list );

	}

	/**
	 * Package-private so ReadCountContinuation can reuse it. If several rows come back, the value
	 * from the last one wins; no rows give 0. A non-null cursor is always closed.
	 */
	static int readCount( final Cursor cursor ) {
		int count = 0;
		if ( (cursor != null) && (cursor.getCount() > 0) ) {
			try {
				while ( cursor.moveToNext() ) {
					count = cursor.getInt( cursor.getColumnIndex( strings[24] ) );
				}
			} finally {
				cursor.close();
			}
		}
		else if ( cursor != null ) {
			cursor.close();
		}
		Logger.debug( strings[21], strings[25] + count );
		return count;
	}

	/**
	 * An empty where runs the bare count statement; otherwise strings[41] is placed between the
	 * statement and the clause, and selectionArgs must match the clause built by buildWhereClause.
	 */
	public static int countRows( final String where, final String[] selectionArgs ) {
		final String countSql = strings[32];
		final String sql = TextUtils.isEmpty( where ) ? countSql : countSql + strings[41] + where;

		final Cursor cursor = DbAccess.rawQuery( sql, selectionArgs );
		return readCount( cursor );
	}

	/**
	 * Synchronous, unlike the other single-column updates, so the result is known on return.
	 */
	public static boolean updateExtra( final ConversationType type, final String target_id, final String target_appKey,
			final String extra ) {
		final ContentValues values = new ContentValues();
		values.put( strings[1], extra );
		return updateValuesSync( type, target_id, target_appKey, values );
	}

	/**
	 * Changes only the title column; the returned task resolves to the update result.
	 */
	public static Task<Boolean> updateTitle( final ConversationType type, final String target_id,
			final String target_appKey, final String title ) {
		final ContentValues values = new ContentValues();
		values.put( strings[13], title );
		return updateValues( type, target_id, target_appKey, values );
	}

	/**
	 * Resolves to false without a database call when the SDK check fails or target_id is null.
	 * Type is not null-checked and must be non-null for buildWhereArgs.
	 */
	public static Task<Boolean> updateValues( final ConversationType type, final String target_id, final String target_appKey,
			final ContentValues values ) {
		final boolean result = ApiHelper.checkInit( strings[45] );
		if ( !result ) {
			return Task.forResult( false );
		}
		else if ( target_id == null ) {
			Logger.warn( strings[21], strings[44] + type + strings[43] + target_id );
			return Task.forResult( false );
		}
		final String where = buildWhereClause( type );
		final String[] where_arg = buildWhereArgs( type, target_id, target_appKey );
		return DbAccess.updateAsync( strings[2], values, where, where_arg );
	}

	/**
	 * Blocking counterpart of updateValues with the same preconditions, returning the update
	 * result directly.
	 */
	public static boolean updateValuesSync( final ConversationType type, final String target_id, final String target_appKey,
			final ContentValues values ) {
		final boolean result = ApiHelper.checkInit( strings[58] );
		if ( !result ) {
			return false;
		}
		else if ( target_id == null ) {
			Logger.warn( strings[21], strings[59] + type + strings[43] + target_id );
			return false;
		}
		Logger.debug( strings[21], strings[60] + values );
		final String where = buildWhereClause( type );
		final String[] where_arg = buildWhereArgs( type, target_id, target_appKey );

		return DbAccess.update( strings[2], values, where, where_arg );
	}

	public static Task<Boolean> updateAvatar( final ConversationType type, final String target_id, final String target_appKey,
			final String path ) {
		final ContentValues values = new ContentValues();
		values.put( strings[6], path );
		return updateValues( type, target_id, target_appKey, values );
	}

	/**
	 * Writes 0 to the same column that cursorToConversation passes to setUnReadMsgCnt.
	 */
	public static Task<Boolean> clearUnreadCount( final ConversationType type, final String target_id,
			final String target_appKey ) {
		final ContentValues values = new ContentValues();
		values.put( strings[0], 0 );
		return updateValues( type, target_id, target_appKey, values );
	}

	public static Task<Boolean> updateLastMessage( final ConversationType type, final String target_id,
			final String target_appkey, final Message last_msg ) {
		final ContentValues values = new ContentValues();
		String text = "";
		if ( last_msg != null ) {
			values.put( strings[11], last_msg.getContentType().toString() );
			// Only text and prompt contents give a preview text; every other content type stores
			// an empty string.
			if ( ContentType.text == last_msg.getContentType() ) {
				text = (((TextContent) last_msg.getContent()).getText());
			}
			else if ( ContentType.prompt == last_msg.getContentType() ) {
				text = (((PromptContent) last_msg.getContent()).getPromptText());
			}
			values.put( strings[4], text );
			values.put( strings[8], last_msg.getCreateTime() );
		}
		else {
			// With no message the type falls back to text, the preview is emptied, and the date
			// column is left untouched.
			values.put( strings[11], ContentType.text.toString() );
			values.put( strings[4], text );
		}
		return updateValues( type, target_id, target_appkey, values );
	}

	/**
	 * Builds a conversation from the current row without moving the cursor. Title, avatar and
	 * conversation key are recomputed rather than read, except the chat room title.
	 */
	private static Conversation2 cursorToConversation( final Cursor cursor ) {
		if ( cursor == null ) {
			return null;
		}
		Conversation2 conversation = null;
		String title = null;
		String target_id = null;
		ConversationType type = null;
		target_id = cursor.getString( cursor.getColumnIndex( strings[7] ) );
		type = ConversationType.valueOf( cursor.getString( cursor.getColumnIndex( strings[5] ) ) );
		if ( (type == ConversationType.single) || (type == ConversationType.group) ) {
			conversation = new Conversation2();
		}
		else if ( type == ConversationType.chatroom ) {
			conversation = new ChatRoomConversation();
			// Only chat rooms take their title from the row; other types pass null and get it from
			// caches through fillConversationTitle.
			title = cursor.getString( cursor.getColumnIndex( strings[13] ) );
		}
		conversation.setId( cursor.getString( cursor.getColumnIndex( strings[10] ) ) );
		conversation.setTargetId( target_id );
		conversation.setType( type );
		conversation.setLatestType( ContentType.valueOf( cursor.getString( cursor.getColumnIndex( strings[11] ) ) ) );
		conversation.setLatestText( cursor.getString( cursor.getColumnIndex( strings[4] ) ) );
		conversation.setLastMsgDate( cursor.getLong( cursor.getColumnIndex( strings[8] ) ) );
		conversation.setUnReadMsgCnt( cursor.getInt( cursor.getColumnIndex( strings[0] ) ) );
		conversation.setLocalId( cursor.getString( cursor.getColumnIndex( strings[3] ) ) );
		conversation.setExtra( cursor.getString( cursor.getColumnIndex( strings[1] ) ) );

		String target_appKey = cursor.getString( cursor.getColumnIndex( strings[9] ) );
		if ( TextUtils.isEmpty( target_appKey ) && (type == ConversationType.single) ) {
			// Single conversations stored without an app key get the local one.
			conversation.setTargetAppKey( JCoreInterface.getAppKey() );
			// Also writes the local app key back to the row asynchronously, matching on type and
			// target id only because the row has no app key to match; the result is not awaited.
			if ( !ApiHelper.checkInit( strings[55] ) ) {
				Task.forResult( false );
			}
			else if ( target_id == null ) {
				Logger.warn( strings[21], strings[54] );
				Task.forResult( false );
			}
			else {
				final ContentValues values = new ContentValues();
				values.put( strings[9], JCoreInterface.getAppKey() );
				final String where = StringHelper
						.joinStrings( new String[] {strings[5], strings[7]} );

				final String[] where_arg = new String[] {type.toString(), target_id};

				DbAccess.updateAsync( strings[2], values, where, where_arg );
			}
		}
		else {
			conversation.setTargetAppKey( target_appKey );
		}

		// 填充会话名信息
		fillConversationTitle( conversation, title );

		// Recomputes the key exactly as obtainConversation does, so a row read back yields the
		// same conversation key as when it was created.
		final String hashId = computeHashId( conversation.getTargetId(), conversation.getTargetAppKey() );
		conversation.setConversationKey( strings[31] + hashId );
		conversation.setLatestMsgId( cursor.getLong( cursor.getColumnIndex( strings[12] ) ) );

		Logger.debug( strings[21], strings[52] + conversation.getConversationKey() );
		Logger.debug( strings[21], strings[53] + conversation );

		return conversation;
	}

	/**
	 * Maps every stored column from the conversation; the avatar column is included only for an
	 * existing file.
	 */
	private static ContentValues toContentValues( final Conversation2 c ) {
		final ContentValues values = new ContentValues();
		values.put( strings[10], c.getId() );
		values.put( strings[5], c.getType().toString() );
		values.put( strings[7], c.getTargetId() );
		values.put( strings[0], c.getUnReadMsgCnt() );
		values.put( strings[3], c.getLocalId() );
		values.put( strings[13], c.getTitle() );
		values.put( strings[9], c.getTargetAppKey() );
		values.put( strings[12], c.getLatestMsgId() );
		values.put( strings[1], c.getExtra() );
		final File av_file = c.getAvatarFile();
		if ( (av_file != null) && av_file.exists() ) {
			values.put( strings[6], av_file.getAbsolutePath() );
		}

		// Cast to ChatMessage. A text message stores its text; any other content type gets an
		// empty preview, while updateLastMessage also keeps prompt text.
		final ChatMessage message = (ChatMessage) c.getLatestMessage();
		if ( message != null ) {
			values.put( strings[11], message.getContentType().toString() );
			if ( message.getContentType().compareTo( ContentType.text ) == 0 ) {
				final TextContent content = (TextContent) message.getContent();
				values.put( strings[4], content.getText() );
			}
			else {
				values.put( strings[4], "" );
			}
			values.put( strings[8], message.getCreateTime() );
		}
		else {
			// Without a message the row keeps the conversation's own last date, such as the server
			// time passed in by getConversation.
			values.put( strings[11], ContentType.text.toString() );
			values.put( strings[4], "" );
			values.put( strings[8], c.getLastMsgDate() );
		}
		return values;
	}

	public static Task<Boolean> deleteConversation( final ConversationType type, final String target_id,
			final String target_appkey, final String extra ) {
		// Logs and resolves to false without touching the database if type or target id is null.
		if ( (type == null) || (target_id == null) ) {
			Logger.warn( strings[21], strings[56] + type + strings[43] + target_id + strings[57]
					+ target_appkey );
			return Task.forResult( false );
		}
		final String where = buildWhereClause( type );
		final String[] where_arg = buildWhereArgs( type, target_id, target_appkey );
		return DbAccess.deleteAsync( strings[2], where, where_arg ).continueWith( new Continuation() {
			@Override
			public final Object then( final Task task ) throws Exception {
				final boolean result = (Boolean) task.getResult();
				// Only after a successful delete with a non-null extra are the related
				// ConversationData removed and the delete event reported with the current user id.
				if ( result && (extra != null) ) {
					ConversationData.delete( extra );
					EventReporter.report( BizConfig.conversationDeleteEvent, String.valueOf( IdProvider.getUserId() ),
							type.toString(), target_id, target_appkey );
				}
				return result;
			}
		} );
	}

	/**
	 * Takes Math.abs of String.hashCode of the concatenation. A null app key is appended as the
	 * text "null", so ("abc", null) hashes "abcnull"; equal concatenations such as ("ab", "ck")
	 * and ("abc", "k") give the same id.
	 */
	public static String computeHashId( final String targetId, final String targetAppKey ) {
		Logger.debug( strings[21], strings[46] + targetId + strings[48] + targetAppKey );

		final int hashCode = Math.abs( (targetId + targetAppKey).hashCode() );
		Logger.debug( strings[21], strings[47] + hashCode );
		return String.valueOf( hashCode );
	}

	/**
	 * Type must be non-null, as buildWhereArgs calls toString on it.
	 */
	public static int getUnreadCount( final ConversationType type, final String target_id, final String target_appKey ) {
		final String where = buildWhereClause( type );
		final String[] where_arg = buildWhereArgs( type, target_id, target_appKey );
		return getUnreadCountFromCursor( DbAccess.query( strings[2], new String[] {}, where, where_arg, null, null ) );
	}

	/**
	 * Keeps the value from the last row and returns 0 when there are no rows. A non-null cursor is
	 * closed in every case.
	 */
	private static int getUnreadCountFromCursor( final Cursor cursor ) {
		int unReadCount = 0;
		if ( (cursor != null) && (cursor.getCount() > 0) ) {
			try {
				while ( cursor.moveToNext() ) {
					unReadCount = cursor.getInt( cursor.getColumnIndex( strings[0] ) );
				}
			} finally {
				cursor.close();
			}
		}
		else if ( cursor != null ) {
			cursor.close();
		}
		return unReadCount;
	}

	/**
	 * Last step of obtainConversation's asynchronous save. It receives the Boolean from
	 * RowExistsContinuation and uses its own strings table, separate from the outer one.
	 */
	private static final class SaveConversationContinuation implements Continuation
	{
		private static final String[] strings;

		/**
		 * Row values and the conversation built by obtainConversation; the conversation's id
		 * selects the row on update.
		 */
		final ContentValues values;
		final Conversation2 conversation;

		static
		{
			// Decodes the obfuscated string table.
			final String[] decoded = new String[2];
			String encoded = "";
			int index = -1;
			int slot = 0;
			// Two passes: index goes from -1 to 0, filling slot 0 and then slot 1.
			while ( true )
			{
				final char[] chars = encoded.toCharArray();
				final int length = chars.length;
				int pos = 0;
				if ( length > 0 ) do
				{
					final int key;
					switch ( pos % 5 )
					{
						case 0:
							key = 103;
						break;
						case 1:
							key = 47;
						break;
						case 2:
							key = 48;
						break;
						case 3:
							key = 54;
						break;
						default:
							key = 55;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ key);
					pos++;
				}
				while ( pos < length );
				decoded[slot] = new String( chars ).intern();
				if ( index == 0 )
				{
					break;
				}
				encoded = "";
				index = 0;
				slot = 1;
			}
			strings = decoded;
		}

		SaveConversationContinuation( ContentValues values, Conversation2 conversation )
		{
			this.values = values;
			this.conversation = conversation;
		}

		@Override
		public final Object then( Task task )
			throws Exception
		{
			// False means no matching row, so the values are inserted and the row id checked; true
			// updates the existing row by id.
			if ( !((Boolean)task.getResult()).booleanValue() )
				return DbAccess.insertAsync( strings[1], values ).continueWith( new RowInsertedContinuation() );
			else
				return DbAccess.updateAsync(
					strings[1],
					values,
					strings[0],
					new String[] { conversation.getId() });
		}

	}

	/** Whether the conversation row was inserted. */
	private static final class RowInsertedContinuation implements Continuation
	{
		@Override
		public final Object then( Task task )
			throws Exception
		{
			// A null or non-positive row id counts as not inserted.
			Long rowId = (Long)task.getResult();
			return rowId != null && rowId > 0;
		}
	}

	/**
	 * Converts the count from ReadCountContinuation into whether a matching row exists, logging
	 * the outcome.
	 */
	private static final class RowExistsContinuation implements Continuation
	{
		private static final String[] strings;

		static
		{
			// Decodes the obfuscated string table.
			final String[] decoded = new String[2];
			String encoded = "";
			int index = -1;
			int slot = 0;
			while ( true )
			{
				final char[] chars = encoded.toCharArray();
				final int length = chars.length;
				int pos = 0;
				if ( length > 0 ) do
				{
					final int key;
					switch ( pos % 5 )
					{
						case 0:
							key = 82;
						break;
						case 1:
							key = 16;
						break;
						case 2:
							key = 84;
						break;
						case 3:
							key = 74;
						break;
						default:
							key = 126;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ key);
					pos++;
				}
				while ( pos < length );
				decoded[slot] = new String( chars ).intern();
				if ( index == 0 )
				{
					break;
				}
				encoded = "";
				index = 0;
				slot = 1;
			}
			strings = decoded;
		}

		@Override
		public final Object then( Task task )
			throws Exception
		{
			// A count of 1 or more means the row exists; 0 means insert.
			Logger.debug( strings[1], strings[0] + (((
				Integer)task.getResult()).intValue() > 0) );

			return ((Integer)task.getResult()).intValue() > 0;
		}
	}

	/** Turns the count query of a conversation row into the count. */
	private static final class ReadCountContinuation implements Continuation
	{
		@Override
		public final Object then( Task task )
			throws Exception
		{
			// readCount also closes the cursor, so nothing downstream must use it.
			return ConversationStore.readCount( (Cursor)task.getResult() );
		}
	}
}
