package com.pelmevel.yfs.util;

/**
 * The settings keys that name the platform's user exits.
 */
public interface YFSUserExistConsts {
}
