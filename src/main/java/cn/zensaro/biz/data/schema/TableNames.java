package cn.zensaro.biz.data.schema;

import cn.zensaro.biz.conversation.GroupMemberDao;
import cn.zensaro.biz.model.GroupMember;

/** The tables the SDK creates as they are needed. */
public final class TableNames {
    private TableNames() {
    }

    /** CREATE statement of a group's member table: the columns GroupMemberDao writes. */
    public static String getCreateTableSql(String tableName) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String separator = "";
        for (String column : GroupMemberDao.toContentValues(new GroupMember(0, 0)).keySet()) {
            sql.append(separator).append(column);
            separator = ", ";
        }
        return sql.append(")").toString();
    }
}
