package com.pelmevel.ysc.ui.backend;

import com.pelmevel.shared.ysc.changedata.YSCContextUtils;
import com.pelmevel.ycp.ui.backend.YSCPMasterData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Backend to support using change requests.
 */
public class YSCChangeRequestAPI extends YSCPMasterData{

    /**
     * Logger object to log debug info.
     */
    private static YFCLogCategory log = YFCLogCategory.instance(YSCChangeRequestAPI.class);
    
    /**
     * Associate the change request to currently selected cr 
     * @param inDoc input document containing the details of change request
     * @return output document
     */
    public YFCDocument manageChangeProject(YFCDocument inDoc) {
        // The result's ChangeProjectKey, not the input's, is stored on the context, so a project
        // created by this call becomes the current one.
        YFCDocument changeProjectDoc = callExternalAPI("manageChangeProject", inDoc);
        YFCElement changeProjectElem = changeProjectDoc.getDocumentElement();
        // The change request key comes from the input document, so it may be null when only a
        // project was managed.
        YSCContextUtils.setAppContextKeysOnContext(getContext(), changeProjectElem.getAttribute("ChangeProjectKey"), inDoc.getDocumentElement().getAttribute("ChangeRequestKey"));

        // crInDoc carries only the calling organization and is used to query the list below.
        YFCDocument crInDoc = YFCDocument.createDocument("ChangeRequest");
        crInDoc.getDocumentElement().setAttribute("CallingOrganizationCode", inDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));

        // Only the organization filter is passed, so keys on inDoc do not narrow the list.
        YFCDocument outDoc = getChangeRequestList(crInDoc);
        return outDoc;
    }
    
    /**
     * Associate the change request to currently selected cr 
     * @param inDoc input document containing the details of change request
     * @return output document
     */
    public YFCDocument manageChangeRequestUser(YFCDocument inDoc) {
        // The user is always taken from the context, overwriting any UserID sent by the caller.
        inDoc.getDocumentElement().setAttribute("UserID",getContext().getUserID());
        callExternalAPI("manageChangeRequestUser", inDoc);
        // Keys are read from the input, not the API output, and are put on the context before they
        // are stripped below.
        YSCContextUtils.setAppContextKeysOnContext(getContext(), inDoc.getDocumentElement().getAttribute("ChangeProjectKey"), inDoc.getDocumentElement().getAttribute("ChangeRequestKey"));
        // The keys are removed so that the following list call returns all change requests for the
        // organization rather than only the one just selected.
        inDoc.getDocumentElement().removeAttribute("ChangeRequestKey");
        inDoc.getDocumentElement().removeAttribute("ChangeProjectKey");
        // The request's UserID attribute stays on inDoc and goes into the list call as well.
        YFCDocument outDoc = getChangeRequestList(inDoc);
        return outDoc;
    }

    /**
     * Fetches the change requests, localized to the current locale.
     * @param inDoc input document with the filter criteria.
     * @return output document having list of change requests
     */
    public YFCDocument getChangeRequestList(YFCDocument inDoc) {
        // The locale is read from the context on every call, so results follow the current user's
        // locale.
        String langCode = getContext().getLocaleCode();

        // This mutates the caller's document; callers that reuse inDoc see the added attribute and
        // child.
        inDoc.getDocumentElement().setAttribute("DisplayLocalizedFieldInLocale", langCode);
        
        // The following for filerting based off calling organization
        YFCElement cpElem = inDoc.getDocumentElement().createChild("ChangeProject");
        // A missing CallingOrganizationCode yields an empty filter value here and on the output.
        cpElem.setAttribute("CallingOrganizationCode", inDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
        YFCDocument outDoc = callExternalAPI("getChangeRequestList", inDoc);
        // The organization code is echoed onto the output so the UI keeps the filter it was called
        // with.
        outDoc.getDocumentElement().setAttribute("CallingOrganizationCode", inDoc.getDocumentElement().getAttribute("CallingOrganizationCode"));
        return outDoc;
    }

    /**
     * Gets the details of the change request of the current user
     */
    public YFCDocument getChangeRequestDetails(YFCDocument inDoc) {
        if (log.isDebugEnabled()) {
            log.debug("getChangeRequestDetails Input : " + inDoc);
        }
        
        // An empty ChangeRequest root is returned when the user has no change request, never null.
        YFCDocument changeRequestDoc = YFCDocument.createDocument("ChangeRequest");
        
        YFCElement inElem = inDoc.getDocumentElement();
        // Only the current user's association is looked up, whatever UserID the caller sent.
        inElem.setAttribute("UserID", getContext().getUserID());
        
        YFCDocument outDoc = callExternalAPI("getChangeRequestUserList", inDoc);
        YFCElement outElem = outDoc.getDocumentElement();
        
        if (log.isDebugEnabled()) {
            log.debug("getChangeRequestUserList outElem : " + outElem);
        }
        
        // Only the first ChangeRequestUser child is used; any further associations are ignored.
        YFCElement changeRequestUserElem = outElem.getChildElement("ChangeRequestUser");
        if (changeRequestUserElem != null) {
            String changeRequestKey = changeRequestUserElem.getAttribute("ChangeRequestKey");
            YFCDocument changeRequestInputDoc = YFCDocument.createDocument("ChangeRequest");
            changeRequestInputDoc.getDocumentElement().setAttribute("ChangeRequestKey", changeRequestKey);
            // A second lookup by key is made to get localized fields for the change request.
            YFCDocument changeRequestListDoc = getChangeRequestList(changeRequestInputDoc);
            // The true flag creates an empty child when the list has none, so the attribute copy
            // below does not meet a null.
            YFCElement changeRequestElem = changeRequestListDoc.getDocumentElement().getChildElement("ChangeRequest", true);
            if (log.isDebugEnabled()) {
                log.debug("changeRequestElem : " + changeRequestElem);
            }
            // Attributes are copied onto the fresh root, so the result has no child elements.
            changeRequestDoc.getDocumentElement().setAttributes(changeRequestElem.getAttributes());
        }
        
        if (log.isDebugEnabled()) {
            log.debug("getChangeRequestDetails Output : " + changeRequestDoc);
        }
        
        return changeRequestDoc;
    }

    /**
     * Gets the details of the current user's change request from the
     * change request user list, without fetching the change request list.
     */
    public YFCDocument getChangeRequestDetailsFromContext(YFCDocument inDoc) {
        if (log.isDebugEnabled()) {
            log.debug("getChangeRequestDetails Input : " + inDoc);
        }
        
        YFCDocument changeRequestDoc = YFCDocument.createDocument("ChangeRequest");
        
        YFCElement inElem = inDoc.getDocumentElement();
        inElem.setAttribute("UserID", getContext().getUserID());
        
        YFCDocument outDoc = callExternalAPI("getChangeRequestUserList", inDoc);
        YFCElement outElem = outDoc.getDocumentElement();
        
        if (log.isDebugEnabled()) {
            log.debug("getChangeRequestUserList outElem : " + outElem);
        }
        
        YFCElement changeRequestUserElem = outElem.getChildElement("ChangeRequestUser");
        if (changeRequestUserElem != null) {
            // The true flag creates an empty child when none is nested, leaving the result root
            // without attributes.
            YFCElement changeRequestElem = changeRequestUserElem.getChildElement("ChangeRequest", true);
            if (log.isDebugEnabled()) {
                log.debug("changeRequestElem : " + changeRequestElem);
            }
            changeRequestDoc.getDocumentElement().setAttributes(changeRequestElem.getAttributes());
        }
        
        if (log.isDebugEnabled()) {
            log.debug("getChangeRequestDetails Output : " + changeRequestDoc);
        }
        
        return changeRequestDoc;
    }

    
}
