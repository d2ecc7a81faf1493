package com.pelmevel.util;

import com.pelmevel.shared.dbclasses.YFS_Uom_ConversionDBHome;
import com.pelmevel.shared.dbi.YFS_Uom_Conversion;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

/**
 * Converts quantities between units of measure with the factors of YFS_UOM_CONVERSION, a row
 * per conversion type and pair of units (value in FROM_UOM times CONVERSION_FACTOR gives the
 * value in TO_UOM); a pair configured only the other way round is divided by its factor.
 */
public class YFCUOMUtils {

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCUOMUtils.class);

	/**
	 * The value in sFromUOM converted to sToUOM by the factors of the conversion type. The same
	 * unit, or a void one, leaves the value as it is; a pair with no factor throws YCP0194.
	 */
	public double convertUOM(YFSContext ctx, String sFromUOM, String sToUOM, double dValue, String sConversionType) {
		// The unit names are compared with letter case.
		if (YFCObject.isVoid(sFromUOM) || YFCObject.isVoid(sToUOM) || sFromUOM.equals(sToUOM)) {
			return dValue;
		}
		YFS_Uom_Conversion oConv = getConversion(ctx, sConversionType, sFromUOM, sToUOM);
		if (oConv != null) {
			// 2 CASE to EACH with factor 12 gives 24.
			return dValue * oConv.getConversion_Factor();
		}
		// With only a CASE to EACH row of factor 12, converting 24 EACH to CASE gives 24 / 12 = 2.
		oConv = getConversion(ctx, sConversionType, sToUOM, sFromUOM);
		// A zero factor is skipped here rather than divided by. A zero forward factor is used
		// above and gives 0.
		if (oConv != null && oConv.getConversion_Factor() != 0d) {
			return dValue / oConv.getConversion_Factor();
		}
		if (cat.isDebugEnabled()) {
			cat.debug("No UOM conversion from " + sFromUOM + " to " + sToUOM + " of type " + sConversionType);
		}
		YFCException ex = new YFCException("YCP0194");
		ex.setAttribute("FromUOM", sFromUOM);
		ex.setAttribute("ToUOM", sToUOM);
		ex.setAttribute("ConversionType", sConversionType);
		throw ex;
	}

	private YFS_Uom_Conversion getConversion(YFSContext ctx, String sType, String sFrom, String sTo) {
		PLTQueryBuilder qb = new PLTQueryBuilder(YFS_Uom_ConversionDBHome.getInstance());
		qb.appendString("CONVERSION_TYPE", "=", sType);
		qb.appendAND().appendString("FROM_UOM", "=", sFrom);
		qb.appendAND().appendString("TO_UOM", "=", sTo);
		return YFS_Uom_ConversionDBHome.getInstance().selectWithWhere(ctx, qb);
	}
}
