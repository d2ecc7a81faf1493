package com.pelmevel.yfs.core;

import com.pelmevel.yfc.core.YFCObject;

/**
 * Base of the order-management business classes: the platform's null-safe value helpers
 * (isVoid, equals ...).
 */
public class YFSObject extends YFCObject {
}
