/*
 * Checks YCPCapacityUtil through its singleton in two ways. The first test checks whether
 * dimensions built in the default locale fit capacities built in that locale, and needs no
 * database. The second test seeds unit-of-measure conversion rows and its own context, then
 * converts item dimensions into the locale's units.
 */
package com.pelmevel.ycp.business.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.shared.dbi.YFS_Item_UOM;
import com.pelmevel.shared.ycp.YCPCapacity;
import com.pelmevel.shared.ycp.YCPDimension;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCLocale;
import org.junit.jupiter.api.Test;

/**
 * Capacity fit checks and conversion of item dimensions to a locale's units.
 */
public class YCPCapacityUtilTest {

	@Test
	public void fitsByWeightAndEdges() {
		YCPCapacityUtil util = YCPCapacityUtil.getInstance();
		YFCLocale loc = YFCLocale.getDefaultLocale();
		YCPCapacity cap = util.getCapacityImpl(loc, 10, 10, 10, 0, 50);
		// A weight of 10 fits against the 50 given as the capacity's last argument, while 60 does
		// not.
		assertTrue(util.canFit(cap, util.getDimensionImpl(loc, 5, 5, 5, 10), 1));
		assertFalse(util.canFit(cap, util.getDimensionImpl(loc, 5, 5, 5, 60), 1));
		// rotated item fits; too many items exceed the volume; one edge too long does not fit
		assertTrue(util.canFit(util.getDimensionImpl(loc, 2, 5, 3, 1), util.getDimensionImpl(loc, 3, 2, 6, 5)));
		// Nine 5×5×5 items need 1125 against the 10×10×10 = 1000 of the capacity.
		assertFalse(util.canFit(cap, util.getDimensionImpl(loc, 5, 5, 5, 1), 9));
		// An 11-long edge exceeds the 10 edge, even though its volume of 11 is tiny.
		assertFalse(util.canFit(cap, util.getDimensionImpl(loc, 11, 1, 1, 1), 1));
		// a capacity known by volume only has unbounded edges
		assertTrue(util.canFit(util.getCapacityImpl(loc, 1000, 0, 50), util.getDimensionImpl(loc, 100, 1, 1, 1), 1));
		// INFINITE_CAPACITY accepts five items of 1e9 in every measure.
		assertTrue(util.canFit(YCPCapacityUtil.INFINITE_CAPACITY, util.getDimensionImpl(loc, 1e9, 1e9, 1e9, 1e9), 5));
	}

	@Test
	public void convertsItemDimensionsToLocaleUnits() throws Exception {
		TestDB.init();
		// The two factors are 12 from CAPFT to IN, and 0.5 from LBS to CAPKG.
		TestDB.sql("INSERT INTO YFS_UOM_CONVERSION (UOM_CONVERSION_KEY, CONVERSION_TYPE, FROM_UOM, TO_UOM, CONVERSION_FACTOR) VALUES ('CAPUC1', 'DEFAULT', 'CAPFT', 'IN', 12)",
				"INSERT INTO YFS_UOM_CONVERSION (UOM_CONVERSION_KEY, CONVERSION_TYPE, FROM_UOM, TO_UOM, CONVERSION_FACTOR) VALUES ('CAPUC2', 'DEFAULT', 'LBS', 'CAPKG', 0.5)");
		YCPContext ctx = new YCPContext("test", "test");
		try {
			YFS_Item_UOM uom = YFS_Item_UOM.newInstance(ctx);
			uom.setLength(2);
			uom.setLength_Uom("CAPFT");
			uom.setWidth(6);
			uom.setWidth_Uom("IN");
			uom.setHeight(1);
			uom.setHeight_Uom("CAPFT");
			uom.setWeight(3);
			uom.setWeight_Uom("CAPKG");
			// The expected lengths are 2 CAPFT to 24, 6 IN unchanged, and 1 CAPFT to 12. The
			// weight of 3 CAPKG is expected as 6, which is 3 divided by the LBS-to-CAPKG factor of
			// 0.5, so that row must be usable in reverse.
			YCPDimension d = YCPCapacityUtil.getInstance().convertDimensionToLocale(ctx, YFCLocale.getDefaultLocale(), uom);
			assertEquals(24, d.getLength(), 1e-6);
			assertEquals(6, d.getWidth(), 1e-6);
			assertEquals(12, d.getHeight(), 1e-6);
			assertEquals(6, d.getWeight(), 1e-6);
			// The volume overload turns 1, 2 and 3 CAPFT into 12, 24 and 36, giving a volume of 12
			// × 24 × 36 = 10368.
			d = YCPCapacityUtil.getInstance().convertDimensionToLocale(ctx, YFCLocale.getDefaultLocale(), 1, 2, 3, "CAPFT");
			assertEquals(12 * 24 * 36, d.getVolume(), 1e-6);
		} finally {
			ctx.close();
		}
	}
}
