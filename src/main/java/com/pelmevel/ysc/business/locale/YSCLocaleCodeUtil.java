/*
 * Builds locale codes of the form language[_country[_variant]] and finds a customer's default
 * currency. getLocaleCode starts from the context's display locale, tries shorter and shorter
 * forms of it against the given checker, and falls back to the install defaults row.
 * getDefaultCurrency uses the customer's own currency first and otherwise the currency of the
 * organization's locale.
 */
package com.pelmevel.ysc.business.locale;

import com.pelmevel.shared.dbclasses.YFS_Install_DefaultsDBHome;
import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.shared.dbi.YFS_Customer;
import com.pelmevel.shared.dbi.YFS_Install_Defaults;
import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

public class YSCLocaleCodeUtil {

	private static YFCLogCategory LOG = YFCLogCategory.instance(YSCLocaleCodeUtil.class); 

	/**
	 * Appends country and variant only when they are not void, so language "en", country "US" and
	 * an empty variant give "en_US".
	 */
	public static String getBaseLocaleCode(YFSContext ctx){
		YFS_Install_Defaults oDefault = YFS_Install_DefaultsDBHome.getInstance().selectWithPK(ctx,
				"DEFAULT");
		String sLanguageCode = oDefault.getLanguage();
		if(!YFCCommon.isVoid(oDefault.getCountry()))
			sLanguageCode += "_" + oDefault.getCountry();
		if(!YFCCommon.isVoid(oDefault.getVariant()))
			sLanguageCode += "_" + oDefault.getVariant();
		return sLanguageCode;
	}

	public static String getLocaleCode(YFSContext ctx,
			YSCLocaleCodeChecker oMatcher){
		LOG.beginTimer("getLocaleCode");
		try{
			String sLanguageCode = ctx.getDisplayLocalizedFieldInLocale();
			if(YFCCommon.isVoid(sLanguageCode)){
				LOG.debug("Using base locale");
				return getBaseLocaleCode(ctx);
			}
			// Only the first three underscore-separated parts are ever used, and any further parts
			// are ignored.
			String[] arrCodes = sLanguageCode.split("_");
			// i is the last part index appended, so "fr_CA_X" tries "fr_CA_X", then "fr_CA", then
			// "fr"; the j<length bound means a one-part code like "fr" is simply tried three
			// times.
			for(int i=2; i>=0; i--){
				sLanguageCode = arrCodes[0];
				for(int j=1; j<=i && j<arrCodes.length; j++){
					sLanguageCode += ("_" + arrCodes[j]);
				}
				if(LOG.isDebugEnabled()){
					LOG.debug("Analyzing locale: " + sLanguageCode);
				}
				if(oMatcher.doesLocaleExist(sLanguageCode)){
					if(LOG.isDebugEnabled()){
						LOG.debug("Using locale: " + sLanguageCode);
					}
					return sLanguageCode;
				}
			}
			// Reached when no form of the display locale matched the checker.
			LOG.debug("Using base locale");
			return getBaseLocaleCode(ctx);
		}finally{
			// Stops the timer on every exit, including the early returns above.
			LOG.endTimer("getLocaleCode");
		}
	}
	
	/**
	 * Returns the default currency of the customer. The default currency is identified
	 * from the following order
	 * - from YFS_CUSTOMER (if available)
	 * - YFS_LOCALE (for the default locale of the organization)
	 * 
	 * @param yfsContext
	 * @param sOrganizationCode
	 * @param oCustomer
	 * @return String - Currency of the customer. 
	 */
	public static String getDefaultCurrency(YFSContext yfsContext, String sOrganizationCode, YFS_Customer oCustomer)
	{
		String sCurrency = null;
		if(oCustomer != null && !YFCCommon.isVoid(oCustomer.getDefaultCurrency()))
		{
			sCurrency = oCustomer.getDefaultCurrency();
		}
		
		if(!YFCCommon.isVoid(sCurrency))
		{
			return sCurrency;
		}
		
		// Only reached when the customer is null or has no default currency; the organization's
		// locale code then selects the YFS_Locale row.
		String sLocaleCode = YCPFactory.getInstance().getOrganization(yfsContext, sOrganizationCode).getLocale_Code();
		
		YFS_Locale oLocale = YFS_LocaleDBHome.getInstance().selectWithLocaleCode(yfsContext, sLocaleCode); 
		
		if(oLocale != null)
		{
			sCurrency = oLocale.getCurrency();
		}
		// Null when the customer has no currency and no locale row matches.
		return sCurrency;
	}
}
