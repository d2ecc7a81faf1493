/*
 * Base for store endpoints, whose helper turns a decimal counter into a whole value, for example
 * 1.25 with 2 implied decimals gives 125.
 */
package com.pelmevel.ysc.util;

import com.pelmevel.yfc.util.YFCDoubleUtils;

public abstract class Endpoint {

    /**
     * Evaluates to 2,592,000 seconds.
     */
    public static final int THIRTY_DAYS_IN_SECS = 30 * 24 * 60 * 60;
    protected double getCounterDouble(double counter, int numDecImpliedInEDD) {
         return YFCDoubleUtils.roundOff(counter * Math.pow(10,numDecImpliedInEDD),0);
     }
    
}
