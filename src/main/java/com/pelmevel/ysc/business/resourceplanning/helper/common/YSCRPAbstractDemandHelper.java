package com.pelmevel.ysc.business.resourceplanning.helper.common;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPDemandAggregate;
import com.pelmevel.shared.ysc.resourceplanning.YSCRPDemandHelper;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aggregates planned demand of one entity: the rows of the entity's table selected by the entity
 * element of the input (its attributes, with the usual QryType / From / To forms) are grouped by
 * the values of the group-by attributes (XML names of the entity). Subclasses give the table.
 */
public abstract class YSCRPAbstractDemandHelper implements YSCRPDemandHelper {

	/**
	 * The entity element of a demand input: the first child of the root that is not
	 * GroupByAttributes, or null.
	 */
	public static YFCElement getEntityElement(YFSContext ctx, YFCDocument inDoc) {
		// The first child that is not GroupByAttributes is taken as the entity whatever its name.
		// Later children are ignored.
		for (Iterator i = inDoc.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement child = (YFCElement) i.next();
			if (!"GroupByAttributes".equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The home of the entity whose rows are the demands.
	 */
	protected abstract YFCEntityDBHome getDBHome();

	/**
	 * Groups the selected rows in the order first met. The entity here has no completion state,
	 * so every selected row is demand whether or not backlog is considered.
	 */
	public Collection getAggregatedDemands(YFSContext ctx, YFCDocument inDoc, Set groupByAttributes, boolean considerBacklog) {
		YFCElement entityElem = getEntityElement(ctx, inDoc);
		YFCEntityDBHome home = getDBHome();
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		// With no entity element there is no condition, and every row of the table is a demand.
		if (entityElem != null) {
			qb.appendQueryBuilder(home.getWhereClausePS(entityElem));
		}
		List rows = home.listWithWhere(ctx, qb, Integer.MAX_VALUE);
		Map<List<String>, Aggregate> groups = new LinkedHashMap<List<String>, Aggregate>();
		for (Object o : rows) {
			YFCEntity row = (YFCEntity) o;
			List<String> values = new ArrayList<String>();
			// The values follow the set's iteration order. getXML writes them back by walking the
			// same set, so names and values line up only while that order holds.
			for (Object name : groupByAttributes) {
				Object v = row.getAttrForXMLName((String) name);
				// Null becomes "", so a row with a null value and one with an empty value fall
				// into one group.
				values.add(v == null ? "" : v.toString());
			}
			// List keys compare by content. Example with ShipNode, Status and rows (N1,1100),
			// (N1,1100), (N2,1100): two groups, with 2 and 1 demands.
			Aggregate a = groups.get(values);
			if (a == null) {
				a = new Aggregate(groupByAttributes, values);
				groups.put(values, a);
			}
			a.demands.add(row);
		}
		return new ArrayList<Aggregate>(groups.values());
	}

	/**
	 * One group: the group-by values and the rows in it.
	 */
	static class Aggregate implements YSCRPDemandAggregate {
		private final Set names;
		private final List<String> values;
		private final List<YFCEntity> demands = new ArrayList<YFCEntity>();

		Aggregate(Set names, List<String> values) {
			this.names = names;
			this.values = values;
		}

		/**
		 * Writes the group-by values and NumberOfDemands on the element and, when the template
		 * has a child named like the entity, one such child per row shaped by it.
		 */
		public void getXML(YFCElement elem, YFCElement template) {
			int i = 0;
			for (Object name : names) {
				elem.setAttribute((String) name, values.get(i++));
			}
			elem.setAttribute("NumberOfDemands", String.valueOf(demands.size()));
			for (YFCEntity row : demands) {
				// The template child is looked up by the row's entity XML name.
				YFCElement childTemplate = template == null ? null : template.getChildElement(row.getDBHomeInstance().getEntity().getXMLName());
				if (childTemplate != null) {
					// A row without a matching template child is only counted in NumberOfDemands.
					elem.importNode(row.getXML(YFCDocument.createDocument("Demand"), childTemplate));
				}
			}
		}
	}
}
