package com.pelmevel.ssi.utils;

import com.sterlingcommerce.woodstock.util.frame.colony.Colony;
import com.sterlingcommerce.woodstock.util.frame.colony.ColonyPool;
import com.sterlingcommerce.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.shared.dbclasses.YFS_Order_HeaderDBHome;
import com.pelmevel.shared.dbi.YFS_Order_Header;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SCUtils {
	private static final YFCLogCategory logger = YFCLogCategory.instance(SCUtils.class);
	public static YFCElement getXML(YFCEntity entity) {
		return getXML(Utils.getIndexName(entity), entity);
	}

	/**
	 * Builds the entity XML with the index template and always stamps ColonyId, which may be null
	 * if neither lookup finds one.
	 */
	public static YFCElement getXML(String indexName, YFCEntity entity) {
		YFCDocument doc = YFCDocument.createDocument(indexName);
		YFCElement elem = entity.getXML(doc, Utils.getIndexTemplate(indexName).getDocumentElement());
		String colonyId = getColonyId(entity);
		elem.setAttribute("ColonyId", colonyId);		
		return elem;
	}

	/**
	 * The entity's resolved pool is tried first; the DB context's pool resolver is the fallback
	 * when that yields no colony id.
	 */
	private static String getColonyId(YFCEntity entity) {
		String colonyId = null;		
		ColonyPool colonyPool = entity.getResolvedPool();
		if(null != colonyPool) {
			Colony colony = colonyPool.getColony();
			if(null != colony) {
				colonyId = colony.getColonyId();				
			}
			if(logger.isVerboseEnabled()) {
				logger.verbose("colonyPool:colonyId|tableType|pool:" + colonyId + "|" + colonyPool.getTableType() + "|" + colonyPool.getPoolId());
			}
		} 
		if(YFCCommon.isVoid(colonyId)) {
			colonyId = getColonyId(entity.getDBContext());
		}
		return colonyId;
	}

	private static String getColonyId(YFCDBContext context) {
		String colonyId = null;
		PoolNameResolver poolNameResolver = context.getPoolResolver();
		if(null != poolNameResolver) {
			colonyId = poolNameResolver.getColonyId();
			try {
				if(logger.isVerboseEnabled()) {
					// getTableType or getPoolId may throw SQLException; it is only printed so the
					// colony id still returns.
					logger.verbose("poolNameResolver:colonyId|tableType|pool:" + colonyId + "|" + poolNameResolver.getTableType() + "|" + poolNameResolver.getPoolId());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return colonyId;
	}

	/**
	 * ColonyId is the one field used to find which shard holds a document.
	 */
	public static String[] getFieldsForShardIdentificationSearch() {
		return new String[] {"ColonyId"};
	}

	/**
	 * this function can be used to override the return fields for a given search
	 * 
	 * @param index This is the XML name for which search is happening
	 * @param type one of many
	 * @return null if no return fields
	 */
	public static String[] getReturnableFields(String index, String type) {
		return null;
	}

	/**
	 * Certain data could be read by search but should not be indexed based on different conditions.
	 * e.g. Entities which have soft delete can be read from database but hidden from search 
	 * till a certain stage in the business process is reached, and beyond which should show up in search.
	 * Same for its deletion.
	 * This function could also be used to bypass indexing of demo or corrupt data. 
	 * @param entity
	 * @return true if entity can be indexed
	 */
	public static boolean canEntityBeIndexed(YFCEntity entity) {
		// Currently every entity is indexable; the order and shipment branch applies no condition.
		boolean bIndex = true;

		if (entity instanceof YFS_Order_Header || entity instanceof YFS_Shipment) {
			/* 
			 * put some condition about order type used for orders and invoices, be it repeated for demo orders
			 * put some condition about coontains hold and is not released,.be it repeated for held orders
			 */
		}

		return bIndex;
	}

	/**
	 * @param indexName
	 * @param indexDoc 
	 * @return false if api should not search on the index
	 */
	public static boolean canApiSearchOnIndex(String indexName, YFCDocument indexDoc) {
		// ReadFromHistory values Y or B (any case, spaces trimmed) mean the API must not search
		// the index.
		String readFromHistory = indexDoc.getDocumentElement().getAttribute("ReadFromHistory");
		if(!YFCCommon.isStringVoid(readFromHistory)) {
			readFromHistory = readFromHistory.trim().toUpperCase();
			if (YFCCommon.equals(readFromHistory, "B", false) ||  YFCCommon.equals(readFromHistory, "Y", false)) {
				return false; //ReadFromHistory as Y|B
			}
		}
		return true;
	}

	public static void insistNoWaitReadMode(YFCEntity entity) {
		// Only Shipment index entities are switched to no-wait read mode; others are untouched.
		if(YFCCommon.equals("Shipment", Utils.getIndexName(entity))) {
			entity.setAttribute("UpdNoWaitReadMode", "Y");
		}
	}

	public static boolean insistNoLockReadMode(YFCEntity entity) {
		if(YFCCommon.equals("Shipment", Utils.getIndexName(entity))) {
			return true;
		}
		return false;
	}

	/**
	 * Maps singular child names to their plural container names for order input.
	 */
	static Map<String, String> orderTransformMap = new HashMap<String, String>();
	static {
		orderTransformMap.put("PaymentMethod", "PaymentMethods");
		orderTransformMap.put("OrderLine", "OrderLines");
	}

	public static void transformInputBeforeProcessing(String indexName, YFCElement inElem) {
		// Applies only when the index is the order header's XML name; null input is ignored.
		if(inElem!=null && YFCCommon.equals(YFS_Order_HeaderDBHome.getInstance().getXMLName(), indexName)) {
			for(String nodeName : orderTransformMap.keySet()) {
				YFCElement childElem = inElem.getChildElement(nodeName);
				if(!YFCObject.isVoid(childElem)) {
					// The container is created when absent and receives an imported copy of the
					// singular child; the original child stays in place.
					YFCElement newChildElem = inElem.getChildElement(orderTransformMap.get(nodeName), true);
					newChildElem.importNode(childElem);					
				}
			}
		}
	}
}
