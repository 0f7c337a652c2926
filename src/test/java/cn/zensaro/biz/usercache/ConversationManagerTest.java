/*
 * Checks a group conversation through ConversationManager. With group 40 cached as "Team",
 * createConversation takes its title from the cache, and lookups return the same object.
 * updateTitle renames it, and clearAll drops it. reset runs after each test and clears
 * conversations, the group cache and the user id, since all three are shared singletons.
 */
package cn.zensaro.biz.usercache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.zensaro.biz.IdProvider;
import cn.zensaro.biz.model.Conversation2;
import cn.zensaro.biz.model.GroupInfo2;
import cn.jpush.im.android.api.enums.ConversationType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job: conversations are obtained, updated and cleared through ConversationManager and ConversationStore
// (in memory: the store's table names are hidden strings).
@RunWith(RobolectricTestRunner.class)
public class ConversationManagerTest {

    @After
    public void reset() {
        ConversationManager.getInstance().clearAll();
        GroupCache.getInstance().clear();
        IdProvider.setUserId(0);
    }

    @Test
    public void groupConversationIsTitledKeptUpdatedAndCleared() {
        IdProvider.setUserId(1);
        GroupInfo2 group = new GroupInfo2();
        group.setGroupID(40);
        group.setGroupName("Team");
        GroupCache.getInstance().updateGroupInfo(40, group);
        ConversationManager conversations = ConversationManager.getInstance();

        Conversation2 conversation = conversations.createConversation(40);
        assertEquals("Team", conversation.getTitle());
        // groups are known by id alone, whatever app key is asked with
        assertSame(conversation, conversations.getConversation(ConversationType.group, "40", "other"));
        // Renames through the type and id lookup, then reads the title through the id-only
        // getConversation(40).
        conversations.updateTitle(ConversationType.group, "40", "", "Renamed");
        assertEquals("Renamed", conversations.getConversation(40).getTitle());

        conversations.clearAll();
        // After clearAll, getCachedConversation finds nothing for the same type and id.
        assertNull(conversations.getCachedConversation(ConversationType.group, "40", ""));
    }
}
