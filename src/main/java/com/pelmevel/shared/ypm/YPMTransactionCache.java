package com.pelmevel.shared.ypm;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * What the pricing module keeps for one transaction: whether the refresh of the pricing rule
 * cache and of the price list header cache was already asked for in it.
 */
public class YPMTransactionCache {

	private boolean pricingRuleRefreshJobSubmitted;
	private boolean priceListRefreshJobSubmitted;

	/**
	 * Tells whether the pricing rule cache refresh was already submitted in the transaction; the
	 * first call records it as submitted (the caller submits it) and answers false.
	 */
	public boolean isPricingRuleRefreshJobSubmitted(YFSContext ctx) {
		// The flag is read before it is set, so the first call answers false and every later call
		// true. The refresh is then submitted once per transaction. ctx is not used.
		boolean submitted = pricingRuleRefreshJobSubmitted;
		pricingRuleRefreshJobSubmitted = true;
		return submitted;
	}

	/**
	 * Tells whether the price list header cache refresh was already submitted in the
	 * transaction; the first call records it as submitted (the caller submits it) and answers
	 * false.
	 */
	public boolean isPriceListRefreshJobSubmitted(YFSContext ctx) {
		// This is the same test-and-set as for the pricing rule refresh, with its own flag, so the
		// two refreshes are tracked apart.
		boolean submitted = priceListRefreshJobSubmitted;
		priceListRefreshJobSubmitted = true;
		return submitted;
	}
}
