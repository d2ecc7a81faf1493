package com.pelmevel.yfs.util;

/**
 * Error codes shared by the order-management classes, which take them in by implementing this
 * interface.
 */
public interface YFSErrors {
}
