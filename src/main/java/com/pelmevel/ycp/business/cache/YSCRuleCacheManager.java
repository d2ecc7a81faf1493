package com.pelmevel.ycp.business.cache;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfs.common.YFSRuleManager;

@Deprecated
/**
 * @deprecated
 * Programs should make use of YFSRuleManager class to obtain the rule values.
 */
public class YSCRuleCacheManager {

   private static YSCRuleCacheManager instance = null;
   
   /**
    * The lazy check is not synchronized, so two threads calling at once can each construct an
    * instance; the class holds no state, so either works.
    */
   public static YSCRuleCacheManager getInstance(){
       if (instance == null) instance = new YSCRuleCacheManager();
       return instance;
   }
   
   protected YSCRuleCacheManager() {
   }
   

   
   /**
     * @deprecated
     * use YFSRuleManager.getSystemRules to get the rule value
     */
  @Deprecated
  public String getRuleValue(YFSContext ctx, YFCDataBuf dataBuf, String sGroupName, String sRuleName){
       // Pure delegation: the value comes from YFSRuleManager.getSystemRules with the same
       // arguments, and nothing is cached here.
       return YFSRuleManager.getSystemRules(ctx, dataBuf, sGroupName, sRuleName);
   }   
}
