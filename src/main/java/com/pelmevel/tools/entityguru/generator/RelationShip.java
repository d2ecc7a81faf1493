package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One relationship of an entity definition to another entity: its name (the XML name of the
 * list the related rows form, such as UserActivityList), the entity name of the related
 * (foreign) entity, and the column pairs that join them. Read from a Relationship element:
 * Name, ForeignEntity and ColumnMap children (Name: the foreign column, ParentColumn: the column
 * of the entity that holds the relationship).
 */
public class RelationShip {

	/**
	 * One joined column pair: a column of the foreign entity and the column of this entity it
	 * equals.
	 */
	public static class ColumnMap {

		private final String name;
		private final String parentName;

		/**
		 * A pair of the foreign column and this entity's column.
		 */
		public ColumnMap(String name, String parentName) {
			this.name = name;
			this.parentName = parentName;
		}

		/** The column of the foreign entity. */
		public String getName() {
			return name;
		}

		/** The column of the entity that holds the relationship. */
		public String getParentName() {
			return parentName;
		}
	}

	private final String name;
	private final String entityName;
	private final ColumnMap[] colMap;
	private final boolean single;

	/**
	 * Reads a Relationship element of an entity definition.
	 */
	public RelationShip(YFCElement e) {
		// Read before the name, because the name defaults to it.
		this.entityName = e.getAttribute("ForeignEntity");
		this.name = e.getAttribute("Name", entityName);
		// Only the exact text Single counts; a missing or other Type means a list of rows.
		this.single = "Single".equals(e.getAttribute("Type"));
		List<ColumnMap> l = new ArrayList<ColumnMap>();
		for (YFCElement c : e.getChildren("ColumnMap")) {
			// Without ParentColumn both sides use the same column, so Name="ORDER_HEADER_KEY"
			// joins ORDER_HEADER_KEY to ORDER_HEADER_KEY.
			l.add(new ColumnMap(c.getAttribute("Name"), c.getAttribute("ParentColumn", c.getAttribute("Name"))));
		}
		this.colMap = l.toArray(new ColumnMap[l.size()]);
	}

	/** The relationship's name: the XML name of the list of related rows. */
	public String getName() {
		return name;
	}

	/** The entity name of the related entity, such as User_Activity. */
	public String getEntityName() {
		return entityName;
	}

	/** Tells whether the relationship is to one row (Type="Single"), written as that row's element. */
	public boolean isSingle() {
		return single;
	}

	/** The joined column pairs. */
	public ColumnMap[] getColMap() {
		// This is the array itself, not a copy; replacing an entry changes the relationship.
		return colMap;
	}
}
