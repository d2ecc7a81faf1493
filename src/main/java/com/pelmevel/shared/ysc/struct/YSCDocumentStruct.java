package com.pelmevel.shared.ysc.struct;

import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Context of the extension points that run before a task API: a copy of the API input, and
 * whether the call may go on (true unless an extension says otherwise).
 */
public class YSCDocumentStruct {

	/**
	 * The constructor keeps the document it is given; no copy is made here.
	 */
	private YFCDocument document;
	/**
	 * Starts true, so the call goes on unless an extension sets it to false.
	 */
	private boolean canProceed = true;
	/**
	 * The activity group and the enterprise code stay null unless an extension sets them.
	 */
	private String activityGroupId;
	private String eCode;

	/**
	 * A struct for the API input.
	 */
	public YSCDocumentStruct(YFCDocument document) {
		this.document = document;
	}

	/**
	 * The API input.
	 */
	public YFCDocument getDocument() {
		return document;
	}

	/**
	 * Whether the call may go on.
	 */
	public boolean isCanProceed() {
		return canProceed;
	}

	/**
	 * Sets whether the call may go on.
	 */
	public void setCanProceed(boolean canProceed) {
		this.canProceed = canProceed;
	}

	/**
	 * The activity group an extension names when it stops the call.
	 */
	public String getActivityGroupId() {
		return activityGroupId;
	}

	/**
	 * Sets the activity group of the call.
	 */
	public void setActivityGroupId(String activityGroupId) {
		this.activityGroupId = activityGroupId;
	}

	/**
	 * The enterprise code an extension names when it stops the call.
	 */
	public String getECode() {
		return eCode;
	}

	/**
	 * Sets the enterprise code of the call.
	 */
	public void setECode(String eCode) {
		this.eCode = eCode;
	}
}
