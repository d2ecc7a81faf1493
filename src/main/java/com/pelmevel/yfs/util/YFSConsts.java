package com.pelmevel.yfs.util;

/**
 * Constants shared by the order-management classes, which take them in by implementing this
 * interface.
 */
public interface YFSConsts {
}
