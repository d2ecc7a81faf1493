/*
 * Backslash-escapes search syntax characters in values, using a short list for non-analyzed fields
 * and a Lucene syntax list for analyzed ones.
 */
package com.pelmevel.ssi.provider.search.qb;

import com.pelmevel.yfc.util.YFCCommon;

public class SpecialCharUtils {
	
	private static final String[] esSpecialChars = "{,},[,\",~, ,&".split(",");
	private static final String[] luceneSpecialChars = "\\,+,-,&&,||,!,(,),{,},[,],^,\",~,*,?,:".split(",");
	private static final char escapeBy = '\\';
	
	/**
	 * Expects a non-null value, unlike the process methods, which return void input unchanged.
	 */
	public static boolean hasSpecialCharactersForNonAnalyzed(final String value){
		for (String str : esSpecialChars) {
			if(value.indexOf(str) == -1){
				continue;
			}
			return true;
		}
		return false;
	}

	public static String processSpecialCharactersForNonAnalyzed(String value){

		if (!YFCCommon.isVoid(value)){
			for (String str : esSpecialChars) {
				if(value.indexOf(str) == -1){
					continue;
				}
				// Every occurrence is escaped, so "red shirt" becomes "red\ shirt".
				value = value.replace(str , escapeBy + str);
			}
		}
		return value;
	}

	public static String processSpecialCharactersForAnalyzed(String value){
		if (!YFCCommon.isVoid(value)){
			// Backslash is first in the list, so backslashes added for later characters are not
			// escaped again; double quotes are left as they are.
			for (String str : luceneSpecialChars) {
				if(value.indexOf(str) == -1){
					continue;
				}
				if("\"".equals(str)){
					value = value.replace(str , str);
				}
				else{
					value = value.replace(str , escapeBy + str);	
				}
			}
		}
		return value;
	}
	
	
}
