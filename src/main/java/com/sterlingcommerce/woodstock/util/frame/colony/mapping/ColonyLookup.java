package com.sterlingcommerce.woodstock.util.frame.colony.mapping;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.sterlingcommerce.woodstock.util.frame.colony.PoolNameResolver;

/**
 * Finds the colony a fact (such as an enterprise) belongs to.
 */
public class ColonyLookup {

	private static final ColonyLookup INSTANCE = new ColonyLookup();

	/**
	 * The single instance.
	 */
	public static ColonyLookup getInstance() {
		return INSTANCE;
	}

	/**
	 * The colony the context's statements currently run in: its ColonyId fact, else DEFAULT.
	 */
	public String getColonyId(YFCDBContext ctx, String factName, String factValue) {
		// factName and factValue are not used; the answer is the context's current colony.
		PoolNameResolver r = ctx == null ? null : ctx.getPoolResolver();
		// A null context, or a context without a resolver, gives DEFAULT.
		return r == null ? PoolNameResolver.DEFAULT_COLONY : r.getColonyId();
	}
}
