package com.ibm.sterling.afc.colony.indexer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Collection;

/**
 * Tells a list API which colonies hold the data its input asks for, from a search index.
 */
public interface PLTIndexingService {

	/**
	 * The colonies to run on for the index XML made of the API input; null when the index
	 * cannot tell and every colony must be read.
	 */
	Collection<String> getColoniesForExecution(YFSEnvironment env, String indexName, YFCDocument indexDoc);
}
