package com.pelmevel.yfc.entityapi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * The generic entity API of one entity: list, get, create, modify, delete and manage its rows
 * through its DB home, as beans of the registered class, writing the output with the template
 * given (every attribute without one); a one-row output is named as the template's root.
 * <ul>
 * <li>list: each input attribute naming a column filters on it, compared as its QryType says
 * (EQ by default; NE, GT, GE, LT, LE, LIKE, FLIKE, BETWEEN with From/To+Name, VOID, NOTVOID;
 * ISNULL and NOTNULL as VOID and NOTVOID, which apply also without the attribute);
 * CallingOrganizationCode filters the organization (else enterprise) column left without a value;
 * A ComplexQuery child (Operator AND or OR over And/Or groups of Exp Name Value [QryType]) is
 * joined to them with AND, so is each child named after a relationship (such as
 * SyncProfileSubscriptionList): a related row must match it (YFCQueryBuilder).
 * MaximumRecords limits the rows; an OrderBy/Attribute Name
 * [Desc="Y"] list orders them.
 * The output is NameList with one Name element a row, or named as the template's root and
 * its first child.</li>
 * <li>get: the row of the primary key given, else the first row the attributes match; null when
 * there is none.</li>
 * <li>create / modify / delete: the bean reads the input and is inserted, updated or deleted;
 * modify and delete need the key of a row that exists.</li>
 * <li>manage: the row of the primary key, else of the unique key the definition names, is
 * deleted with Operation="Delete", else modified; without such a row a new one is created.</li>
 * </ul>
 */
public class YFCEntityApiImpl {

	private final YFCEntityDBHome<YFCEntity<?>, YFCEntity<?>> home;

	/**
	 * The API of a DB home's entity, whose rows are made as beans of the given class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public YFCEntityApiImpl(YFCEntityDBHome home, Class beanClass) {
		this.home = home;
		// Without a bean class, the home keeps the class it already had.
		if (beanClass != null) {
			home.setEntityClass(beanClass);
		}
	}

	/**
	 * The DB home of the entity.
	 */
	public YFCEntityDBHome<YFCEntity<?>, YFCEntity<?>> getDBHome() {
		return home;
	}

	/**
	 * Runs an operation on the input, writing the output with the template.
	 */
	public YFCDocument invoke(YFSContext ctx, String operation, YFCDocument input, YFCElement template) {
		YFCElement in = input.getDocumentElement();
		if ("list".equals(operation)) {
			return list(ctx, in, template);
		}
		YFCElement rowTemplate = template;
		// The key lookup runs for every operation but list; create ignores its result and always
		// inserts a new row.
		YFCEntity<?> e = findByKey(ctx, in);
		if ("get".equals(operation)) {
			// The attribute search runs only when the primary key is not given in full, so a full
			// key that finds no row gives null. buildWhere sets no order, so which matching row
			// comes back is left to listWithWhere.
			if (e == null && !hasKey(in)) {
				List<YFCEntity<?>> l = home.listWithWhere(ctx, buildWhere(in), 1);
				e = l.isEmpty() ? null : (YFCEntity<?>) l.get(0);
			}
			return e == null ? null : toDocument(e, rowTemplate);
		}
		if ("manage".equals(operation)) {
			// The unique key is tried only when the primary key is incomplete.
			if (e == null && !hasKey(in)) {
				e = findByUniqueKey(ctx, in);
			}
			// Operation is matched in any case (Delete, DELETE); a delete that finds no row fails
			// below.
			if ("Delete".equalsIgnoreCase(in.getAttribute("Operation"))) {
				operation = "delete";
			} else {
				operation = e == null ? "create" : "modify";
			}
		}
		if ("create".equals(operation)) {
			e = (YFCEntity<?>) home.newEntity();
			e.setDBContext(ctx);
			e.readXML(in);
			e.insert();
		} else {
			// Modify and delete need an existing row; YFC0006 carries the table and the input
			// text.
			if (e == null) {
				YFCException ex = new YFCException("YFC0006", "Record not found");
				ex.setAttribute("Table", home.getTableName());
				ex.setAttribute("Input", in.getString());
				throw ex;
			}
			if ("modify".equals(operation)) {
				e.readXML(in);
				e.update();
			} else if ("delete".equals(operation)) {
				e.delete();
			} else {
				// Any other operation name fails with YCP0048.
				throw new YFCException("YCP0048", operation + home.getXMLName());
			}
		}
		return toDocument(e, rowTemplate);
	}

	private YFCDocument toDocument(YFCEntity<?> e, YFCElement rowTemplate) {
		YFCDocument out = YFCDocument.createDocument();
		// The root is named after the template's root, or else the entity's XML name.
		YFCElement row = e.getXML(out, rowTemplate, rowTemplate == null ? home.getXMLName() : rowTemplate.getNodeName());
		out.getDocument().appendChild(row.getDOMNode());
		return out;
	}

	private boolean hasKey(YFCElement in) {
		for (Attribute a : home.getEntity().getPrimaryKeyAttributes()) {
			String v = in.getAttribute(a.getXMLName());
			if (v == null || v.trim().length() == 0) {
				return false;
			}
		}
		// Every primary key attribute must be non-blank. An entity with no primary key attributes
		// never has a key, so findByKey always gives null for it.
		return home.getEntity().getPrimaryKeyAttributes().length > 0;
	}

	private YFCEntity<?> findByKey(YFSContext ctx, YFCElement in) {
		if (!hasKey(in)) {
			return null;
		}
		Attribute[] pk = home.getEntity().getPrimaryKeyAttributes();
		Object[] keys = new Object[pk.length];
		for (int i = 0; i < pk.length; i++) {
			// The values go to the lookup as given, untrimmed; the trim in hasKey only decides
			// whether a value is blank.
			keys[i] = in.getAttribute(pk[i].getXMLName());
		}
		return (YFCEntity<?>) home.selectWithPK(ctx, keys);
	}

	/**
	 * The row whose unique key the input gives in full; null when it gives no such key or no row
	 * has it.
	 */
	private YFCEntity<?> findByUniqueKey(YFSContext ctx, YFCElement in) {
		Attribute[] uk = home.getEntity().getUniqueKeyAttributes();
		if (uk.length == 0) {
			return null;
		}
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		for (Attribute a : uk) {
			String v = in.getAttribute(a.getXMLName());
			// Any blank part of the unique key gives null, so manage then creates a row.
			if (v == null || v.trim().length() == 0) {
				return null;
			}
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			condition(qb, a, "=", v);
		}
		List<YFCEntity<?>> l = home.listWithWhere(ctx, qb, 1);
		return l.isEmpty() ? null : (YFCEntity<?>) l.get(0);
	}

	private YFCDocument list(YFSContext ctx, YFCElement in, YFCElement template) {
		PLTQueryBuilder qb = buildWhere(in);
		YFCElement orderBy = in.getChildElement("OrderBy");
		if (orderBy != null) {
			for (YFCElement a : orderBy.getChildren("Attribute")) {
				// With OrderBy, only its attributes order the rows, and Desc is read as a flag (Y,
				// true or 1). Without it, rows follow the primary key columns.
				qb.appendOrderBy(home.getColumnName(a.getAttribute("Name")) + (a.getBooleanAttribute("Desc") ? " DESC" : ""));
			}
		} else {
			for (Attribute a : home.getEntity().getPrimaryKeyAttributes()) {
				qb.appendOrderBy(a.getColumnName());
			}
		}
		// Absent or empty MaximumRecords means no limit; "10.9" reads as 10.
		int max = in.getIntAttribute("MaximumRecords", Integer.MAX_VALUE);
		YFCElement rowTemplate = template == null ? null : template.getFirstChildElement();
		// Without a template, the root is the XML name plus List (Name gives NameList) and rows
		// are named as the entity.
		YFCDocument out = YFCDocument.createDocument(template == null ? home.getXMLName() + "List" : template.getNodeName());
		String rowName = rowTemplate == null ? home.getXMLName() : rowTemplate.getNodeName();
		for (YFCEntity<?> o : home.listWithWhere(ctx, qb, max)) {
			out.getDocumentElement().appendChild(((YFCEntity<?>) o).getXML(out, rowTemplate, rowName));
		}
		return out;
	}

	/**
	 * The condition made of the input's attributes that name columns.
	 */
	public PLTQueryBuilder buildWhere(YFCElement in) {
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		Entity def = home.getEntity();
		Map<String, String> attrs = in.getAttributes();
		for (Map.Entry<String, String> entry : attrs.entrySet()) {
			Attribute a = def.getAttrForXMLName(entry.getKey());
			// The QryType attribute is found by exact name (StatusQryType for Status), and its
			// value is taken in any case, with ISNULL and NOTNULL turned into VOID and NOTVOID.
			String qryType = nullQryType(attrs.getOrDefault(entry.getKey() + "QryType", "EQ").toUpperCase());
			String value = entry.getValue();
			// Attributes naming no column are skipped; an empty value counts only for VOID and
			// NOTVOID.
			if (a == null || value == null || value.length() == 0 && !qryType.endsWith("VOID")) {
				continue;
			}
			String col = a.getColumnName();
			// Each condition after the first is joined with AND.
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			switch (qryType) {
			case "NE": condition(qb, a, "<>", value); break;
			case "GT": condition(qb, a, ">", value); break;
			case "GE": condition(qb, a, ">=", value); break;
			case "LT": condition(qb, a, "<", value); break;
			case "LE": condition(qb, a, "<=", value); break;
			// LIKE matches the value anywhere; FLIKE matches it only at the start.
			case "LIKE": qb.appendString(col, "LIKE", "%" + value + "%"); break;
			case "FLIKE": qb.appendString(col, "LIKE", value + "%"); break;
			case "VOID": qb.appendVoid(col); break;
			case "NOTVOID": qb.appendNotVoid(col); break;
			case "BETWEEN":
				qb.appendOpenParenthesis();
				// From and To default to the attribute's own value. Qty="5" FromQty="1" ToQty="9"
				// gives >= 1 AND <= 9; Qty="5" alone gives >= 5 AND <= 5.
				condition(qb, a, ">=", attrs.getOrDefault("From" + entry.getKey(), value));
				qb.appendAND();
				condition(qb, a, "<=", attrs.getOrDefault("To" + entry.getKey(), value));
				qb.appendCloseParenthesis();
				break;
			// Any other QryType compares with =.
			default: condition(qb, a, "=", value);
			}
		}
		// A VOID or NOTVOID (ISNULL, NOTNULL) QryType also applies when its attribute is not given.
		for (Map.Entry<String, String> entry : attrs.entrySet()) {
			String name = entry.getKey();
			// 7 is the length of "QryType", so StatusQryType names Status. Only QryTypes whose
			// attribute is absent are handled here; the others were handled in the first loop.
			if (!name.endsWith("QryType") || attrs.containsKey(name.substring(0, name.length() - 7))) {
				continue;
			}
			Attribute a = def.getAttrForXMLName(name.substring(0, name.length() - 7));
			String qryType = nullQryType(entry.getValue().toUpperCase());
			// Without the attribute, only VOID and NOTVOID mean anything; other QryTypes are
			// ignored.
			if (a == null || !qryType.endsWith("VOID")) {
				continue;
			}
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			if ("VOID".equals(qryType)) {
				qb.appendVoid(a.getColumnName());
			} else {
				qb.appendNotVoid(a.getColumnName());
			}
		}
		// CallingOrganizationCode names the organization whose configuration is read: it filters
		// the entity's organization (else enterprise) column when the input gives that no value.
		String calling = attrs.get("CallingOrganizationCode");
		String orgCol = def.getOrgColumnName() != null ? def.getOrgColumnName() : def.getEnterpriseColumnName();
		Attribute orgAttr = orgCol == null ? null : def.getAttributeByColumnName(orgCol);
		// Applies only when the entity has such a column with an attribute and the input leaves
		// that attribute absent or empty.
		if (calling != null && calling.length() > 0 && orgAttr != null && in.getAttribute(orgAttr.getXMLName(), "").length() == 0) {
			if (qb.hasQueryAdded()) {
				qb.appendAND();
			}
			qb.appendString(orgCol, "=", calling);
		}
		// A ComplexQuery child (Operator AND or OR) joins its And/Or groups of Exp Name Value
		// [QryType] to the condition; a group with nothing in it matches nothing.
		YFCElement cq = in.getChildElement("ComplexQuery");
		if (cq != null) {
			// Any Operator but OR (any case) joins the groups with AND.
			boolean or = "OR".equalsIgnoreCase(cq.getAttribute("Operator"));
			// The parentheses keep an OR across groups from binding with the conditions before it.
			boolean outer = qb.hasQueryAdded() || cq.getFirstChildElement() != null;
			if (outer) {
				if (qb.hasQueryAdded()) {
					qb.appendAND();
				}
				qb.appendOpenParenthesis();
			}
			boolean first = true;
			for (YFCElement g : cq.getChildren()) {
				if (!first) {
					if (or) {
						qb.appendOR();
					} else {
						qb.appendAND();
					}
				}
				group(qb, def, g);
				first = false;
			}
			if (outer) {
				qb.appendCloseParenthesis();
			}
		}
		// Each child named after a relationship asks that a related row match it (an EXISTS).
		YFCElement related = YFCDocument.createDocument(in.getNodeName()).getDocumentElement();
		for (YFCElement c : in.getChildren()) {
			if (def.getRelationShip(c.getNodeName()) != null) {
				related.importNode(c);
			}
		}
		if (related.hasChildNodes()) {
			PLTQueryBuilder exists = new YFCQueryBuilder().conditions(home.getWhereClauseNodePS(null, related));
			// Nothing is appended when the related children yield no condition.
			if (exists.hasQueryAdded()) {
				if (qb.hasQueryAdded()) {
					qb.appendAND();
				}
				qb.appendQueryBuilder(exists);
			}
		}
		return qb;
	}

	private static void group(PLTQueryBuilder qb, Entity def, YFCElement g) {
		// A group tagged Or (any case) joins its members with OR; any other tag joins them with
		// AND.
		boolean or = "Or".equalsIgnoreCase(g.getTagName());
		qb.appendOpenParenthesis();
		boolean first = true;
		for (YFCElement c : g.getChildren()) {
			if (!first) {
				if (or) {
					qb.appendOR();
				} else {
					qb.appendAND();
				}
			}
			first = false;
			// Any child but Exp is read as a nested group.
			if (!"Exp".equals(c.getTagName())) {
				group(qb, def, c);
				continue;
			}
			Attribute a = def.getAttrForXMLName(c.getAttribute("Name"));
			if (a == null) {
				// A Name that is not an attribute of the entity fails with YFC0006.
				throw new YFCException("YFC0006", "Unknown attribute " + c.getAttribute("Name"));
			}
			String value = c.getAttribute("Value");
			String qryType = c.getAttribute("QryType");
			// Exp knows no VOID, NOTVOID or BETWEEN; those and any other unknown QryType compare
			// with =.
			switch (qryType == null ? "EQ" : qryType.toUpperCase()) {
			case "NE": condition(qb, a, "<>", value); break;
			case "GT": condition(qb, a, ">", value); break;
			case "GE": condition(qb, a, ">=", value); break;
			case "LT": condition(qb, a, "<", value); break;
			case "LE": condition(qb, a, "<=", value); break;
			case "LIKE": qb.appendString(a.getColumnName(), "LIKE", "%" + value + "%"); break;
			case "FLIKE": qb.appendString(a.getColumnName(), "LIKE", value + "%"); break;
			default: condition(qb, a, "=", value);
			}
		}
		// An empty Or group adds 1 = 0 and matches no row; an empty And group adds 1 = 1 and
		// matches every row.
		if (first) {
			qb.append(or ? "1 = 0" : "1 = 1");
		}
		qb.appendCloseParenthesis();
	}

	private static String nullQryType(String qryType) {
		// The endsWith("VOID") checks in buildWhere rely on this mapping to catch both forms.
		return "ISNULL".equals(qryType) ? "VOID" : "NOTNULL".equals(qryType) ? "NOTVOID" : qryType;
	}

	private static void condition(PLTQueryBuilder qb, Attribute a, String op, String value) {
		if (a.isNumeric()) {
			// Numbers go through BigDecimal of the trimmed text: " 12.50 " gives 12.5 and "1e3"
			// gives 1000.0; other text throws NumberFormatException.
			qb.appendDouble(a.getColumnName(), op, new BigDecimal(value.trim()).doubleValue());
		} else if (a.isTimestamp()) {
			qb.appendYTimestamp(a.getColumnName(), op, YFCEntity.parseTimestamp(value));
		} else {
			// Strings are compared as given, untrimmed.
			qb.appendString(a.getColumnName(), op, value);
		}
	}
}
