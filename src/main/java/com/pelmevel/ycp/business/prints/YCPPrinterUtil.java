package com.pelmevel.ycp.business.prints;

import com.pelmevel.shared.dbclasses.YFS_DeviceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Label_FormatDBHome;
import com.pelmevel.shared.dbclasses.YFS_Label_PreferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Print_DocumentDBHome;
import com.pelmevel.shared.dbi.YFS_Device;
import com.pelmevel.shared.dbi.YFS_Label_Format;
import com.pelmevel.shared.dbi.YFS_Label_Preference;
import com.pelmevel.shared.dbi.YFS_Print_Document;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.List;

/**
 * Finds the printer (a YFS_DEVICE) and the label format a print document is printed with, and
 * tells how Loftware jobs reach the print server: by files in the printer's drop directory, or
 * over the print server's socket when yfs.prints.sockets.mode is Y (waiting for the job's
 * feedback unless yfs.prints.sockets.waitmode is N).
 */
public class YCPPrinterUtil {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPPrinterUtil.class);

	private static YCPPrinterUtil _instance = new YCPPrinterUtil();

	/** The label preference columns a LabelPreference element is matched on. */
	private static final String[] PREFERENCE_COLUMNS = { "ENTERPRISE_CODE", "BUYER_ORGANIZATION_CODE",
			"SELLER_ORGANIZATION_CODE", "NODE", "SCAC" };

	private YCPPrinterUtil() {
	}

	/**
	 * The single instance.
	 */
	public static YCPPrinterUtil getInstance() {
		return _instance;
	}

	/**
	 * Tells whether Loftware jobs are sent over the print server's socket (yfs.prints.sockets.mode=Y).
	 */
	public static boolean isSocketsMode() {
		// Any value other than exactly Y, including none, keeps the drop-directory mode.
		return YFCObject.equals(YFSSystem.getProperty("yfs.prints.sockets.mode", "N"), "Y");
	}

	/**
	 * Tells whether a socket job waits for the print server's feedback (yfs.prints.sockets.waitmode,
	 * Y unless set to N).
	 */
	public static boolean isSocketsWaitMode() {
		// Any value other than exactly N, including none, waits for feedback.
		return !YFCObject.equals(YFSSystem.getProperty("yfs.prints.sockets.waitmode", "Y"), "N");
	}

	/**
	 * The printer of a print document: the device whose DeviceId is the element's PrinterId (else
	 * its PrinterPreference's), of the element's OrganizationCode (else the PrinterPreference's)
	 * when one is given. Raises YCP0191 when there is no such device.
	 */
	public YFS_Device getPrinter(YFSContext ctx, YFCElement elem) {
		YFCElement prefElem = elem.getChildElement("PrinterPreference");
		String printerId = elem.getAttribute("PrinterId");
		String orgCode = elem.getAttribute("OrganizationCode");
		// The element's own values win; the PrinterPreference only fills those left void.
		if (prefElem != null) {
			if (YFCObject.isVoid(printerId)) {
				printerId = prefElem.getAttribute("PrinterId");
			}
			if (YFCObject.isVoid(orgCode)) {
				orgCode = prefElem.getAttribute("OrganizationCode");
			}
		}
		YFS_Device oPrinter = null;
		if (!YFCObject.isVoid(printerId)) {
			PLTQueryBuilder qb = new PLTQueryBuilder(YFS_DeviceDBHome.getInstance());
			qb.appendString("DEVICE_ID", "=", printerId);
			// Without an organization, the device is matched by DeviceId alone.
			if (!YFCObject.isVoid(orgCode)) {
				qb.appendAND().appendString("ORGANIZATION_CODE", "=", orgCode);
			}
			oPrinter = YFS_DeviceDBHome.getInstance().selectWithWhere(ctx, qb);
		}
		// A void PrinterId also ends here, since no query is made.
		if (oPrinter == null) {
			YFCException ex = new YFCException("YCP0191");
			ex.setAttribute("PrinterId", printerId);
			ex.setAttribute("OrganizationCode", orgCode);
			throw ex;
		}
		if (cat.isDebugEnabled()) {
			cat.debug("Printer " + printerId + " of " + orgCode + ": " + oPrinter.getDevice_Key());
		}
		return oPrinter;
	}

	/**
	 * The label format of a print document: the one the element's LabelFormatId names; else the
	 * label preference of its PrintDocumentId that best matches the LabelPreference child (a
	 * blank preference column matches anything, the most columns matched wins); else the print
	 * document's default label format. Null when there is none.
	 */
	public YFS_Label_Format getLabelFormat(YFSContext ctx, YFCElement elem) {
		String labelFormatId = elem.getAttribute("LabelFormatId");
		String printDocumentId = elem.getAttribute("PrintDocumentId");
		// Preferences are consulted only when no LabelFormatId is given, and they need the
		// PrintDocumentId.
		if (YFCObject.isVoid(labelFormatId) && !YFCObject.isVoid(printDocumentId)) {
			labelFormatId = getPreferredLabelFormatId(ctx, printDocumentId,
					elem.getChildElement(YFS_Label_PreferenceDBHome.getInstance().getXMLName()));
		}
		// This is also reached when no preference matched, falling back to the print document's
		// default.
		if (YFCObject.isVoid(labelFormatId) && !YFCObject.isVoid(printDocumentId)) {
			YFS_Print_Document oPrintDoc = YFS_Print_DocumentDBHome.getInstance().selectWithPK(ctx, printDocumentId);
			if (oPrintDoc != null) {
				labelFormatId = oPrintDoc.getDefault_Label_Format_Id();
			}
		}
		if (YFCObject.isVoid(labelFormatId)) {
			return null;
		}
		return YFS_Label_FormatDBHome.getInstance().selectWithPK(ctx, labelFormatId);
	}

	private String getPreferredLabelFormatId(YFSContext ctx, String printDocumentId, YFCElement prefElem) {
		if (prefElem == null) {
			return null;
		}
		YFS_Label_PreferenceDBHome home = YFS_Label_PreferenceDBHome.getInstance();
		PLTQueryBuilder qb = new PLTQueryBuilder(home);
		qb.appendString("PRINT_DOCUMENT_ID", "=", printDocumentId);
		// Integer.MAX_VALUE places no limit on the rows read.
		List<YFS_Label_Preference> prefs = home.listWithWhere(ctx, qb, Integer.MAX_VALUE);
		YFS_Label_Preference best = null;
		// This starts below zero so that a preference with every column blank (score 0) can still
		// win.
		int bestScore = -1;
		for (YFS_Label_Preference pref : prefs) {
			int score = 0;
			for (String column : PREFERENCE_COLUMNS) {
				String prefValue = pref.getXMLValue(column);
				// A blank preference column matches anything and adds nothing to the score.
				if (YFCObject.isVoid(prefValue)) {
					continue;
				}
				String given = prefElem.getAttribute(home.getEntity().getAttributeByColumnName(column).getXMLName());
				if (!YFCObject.equals(prefValue, given)) {
					// One differing column rules the preference out, since -1 never beats
					// bestScore.
					score = -1;
					break;
				}
				score++;
			}
			// With element values ENTERPRISE_CODE E1 and NODE N1, a preference set to both scores
			// 2 and beats one set only to E1, which scores 1. On equal scores the first one listed
			// is kept.
			if (score > bestScore) {
				best = pref;
				bestScore = score;
			}
		}
		return best == null ? null : best.getLabel_Format_Id();
	}

	/**
	 * The printer of the input element (see getPrinter(ctx, element)) as a Device element.
	 */
	public YFCDocument getPrinter(YFSContext ctx, YFCDocument inDoc) {
		YFS_Device oPrinter = getPrinter(ctx, inDoc.getDocumentElement());
		YFCDocument outDoc = YFCDocument.createDocument();
		// getPrinter throws instead of returning null, so oPrinter is set.
		outDoc.appendChild(oPrinter.getXML(outDoc, null));
		return outDoc;
	}

	/**
	 * The label format of the input element (see getLabelFormat(ctx, element)) as a LabelFormat
	 * element, or null when there is none.
	 */
	public YFCDocument getLabelFormat(YFSContext ctx, YFCDocument inDoc) {
		YFS_Label_Format oLabelFormat = getLabelFormat(ctx, inDoc.getDocumentElement());
		if (oLabelFormat == null) {
			return null;
		}
		YFCDocument outDoc = YFCDocument.createDocument();
		outDoc.appendChild(oLabelFormat.getXML(outDoc, null));
		return outDoc;
	}
}
