package com.pelmevel.ysc.util;

import com.pelmevel.yfs.util.YFSUserExistConsts;

/**
 * Class holding all the UE specific to YSC
 *
 */
public interface YSCUserExitConst extends YFSUserExistConsts {
	
	public static final String YSC_GET_ADDITIONAL_CUSTOMER_INFO_UE = "ysc.ue.getAdditionalCustomerInformation.class";
	/**
	 * This constant keeps the "ycp" prefix even though the constant name says YSC.
	 */
	public static final String YSC_DELETE_GDPR_DATA_UE = "ycp.ue.deleteGDPRData.class";

}
