package cn.zensaro.biz.conversation;

import android.content.ContentValues;

import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

final class ConversationStore$1 implements Continuation
{
	private static final String[] strings;

	final ContentValues values;
	final Conversation2 conversation;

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

	ConversationStore$1( ContentValues values, Conversation2 conversation )
	{
		this.values = values;
		this.conversation = conversation;
	}

	@Override
	public final Object then( Task task )
		throws Exception
	{
		if ( !((Boolean)task.getResult()).booleanValue() )
			return DbAccess.insertAsync( strings[1], values ).continueWith( new ConversationStore$1$1( this ) );
		else
			return DbAccess.updateAsync(
				strings[1],
				values,
				strings[0],
				new String[] { conversation.getId() });
	}

}
