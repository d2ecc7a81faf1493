/*
 * Supplies a custom API hook whose method accepts its arguments and does nothing.
 */
package com.pelmevel.ysc.util;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public class DoNothingCustomAPI {
    public void doNothing(YFSEnvironment env, Document doc) throws Exception {
    }
}
