package com.pelmevel.shared.ysc;


/**
 * Literal values (attribute names, flags) shared by the API classes that implement it.
 */
public interface YSCLiterals {

}
