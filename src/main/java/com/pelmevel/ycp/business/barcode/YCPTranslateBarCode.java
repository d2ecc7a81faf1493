/*
 * Translates a scanned barcode by trying the configured translation sources for the input's
 * barcode type and organization, in translation sequence order, until one returns a Translations
 * result with records. For each source the scan is first cut down to its meaningful value (fixed
 * positions and/or a leading application identifier) and written back as BarCodeData on the input.
 * The value is then handed either to an external flow or to a local translator chosen by source
 * name, with an extension point consulted for names not routed directly. Every translator gets a
 * newly built BarCode in-document holding the data, type, MaxTranslations, the source record and
 * the caller's contextual info elements. The winning Translations element is stamped with its
 * source name, and a zero-record result is returned when nothing succeeds.
 */
package com.pelmevel.ycp.business.barcode;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_BarCode_TranslationDBHome;
import com.pelmevel.shared.dbclasses.YFS_FlowDBHome;
import com.pelmevel.shared.dbi.YFS_BarCode_Translation;
import com.pelmevel.shared.dbi.YFS_Flow;
import com.pelmevel.shared.inv.INVFactory;
import com.pelmevel.shared.vas.VASFactory;
import com.pelmevel.shared.ycm.YCMFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.bct.YCPBarcodeTranslator;
import com.pelmevel.shared.ycp.sim.YCPSIMApiManager;
import com.pelmevel.shared.ycp.struct.YCPBarcodeTranslationStruct;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * This class contains core implementation of translating barcodes. The
 * implementation delegates out to YCM, INV, YDM, SIM or VAS translators, an
 * extension point or an external flow based on the translation source.
 * 
 * @see YCMFactory
 * @see INVFactory
 * @see YDMFactory
 * @see VASFactory
 * 
 */

public class YCPTranslateBarCode implements YCPBarcodeTranslator {

	/**
	 * Shared logger for the class. translateBarcode also uses it for a timer that is started on
	 * entry and ended in the finally block, so an exception from validation or a translator still
	 * closes it.
	 */
	static private YFCLogCategory cat = YFCLogCategory
			.instance(YCPTranslateBarCode.class.getName());

	/**
	 * This method checks if flow / alias is configured in the database and
	 * forwards the request to appropriate translators.
	 * 
	 * @param oEnv
	 *            Context object
	 * @param inDoc
	 *            Input xml indoc
	 * @return YFCDocument Translator's output XML
	 */
	@Override
	public YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc) {
		try {
			cat.beginTimer("translateBarcode");

			if (cat.isVerboseEnabled()) {
				if (cat.isVerboseEnabled()) {
					cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
							+ inDoc.getDocumentElement());
				}
			}

			// Placeholder only: each translator call replaces it, and if no source succeeds it is
			// rebuilt below with zero records, so this initial document is never returned as is.
			YFCDocument outDoc = YFCDocument.createDocument("BarCode");

			boolean isTranslationSuccessful = false;
			// Validation must run before the source query and extraction, because
			// getBarcodeSourceList reads ContextualInfo without a null check and
			// getActualBarcodeData calls length() on BarCodeData.
			validateInputXML(oEnv, inDoc);
			YFCElement oAPIInElem = inDoc.getDocumentElement();
			// retrieve the translation sources for current barcode type.
			List oBarcodeSourceList = getBarcodeSourceList(oEnv, inDoc);
			// Read once before the loop, because the loop overwrites BarCodeData on inDoc with
			// each source's extracted value.
			String sOriginalBarcodeData = oAPIInElem.getAttribute("BarCodeData");
			// Sources arrive ordered by TRANSLATION_SEQUENCE, so the first source whose translator
			// reports records wins and later sources are not tried; an empty list goes straight to
			// the zero-record result.
			for (int i = 0; i < oBarcodeSourceList.size(); i++) {
				YFS_BarCode_Translation source = (YFS_BarCode_Translation) oBarcodeSourceList
						.get(i);
				// Forward request to appropriate translator
				if (YFCLogUtil.isDebugEnabled()) {
					if (source != null) {
						if (cat.isDebugEnabled()) {
							cat.debug("Translating with BarCodeSource "
									+ source.getBarCode_Translation_Source());
						}
					}
				}
				// An empty result means this source's layout does not fit the scan (wrong length,
				// bad positions or missing application identifier), and the source is skipped
				// without calling any translator.
				String sActualData = getActualBarcodeData(sOriginalBarcodeData, source);
				if (YFCLogUtil.isDebugEnabled()) {
					if (YFCUtils.isVoid(sActualData)) {
						cat
								.debug("Barcode translation is not successful because Actual Data is null");
					}
				}
				// If Actual Data is null then translation is not necessary.
				if (YFCUtils.isVoid(sActualData) == false) {
					// This overwrites BarCodeData on the caller's document with the extracted
					// value. Every source extracts from the original scan, and the original value
					// is put back if no source succeeds.
					inDoc.getDocumentElement().setAttribute("BarCodeData",
							sActualData);
					// A source named ExternalSource without a flow key throws YCP0173 here, ending
					// the whole translation instead of moving on to the next source.
					if (isExternallyTranslated(source) == true) {
						// invoke an external translator
						outDoc = invokeExternalTranslator(oEnv, inDoc, source);
						// A successful check also sets BarCodeTranslationSource on the
						// Translations element to this source's name.
						if (isTranslationSuccessful(outDoc, source)) {
							isTranslationSuccessful = true;
							break;
						}
					} else {
						// invoke Extended API / Local Implementation's
						// translator
						outDoc = invokeLocalTranslator(oEnv, inDoc, source);
						if (YFCLogUtil.isDebugEnabled()) {
							if (outDoc != null) {
								if (cat.isDebugEnabled()) {
									cat.debug("Local Translator document is:-"
											+ outDoc.getDocumentElement());
								}
							}
						}
						// A null result, as returned for a source name that no local branch or
						// extension handles, counts as failure and the loop moves to the next
						// source.
						if (isTranslationSuccessful(outDoc, source)) {
							isTranslationSuccessful = true;
							break;
						}
					}
				}
			}

			if (isTranslationSuccessful == false) {
				inDoc.getDocumentElement().setAttribute("BarCodeData",
						sOriginalBarcodeData);
				// A fresh document keeps partial output from failed translators away from the
				// caller; a Translations child with TotalNumberOfRecords of 0 is the shape
				// isTranslationSuccessful treats as no result.
				outDoc = YFCDocument.createDocument("BarCode");
				YFCElement oTranslations = outDoc.getDocumentElement()
						.createChild("Translations");
				oTranslations.setAttribute("TotalNumberOfRecords", "0");
			}

			// After a success inDoc still holds the extracted value, so the returned BarCodeData
			// is the trimmed value (for example without the application identifier), not the raw
			// scan.
			outDoc = addBarCodeTypeAndData(outDoc, inDoc);
			return outDoc;

		} finally {
			cat.endTimer("translateBarcode");
		}
	}

	/**
	 * This method translates the barcode with the given translation source
	 * only.
	 * 
	 * @param oEnv
	 *            Context object
	 * @param inDoc
	 *            Input xml indoc
	 * @param source
	 *            BarCodeSource element
	 * @return YFCDocument Translator's output XML
	 */
	public YFCDocument translateBarcode(YFSContext oEnv, YFCDocument inDoc,
			YFS_BarCode_Translation source) {
		try {
			cat.beginTimer("translateBarcode");
			if (cat.isDebugEnabled()) {
				cat.debug("for source:"
						+ source.getBarCode_Translation_Source() + ", input:"
						+ inDoc.getDocumentElement());
			}

			YFCDocument outDoc = YFCDocument.createDocument("BarCode");

			boolean isTranslationSuccessful = false;
			validateInputXML(oEnv, inDoc);
			YFCElement oAPIInElem = inDoc.getDocumentElement();
			// The caller supplies the source directly, so no query is made and the source need not
			// match the input's BarCodeType or organization; it must be non-null, as the debug log
			// and extraction dereference it.
			String sActualData = getActualBarcodeData(oAPIInElem
					.getAttribute("BarCodeData"), source);
			if (YFCLogUtil.isDebugEnabled()) {
				if (YFCUtils.isVoid(sActualData)) {
					cat
							.debug("Barcode translation is not successful because Actual Data is null");
				}
			}
			// If Actual Data is null then translation is not necessary.
			if (YFCUtils.isVoid(sActualData) == false) {
				// Unlike the list-based overload, the caller's BarCodeData is not put back
				// afterwards, so when extraction yields a value but translation fails, both inDoc
				// and the returned document carry the extracted value.
				inDoc.getDocumentElement().setAttribute("BarCodeData",
						sActualData);
				if (isExternallyTranslated(source) == true) {
					// invoke an external translator
					outDoc = invokeExternalTranslator(oEnv, inDoc, source);
					if (isTranslationSuccessful(outDoc, source)) {
						isTranslationSuccessful = true;
					}
				} else {
					// invoke Extended API / Local Implementation's
					// translator
					outDoc = invokeLocalTranslator(oEnv, inDoc, source);
					if (YFCLogUtil.isDebugEnabled()) {
						if (outDoc != null) {
							if (cat.isDebugEnabled()) {
								cat.debug("Local Translator document is:-"
										+ outDoc.getDocumentElement());
							}
						}
					}
					if (isTranslationSuccessful(outDoc, source)) {
						isTranslationSuccessful = true;
					}
				}
			}

			if (isTranslationSuccessful == false) {
				outDoc = YFCDocument.createDocument("BarCode");
				YFCElement oTranslations = outDoc.getDocumentElement()
						.createChild("Translations");
				oTranslations.setAttribute("TotalNumberOfRecords", "0");
			}

			outDoc = addBarCodeTypeAndData(outDoc, inDoc);
			return outDoc;

		} finally {
			cat.endTimer("translateBarcode");
		}
	}

	/**
	 * Returns the part of the scan that this source describes, or an empty string when the scan
	 * does not fit the source's layout; callers treat empty as skip this source.
	 */
	private String getActualBarcodeData(String sBarcodeData,
			YFS_BarCode_Translation source) {
		// An empty scan skips every check and falls through to the final empty return.
		if (sBarcodeData.length() > 0) {
			// Only a flag of exactly Y takes the whole scan, optionally minus a leading
			// application identifier; any other value, including void, uses the fixed-position
			// layout in the else branch.
			if ((YFCUtils.isVoid(source.getVariable_Length_Flag()) == false)
					&& (YFCCommon.equals(source.getVariable_Length_Flag(), "Y")) == true) {
				String sApplicationIdentifier = source
						.getApplication_Identifier();
				if (YFCUtils.isVoid(sApplicationIdentifier) == false) {
					// The identifier must be strictly shorter than the scan so that something
					// remains once it is stripped: identifier 01 with scan 0112345 gives 12345,
					// while identifier 01 with scan 01 gives an empty result.
					if (sApplicationIdentifier.length() >= sBarcodeData
							.length()) {
						if (YFCLogUtil.isDebugEnabled()) {
							cat
									.debug("Application Identifier length is greater than or equal to Barcode length.");
						}
						return "";
					} else {
						// The passed barcode may only start with the AI when
						// the barcode holds multiple AIs
						if (YFCCommon
								.equals(
										sApplicationIdentifier,
										sBarcodeData
												.substring(
														0,
														sApplicationIdentifier
																.length()))) {
							return sBarcodeData.substring(
									sApplicationIdentifier.length(),
									sBarcodeData.length());
						} else {
							if (YFCLogUtil.isDebugEnabled()) {
								cat
										.debug("Application Identifier length is less than Barcode length and Application Identifier is not equal to Barcode.");
							}
							return "";
						}
					}
				} else
					return sBarcodeData;
			} else {
				if (YFCLogUtil.isDebugEnabled()) {
					cat.debug("Variable Length Flag is void.");
				}

				// Fixed layout requires the scan length to equal BarCode_Length exactly, so a
				// 12-character scan against a configured length of 13 is rejected.
				if ((int) source.getBarCode_Length() != sBarcodeData.length()) {
					if (YFCLogUtil.isDebugEnabled()) {
						cat.debug("Passed Barcode length doesn't match.");
					}
					return "";
				} else {
					// Positions are 1-based, so a start of 0 or below is rejected.
					if ((int) source.getBarCode_Val_Start_Position() <= 0) {
						if (YFCLogUtil.isDebugEnabled()) {
							cat
									.debug("BarCode Val Start Position is less than or equla to zero.");
						}
						return "";
					} else {
						// The end position is inclusive and must lie beyond the start, so a start
						// equal to the end, which would select a single character, is rejected as
						// well.
						if ((source.getBarCode_Val_Start_Position() >= source
								.getBarCode_Val_End_Position())
								|| (source.getBarCode_Val_End_Position() > sBarcodeData
										.length())) {
							if (YFCLogUtil.isDebugEnabled()) {
								cat
										.debug("BarCode Val Start Position is greater than or equla to BarCode Val End Position or");
								cat
										.debug("BarCode Val End Position is greater than BarCode length.");
							}
							return "";
						} else {
							// Converts the 1-based inclusive range to substring's 0-based
							// exclusive end: scan 0012345678 with start 3 and end 7 yields
							// substring(2, 7), which is 12345.
							String sActualData = sBarcodeData.substring(
									(int) source.getBarCode_Val_Start_Position() - 1,
									(int) source.getBarCode_Val_End_Position());
							if (YFCUtils.isVoid(sActualData) == false) {
								if (YFCUtils.isVoid(source
										.getApplication_Identifier()) == false) {
									String sApplicationIdentifier = source
											.getApplication_Identifier();
									if (sApplicationIdentifier.length() >= sActualData
											.length()) {
										if (YFCLogUtil.isDebugEnabled()) {
											cat
													.debug("Application Identifier length is greater than or equal to Barcode length.");
										}
										return "";
									} else {
										// The extracted value may only start
										// with the AI when the barcode holds
										// multiple AIs
										if (YFCCommon
												.equals(
														sApplicationIdentifier,
														sActualData
																.substring(
																		0,
																		sApplicationIdentifier
																				.length()))) {
											return sActualData
													.substring(
															sApplicationIdentifier
																	.length(),
															sActualData.length());
										}
									}
								} else
									return sActualData;
							}
						}
					}
				}
			}
		}
		// Reached for an empty scan, and also when a fixed-layout extract does not begin with the
		// configured application identifier; both cases yield empty data.
		if (YFCLogUtil.isDebugEnabled()) {
			cat
					.debug("Passed Barcode length is less than or equla to zero.");
		}
		return "";
	}

	/**
	 * This method checks whether translation was successful or not.
	 * 
	 * @param outDoc
	 *            Translator's output XML
	 * @param source
	 *            BarCodeSource element
	 * @return boolean Returns true is translation was successful else false.
	 */
	private boolean isTranslationSuccessful(YFCDocument outDoc,
			YFS_BarCode_Translation source) {
		// Success needs a root with a Translations child whose TotalNumberOfRecords attribute is
		// present and not the literal 0; a missing attribute fails, while any other present value
		// counts as success.
		if ((outDoc != null) && (outDoc.getDocumentElement() != null)
				&& (outDoc.getDocumentElement().getChildElement("Translations") != null)
				&& (outDoc.getDocumentElement().getChildElement("Translations")
						.hasAttribute("TotalNumberOfRecords")) == true
				&& (YFCCommon.equals(outDoc.getDocumentElement()
						.getChildElement("Translations").getAttribute(
								"TotalNumberOfRecords"), "0") == false)) {
			YFCElement translations = outDoc.getDocumentElement()
					.getChildElement("Translations");
			// Stamping the source name on the translator's own output is how callers learn which
			// source produced the result.
			translations.setAttribute("BarCodeTranslationSource", source
					.getBarCode_Translation_Source());
			return true;
		} else {
			if (YFCLogUtil.isDebugEnabled() && outDoc != null) {
				cat
						.debug("Translation is not successful because Translator document is not well formed.");
			} else if (YFCLogUtil.isDebugEnabled()) {
				cat
						.debug("Translation is not successful because Translator document is null.");
			}
			return false;
		}
	}

	/**
	 * This method checks whether an external translator call has to be made or
	 * not.
	 * 
	 * @param source
	 *            BarCodeSource element
	 * @return boolean Returns true if an external call has to be made to
	 *         translate the barcode else false.
	 */
	private boolean isExternallyTranslated(YFS_BarCode_Translation source) {
		// Only the exact name ExternalSource goes to a flow; every other name, including a void
		// one, is sent to invokeLocalTranslator.
		if ((YFCUtils.isVoid(source.getBarCode_Translation_Source()) == false)
				&& (YFCCommon.equals(source.getBarCode_Translation_Source(),
						"ExternalSource") == true)) {
			if (YFCUtils.isVoid(source.getFlow_Key()) == true) {
				// The YCP0173 error carries the void flow key as an attribute; the same code is
				// used by invokeExternalTranslator when a flow call fails.
				YFCException ex = new YFCException("YCP0173");
				ex.setAttribute("FlowKey", source.getFlow_Key());
				throw ex;
			} else {
				return true;
			}
		} else {
			if (YFCLogUtil.isDebugEnabled()) {
				cat.debug("Retrieved record BarCodeTranslationSource is"
						+ " void.");
			}
			return false;
		}
	}

	/**
	 * This method validates input document.
	 * 
	 * @param oEnv
	 *            Context object
	 * @param inDoc
	 *            Input XML
	 */
	private void validateInputXML(YFSContext oEnv, YFCDocument inDoc) {

		YFCElement inDocElem = null;
		if (inDoc != null) {
			inDocElem = inDoc.getDocumentElement();
		}
		// Checks run in order: root tag BarCode (YCP0073), ContextualInfo with OrganizationCode
		// (YFS10513), then BarCodeType (YCP0186) and BarCodeData (YCP0187); the first failing
		// check throws.
		if (inDoc != null && inDocElem != null
				&& YFCCommon.equals(inDocElem.getTagName(), "BarCode")) {
			YFCElement oContextualInfo = inDocElem
					.getChildElement("ContextualInfo");
			if (oContextualInfo != null
					&& YFCUtils.isVoid(oContextualInfo
							.getAttribute("OrganizationCode")) == false) {
				if (YFCUtils.isVoid(inDocElem.getAttribute("BarCodeType"))) {
					YFCException ex = new YFCException("YCP0186");
					throw ex;
				}
				if (YFCUtils.isVoid(inDocElem.getAttribute("BarCodeData"))) {
					YFCException ex = new YFCException("YCP0187");
					throw ex;
				}
			} else {
				YFCException ex = new YFCException("YFS10513");
				throw ex;
			}
		} else {
			YFCException ex = new YFCException("YCP0073");
			throw ex;
		}
	}

	/**
	 * Loads every translation record matching the input's BarCodeType and ContextualInfo
	 * OrganizationCode, with no row cap, ordered by TRANSLATION_SEQUENCE, which is the priority
	 * translateBarcode tries them in. It expects ContextualInfo to exist, which validateInputXML
	 * ensures on the translateBarcode path.
	 */
	public List getBarcodeSourceList(YFSContext oEnv, YFCDocument inDoc) {
		YFCElement ContextualInfoElem = inDoc.getDocumentElement()
				.getChildElement("ContextualInfo");
		List oBarcodeSourceList = new ArrayList();
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString("BARCODE_TYPE", "=",
				inDoc.getDocumentElement().getAttribute("BarCodeType"));
		oPLT.appendAND().appendString("ORGANIZATION_CODE", "=",
				ContextualInfoElem.getAttribute("OrganizationCode"));
		oPLT.appendOrderBy("TRANSLATION_SEQUENCE");
		YFS_BarCode_TranslationDBHome.getInstance().listWithWhere(oEnv, oPLT,
				oBarcodeSourceList, Integer.MAX_VALUE);
		return oBarcodeSourceList;
	}

	/**
	 * This method calls appropriate translator's translate API.
	 * <OL>
	 * <LI><B>YCMFactory:</B> item based sources, with de-referenced input.</LI>
	 * <LI><B>INVFactory:</B> serial number sources.</LI>
	 * <LI><B>YDMFactory:</B> carton, pallet, tracking number and shipment
	 * sources.</LI>
	 * <LI><B>YCPSIMApiManager:</B> SIM sources when SIM is enabled.</LI>
	 * <LI>Otherwise the before barcode translation extension point is invoked;
	 * work order sources go to <B>VASFactory</B>.</LI>
	 * </OL><BR>
	 * 
	 * @param oEnv
	 *            Context object
	 * @param inDoc
	 *            Input XML
	 * @param source
	 *            BarCodeSource element
	 * @return YFCDocument Translation Output document
	 */
	private YFCDocument invokeLocalTranslator(YFSContext oEnv,
			YFCDocument inDoc, YFS_BarCode_Translation source) {
		// Dispatch is by exact, case-sensitive name, and a null name would throw on the first
		// equals call.
		String sBarcodeTranslationSource = source
				.getBarCode_Translation_Source();
		if (sBarcodeTranslationSource.equals("ItemID")
				|| sBarcodeTranslationSource.equals("ItemAlias")
				|| sBarcodeTranslationSource.equals("UPCCaseCode")
				|| sBarcodeTranslationSource.equals("GTIN")
				|| sBarcodeTranslationSource
						.equals("UPCCodeWithQtyDefault")) {

			if (YFCLogUtil.isDebugEnabled()) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Invoking " + sBarcodeTranslationSource
									+ " translator through YCMFactory");
				}
			}
			// Item translators are looked up by both source name and Alias_Name and receive the
			// in-document after getDeReferencedInput has replaced OrganizationCode with the
			// EnterpriseCode.
			YFCDocument oTranslatorIndoc = getTranslatorIndoc(oEnv, source,
					inDoc.getDocumentElement());
			return YCMFactory.getInstance().getTranslator(
					source.getBarCode_Translation_Source(),
					source.getAlias_Name()).translateBarcode(oEnv,
					getDeReferencedInput(oTranslatorIndoc));
		} else if (sBarcodeTranslationSource.equals("SerialNo")
				|| sBarcodeTranslationSource.equals("SerialTranslator")
				|| sBarcodeTranslationSource.equals("DummySerialTranslator")) {
			if (YFCLogUtil.isDebugEnabled()) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Invoking " + sBarcodeTranslationSource
									+ " translator through INVFactory");
				}
			}
			YFCDocument oTranslatorIndoc = getTranslatorIndoc(oEnv, source,
					inDoc.getDocumentElement());
			return INVFactory.getInstance().getTranslator(
					source.getBarCode_Translation_Source()).translateBarcode(
					oEnv, oTranslatorIndoc);
		} else if (sBarcodeTranslationSource.equals("CartonNo")
				|| sBarcodeTranslationSource.equals("CartonSCM")
				|| sBarcodeTranslationSource.equals("TrackingNo")
				|| sBarcodeTranslationSource.equals("PalletNo")
				|| sBarcodeTranslationSource.equals("PalletSCM")
				|| sBarcodeTranslationSource.equals("Shipment")
				|| sBarcodeTranslationSource
						.equals("InboundShipmentPalletSCM")
				|| sBarcodeTranslationSource
						.equals("OutboundShipmentPalletSCM")
				|| sBarcodeTranslationSource
						.equals("InboundShipmentCartonSCM")
				|| sBarcodeTranslationSource
						.equals("OutboundShipmentCartonSCM")) {

			if (YFCLogUtil.isDebugEnabled()) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Invoking " + sBarcodeTranslationSource
									+ " translator through YDMFactory");
				}
			}
			YFCDocument oTranslatorIndoc = getTranslatorIndoc(oEnv, source,
					inDoc.getDocumentElement());
			return YDMFactory.getInstance().getTranslator(
					source.getBarCode_Translation_Source()).translateBarcode(
					oEnv, oTranslatorIndoc);
		} else if (sBarcodeTranslationSource.equals("ShipmentList")
				|| sBarcodeTranslationSource.equals("ShipmentWithError")
				|| sBarcodeTranslationSource
						.equals("ShipmentListWithError")) {
			if (YFCLogUtil.isDebugEnabled()) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Invoking " + sBarcodeTranslationSource
									+ " translator through YDMFactory");
				}
			}
			YFCDocument oTranslatorIndoc = getTranslatorIndoc(oEnv, source,
					inDoc.getDocumentElement());
			// Handled the same way as the branch above, through YDMFactory keyed by the source
			// name.
			return YDMFactory.getInstance().getTranslator(
					source.getBarCode_Translation_Source()).translateBarcode(
					oEnv, oTranslatorIndoc);
		} else if (sBarcodeTranslationSource.equals("SIMLocation")
				|| sBarcodeTranslationSource.equals("SIMSerial")) {
			// Give preference to SIM
			boolean isSIMEnabled = YCPSIMApiManager.getInstance()
					.isSIMEnabled();
			// Check if a node was passed
			String node = inDoc.getDocumentElement().getAttribute(
					"Node");
			// A Node attribute replaces the global SIM setting with the node-level one, so SIM can
			// be on for one node while off globally, or the reverse.
			if (false == YFCCommon.isStringVoid(node)) {
				isSIMEnabled = YCPSIMApiManager.getInstance().isSIMEnabled(
						oEnv, node);
			}

			// Without SIM these two sources do not return here and continue to the extension point
			// below.
			if (isSIMEnabled) {
				return YCPSIMApiManager.getInstance().translateBarCode(oEnv,
						sBarcodeTranslationSource,
						getTranslatorIndoc(oEnv, source, inDoc
								.getDocumentElement()));
			}
		}
		// Remaining sources (and SIM sources without SIM) go through the
		// extension point first
		YFCDocument outDoc = null;
		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry
				.getInstance();
		YCPBarcodeTranslationStruct oStruct = new YCPBarcodeTranslationStruct();
		oStruct.setBarcodeTranslation(source);
		// The extension receives the caller's input document rather than the built translator
		// in-document, and reports back through the struct.
		oStruct.setDocument(inDoc);
		epr.invokeExtensions(oEnv,
				"com.pelmevel.ycp.ep.beforeBarcodeTranslationEP",
				oStruct);
		// When the extension marks the request WMS-specific, its translator document is returned
		// even if null, and the WorkOrder branch is not reached.
		if (oStruct.getWMSSpecific()) {
			outDoc = oStruct.getBarcodeTranslator() == null ? null
					: oStruct.getBarcodeTranslator();
			return outDoc;
		} else if (YFCObject.equals(sBarcodeTranslationSource, "WorkOrder")  
				|| YFCObject.equals(sBarcodeTranslationSource, "WorkOrderTranslator")) {
			if (YFCLogUtil.isDebugEnabled()) {
				if (cat.isDebugEnabled()) {
					cat
							.debug("Invoking "
									+ sBarcodeTranslationSource
									+ " translator, VASFactory");
				}
			}
			YFCDocument oTranslatorIndoc = getTranslatorIndoc(oEnv,
					source, inDoc.getDocumentElement());
			return VASFactory.getInstance().getTranslator(
					sBarcodeTranslationSource).translateBarcode(oEnv,
					oTranslatorIndoc);
		}
		// Null for any source name not matched above when no extension claims it; translateBarcode
		// treats that as a failed source.
		return outDoc;
	}

	/**
	 * This method builds inDoc for translators.
	 * 
	 * @param oEnv
	 *            Context object
	 * @param source
	 *            BarCodeSource element
	 * @param oAPIInElem
	 *            InDoc element.
	 * @return YFCDocument Translator In-document
	 */
	private YFCDocument getTranslatorIndoc(YFSContext oEnv,
			YFS_BarCode_Translation source, YFCElement oAPIInElem) {
		// BarCodeData copied here is already the extracted value, because callers set it on the
		// input before building the translator in-document.
		YFCDocument translatorIndoc = YFCDocument.createDocument("BarCode");
		translatorIndoc.getDocumentElement().setAttribute("BarCodeData",
				oAPIInElem.getAttribute("BarCodeData"));
		translatorIndoc.getDocumentElement().setAttribute("BarCodeType",
				oAPIInElem.getAttribute("BarCodeType"));
		translatorIndoc.getDocumentElement().setIntAttribute(
				"MaxTranslations",
				oAPIInElem.getIntAttribute("MaxTranslations"));
		// The getBarCodeTranslation API template decides which fields of the source record
		// source.getXML writes; without the template the call fails with YCP0048.
		YFCDocument oInTemplateXML = YCPTemplateManager.getInstance()
				.getAPITemplate(oEnv, "getBarCodeTranslation", null, null);
		if (oInTemplateXML == null) {
			YFCException e = new YFCException("YCP0048");
			throw e;
		}
		YFCElement translatorInElem = source.getXML(translatorIndoc,
				oInTemplateXML.getDocumentElement());
		translatorIndoc.getDocumentElement().appendChild(translatorInElem);

		// assuming that ContextualInfo will be always present
		translatorIndoc.getDocumentElement().importNode(
				oAPIInElem.getChildElement("ContextualInfo"));

		// The optional elements are added after the source record and ContextualInfo, so they
		// follow both in the translator root.
		setAdditionalContextualInfo(translatorIndoc, oAPIInElem);

		return translatorIndoc;
	}

	/**
	 * Copies the optional contextual info elements of the input into the
	 * translator in-document.
	 * 
	 * @param translatorIndoc
	 *            Translator In-document
	 * @param oAPIInElem
	 *            InDoc element.
	 */
	private void setAdditionalContextualInfo(YFCDocument translatorIndoc,
			YFCElement oAPIInElem) {

		// Each of the seven optional elements is copied only when present, as a child of the
		// translator root, so absent ones leave no empty element behind.
		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("ContainerContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("ContainerContextualInfo"));
		}

		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("ItemContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("ItemContextualInfo"));
		}
		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("LocationContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("LocationContextualInfo"));
		}

		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("ShipmentContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("ShipmentContextualInfo"));
		}

		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("OrderContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("OrderContextualInfo"));
		}

		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("ToteContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("ToteContextualInfo"));
		}

		if (!YFCObject.isVoid(oAPIInElem
				.getChildElement("BatchContextualInfo"))) {
			translatorIndoc.getDocumentElement().importNode(
					oAPIInElem.getChildElement("BatchContextualInfo"));
		}

	}

	/**
	 * This method invokes any custom or packaged flows for translating barcodes.
	 * 
	 * @param oEnv
	 *            Context object
	 * @param inDoc
	 *            Input XML
	 * @param source
	 *            BarCodeSource element
	 * @return YFCDocument Translation Output document
	 */
	private YFCDocument invokeExternalTranslator(YFSContext oEnv,
			YFCDocument inDoc, YFS_BarCode_Translation source) {
		try {
			if (YFCLogUtil.isDebugEnabled()) {
				if (source != null) {
					if (cat.isDebugEnabled()) {
						cat
								.debug("Invoking an external translator with flow key as "
										+ source.getFlow_Key());
					}
				}
			}
			YIFApi api = YIFClientFactory.getInstance().getApi();
			// The flow key serves as the default flow name; when a flow record with that key
			// exists, its FlowName is used instead.
			String sFlowName = source.getFlow_Key();
			YFS_Flow oFlow = YFS_FlowDBHome.getInstance().selectWithPK(oEnv,
					source.getFlow_Key());
			if (YFCObject.isVoid(oFlow) == false) {
				sFlowName = oFlow.getFlowName();
			}
			// The flow receives the same in-document a local translator would, as a DOM document,
			// and its result is wrapped back into a YFCDocument for the success check.
			Document outDoc = api.executeFlow(oEnv, sFlowName,
					getTranslatorIndoc(oEnv, source, inDoc.getDocumentElement())
							.getDocument());

			YFCDocument yfcOutDoc = YFCDocument.getDocumentFor(outDoc);
			if (YFCLogUtil.isDebugEnabled()) {
				if (yfcOutDoc != null) {
					if (cat.isDebugEnabled()) {
						cat.debug("Externa Translator document is:-"
								+ yfcOutDoc.getDocumentElement());
					}
				}
			}
			return yfcOutDoc;

		} catch (Exception e) {
			// YFSException errors keep their code and description, while any other exception
			// becomes YCP0173 with its message, so a failing flow aborts translateBarcode instead
			// of moving to the next source.
			if (e instanceof YFSException) {
				throw new YFCException(
						((YFSException) e).getErrorCode(),
						((YFSException) e).getErrorDescription());
			} else {
				throw new YFCException("YCP0173", e.getMessage());
			}
		}
	}

	/**
	 * Edits the in-document in place: with EnterpriseCode E1 on ContextualInfo, OrganizationCode
	 * becomes E1 on both ContextualInfo and the BarCodeTranslation child, and without an
	 * EnterpriseCode both are set to an empty string. ContextualInfo must be present, or the first
	 * getAttribute call throws.
	 */
	private YFCDocument getDeReferencedInput(YFCDocument oTranslatorIndoc) {
		YFCElement oContextualInfo = oTranslatorIndoc.getDocumentElement()
				.getChildElement("ContextualInfo");
		YFCElement oTranslationInfo = oTranslatorIndoc.getDocumentElement()
				.getChildElement("BarCodeTranslation");

		if (YFCUtils.isVoid(oContextualInfo.getAttribute("EnterpriseCode")) == false) {
			String sEnterpriseCode = oContextualInfo
					.getAttribute("EnterpriseCode");
			oContextualInfo.setAttribute("OrganizationCode", sEnterpriseCode);
			if (oTranslationInfo != null) {
				oTranslationInfo.setAttribute("OrganizationCode",
						sEnterpriseCode);
			}
		} else {
			oContextualInfo.setAttribute("OrganizationCode", "");
			if (oTranslationInfo != null) {
				oTranslationInfo.setAttribute("OrganizationCode", "");
			}
		}
		return oTranslatorIndoc;
	}

	/**
	 * Copies the barcode type and data of the input onto the output root.
	 * 
	 * @param outDoc
	 *            Translation Output document
	 * @param inDoc
	 *            Input XML
	 * @return YFCDocument the output document
	 */
	private YFCDocument addBarCodeTypeAndData(YFCDocument outDoc,
			YFCDocument inDoc) {
		// A null output document is returned unchanged; otherwise its root gets the input's type
		// and current BarCodeData, which is whatever translateBarcode last left on the input.
		if (outDoc != null) {
			if (outDoc.getDocumentElement() != null) {
				outDoc.getDocumentElement().setAttribute(
						"BarCodeType",
						inDoc.getDocumentElement().getAttribute("BarCodeType"));
				outDoc.getDocumentElement().setAttribute(
						"BarCodeData",
						inDoc.getDocumentElement().getAttribute("BarCodeData"));
			}
		}
		return outDoc;
	}
}
