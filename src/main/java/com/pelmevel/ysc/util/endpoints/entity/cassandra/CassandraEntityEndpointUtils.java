package com.pelmevel.ysc.util.endpoints.entity.cassandra;

import com.pelmevel.yfc.util.YFCDoubleUtils;

public enum CassandraEntityEndpointUtils {
  INSTANCE;
  
  /**
   * 30 * 24 * 60 * 60 = 2,592,000 seconds. This is an int constant that every enum user reads from
   * INSTANCE.
   */
  public final int THIRTY_DAYS_IN_SECS = 30 * 24 * 60 * 60;
  
  /**
   * Multiplies the value by ten raised to the given precision and rounds the result
   * to a whole number.
   * 
   * Counters are stored as whole numbers, so the scaled value is rounded rather than
   * truncated.
   */
  public double getCounterDouble(double value, int precision) {
    // Example: value 1.5 with precision 2 gives 1.5 * 10^2 = 150.0, and rounding to 0 places
    // keeps it 150.
    return YFCDoubleUtils.roundOff(
        value * Math.pow(10.0d, precision),
        0
        );
  }
}
