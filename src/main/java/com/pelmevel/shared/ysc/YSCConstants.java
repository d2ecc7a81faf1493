package com.pelmevel.shared.ysc;

import org.apache.lucene.util.Version;

/**
 * Constants of the ysc module; classes implement it to use them unqualified.
 */
public interface YSCConstants {

	/**
	 * The Lucene version that search index writers, analyzers and query parsers are built for.
	 */
	Version YSC_LUCENE_VERSION = Version.LUCENE_4_10_4;
}
