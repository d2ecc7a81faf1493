/*
 * Adds predecessor lookup, cache-first loading of related beans and audit output to the
 * transaction approval status bean. getDeformattedPredecessorSeq strips S and C characters from
 * the previous-approver sequence, and getPredecessorApprovalStatuses uses the result to pick out
 * sibling statuses under the same violation. The two load overrides first search the other related
 * bean's already-loaded transaction info list for a matching key, and read through the superclass
 * only when no match is found. getAuditXML writes this status's audit detail and then the
 * approver's.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Transaction_Approval_Status;
import com.pelmevel.shared.dbi.YFS_Transaction_Approver;
import com.pelmevel.shared.dbi.YFS_Transaction_Violation;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom implementation class for <code>YFS_Transaction_Approval_Status</code>
 * extends the <code>YFS_Transaction_Approval_Status</code> generated DB interface class.
 * 
 * 
 */

public class YFS_Transaction_Approval_StatusImpl
        extends
            YFS_Transaction_Approval_Status {

    private static final YFCLogCategory cat = YFCLogCategory
            .instance(YFS_Transaction_Approval_Status.class);
    
    /**
     * Character class matching one S or one C; every such character is removed, not only prefixes.
     */
    private static final String REGEX = "[SC]";

    
    /**
     * Returns the comma-separated predecessor sequences with S and C removed, for example "S1,C2"
     * becomes "1,2"; a void value gives "".
     */
    public String getDeformattedPredecessorSeq() {
        String sPredApprPlanSeq = getPrevious_Approver_Sequence();
        if(!YFCObject.isVoid(sPredApprPlanSeq)){
            Pattern pattern = Pattern.compile(REGEX);
            Matcher matcher = pattern.matcher(sPredApprPlanSeq);
            sPredApprPlanSeq = matcher.replaceAll("");
            return sPredApprPlanSeq;
        }
        return "";
        
    }
    
    /**
     * Keeps statuses of the same violation whose approver shares this approver's group key and
     * whose sequence is listed as a predecessor; returns an empty list when there is no previous
     * sequence.
     */
    public List<YFS_Transaction_Approval_Status> getPredecessorApprovalStatuses(){
        List<YFS_Transaction_Approval_Status> ret = new ArrayList<YFS_Transaction_Approval_Status>();
        if(!YFCObject.isVoid(getPrevious_Approver_Sequence())){
            String sPredApprPlanSeq = getDeformattedPredecessorSeq();
            // Entries are not trimmed, so each must equal the sequence text exactly; "1, 2" would
            // yield " 2", which matches nothing.
            List<String> sSequences = Arrays.asList(sPredApprPlanSeq.split(","));
            List<YFS_Transaction_Approval_Status> allTASForVio = getTransaction_Violation().getTransaction_Approval_StatusList();
            for(YFS_Transaction_Approval_Status tas : allTASForVio){
                    if(tas.getTransaction_Approver().getApprover_Group_Key().equals(getTransaction_Approver().getApprover_Group_Key())){
                            // The sequence is compared as its toString text against the split
                            // entries.
                            if(sSequences.contains(tas.getApprover_Sequence().toString())){
                                    ret.add(tas);
                            }
                    }
                    
            }
        }
        return ret;
    }
    
    /**
     * Clears the violation when its key is void. Otherwise it reuses a matching violation from the
     * approver's transaction info, falling back to the superclass database load.
     */
    protected void loadtransaction_Violation() {
        cat.beginTimer("customloadTransactionViolation");
        try {
            if (YFCCommon.isVoid(getTransaction_Violation_Key())) {
                cat.debug("Transaction Violation Key is null, skipping loading.");
                setTransaction_Violation(null);
            } else {
                cat
                        .debug("Trying to load the Transaction Violation through the Approver's Transaction Info.");
                boolean found = false;
                // Both loaded flags are checked first, so this search only uses objects already in
                // memory.
                if (isTransaction_ApproverLoaded()  && getTransaction_Approver().isTransaction_InfoLoaded()) {
                    for (YFS_Transaction_Violation tv : getTransaction_Approver()
                            .getTransaction_Info()
                            .getTransaction_ViolationList()) {
                        if (YFCCommon.equals(tv
                                .getTransaction_Violation_Key(),
                                getTransaction_Violation_Key())) {
                            setTransaction_Violation(tv);
                            found = true;

                            cat
                                    .debug("Found Transaction Violation through Approver's Transaction Info");
                            break;
                        }
                    }
                } else {
                    cat
                            .debug("Approver or Approver's Transaction Info not already loaded.  Need to load Transaction Violation through DB.");
                }
                if (!found) {
                    cat.debug("Loading Transaction Violation through DB.");
                    super.loadtransaction_Violation();
                }
            }
        } finally {
            // Ending the timer in finally keeps it balanced even when the superclass load throws.
            cat.endTimer("customloadTransactionViolation");
        }
    }

    /**
     * Mirrors loadtransaction_Violation with the roles swapped, searching the violation's
     * transaction info for an approver with the same key.
     */
    protected void loadtransaction_Approver() {
        cat.beginTimer("customLoadTransactionApprover");
        try {
            if (YFCCommon.isVoid(getTransaction_Approver_Key())) {
                cat.debug("Transaction Approver Key is null, skipping loading.");
                setTransaction_Approver(null);
            } else {
                cat
                        .debug("Trying to load the Transaction Approver through the Violation's Transaction Info.");
                boolean found = false;
                if (isTransaction_ViolationLoaded() && getTransaction_Violation()
                        .isTransaction_InfoLoaded()) {
                    for (YFS_Transaction_Approver ta : getTransaction_Violation()
                            .getTransaction_Info()
                            .getTransaction_ApproverList()) {
                        if (YFCCommon.equals(ta
                                .getTransaction_Approver_Key(),
                                getTransaction_Approver_Key())) {
                            setTransaction_Approver(ta);
                            found = true;

                            cat
                                    .debug("Found Transaction Approver through Violation's Transaction Info");
                            break;
                        }
                    }
                } else {
                    cat
                            .debug("Violation or Violation's Transaction Info not already loaded.  Need to load Transaction Approver through DB.");
                }
                if (!found) {
                    cat.debug("Loading Transaction Approver through DB.");
                    super.loadtransaction_Approver();
                }
            }
        } finally {
            cat.endTimer("customLoadTransactionApprover");
        }
    }
    
	/**
	 * This status's audit detail is appended before the approver's, so the approver's entries
	 * follow it under retVal.
	 */
	public void getAuditXML(YFCElement retVal, String sAuditType) {
		YFCDocument doc = retVal.getOwnerDocument();
		YFCElement orderAuditDetail = getMyAudit(doc, sAuditType, null, false);
		if (orderAuditDetail != null) {
			retVal.appendChild(orderAuditDetail);
		}
		// Fetching the approver here can trigger loadtransaction_Approver if it is not yet loaded.
		YFS_Transaction_Approver ta = getTransaction_Approver();
		if(ta!=null) {
	        ta.getAuditXML(retVal, sAuditType);
		}
	}
    
}
