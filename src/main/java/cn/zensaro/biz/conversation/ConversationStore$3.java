package cn.zensaro.biz.conversation;

import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

final class ConversationStore$3 implements Continuation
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
		Logger.debug( strings[1], strings[0] + (((
			Integer)task.getResult()).intValue() > 0) );

		return ((Integer)task.getResult()).intValue() > 0;
	}
}
