package com.pelmevel.shared.ycp.struct;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.List;

/**
 * What the extension point before getting the user constraint list (under data security) is
 * handed: the input root and the WHERE clause on YFS_USER built from it. The extension finds
 * the users and leaves two lists of YFS_User here: the users with specific task constraints and
 * the users without.
 */
public class YCPDataSecurityGrpBeforeGetUserConstraintStruct {

	private YFCElement root;
	/**
	 * The builder is shared, not copied: conditions an extension appends change the caller's query
	 * on YFS_USER.
	 */
	private PLTQueryBuilder where;
	/**
	 * Both lists stay null unless an extension sets them, so null (nothing supplied) differs from
	 * an empty list (no users).
	 */
	private List userList;
	private List userNoConstrainsts;

	/**
	 * The input root of getUserConstraintList.
	 */
	public YFCElement getRoot() {
		return root;
	}

	/**
	 * Sets the input root of getUserConstraintList.
	 */
	public void setRoot(YFCElement root) {
		this.root = root;
	}

	/**
	 * The WHERE clause on YFS_USER built from the input.
	 */
	public PLTQueryBuilder getWhere() {
		return where;
	}

	/**
	 * Sets the WHERE clause on YFS_USER built from the input.
	 */
	public void setWhere(PLTQueryBuilder where) {
		this.where = where;
	}

	/**
	 * The users (YFS_User) with specific constraints, or null.
	 */
	public List getUserList() {
		return userList;
	}

	/**
	 * Sets the users (YFS_User) with specific constraints.
	 */
	public void setUserList(List userList) {
		this.userList = userList;
	}

	/**
	 * The users (YFS_User) without specific constraints, or null.
	 */
	public List getUserNoConstrainsts() {
		return userNoConstrainsts;
	}

	/**
	 * Sets the users (YFS_User) without specific constraints.
	 */
	public void setUserNoConstrainsts(List userNoConstrainsts) {
		this.userNoConstrainsts = userNoConstrainsts;
	}
}
