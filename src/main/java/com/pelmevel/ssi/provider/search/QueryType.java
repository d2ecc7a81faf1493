/*
 * Kinds of query an InputContext can report through getQueryType.
 */
package com.pelmevel.ssi.provider.search;

public enum QueryType {
  Standard,
  EntityXML,
  Custom;  
}
