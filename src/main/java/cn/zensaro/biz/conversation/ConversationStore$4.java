package cn.zensaro.biz.conversation;

import android.database.Cursor;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** Turns the count query of a conversation row into the count. */
final class ConversationStore$4 implements Continuation
{
	@Override
	public final Object then( Task task )
		throws Exception
	{
		return ConversationStore.readCount( (Cursor)task.getResult() );
	}
}
