package com.pelmevel.yfc.dblayer;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.RelationShip;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the WHERE clause of a list query from an input element of an entity: the element's
 * attributes filter the entity's columns (see YFCEntityDBHome.getWhereClausePS), and each child
 * element named after a relationship of the entity (such as UserActivityList) asks that a
 * related row exist, filtered in turn by the relationship element's own child (such as
 * UserActivity).
 */
public class YFCQueryBuilder {

	/**
	 * One entity of a query: its DB home, the input element that filters it, and the related
	 * entities that must have a matching row, each with the relationship that joins it.
	 */
	public static class EntityNode {

		private final YFCEntityDBHome<?, ?> dbHome;
		private final YFCElement element;
		private final RelationShip relationShip;
		private final List<EntityNode> children = new ArrayList<EntityNode>();

		/**
		 * The node of an input element of the entity of a DB home, with the nodes of its
		 * relationship children.
		 */
		public EntityNode(YFCEntityDBHome<?, ?> dbHome, YFCElement element) {
			this(dbHome, element, null);
		}

		private EntityNode(YFCEntityDBHome<?, ?> dbHome, YFCElement element, RelationShip relationShip) {
			this.dbHome = dbHome;
			this.element = element;
			this.relationShip = relationShip;
			Entity entity = dbHome.getEntity();
			for (YFCElement child : element.getChildren()) {
				RelationShip r = entity.getRelationShip(child.getNodeName());
				// Children not named after a relationship of the entity are not filters here and
				// are skipped.
				if (r == null) {
					continue;
				}
				Entity foreign = findEntity(r.getEntityName());
				// When the relationship element has no child named after the related entity, the
				// relationship element itself filters the related rows.
				YFCElement criteria = child.getChildElement(foreign.getXMLName());
				children.add(new EntityNode(foreign.getDBHomeInstance(), criteria == null ? child : criteria, r));
			}
		}
	}

	/**
	 * The entity definition of an entity name (such as User_Activity).
	 */
	static Entity findEntity(String entityName) {
		Entity e = YFCEntityRepositoryImpl.getInstance().getIEntity(entityName);
		if (e != null) {
			return e;
		}
		throw new YFCException("YFC0001", "No entity definition for " + entityName);
	}

	/**
	 * The WHERE clause of the node, with its values bound as parameters.
	 */
	public PLTQueryBuilder getWhereClausePS(EntityNode node) {
		PLTQueryBuilder qb = new PLTQueryBuilder(node.dbHome);
		PLTQueryBuilder cond = conditions(node);
		// A node without any condition gives a clause with no WHERE at all.
		if (cond.hasQueryAdded()) {
			qb.appendWHERE().appendQueryBuilder(cond);
		}
		return qb;
	}

	/**
	 * The WHERE clause of the node as SQL text with its values written in (empty when there is
	 * no condition).
	 */
	public String getWhereClause(EntityNode node) {
		PLTQueryBuilder qb = getWhereClausePS(node);
		String clause = qb.getWhereClause();
		List<Object> values = qb.getBindings();
		StringBuilder sb = new StringBuilder();
		int b = 0;
		// Each ? takes the next binding in order; once the bindings run out, any remaining ? is
		// kept as written.
		for (int i = 0; i < clause.length(); i++) {
			char c = clause.charAt(i);
			if (c == '?' && b < values.size()) {
				sb.append(literal(values.get(b++)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String literal(Object v) {
		if (v == null) {
			return "NULL";
		}
		if (v instanceof Number) {
			return v.toString();
		}
		if (v instanceof Date) {
			// Dates are written to the millisecond.
			return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) v) + "'";
		}
		return "'" + YFCEntityDBHome.fixDBString(v.toString()) + "'";
	}

	/**
	 * The condition of the node without WHERE, with its values bound as parameters.
	 */
	public PLTQueryBuilder conditions(EntityNode node) {
		PLTQueryBuilder qb = node.dbHome.getWhereClausePS(node.element);
		String table = node.dbHome.getTableName();
		for (EntityNode child : node.children) {
			// AND goes in only when a condition precedes it, so the clause never starts with AND.
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			String childTable = child.dbHome.getTableName();
			// Correlated subquery: each column map pair ties a child column to its parent column,
			// e.g. two pairs give "C.A = P.X AND C.B = P.Y".
			qb.append(" EXISTS ( SELECT '1' FROM " + childTable + " WHERE");
			RelationShip.ColumnMap[] map = child.relationShip.getColMap();
			for (int i = 0; i < map.length; i++) {
				qb.append((i > 0 ? " AND " : " ") + childTable + "." + map[i].getName() + " = " + table + "."
						+ map[i].getParentName());
			}
			// Recursion nests one EXISTS per level of relationship elements.
			PLTQueryBuilder childCond = conditions(child);
			if (childCond.hasQueryAdded()) {
				// With an empty column map the child condition follows WHERE directly, without
				// AND.
				qb.append(map.length > 0 ? " AND" : "").appendQueryBuilder(childCond);
			}
			qb.appendCloseParenthesis();
		}
		return qb;
	}
}
