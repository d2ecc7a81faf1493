package com.pelmevel.shared.ycp.print;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * A print adapter other than Loftware, named by YFS_PRINT_ADAPTER.IMPL_CLASS_NAME and created
 * through its no-argument constructor. It receives one Print document per print run:
 * &lt;Print LabelFormatFile MappingXML PrintDir NoOfCopy&gt;&lt;Apis&gt;&lt;Api Name&gt;&lt;Output&gt;...&lt;/Output&gt;&lt;/Api&gt;&lt;/Apis&gt;&lt;PropertyXml&gt;...&lt;/PropertyXml&gt;&lt;/Print&gt;.
 */
public interface YCPPrintAdapter {

	/**
	 * Prints the documents described by the Print document.
	 */
	void print(YFSEnvironment env, YFCDocument printDoc);
}
