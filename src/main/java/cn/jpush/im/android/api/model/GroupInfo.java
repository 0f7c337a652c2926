/*
 * Base type for group info.
 */
package cn.jpush.im.android.api.model;

/** A chat group. */
public abstract class GroupInfo {
    public abstract long getGroupID();

    public abstract int getNoDisturb();
}
