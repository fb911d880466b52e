/*
 * Forwards group operations unchanged to ApiGroup: creating a group with members and an image
 * path, updating details and members, refreshing info for all groups or for one, renaming,
 * changing the avatar and leaving a group. Results come back only through the AsyncHandler where a
 * method takes one; updateGroupName and updateGroupAvatar take none.
 */
package com.valravex.app.managers;

import com.valravex.app.model.Group;
import com.valravex.app.model.ModifyGroupItem;
import com.valravex.app.server.api.CuzzAsyncClient;
import com.valravex.app.server.api.calls.ApiGroup;

import java.util.List;

public class GroupManager {

    public static void createGroup(Group newGroup, List<ModifyGroupItem> listToAdd, String imagePath, CuzzAsyncClient.AsyncHandler handler) {
        ApiGroup.createGroup(newGroup, listToAdd, imagePath, handler);
    }

    public static void updateGroup(Group newGroupInfo, List<ModifyGroupItem> listToAdd, CuzzAsyncClient.AsyncHandler handler) {
        ApiGroup.updateGroup(newGroupInfo, listToAdd, handler);
    }

    public static void updateGroupsInfo(CuzzAsyncClient.AsyncHandler handler) {
        ApiGroup.updateGroupsInfo(handler);
    }

    /**
     * Overload that passes one group id and a version value instead of refreshing every group.
     */
    public static void updateGroupsInfo(long groupId, long version, CuzzAsyncClient.AsyncHandler handler) {
        ApiGroup.updateGroupsInfo(groupId, version, handler);
    }

    public static void updateGroupName(Group g) {
        ApiGroup.updateGroupName(g);
    }

    public static void updateGroupAvatar(Group g, String path) {
        ApiGroup.updateGroupAvatar(g, path);
    }

    public static void exitGroup(long remoteGroupId, CuzzAsyncClient.AsyncHandler handler) {
        ApiGroup.exitGroup(remoteGroupId, handler);
    }
}
