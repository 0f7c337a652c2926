package cn.zensaro.biz.conversation;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

/** Whether the conversation row was inserted. */
final class ConversationStore$1$1 implements Continuation
{
	ConversationStore$1$1( ConversationStore$1 outer )
	{
	}

	@Override
	public final Object then( Task task )
		throws Exception
	{
		Long rowId = (Long)task.getResult();
		return rowId != null && rowId > 0;
	}
}
