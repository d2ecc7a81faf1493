/*
 * Static helpers for approval processing: finding the lowest unused approval plan sequence for an
 * organization and approval group, choosing a user's primary user group, collecting team (data
 * security group) ids or keys from a user's team and its child or parent team lists, and walking
 * the chain of parent users. Every lookup reads through the YFSContext passed in, and the class
 * holds no state besides its logger and one public constant. The team-set methods depend on
 * getUsersTeam, which matches the user's organization key and data security group id. The
 * user-hierarchy methods load each parent user one level at a time through YCPFactory.
 */
package com.pelmevel.ysc.business.approval;

import com.pelmevel.shared.dbclasses.YFS_Approval_PlanDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Approval_Plan;
import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.dbi.YFS_User_Group_List;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YSCApprovalUtils {
    public static final String APPROVAL_PLAN_DUMMY_KEY = "__________DUMMY_KEY__________";

    private static YFCLogCategory cat = YFCLogCategory.instance(YSCApprovalUtils.class);
    /**
     * Returns the smallest positive sequence that no approval plan of this organization and
     * approval group already uses, so a gap left by a removed plan gets reused. For example,
     * existing sequences {1, 2, 4} give 3, and no plans at all give 1.
     */
    public static long getNextApprovalPlanSequence(YFSContext env, String sOrganization,
            String sApprovalGroupKey) {
        cat.beginTimer("getNextApprovalPlanSequence");
        YFS_Approval_PlanDBHome oAPDB = YFS_Approval_PlanDBHome.getInstance();
        PLTQueryBuilder qry = new PLTQueryBuilder((YFCEntityDBHome) oAPDB);
        qry.appendString(oAPDB.getColumnName("OrganizationCode"), "=", sOrganization);
        qry.appendAND();
        qry.appendString(oAPDB.getColumnName("ApprovalGroupKey"), "=",
                sApprovalGroupKey);
        if (cat.isDebugEnabled())
            cat.debug("Getting Next Higher Sequence: " + qry.getReadableWhereClause());
        // Every matching plan is loaded, with the limit set to Integer.MAX_VALUE, so that all used
        // sequences can go into the set; duplicate sequences collapse into one entry.
        List<YFS_Approval_Plan> lstApprovalPlan = oAPDB.listWithWhere(env, qry, Integer.MAX_VALUE);
        Set<Integer> seqSet = new HashSet<Integer>();
        for (YFS_Approval_Plan oPlan : lstApprovalPlan) {
            int curSeq = ((Integer) oPlan.getSequence()).intValue();
            seqSet.add(curSeq);
        }
        int iNextSeqToUse = 1;
        // The scan starts at 1 and breaks on the first value missing from the set.
        for (int i = iNextSeqToUse; i < Integer.MAX_VALUE; i++) {
            Integer seq = new Integer(i);
            if (!seqSet.contains(seq)) {
                iNextSeqToUse = seq.intValue();
                break;
            }
        }
        cat.endTimer("getNextApprovalPlanSequence");
        return iNextSeqToUse;
    }

    /**
     * Picks the group to treat as primary. A user with exactly one membership gets that group,
     * whatever its flag. Otherwise the first entry whose Is_Primary is 'Y' wins, and the first
     * entry is the fallback when none is flagged. A user with no group lists gets an empty string.
     */
    public static String getPrimaryUserGroup(YFSContext env, YFS_User oUser) {
        cat.beginTimer("getPrimaryUserGroup");
        try {
            @SuppressWarnings("unchecked") List<YFS_User_Group_List> usersUserGroups = oUser
                    .getUser_Group_ListList();
            if (usersUserGroups != null && usersUserGroups.size() > 0) {
                YFS_User_Group_List usersUserGroup = usersUserGroups.get(0);
                if (usersUserGroups.size() == 1)
                    return usersUserGroup.getUserGroup().getUsergroup_Id();
                else {
                    for (YFS_User_Group_List usersUG : usersUserGroups) {
                        if (YFCObject.equals("Y", usersUG.getIs_Primary()))
                            return usersUG.getUserGroup().getUsergroup_Id();
                    }
                    return usersUserGroup.getUserGroup().getUsergroup_Id();// User
                    // does
                    // not
                    // have
                    // a
                    // Primary
                    // User
                    // Group
                    // defined
                }
            }
            return "";
        } finally {
            // The timer is closed in finally so it ends on each of the early returns as well.
            cat.endTimer("getPrimaryUserGroup");
        }
    }

    /**
     * Returns the id of the user's own team plus the ids of every team in that team's child list.
     * The set is empty when the user lacks a data security group id or an organization key, or
     * when no team matches them.
     */
    public static Set<String> getChildTeamsForUser(YFSContext ctx, YFS_User user) {
        cat.beginTimer("getChildTeamsForUser");
        Set<String> teamCodes = new HashSet<String>();
        if (!YFCObject.isVoid(user.getData_Security_Group_Id())
                && !YFCObject.isVoid(user.getOrganization_Key())) {
            YFS_Data_Security_Group oDSG = getUsersTeam(ctx, user);
            if (oDSG != null) {
                teamCodes.add(oDSG.getData_Security_Group_Id());
                for (Object o : oDSG.getChildTeamList()) {
                    YFS_Data_Security_Group dsg = (YFS_Data_Security_Group) o;
                    teamCodes.add(dsg.getData_Security_Group_Id());
                }
            }
        }
        cat.endTimer("getChildTeamsForUser");
        return teamCodes;
    }

    /**
     * Works like getChildTeamsForUser but walks the team's parent list instead of its child list.
     */
    public static Set<String> getParentTeamsForUser(YFSContext ctx, YFS_User user) {
        cat.beginTimer("getParentTeamsForUser");
        Set<String> teamCodes = new HashSet<String>();
        if (!YFCObject.isVoid(user.getData_Security_Group_Id())
                && !YFCObject.isVoid(user.getOrganization_Key())) {
            YFS_Data_Security_Group oDSG = getUsersTeam(ctx, user);
            if (oDSG != null) {
                teamCodes.add(oDSG.getData_Security_Group_Id());
                for (Object o : oDSG.getParentTeamList()) {
                    YFS_Data_Security_Group dsg = (YFS_Data_Security_Group) o;
                    teamCodes.add(dsg.getData_Security_Group_Id());
                }
            }
        }
        cat.endTimer("getParentTeamsForUser");
        return teamCodes;
    }

    /**
     * Selects one data security group whose ORGANIZATION_CODE equals the user's organization key
     * and whose DATA_SECURITY_GROUP_ID equals the user's group id. The callers in this class treat
     * a null result as "no team".
     */
    public static YFS_Data_Security_Group getUsersTeam(YFSContext env, YFS_User oUser) {
        // The builder has no DB home here, so raw column names are written out instead of being
        // mapped from attribute names.
        PLTQueryBuilder query = new PLTQueryBuilder();
        query.appendString("ORGANIZATION_CODE", "=", oUser
                .getOrganization_Key());
        query.appendAND();
        query.appendString("DATA_SECURITY_GROUP_ID", "=", oUser
                .getData_Security_Group_Id());
        return (YFS_Data_Security_Group) YFS_Data_Security_GroupDBHome.getInstance()
                .selectWithWhere(env, query);
    }

    /**
     * Returns team keys, not ids, from parentTeam down to childTeam. The set starts as the
     * parent's key plus the keys of its child list, then the child team's own children are removed
     * while the child team itself stays. For example, parent P with children {A, B, C} and child
     * team A whose child list is {B} gives {P, A, C}. The result is empty when either team is
     * null.
     */
    public static Set<String> getTeamHierarchyRange(YFSContext env, YFS_Data_Security_Group childTeam,
            YFS_Data_Security_Group parentTeam) {
        if (childTeam != null && parentTeam != null) {
            Set<String> userTeamHierarchyKeys = new HashSet<String>();
            for (Object o : parentTeam.getChildTeamList()) {
                YFS_Data_Security_Group dsg = (YFS_Data_Security_Group) o;
                userTeamHierarchyKeys.add(dsg.getData_Security_Group_Key());
            }
            userTeamHierarchyKeys.add((String) parentTeam.getData_Security_Group_Key());
            // The child team must be the parent itself or appear in the parent's child list;
            // otherwise the empty set below is returned.
            if (userTeamHierarchyKeys.contains(childTeam.getData_Security_Group_Key())) {
                for (Object o : childTeam.getChildTeamList()) {
                    YFS_Data_Security_Group dsg = (YFS_Data_Security_Group) o;
                    if (userTeamHierarchyKeys.contains(dsg.getData_Security_Group_Key())) {
                        userTeamHierarchyKeys.remove(dsg.getData_Security_Group_Key());
                    }
                }
                return userTeamHierarchyKeys;
            }
        }
        return new HashSet<String>();
    }

    /**
     * Collects the user's own key and the key of each ancestor reached through Parent_User_Key.
     */
    public static Set<String> getParentUserHierarchy(YFSContext env, YFS_User oUser) {
        Set<String> usersParentHierarchyKeys = new HashSet<String>();
        addUserKeys(env, oUser, usersParentHierarchyKeys);
        return usersParentHierarchyKeys;
    }

    /**
     * Adds the current key, then recurses into the parent user. The recursion stops at the first
     * user whose parent key is void, and the one set passed down gathers every key.
     */
    private static void addUserKeys(YFSContext env, YFS_User oUser, Set<String> usersParentHierarchyKeys) {
        usersParentHierarchyKeys.add((String) oUser.getUser_Key());
        if (!YFCObject.isVoid(oUser.getParent_User_Key())) {
            YFS_User parentUser = YCPFactory.getInstance().getUser(env, null, oUser.getParent_User_Key());
            addUserKeys(env, parentUser, usersParentHierarchyKeys);
        }
    }

    /**
     * Walks up the parent chain and returns the first ancestor whose key is in eligibleUsersMap,
     * using the instance from the map rather than a loaded one. The user passed in is never
     * checked itself. For example, with chain U -> P1 -> P2 and only P2 eligible, P1 is loaded
     * from the factory and the map's P2 is returned. If the chain ends without a match, the result
     * is null.
     */
    public static YFS_User getClosestParent(YFSContext env, YFS_User oUser,
            Map<String, YFS_User> eligibleUsersMap) {
        if (!YFCObject.isVoid(oUser.getParent_User_Key())) {
            if (eligibleUsersMap.containsKey(oUser.getParent_User_Key()))
                return eligibleUsersMap.get(oUser.getParent_User_Key());
            YFS_User parentUser = YCPFactory.getInstance().getUser(env, null, oUser.getParent_User_Key());
            return getClosestParent(env, parentUser, eligibleUsersMap);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<YFS_User_Group_List> getPrimaryUserGroupLists(List<YFS_User_Group_List> userGroupListList) {
        List<YFS_User_Group_List> userGroupLists = new ArrayList<YFS_User_Group_List>();
        // Get all the users that already have a UG_Primary defined for them and
        // add them to the List.
        for (Iterator it = userGroupListList.iterator(); it.hasNext();) {
            YFS_User_Group_List oUGL = (YFS_User_Group_List) it.next();
            if (YFCObject.equals("Y", oUGL.getIs_Primary()))
                userGroupLists.add(oUGL);
            else {
                // Handle the case of a user who has a user group assigned, but
                // not a user group list with the is primary flag marked 'Y'.
                // Consider the single UGL assigned to the user the primary.
                YFS_User user = (YFS_User) oUGL.getUser();
                // The user's full list is read to confirm it has exactly one entry and that this
                // entry is the same User_Group_List_Key as the current one.
                List<YFS_User_Group_List> usersUserGroupList = user.getUser_Group_ListList();
                if (usersUserGroupList != null
                        && usersUserGroupList.size() == 1
                        && YFCObject.equals((String) oUGL.getUser_Group_List_Key(),
                                (String) usersUserGroupList.get(0).getUser_Group_List_Key()))
                    userGroupLists.add(oUGL);
            }
        }
        return userGroupLists;
    }

}
