/*
 * Versioned list of named string groups, with lookup by group name.
 */
package com.yy.android.independentlogin.model;

import java.util.List;

public final class GroupIndex {
    public final void setVersion(long version) {
        this.version = version;
    }

    public final void setGroups(List<ItemGroup> groups) {
        this.groups = groups;
    }

    /**
     * Searches the list in order and returns the first group whose name equals groupName, skipping
     * null entries. Returns null when no list is set or nothing matches, so callers must check
     * before iterating.
     */
    public final List<String> findItems(final String groupName) {
        if (null == groups) {
            return null;
        }
        ItemGroup group = null;
        for (ItemGroup item : groups) {
            if (null != item && item.getName().equals(groupName)) {
                group = item;
                break;
            }
        }
        if (null == group) {
            return null;
        }
        return group.getItems();
    }

    private long version;
    private List<ItemGroup> groups;
}
