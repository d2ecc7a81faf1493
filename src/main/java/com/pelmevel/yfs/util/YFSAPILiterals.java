package com.pelmevel.yfs.util;

/**
 * Element and attribute names of the API documents, which classes take in by implementing this
 * interface.
 */
public interface YFSAPILiterals {
}
