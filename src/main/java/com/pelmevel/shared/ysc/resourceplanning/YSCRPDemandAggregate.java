package com.pelmevel.shared.ysc.resourceplanning;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * One group of planned demand.
 */
public interface YSCRPDemandAggregate {

	/**
	 * Writes the group onto the element, shaped by the template element.
	 */
	void getXML(YFCElement elem, YFCElement template);
}
