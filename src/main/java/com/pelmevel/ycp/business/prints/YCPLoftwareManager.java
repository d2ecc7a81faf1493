/*
 * Turns API data into label print jobs and delivers them either as files or to a print server over
 * sockets. For each data element, loadDocumentInfo decides whether its pass file is created,
 * appended to or reused, then printToTempFile renders label command text into a buffer through the
 * mapping XML. Repeating fields are counted in the data by ParsedDocumentXPathHelper and split
 * across first, middle and last pages. The text is then written to a .tmp file, or sent straight
 * to the print server when flushing in sockets mode. The instance carries state across calls
 * (pass-file maps, cached server clients, transfer flags), so every loadDocumentInfo call for a
 * job must come before the closing print call, which renames the .tmp files to .pas.
 */
package com.pelmevel.ycp.business.prints;

import com.pelmevel.shared.dbi.YFS_Device;
import com.pelmevel.shared.dbi.YFS_Label_Format;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.prints.sockets.YCPLPSSend;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCounter;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCVariableResolver;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.apache.xpath.objects.XString;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * 
 * <p>
 * Handles processing needed for Loftware method of Print Integration
 * </p>
 * 
 * Print files are written with the encoding specified by the yfs.encoding.standard.for.prints property.
 */
public class YCPLoftwareManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPLoftwareManager.class);

	/**
	 * Page-type codes passed to the page-level addLabel; they pick the label template variant:
	 * base name for the first page, "_Mid" or "_Last" suffix otherwise.
	 */
	static short FIRST_PAGE = 0;

	static short MID_PAGE = 1;

	static short LAST_PAGE = 2;

	/**
	 * Reset at the start of each merge and set by getTotalPagesForField; it decides whether the
	 * final page of a label uses the LAST_PAGE template or another MID_PAGE one.
	 */
	boolean bIsLastPagePresent = false;

	/**
	 * Resolved DropDirectory of the printer, overwritten on every loadDocumentInfo call;
	 * sendFileToServer copies pass files into it.
	 */
	String sPrinterDir = null;

	String sUnflushedDir = null;

	// Logged-in print server clients, keyed by "host:port".
	Map oClientMap = new HashMap();

	/**
	 * Latest PrintFileStruct for each ".pas" name, so later data elements with the same name can
	 * inherit its create/append state.
	 */
	Map oPassFileNameMap = new HashMap();

	/**
	 * One PrintFileStruct per distinct pass file name, the first one seen; print and the error
	 * cleanup walk this list.
	 */
	List oPrintFileList = new ArrayList();

	YFSContext _oCtx = null;

	/**
	 * Set by sendFileToServer to the result of deleting the source file; together with
	 * dataTransferComplete it gates deleteFileInSaveDir.
	 */
	boolean srcFileDeleted = false;

	/**
	 * Set after a document is printed through a freshly logged-in socket client.
	 */
	boolean dataTransferComplete = false;

	/**
	 * Page-allocation state for one repeating label field, filled from the mapping XML, then by
	 * setRepeatCount and getTotalPagesForField, and consumed page by page in addLabel.
	 */
	class RepeatingField {
		String sLabelFieldName = null;

		String sBinding = null;

		int nMaxFirstPage = 0;

		int nMaxMidPage = 0;

		int nMaxLastPage = 0;

		/**
		 * Running 1-based position in the data, used both for the [n] predicate of the binding and
		 * for sequence values; it keeps counting across pages unless values repeat on each page.
		 */
		int nCounter = 0;

		/**
		 * Number of matching elements in the data, or for an unbound field the largest count among
		 * bound fields listed before it.
		 */
		int nDataOccurrence = 0;

		/**
		 * Items placed on the first page; the mid count holds the total across all middle pages,
		 * split per page in addLabel.
		 */
		int nFirstPageDataCount = 0;

		int nMidPageDataCount = 0;

		int nLastPageDataCount = 0;

		/**
		 * When true, every page restarts at item 1 and shows as many items as the first page.
		 */
		boolean bRepeatValuesOnNewPage = false;

		public RepeatingField(String sLabelFieldName, int nMaxFirstPage, int nMaxMidPage, int nMaxLastPage) {
			this.sLabelFieldName = sLabelFieldName;
			this.nMaxFirstPage = nMaxFirstPage;
			this.nMaxMidPage = nMaxMidPage;
			this.nMaxLastPage = nMaxLastPage;
			this.nCounter = 0;
			nDataOccurrence = 0;
			nFirstPageDataCount = 0;
			nMidPageDataCount = 0;
			nLastPageDataCount = 0;
		}

		public void setBinding(String sBinding) {
			this.sBinding = sBinding;
		}

		public void setDataOccurrence(int nCount) {
			this.nDataOccurrence = nCount;
		}

		public void setRepeatOnNewPage(boolean bRepeatOnNewPage) {
			this.bRepeatValuesOnNewPage = bRepeatOnNewPage;
		}

	}

	/**
	 * Container for pass file settings.
	 */
	class PrintFileStruct {
		String sPassFileName;
		/**
		 * sPassFileName and sTempPassFileName share the same base: ".pas" for the finished file,
		 * ".tmp" while it is being written.
		 */
		String sTempPassFileName;
		String sUnflushFileName;
		String sJobName;
		String sPrinterDir;
		long nNoOfCopies;

		// The label information is appended to a pass file already created for the same pass file name.
		boolean bAppendToExistingFile = false;

		// A new pass file is created for the label information.
		boolean bCreateNewFile = false;

		/**
		 * In sockets mode, true means the buffer goes to the print server and no file is written.
		 */
		boolean bFlushToPrinter;
		/**
		 * Set once a writer has been opened for this pass file (or a buffer built in sockets flush
		 * mode); print renames its .tmp file, and error paths delete the files it names.
		 */
		boolean bDeleteOnAbort;
	}

	/**
	 * 
	 * <p>
	 * loadDocumentInfo.
	 * </p>
	 * 
	 * <p>
	 * Called once for each data element. Fills in a struct object for the pass file and generates the print statements for this data element. Caches the pas file name and keeps a
	 * list of all the files generated.
	 * </p>
	 * 
	 * @param oCtx
	 * @param sPassFileName
	 * @param sPrintDir
	 * @param sPrintDocumentId
	 * @param dataElem
	 * @param oPrinter
	 * @param oLabelFormat
	 * @param oNoOfCopies
	 * @param sPrintName
	 * @param sKeyAttribute
	 * @param bFlushToPrinter
	 * @param bPrintAfresh
	 */
	public void loadDocumentInfo(YFSContext oCtx, String sPassFileName, String sPrintDir, String sPrintDocumentId, YFCElement dataElem, YFS_Device oPrinter,
	        YFS_Label_Format oLabelFormat, Long oNoOfCopies, String sPrintName, String sKeyAttribute, boolean bFlushToPrinter, boolean bPrintAfresh) {
		cat.beginTimer("loadDocumentInfo");
		try {
			if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
				cat.verbose("<<< --- calling loadDocumentInfo  --- >>> " + sPassFileName);
			}

			// Kept on the instance; the rest of the shown code reads the context only from
			// parameters.
			_oCtx = oCtx;
			PrintFileStruct oStruct = new PrintFileStruct();

			Map attrMap = null;

			// For a base name "JOB1" this gives pass file "JOB1.pas", temp file "JOB1.tmp" and job
			// name "JOB1".
			oStruct.sPassFileName = sPassFileName + ".pas";
			oStruct.sTempPassFileName = sPassFileName + ".tmp";
			oStruct.sJobName = sPassFileName;
			oStruct.sPrinterDir = sPrintDir;

			if (YFCLogUtil.isVerboseEnabled()) {
				if (cat.isVerboseEnabled()) {
					cat.verbose(" Pass file name: " + oStruct.sPassFileName);
				}
				if (cat.isVerboseEnabled()) {
					cat.verbose(" Print Dir: " + oStruct.sPrinterDir);
				}
			}
			oStruct.bFlushToPrinter = bFlushToPrinter;

			YFCDocument dataDoc = YFCDocument.createDocument();
			YFCElement dataDocElem = dataDoc.importNode(dataElem, true);
			dataDoc.appendChild(dataDocElem);

			// The device parameters are children with Name/Value attributes; the keys read here
			// and later are DropDirectory, PrintServerHostName, PrintServerPort and PrinterAlias.
			YFCElement paramsElem = YFCDocument.getDocumentFor(oPrinter.getDevice_Params_Xml()).getDocumentElement();

			attrMap = new HashMap();
			if (paramsElem != null) {
				Iterator oItr = paramsElem.getChildren();
				while (oItr.hasNext()) {
					YFCElement attrElem = (YFCElement) oItr.next();
					if (cat.isDebugEnabled()) {
						cat.debug("The AttrElem " + attrElem.getString());
					}

					attrMap.put(attrElem.getAttribute("Name"), attrElem.getAttribute("Value"));
				}
			}
			if (cat.isDebugEnabled()) {
				cat.debug("The Device Params XML is " + paramsElem.getString());
			}

			oStruct.nNoOfCopies = oNoOfCopies.longValue();
			oStruct.bDeleteOnAbort = false;
			// Replaced on every call, so copy mode sends to the drop directory of the most recent
			// printer.
			sPrinterDir = (String) attrMap.get("DropDirectory");
			sPrinterDir = YFCVariableResolver.getResolvedString(sPrinterDir);

			// Same pass file seen earlier in this run: the new struct replaces the old one in the
			// map but is not added to oPrintFileList again, so print still acts on the first
			// struct.
			if (oPassFileNameMap.containsKey(oStruct.sPassFileName)) {
				PrintFileStruct oOldStruct = (PrintFileStruct) oPassFileNameMap.get(oStruct.sPassFileName);

				oStruct.bDeleteOnAbort = oOldStruct.bDeleteOnAbort;

				// A file created by an earlier element is now appended to; append carries forward;
				// if the earlier element reused a saved file, neither flag is set and nothing is
				// written.
				if (oOldStruct.bCreateNewFile) {
					oStruct.bAppendToExistingFile = true;
					oStruct.bCreateNewFile = false;
				} else if (oOldStruct.bAppendToExistingFile) {
					oStruct.bAppendToExistingFile = true;
				}
				oPassFileNameMap.put(oStruct.sPassFileName, oStruct);
			} else {
				// Not printing afresh: a .pas already in the save directory is reused as is rather
				// than rebuilt.
				if (!bPrintAfresh) {
					oStruct.bCreateNewFile = false;

					// If "pas" file already exists in the save directory, no need to create another one
					String sFile = oStruct.sPrinterDir + File.separator + oStruct.sPassFileName;
					File oFile = new File(sFile);

					if (!oFile.exists()) {
						oStruct.bCreateNewFile = true;
					} else {
						// When flushing, the existing saved file is delivered at once, either
						// streamed to the print server or copied into the drop directory.
						if (bFlushToPrinter) {
							if (YCPPrinterUtil.isSocketsMode()) {
								String lpsName = (String) attrMap.get("PrintServerHostName");
								// An empty port stays 0; a non-numeric port is rethrown with the
								// raw value attached as lpsPort.
								int lpsPort = 0;
								String sLpsPort = "";
								try {
									sLpsPort = (String) attrMap.get("PrintServerPort");
									if (!YFCObject.isVoid(sLpsPort)) {
										lpsPort = Integer.parseInt(sLpsPort);
									}
								} catch (NumberFormatException nfe) {
									YFCException yfce = new YFCException(nfe);
									yfce.setAttribute("lpsPort", sLpsPort);
									throw yfce;
								}
								String printerName = (String) attrMap.get("PrinterAlias");

								cat.verbose("<<<< Calling sendFileViaSockets >>>>");

								this.sendFileViaSockets(lpsName, lpsPort, printerName, oStruct.sJobName, oStruct.sPrinterDir + File.separator + oStruct.sPassFileName);
							} else {
								cat.verbose("<<<< Calling sendFileToServer >>>>");

								this.sendFileToServer(oStruct.sPassFileName, oStruct.sPrinterDir, sPrinterDir);
							}
						}
					}

					oPassFileNameMap.put(oStruct.sPassFileName, oStruct);
					oPrintFileList.add(oStruct);
				} else {
					// Printing afresh always creates a new pass file, and printToTempFile deletes
					// any .pas of the same name.
					oStruct.bCreateNewFile = true;
					oPassFileNameMap.put(oStruct.sPassFileName, oStruct);
					oPrintFileList.add(oStruct);
				}
			}

			// Runs for every element; the flags set above decide whether it writes, appends or
			// skips.
			printToTempFile(oCtx, oStruct, dataDoc, attrMap, oPrinter, oLabelFormat);
		} finally {
			cat.endTimer("loadDocumentInfo");
		}
	}

	/**
	 * 
	 * <p>
	 * addLabel.
	 * </p>
	 * Appends a label sequence for a data element to a supplied string buffer.
	 * 
	 * @param oCtx
	 * @param oStruct
	 * @param dataDoc
	 * @param attrMap
	 * @param oLabelFormat
	 * @param sBuffer
	 * @throws java.lang.Exception
	 */
	private void addLabel(YFSContext oCtx, PrintFileStruct oStruct, YFCDocument dataDoc, Map attrMap, YFS_Label_Format oLabelFormat, StringBuffer sBuffer) throws Exception {
		cat.beginTimer("addLabel");
		try {

			String sLabelFile = "";

			// Without a label format there is no template or mapping, so the job fails with
			// YCP0180.
			if (oLabelFormat == null) {
				YFCException yex = new YFCException("YCP0180");
				throw yex;
			}
			sLabelFile = YFCVariableResolver.getResolvedString(oLabelFormat.getLabel_Format_File());

			mergeAPIDataAndMappingXML(sLabelFile, dataDoc, sBuffer, attrMap, oLabelFormat.getMapping_XML(), oCtx, oStruct.bFlushToPrinter, oStruct.nNoOfCopies);
		} finally {
			cat.endTimer("addLabel");
		}
	}

	/**
	 * 
	 * <p>
	 * mergeAPIDataAndMappingXML.
	 * </p>
	 * Appends a label sequence for a data element to a supplied string buffer.
	 * 
	 * @param sLabelFile
	 * @param dataDoc
	 * @param sBuffer
	 * @param attrMap
	 * @param mappingXML
	 * @param oCtx
	 * @param bFlushToPrinter
	 * @param lNoOfCopies
	 */
	public void mergeAPIDataAndMappingXML(String sLabelFile, YFCDocument dataDoc, StringBuffer sBuffer, Map attrMap, String mappingXML, YFSContext oCtx, boolean bFlushToPrinter,
	        long lNoOfCopies) {
		cat.beginTimer("mergeAPIDataAndMappingXML");
		// Cleared only by a RepeatingField entry named "FillLastPageCompletely" whose
		// LabelFieldValue is "N".
		boolean bFillLastPageCompletely = true;
		int nPageNo = 1;
		int nTotalPages = 1;

		try {
			YFCDocument mappingXMLDoc = getMappingXML(oCtx, mappingXML);

			if (YFCObject.isVoid(mappingXMLDoc)) {
				YFCException yex = new YFCException("YCP0195");
				yex.setAttribute("MappingXML", YFCVariableResolver.getResolvedString(mappingXML));
				throw yex;
			}
			// Every RepeatingField element except the FillLastPageCompletely switch becomes a
			// RepeatingField object with its page maxima (missing maxima read as 0).
			YFCNodeList oRepeatingFieldNodeList = (YFCNodeList) mappingXMLDoc.getElementsByTagName("RepeatingField");

			List oRepeatingFieldList = new ArrayList();
			for (int i = 0; i < oRepeatingFieldNodeList.getLength(); i++) {

				YFCElement repeatingElem = (YFCElement) oRepeatingFieldNodeList.item(i);

				String sLabelFieldName = repeatingElem.getAttribute("LabelFieldName", "");

				if (!YFCObject.equals("FillLastPageCompletely", sLabelFieldName)) {

					int nMaxFirstPage = repeatingElem.getIntAttribute("MaxFirstPage", 0);
					int nMaxMidPage = repeatingElem.getIntAttribute("MaxMidPage", 0);
					int nMaxLastPage = repeatingElem.getIntAttribute("MaxLastPage", 0);
					String resetValuesOnEveryPage = repeatingElem.getAttribute("RepeatValuesOnEachPage");

					String sBinding = "";
					// The binding comes from the first LabelField with the same LabelFieldName;
					// with no match it stays empty and the field is treated as a sequence or left
					// blank.
					YFCNodeList oNodeList = (YFCNodeList) mappingXMLDoc.getDocumentElement().getElementsByTagName("LabelField");
					for (int j = 0; j < oNodeList.getLength(); j++) {
						YFCElement labelFieldElem = (YFCElement) oNodeList.item(j);

						String sChildLabelFieldName = labelFieldElem.getAttribute("LabelFieldName");
						String sXPath = labelFieldElem.getAttribute("Binding");

						// check the label field name with child label field name
						// if matched then get the binding
						if (YFCObject.equals(sLabelFieldName, sChildLabelFieldName)) {
							sBinding = sXPath;
							break;
						}
					}

					RepeatingField oRepeatingField = new RepeatingField(sLabelFieldName, nMaxFirstPage, nMaxMidPage, nMaxLastPage);
					if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
						cat.verbose("Binding: " + sBinding);
					}
					oRepeatingField.setBinding(sBinding);
					// Only the exact value "Y" turns on repeating the values on each page.
					if (YFCObject.equals(resetValuesOnEveryPage, "Y")) {
						oRepeatingField.setRepeatOnNewPage(true);
					}
					oRepeatingFieldList.add(oRepeatingField);
				} else {
					// Check if  "LabelField" is "FillLastPageCompletely" and also check if value of "FillLastPageCompletely" field...
					// value = "N" can effect the total number of pages.
					String sFillLastPageCompletelyValue = repeatingElem.getAttribute("LabelFieldValue");
					if (YFCObject.equals("N", sFillLastPageCompletelyValue)) {
						bFillLastPageCompletely = false;
					}
				}
			}

			// Job header lines: one quantity and one page, then the printer name only when
			// flushing to the printer.
			sBuffer.append("*QUANTITY,1\n");

			sBuffer.append("*PAGES,1\n");

			if (cat.isDebugEnabled()) {
				cat.debug("The Map is " + attrMap);
			}

			String printerName = (String) attrMap.get("PrinterAlias");

			if (bFlushToPrinter) {
				sBuffer.append("*PRINTERNAME," + printerName + "\n");
			}

			// Reset here because getTotalPagesForField only ever sets it to true.
			bIsLastPagePresent = false;

			ParsedDocumentXPathHelper xPathHelper = new ParsedDocumentXPathHelper(dataDoc);

			// Set the repeat count for different repeating fields
			setRepeatCount(xPathHelper, oRepeatingFieldList);

			// get the total num of pages
			nTotalPages = getTotalNumOfPages(oRepeatingFieldList, bFillLastPageCompletely);
			// setRepeatCount has filled each field's data count and getTotalNumOfPages has split
			// it into per-page counts; the page loop below depends on both.
			if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
				cat.verbose("<<<<---- TotalNumOfPages = " + nTotalPages);
			}

			// The first page is always emitted; with 1 total page it is the only one.
			addLabel(xPathHelper, mappingXMLDoc, sLabelFile, oRepeatingFieldList, FIRST_PAGE, nPageNo, nTotalPages, sBuffer, lNoOfCopies);

			nPageNo++;

			// With 2 pages the second is the last: it uses the LAST_PAGE template only if a last
			// page was allocated. With 4 pages the loop emits page 2 and page 3 as middle pages,
			// then page 4 as last or middle.
			if (nTotalPages == 2) {
				if (bIsLastPagePresent) {
					addLabel(xPathHelper, mappingXMLDoc, sLabelFile, oRepeatingFieldList, LAST_PAGE, nPageNo, nTotalPages, sBuffer, lNoOfCopies);
				} else {
					addLabel(xPathHelper, mappingXMLDoc, sLabelFile, oRepeatingFieldList, MID_PAGE, nPageNo, nTotalPages, sBuffer, lNoOfCopies);
				}
			} else {
				while (nPageNo < nTotalPages) {
					addLabel(xPathHelper, mappingXMLDoc, sLabelFile, oRepeatingFieldList, MID_PAGE, nPageNo, nTotalPages, sBuffer, lNoOfCopies);
					nPageNo++;

					if (nPageNo == nTotalPages) {
						if (bIsLastPagePresent) {
							addLabel(xPathHelper, mappingXMLDoc, sLabelFile, oRepeatingFieldList, LAST_PAGE, nPageNo, nTotalPages, sBuffer, lNoOfCopies);
						} else {
							addLabel(xPathHelper, mappingXMLDoc, sLabelFile, oRepeatingFieldList, MID_PAGE, nPageNo, nTotalPages, sBuffer, lNoOfCopies);
						}
					}
				}
			}

		} catch (Exception ex) {
			// Every failure, including a YFCException, is wrapped in a new YFCException.
			throw new YFCException(ex);
		} finally {
			cat.endTimer("mergeAPIDataAndMappingXML");
		}
	}

	/**
	 * 
	 * <p>
	 * addLabel.
	 * </p>
	 * Appends a label sequence for a data element to a supplied string buffer.
	 * 
	 * @param xPathHelper
	 * @param mappingXMLDoc
	 * @param sLabelFile
	 * @param oRepeatingFieldList
	 * @param nPageType
	 * @param nPageNo
	 * @param nTotalNumOfPages
	 * @param sBuffer
	 * @param lNoOfCopies
	 * @throws Exception
	 */
	private void addLabel(ParsedDocumentXPathHelper xPathHelper, YFCDocument mappingXMLDoc, String sLabelFile, List oRepeatingFieldList, short nPageType, int nPageNo, int nTotalNumOfPages,
	        StringBuffer sBuffer, long lNoOfCopies) throws Exception {
		cat.beginTimer("addLabel");
		try {
			if (YFCLogUtil.isVerboseEnabled()) {
				cat.verbose("<<<<---- addLabel ---->>>>");
			}

			// Page block: duplicates, page number and total pages, the template, the field lines,
			// then *PRINTLABEL.
			sBuffer.append("*DUPLICATES," + lNoOfCopies + "\n");
			sBuffer.append("PageNo," + nPageNo + "\n");
			sBuffer.append("TotalPages," + nTotalNumOfPages + "\n");

			// Template naming: "box.lwl" gives "box_Mid.lwl" or "box_Last.lwl"; a name without a
			// dot gets ".lwl" added, so "box" becomes "box.lwl" on the first page.
			if (sLabelFile.lastIndexOf(".") != -1) {
				String sFileExtension = sLabelFile.substring(sLabelFile.lastIndexOf("."));
				String sBaseFile = sLabelFile.substring(0, sLabelFile.lastIndexOf("."));

				if (nPageType == MID_PAGE) {
					sLabelFile = sBaseFile + "_Mid" + sFileExtension;
				} else if (nPageType == LAST_PAGE) {
					sLabelFile = sBaseFile + "_Last" + sFileExtension;
				}
				if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
					cat.verbose("<<<<---- Loftware File ---->>>> " + sLabelFile + " " + nPageType);
				}
			} else {
				if (nPageType == MID_PAGE) {
					sLabelFile = sLabelFile + "_Mid" + ".lwl";
				} else if (nPageType == LAST_PAGE) {
					sLabelFile = sLabelFile + "_Last" + ".lwl";
				} else {
					sLabelFile = sLabelFile + ".lwl";
				}
			}

			sBuffer.append("*FORMAT," + sLabelFile + "\n");

			// Each LabelField is either a repeating field (several numbered lines) or a plain
			// field (one line).
			YFCNodeList oNodeList = (YFCNodeList) mappingXMLDoc.getElementsByTagName("LabelField");
			if (!YFCObject.isVoid(oNodeList)) {
				for (int i = 0; i < oNodeList.getLength(); i++) {
					YFCElement labelFieldElem = (YFCElement) oNodeList.item(i);

					String sLabelFieldName = labelFieldElem.getAttribute("LabelFieldName");
					String sXPath = labelFieldElem.getAttribute("Binding");
					String sRepeatingElem = labelFieldElem.getAttribute("RepeatingElement");
					boolean isSequence = labelFieldElem.getBooleanAttribute("Sequence");
					String sDataType = labelFieldElem.getAttribute("DataType");

					RepeatingField oRepeatingField = null;

					// Links the LabelField to its RepeatingField by name; the first match wins.
					for (int j = 0; j < oRepeatingFieldList.size(); j++) {
						RepeatingField oTempRepeatingField = (RepeatingField) oRepeatingFieldList.get(j);

						if (YFCObject.equals(oTempRepeatingField.sLabelFieldName, sLabelFieldName)) {
							oRepeatingField = oTempRepeatingField;
							break;
						}
					}

					if (!YFCObject.isVoid(oRepeatingField)) {
						// Restarting the counter each page and copying the first-page count makes
						// every page show the same leading items.
						if (oRepeatingField.bRepeatValuesOnNewPage) {
							oRepeatingField.nCounter = 0;
							oRepeatingField.nLastPageDataCount = oRepeatingField.nFirstPageDataCount;
							oRepeatingField.nMidPageDataCount = oRepeatingField.nFirstPageDataCount;
						}

						// The counts decide how many numbered lines this page gets; the first page
						// uses its count as computed.
						int nMaxDataCount = oRepeatingField.nFirstPageDataCount;
						int nMaxCount = oRepeatingField.nMaxFirstPage;

						if (nPageType == LAST_PAGE) {
							nMaxCount = oRepeatingField.nMaxLastPage;
							nMaxDataCount = oRepeatingField.nLastPageDataCount;
						} else if (nPageType == MID_PAGE) {
							nMaxCount = oRepeatingField.nMaxMidPage;
							nMaxDataCount = oRepeatingField.nMidPageDataCount;

							// The middle-page count is a total, so the items already used on
							// earlier middle pages are subtracted before clamping to the page
							// maximum. With 22 middle items and 10 per page, page 2 shows 10, page
							// 3 shows min(10, 12) = 10 and page 4 shows min(10, 2) = 2.
							int numMidPagesPrinted = nPageNo - 2; // number of mid pages encountered so far.
							if (!oRepeatingField.bRepeatValuesOnNewPage) {
								nMaxDataCount -= numMidPagesPrinted * nMaxCount;
							}
							nMaxDataCount = Math.min(nMaxCount, nMaxDataCount);
						}

						if (YFCLogUtil.isVerboseEnabled()) {
							if (cat.isVerboseEnabled()) {
								cat.verbose("LabelField  :" + sLabelFieldName);
							}
							if (cat.isVerboseEnabled()) {
								cat.verbose("nMaxDataCount : " + nMaxDataCount);
							}
							if (cat.isVerboseEnabled()) {
								cat.verbose("nMaxCount : " + nMaxCount);
							}
						}

						// repeating Field
						for (int k = 1; k <= nMaxDataCount; k++) {
							// k restarts at 1 each page to build the field suffix, while nCounter
							// keeps the position in the data.
							String sXPathBinding = "";
							String sValue = "";

							// A binding gets an [n] predicate for the current item; without a
							// binding a Sequence field prints the running number itself.
							if (!YFCObject.isVoid(sXPath)) {
								sXPathBinding = getModifiedPath(sXPath, ++oRepeatingField.nCounter, sRepeatingElem);
							} else if (isSequence) {
								sValue = String.valueOf(++oRepeatingField.nCounter);
							}

							String sFieldNameSuffix = "_" + k;

							addField(xPathHelper, sXPathBinding, sLabelFieldName, sFieldNameSuffix, sValue, sDataType, sBuffer);
						}
					} else { // other field
						// Plain fields are evaluated once per page with their binding as written.
						addField(xPathHelper, sXPath, sLabelFieldName, "", "", sDataType, sBuffer);
					}
				}
			}
			sBuffer.append("*PRINTLABEL\n");

		} finally {
			cat.endTimer("addLabel");
		}
	}

	/**
	 * 
	 * <p>
	 * addField.
	 * </p>
	 * Appends a field to a supplied string buffer.
	 * 
	 * @param xPathHelper
	 * @param sXPathBinding
	 * @param sLabelFieldName
	 * @param sFieldNameSuffix
	 * @param sValue
	 * @param sDataType
	 * @param sBuffer
	 * @throws Exception
	 */
	private void addField(ParsedDocumentXPathHelper xPathHelper, String sXPathBinding, String sLabelFieldName, String sFieldNameSuffix, String sValue, String sDataType, StringBuffer sBuffer)
	        throws Exception {
		cat.beginTimer("addField");
		try {
			if (YFCLogUtil.isVerboseEnabled()) {
				cat.verbose("<<<<---- addField ---->>>");
			}

			// A supplied value (such as a sequence number) is used as is; otherwise the binding is
			// evaluated against the data document.
			if (YFCObject.isVoid(sValue)) {
				sValue = xPathHelper.eval(sXPathBinding);
			}
			sBuffer.append(sLabelFieldName + sFieldNameSuffix + "," + sValue + "\n");
		} finally {
			cat.endTimer("addField");
		}
	}

	/**
	 * 
	 * get the mapping xml file
	 * 
	 * @param oCtx
	 * @param sFileName
	 * @return
	 * @throws Exception
	 */
	private YFCDocument getMappingXML(YFSContext oCtx, String sFileName) throws Exception {
		YFCDocument file = null;

		InputStream inStream = null;
		String sBaseLabelUrl = "";
		String sFullFileName = "";

		// Templates are classpath resources: the global location is tried first, then the plain
		// template location.
		sBaseLabelUrl = "/global/template/prints/label/";

		// Try the global/template/prints/label directory first.
		sFullFileName = sBaseLabelUrl + YFCVariableResolver.getResolvedString(sFileName);

		if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
			cat.verbose("template file path 1: " + sFullFileName);
		}

		inStream = YCPLoftwareManager.class.getResourceAsStream(sFullFileName);

		if (inStream == null) {
			// Fall back to the template/prints/label directory.
			sBaseLabelUrl = "/template/prints/label/";
			sFullFileName = sBaseLabelUrl + YFCVariableResolver.getResolvedString(sFileName);

			if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
				cat.verbose("template file path 2: " + sFullFileName);
			}

			inStream = YCPLoftwareManager.class.getResourceAsStream(sFullFileName);
		}

		// Returns null when neither resource exists; mergeAPIDataAndMappingXML turns that into
		// YCP0195.
		if (inStream != null) {
			
			String sFileEncoding = null;
			sFileEncoding = YFSSystem.getProperty("yfs.file.encoding");
			
			if(sFileEncoding != null) {
				if(!YFCObject.isVoid(sFileEncoding)) {
					sFileEncoding = "UTF-8";
				}
			} else {
				sFileEncoding = "UTF-8";
			}
			
			InputStreamReader r = new InputStreamReader(inStream,sFileEncoding);
			
			file = YFCDocument.parse(r);
			
			inStream.close();
		}
		
		return file;
	}

	/**
	 * 
	 * <p>
	 * getTotalNumOfPages.
	 * </p>
	 * Get the total no of pages depending on no of elements found in the API Data.
	 * 
	 * @param oRepeatingFieldList
	 * @param bFillLastPageCompletely
	 * @return
	 */
	private int getTotalNumOfPages(List oRepeatingFieldList, boolean bFillLastPageCompletely) {
		if (YFCLogUtil.isVerboseEnabled()) {
			cat.verbose("<<<<---- getTotalNumOfPages ---->>>>");
		}

		int nNoOfPages = 0;

		// With no repeating fields a label is a single page.
		if (oRepeatingFieldList.size() == 0) {
			nNoOfPages++;

			return nNoOfPages;
		}
		// The page count is the largest among fields; each call also stores that field's per-page
		// counts and may set bIsLastPagePresent.
		for (int i = 0; i < oRepeatingFieldList.size(); i++) {
			RepeatingField oRepeatingField = (RepeatingField) oRepeatingFieldList.get(i);

			// get the page count of repeatng field
			int nTotalPagesForField = getTotalPagesForField(oRepeatingField.nMaxFirstPage, oRepeatingField.nMaxMidPage, oRepeatingField.nMaxLastPage, oRepeatingField.nDataOccurrence,
			        oRepeatingField, bFillLastPageCompletely);
			if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
				cat.verbose("No.Of Pages for field : " + oRepeatingField.sLabelFieldName + " : " + nTotalPagesForField);
			}

			if (nTotalPagesForField > nNoOfPages) {
				nNoOfPages = nTotalPagesForField;
			}
		}

		return nNoOfPages;
	}

	/**
	 * 
	 * <p>
	 * setRepeatCount.
	 * </p>
	 * set the repeat count for every repeating field. This is used to identify the no. of elements found in the API data
	 * 
	 * @param xPathHelper
	 * @param oRepeatingFieldList
	 * @throws Exception
	 */
	private void setRepeatCount(ParsedDocumentXPathHelper xPathHelper, List oRepeatingFieldList) throws Exception {
		if (YFCLogUtil.isVerboseEnabled()) {
			cat.verbose("<<<<----- setRepeatCount ------>>>>");
		}
		// Running maximum of the bound fields' counts, so an unbound field takes the largest count
		// among bound fields before it in the list; listed first, it gets 0.
		int seqDataOccurence = 0;
		for (int i = 0; i < oRepeatingFieldList.size(); i++) {

			RepeatingField oRepeatingField = (RepeatingField) oRepeatingFieldList.get(i);
			if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
				cat.verbose("The RepeatingField is : " + oRepeatingField.sLabelFieldName + "  " + oRepeatingField.sBinding);
			}
			if (YFCObject.isVoid(oRepeatingField.sBinding)) {
				oRepeatingField.setDataOccurrence(seqDataOccurence);
			} else {
				// get the node list depending on binding
				String sBinding = oRepeatingField.sBinding;
				// The count is taken over elements, so an attribute step is cut off: "/A/B/@C"
				// counts "/A/B".
				if (sBinding.indexOf("/@") != -1) {
					sBinding = oRepeatingField.sBinding.substring(0, sBinding.indexOf("/@"));
				}

				// Tries the precomputed element counts first, falling back to an XPath query.
				int nRepeatCount = xPathHelper.getElementCount(sBinding);
				if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
					cat.verbose("The Repeat Count is : " + oRepeatingField.sLabelFieldName + "  " + nRepeatCount);
				}
				seqDataOccurence = nRepeatCount > seqDataOccurence ? nRepeatCount : seqDataOccurence;
				oRepeatingField.setDataOccurrence(nRepeatCount);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * getTotalPagesForField.
	 * </p>
	 * 
	 * @param nMaxFirstPage
	 * @param nMaxMidPage
	 * @param nMaxLastPage
	 * @param nDataOccurrence
	 * @param oRepeatingField
	 * @param bFillLastPageCompletely
	 * @return
	 */
	private int getTotalPagesForField(int nMaxFirstPage, int nMaxMidPage, int nMaxLastPage, int nDataOccurrence, RepeatingField oRepeatingField, boolean bFillLastPageCompletely) {

		// in this method based on data occurrence and no. of elements allowed on 1st, middle and last pages, do the entire page allocation for each repeating field.
		int nPageCount = 1;

		if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
			cat.verbose("Total Data Occurence  " + oRepeatingField.sLabelFieldName + " " + nDataOccurrence);
		}

		// The first page takes up to its maximum; with 30 items and 5 on the first page, 25 are
		// left.
		if (nDataOccurrence > 0) {
			oRepeatingField.nFirstPageDataCount = Math.min(nMaxFirstPage, nDataOccurrence);

			nDataOccurrence -= oRepeatingField.nFirstPageDataCount;
		}

		// either more elements go on MidPages or more go on Last Page
		// leaving out cases where they're equal
		if (nMaxMidPage > nMaxLastPage) {

			// Items left after the first page mean a last page is present when middle pages hold
			// more.
			if (nDataOccurrence > 0) {
				bIsLastPagePresent = true;
			}
			// Check if the bFillLastPageCompletely flag= true
			if (bFillLastPageCompletely) {
				if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
					cat.verbose("bFillLastPageCompletely value is:" + bFillLastPageCompletely);
				}
				if (nMaxLastPage > 0) {
					oRepeatingField.nLastPageDataCount = Math.min(nDataOccurrence, nMaxLastPage);
					nDataOccurrence -= oRepeatingField.nLastPageDataCount;

					if (oRepeatingField.nLastPageDataCount > 0)
						nPageCount++;
				}

				if (nMaxMidPage > 0) {
					nPageCount += nDataOccurrence / nMaxMidPage;

					if (nDataOccurrence % nMaxMidPage > 0) {
						nPageCount++;
					}
				}
				// Whatever the last page did not take is the middle-page total.
				oRepeatingField.nMidPageDataCount = nDataOccurrence;
			} else if (!bFillLastPageCompletely) {
				if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
					cat.verbose("bFillLastPageCompletely value is:" + bFillLastPageCompletely);
				}
				// Full middle pages first: 25 items with 10 per middle page give 2 pages holding
				// 20, leaving 5.
				if (nMaxMidPage > 0) {
					nPageCount += nDataOccurrence / nMaxMidPage;

					oRepeatingField.nMidPageDataCount = nDataOccurrence - (nDataOccurrence % nMaxMidPage);
					nDataOccurrence -= oRepeatingField.nMidPageDataCount;
				}

				// A remainder larger than the last page gets one more middle page: a remainder of
				// 5 with a 3-item last page becomes a third middle page and an empty last page. A
				// remainder of 2 would go on the last page.
				if (nMaxLastPage > 0 && (nDataOccurrence % nMaxMidPage) > nMaxLastPage) {
					// split available total space of mid-page and last-page
					nPageCount++;
					oRepeatingField.nMidPageDataCount += nDataOccurrence % nMaxMidPage;
					nDataOccurrence -= nDataOccurrence % nMaxMidPage;
				}

				// A last page is counted whenever it can hold items, even if it ends up with 0.
				if (nMaxLastPage > 0) {
					nPageCount++;
					oRepeatingField.nLastPageDataCount = nDataOccurrence;
				}
			}

		} else {// either more go on Last Pages or they're equal. In this case we prefer filling Last Page over MidPages

			// When the last page holds at least as much, full middle pages are counted with
			// integer division: 15 items with 4 per middle page give 3 pages holding 12, leaving 3
			// for the last page.
			if (nMaxMidPage > 0) {
				nPageCount += nDataOccurrence / nMaxMidPage;
			}
			// nPageCount - 1 is the number of middle pages just added; with a middle maximum of 0
			// no items go to middle pages.
			oRepeatingField.nMidPageDataCount = (nPageCount - 1) * nMaxMidPage;
			nDataOccurrence -= oRepeatingField.nMidPageDataCount;

			oRepeatingField.nLastPageDataCount = nDataOccurrence;

			// Leftover items add a last page to the count.
			if (oRepeatingField.nLastPageDataCount > 0) {
				bIsLastPagePresent = true;
				nPageCount++;
			} else if ((oRepeatingField.nLastPageDataCount == 0) && (oRepeatingField.nMidPageDataCount > 0)) {

				// borrow as much req. space as possible from mid to adjust the Last Page.
				bIsLastPagePresent = true;

				// Nothing left but middle items: the last page takes its maximum from them without
				// adding a page. With 8 middle items and a last maximum of 8, middle becomes 0 and
				// the last page holds 8.
				oRepeatingField.nMidPageDataCount -= nMaxLastPage;
				oRepeatingField.nLastPageDataCount = nMaxLastPage;
			}
		}

		return nPageCount;
	}

	private String getModifiedPath(String sXPath, int nCount, String sRepeatingElem) {
		StringBuffer sModifiedPath = new StringBuffer();
		int nPosition = 0;

		// The [n] predicate goes right after the repeating element if it is named and found,
		// otherwise before the attribute step: "/R/Item/Line/@Q" with repeating element "Item" and
		// n = 2 gives "/R/Item[2]/Line/@Q", while with no repeating element it gives
		// "/R/Item/Line[2]/@Q".
		if (!YFCObject.isVoid(sRepeatingElem)) {
			if (sXPath.indexOf(sRepeatingElem) != -1) {
				// lastIndexOf on the path without its attribute picks the deepest occurrence, so
				// an earlier step whose name contains the same text is passed over.
				String sTempStr = sXPath.substring(0, sXPath.lastIndexOf("/@"));
				nPosition = sTempStr.lastIndexOf(sRepeatingElem) + sRepeatingElem.length();
			} else {
				nPosition = sXPath.lastIndexOf("/@");
			}
		} else {
			nPosition = sXPath.lastIndexOf("/@");
		}

		sModifiedPath.append(sXPath.substring(0, nPosition)).append("[").append(nCount).append("]").append(sXPath.substring(nPosition));

		return sModifiedPath.toString();
	}

	/**
	 * 
	 * <p>
	 * to print the documents
	 * </p>
	 * 
	 * @param oCtx
	 */
	public void print(YFSContext oCtx) {
		try {
			for (int k = 0; k < oPrintFileList.size(); k++) {
				PrintFileStruct oOtherStruct = (PrintFileStruct) oPrintFileList.get(k);
				
				// Files exist only in copy mode or when not flushing; sockets flush jobs were
				// already sent from memory.
				if( (!YCPPrinterUtil.isSocketsMode()) || (!oOtherStruct.bFlushToPrinter) ) {
					if (oOtherStruct.bDeleteOnAbort) {
						File oTempPassFile = new File(oOtherStruct.sPrinterDir + File.separator + oOtherStruct.sTempPassFileName);
						File oPassFile = new File(oOtherStruct.sPrinterDir + File.separator + oOtherStruct.sPassFileName);
	
						if (oTempPassFile.exists()) {
							if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
								cat.verbose("Renaming: " + oTempPassFile + " to: " + oPassFile);
							}
	
							// A failed rename is only logged at debug level and does not abort the
							// loop.
							boolean bRenamed = oTempPassFile.renameTo(oPassFile);
							if (!bRenamed) {
								if (cat.isDebugEnabled()) {
									cat.debug("Couldn't rename: " + oTempPassFile + " to: " + oPassFile);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {

			if (cat.isVerboseEnabled()) {
				cat.verbose("error msg" + ex.getMessage());
			}

			// On failure both the .tmp and .pas of every opened pass file are deleted before the
			// error is rethrown.
			for (int k = 0; k < oPrintFileList.size(); k++) {
				PrintFileStruct oOtherStruct = (PrintFileStruct) oPrintFileList.get(k);

				if (oOtherStruct.bDeleteOnAbort) {
					File oTempPassFile = new File(oOtherStruct.sPrinterDir + File.separator + oOtherStruct.sTempPassFileName);
					File oPassFile = new File(oOtherStruct.sPrinterDir + File.separator + oOtherStruct.sPassFileName);

					if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
						cat.verbose("in catch deleting temp and pas file " + oTempPassFile.toString());
					}

					if (oTempPassFile.exists()) {
						if (cat.isVerboseEnabled()) {
							cat.verbose("Deleting tmp file ex " + oTempPassFile.getName());
						}
						oTempPassFile.delete();
					}
					if (oPassFile.exists()) {
						if (cat.isVerboseEnabled()) {
							cat.verbose("Deleting tmp file ex " + oPassFile.getName());
						}
						oPassFile.delete();
					}
				}
			}
			throw new YFCException(ex);
		}
	}

	/**
	 * 
	 * <p>
	 * printToTempFile.
	 * </p>
	 * Print the documents for a data element to a temporary pas file, or send them directly to the print server in sockets mode when flushing to the printer. Files are created when
	 * the first data element is generated for that file; successive data elements are appended.
	 * 
	 * @param oCtx
	 * @param oStruct
	 * @param dataDoc
	 * @param attrMap
	 * @param oPrinter
	 * @param oLabelFormat
	 */

	private void printToTempFile(YFSContext oCtx, PrintFileStruct oStruct, YFCDocument dataDoc, Map attrMap, YFS_Device oPrinter, YFS_Label_Format oLabelFormat) {
		cat.beginTimer("printToTempFile");

		StringBuffer sBuffer = new StringBuffer();
		PrintWriter oWriter = null;
		String printerAlias = "";
		String lpsName = "";
		int lpsPort = 0;
		boolean bFlushToPrinter = false;

		try {

			String sPassFileName = oStruct.sPassFileName;
			String sTempPassFileName = oStruct.sTempPassFileName;

			oWriter = null;

			// Read before any file work so the socket branch and the error handlers can use them.
			printerAlias = (String) attrMap.get("PrinterAlias");
			bFlushToPrinter = oStruct.bFlushToPrinter;

			if(cat.isDebugEnabled()) {
				cat.debug("bFlushToPrinter: " + bFlushToPrinter);
			}

			// if socket mode, get additional lps related attributes
			if (YCPPrinterUtil.isSocketsMode()) {

				String sLpsPort = "";

				// Same port parsing as in loadDocumentInfo: empty stays 0, bad text is rethrown
				// with the raw value.
				lpsName = (String) attrMap.get("PrintServerHostName");

				try {
					sLpsPort = (String) attrMap.get("PrintServerPort");

					if (!YFCObject.isVoid(sLpsPort)) {

						lpsPort = Integer.parseInt(sLpsPort);
					}
				} catch (NumberFormatException nfe) {

					YFCException yfce = new YFCException(nfe);
					yfce.setAttribute("lpsPort", sLpsPort);

					throw yfce;
				}
			}

			// The temp file lives in the save directory passed by the caller, not in the printer's
			// drop directory.
			String sFile = oStruct.sPrinterDir + File.separator + sTempPassFileName;
			File oTempPassFile = new File(sFile);

			if(cat.isDebugEnabled()) {
				cat.debug("sFile: " + sFile);
			}

			if (cat.isVerboseEnabled())
				cat.verbose("sFile: " + sFile + " Value of oStruct.bCreateNewFile || oStruct.bAppendToExistingFile is " + oStruct.bCreateNewFile + " " + oStruct.bAppendToExistingFile);

			// Neither flag means an existing saved file was reused, so no text is built for this
			// element.
			if (oStruct.bCreateNewFile || oStruct.bAppendToExistingFile) {

				if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
					cat.verbose("Adding to file: " + sFile);
				}

				if (YFCObject.isVoid(oWriter)) {

					// A file is opened unless this is a sockets flush, in which case the buffer is
					// only sent.
					if( (!YCPPrinterUtil.isSocketsMode()) || (!bFlushToPrinter) ) {
						// A fresh job replaces any .pas left from an earlier run, so the final
						// rename in print can succeed.
						if (oStruct.bCreateNewFile) {

							File oPassFile = new File(oStruct.sPrinterDir + File.separator + sPassFileName);

							if (oPassFile.exists()) {

								cat.debug("Pass file already exists, hence deleting it.");

								if (cat.isVerboseEnabled()) {
									cat.verbose("Deleting file print " + oPassFile.getName());
								}

								oPassFile.delete();
							}
						}

						try {
							if (oStruct.bCreateNewFile) {
								if (cat.isVerboseEnabled()) {
									cat.verbose("Creating new file " + oTempPassFile.getName());
								}

								// The job name header is written only when the file is created, so
								// appended elements add only their label blocks.
								oTempPassFile.createNewFile();

								sBuffer.append("*JOBNAME," + oStruct.sJobName + "\n");
							}
						} catch (IOException e) {
							throw new YFCException("YCP0211", "SaveDirectory - " + oStruct.sPrinterDir);
						}
	
						// Create the main "pas" writer
						cat.debug("Creating oWriter object");
	
						String sEncodingStandard = YFSSystem.getProperty("yfs.encoding.standard.for.prints");
						
						if(cat.isDebugEnabled())
							cat.debug("sEncodingStandard :" + sEncodingStandard);
						
						OutputStreamWriter tempOSW = null;
						// Opened in append mode so later elements of the same pass file add to it;
						// without the encoding property the platform default is used.
						if(YFCObject.isVoid(sEncodingStandard)) {
							tempOSW = new OutputStreamWriter(new FileOutputStream(sFile, true));
						} else {
							tempOSW = new OutputStreamWriter(new FileOutputStream(sFile, true), sEncodingStandard);
						}
						
						oWriter = new PrintWriter(new BufferedWriter(tempOSW));

					}

					// Set the bDeleteOnAbort flag to indicate that this writer is open for a newly created tmp file
					oStruct.bDeleteOnAbort = true;
				}

				// Builds the label blocks of this element into the buffer, after any job name
				// header.
				addLabel(oCtx, oStruct, dataDoc, attrMap, oLabelFormat, sBuffer);

			} else {

				cat.verbose("Not Adding to file and exiting");
			}

			// In sockets mode the buffer is sent when flushing and written to the temp file
			// otherwise.
			if (YCPPrinterUtil.isSocketsMode()) {
				cat.debug("Printing Mode: Sockets");

				if (bFlushToPrinter) {

					// The pass file name including ".pas" is passed as the job name.
					if (!YFCObject.isVoid(sBuffer)) {

						cat.debug("Directly send the Pass file contents to the socket without any I/O");

						// send the print file contents directly to the print server, without creating a physical file.
						sendPrintDataViaSockets(lpsName, lpsPort, printerAlias, sPassFileName, sBuffer);
					}
				} else {

					if (!YFCObject.isVoid(oWriter)) {
						if(cat.isDebugEnabled()) {
							cat.debug("Writing buffer contents to the print file, buffer size: " + sBuffer.length());
							cat.debug("\nsBuffer.toString(): " + sBuffer.toString());
						}
						
						// Each call writes its buffer and closes the writer, so every element
						// reopens the file.
						oWriter.print(sBuffer.toString());
						oWriter.flush();
						oWriter.close();
					}
				}
			} else {

				cat.debug("Printing Mode: File copy");

				if (!YFCObject.isVoid(oWriter)) {

					if(cat.isDebugEnabled()) {
						cat.debug("Wrinting buffer contents to the print file, buffer size: " + sBuffer.length());
						cat.debug("\nsBuffer.toString(): " + sBuffer.toString());
					}

					oWriter.print(sBuffer.toString());
					oWriter.flush();
					oWriter.close();
				}
			}
			
			cat.debug("Setting sBuffer size to 0");
			sBuffer.setLength(0);
		} catch (YFCException yex) {
			// A sockets flush has no files to clean up, so its errors are rethrown at once.
			if(YCPPrinterUtil.isSocketsMode() && bFlushToPrinter) {
				throw yex;
			} else {
				if (!YFCObject.isVoid(oWriter)) {
					oWriter.flush();
					oWriter.close();
				}
	
				// Otherwise the writer is closed and the temp file of every opened pass file is
				// deleted, not just this one.
				for (int k = 0; k < oPrintFileList.size(); k++) {
					PrintFileStruct oOtherStruct = (PrintFileStruct) oPrintFileList.get(k);
	
					if (oOtherStruct.bDeleteOnAbort) {
						File oTempPassFile = new File(oOtherStruct.sPrinterDir + File.separator + oOtherStruct.sTempPassFileName);
	
						if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
							cat.verbose("in yfc catch deleting temp file " + oTempPassFile.toString());
						}
	
						if (oTempPassFile.exists()) {
							if (cat.isVerboseEnabled()) {
								cat.verbose("Deleting tmp file ex " + oTempPassFile.getName());
							}
							oTempPassFile.delete();
						}
					}
				}
				throw yex;
			}
		} catch (Exception ex) {
			if(YCPPrinterUtil.isSocketsMode() && bFlushToPrinter) {
				throw new YFCException(ex);
			} else {
				if (!YFCObject.isVoid(oWriter)) {
					oWriter.flush();
					oWriter.close();
				}
	
				for (int k = 0; k < oPrintFileList.size(); k++) {
					PrintFileStruct oOtherStruct = (PrintFileStruct) oPrintFileList.get(k);
	
					if (oOtherStruct.bDeleteOnAbort) {
						File oTempPassFile = new File(oOtherStruct.sPrinterDir + File.separator + oOtherStruct.sTempPassFileName);
	
						if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
							cat.verbose("in normal catch deleting temp file " + oTempPassFile.toString());
						}
	
						try {
							if (YFCLogUtil.isVerboseEnabled() && cat.isVerboseEnabled()) {
								cat.verbose("in normal catch 2 deleting temp file " + oTempPassFile.toString());
							}
	
							if (oTempPassFile.exists()) {
								if (cat.isVerboseEnabled()) {
									cat.verbose("Deleting tmp file ex2 " + oTempPassFile.getName());
								}
								oTempPassFile.delete();
							}
						} catch (Exception eex) {
							if (cat.isVerboseEnabled()) {
								cat.verbose("error msg" + eex.getMessage());
							}
	
							if (cat.isVerboseEnabled()) {
								cat.verbose("catch of catch " + oTempPassFile.toString());
							}
	
							throw new YFCException(eex);
						}
					}
				}
				throw new YFCException(ex);
			}
		} finally {
			cat.endTimer("printToTempFile");
		}
	}

	/**
	 * 
	 * <p>
	 * sendFileToServer.
	 * </p>
	 * 
	 * @param srcFileName
	 * @param srcDir
	 * @param destDir
	 */

	public void sendFileToServer(String srcFileName, String srcDir, String destDir) {
		cat.beginTimer("sendFileToServer");
		if (cat.isDebugEnabled()) {
			cat.debug("<<< srcFileName >>> " + srcFileName);
			cat.debug("<<< srcDir >>> " + srcDir);
			cat.debug("<<< destDir >>> " + destDir);
		}
		try {
			cat.debug("<<< Begin send File To Server >>> ");
			try {
				// Drops the last four characters, so "JOB1.pas" becomes "JOB1.tmp".
				String tmpFileName = srcFileName.substring(0, srcFileName.length() - 4) + ".tmp";
				if (cat.isDebugEnabled()) {
					cat.debug("<<<< tmpFileName >>>>" + tmpFileName);
				}

				// The copy is written under the temp name and renamed only after it is complete,
				// so the destination shows the .pas name only for a full file.
				File destFile = new File(destDir + File.separator + srcFileName);
				File tmpDestFile = new File(destDir + File.separator + tmpFileName);

				String sEncodingStandard = YFSSystem.getProperty("yfs.encoding.standard.for.prints");
				if(cat.isDebugEnabled()) {
					cat.debug("sEncodingStandard :" + sEncodingStandard);
				}

				OutputStreamWriter tempOSW = null;
				if(YFCObject.isVoid(sEncodingStandard)) {
					tempOSW = new OutputStreamWriter(new FileOutputStream(tmpDestFile));
				} else {
					tempOSW = new OutputStreamWriter(new FileOutputStream(tmpDestFile), sEncodingStandard);
				}

				PrintWriter fos = new PrintWriter(new BufferedWriter(tempOSW));

				File srcFile = new File(srcDir + File.separator + srcFileName);
				// Source and copy use the same encoding property; println rewrites each line with
				// the platform line separator.
				BufferedReader br = new BufferedReader(YFCObject.isVoid(sEncodingStandard) ? new InputStreamReader(new FileInputStream(srcFile))
				        : new InputStreamReader(new FileInputStream(srcFile), sEncodingStandard));
				String s = null;

				while ((s = br.readLine()) != null) {
					fos.println(s);
				}

				fos.flush();
				fos.close();

				br.close();

				// The source is deleted before the rename, and the rename result is not checked.
				srcFileDeleted = srcFile.delete();

				tmpDestFile.renameTo(destFile);

			} catch (IOException ioe) {
				throw new YFCException(ioe);
			}

			if (cat.isDebugEnabled()) {
				cat.debug("<<< End send File To Server >>> ");
			}
		} finally {
			cat.endTimer("sendFileToServer");
		}
	}

	/**
	 * 
	 * <p>
	 * deleteFileInSaveDir.
	 * </p>
	 * Delete the original file in the save directory.
	 * 
	 * @param fileInSaveDir
	 *            The file in the save directory that has to be deleted.
	 */

	public void deleteFileInSaveDir(String fileInSaveDir) {

		// Deletes only after some earlier transfer set one of the flags; they are never cleared in
		// this class.
		if (srcFileDeleted || dataTransferComplete) {
			cat.debug("<<< In  deleteFileInSaveDir >>>");

			boolean isDeleted = new File(fileInSaveDir).delete();
			if (cat.isDebugEnabled()) {
				cat.debug("<<< Original File in Save Directory deleted? >>>" + isDeleted);
			}
		}
	}

	/**
	 * 
	 * <p>
	 * sendFileViaSockets.
	 * </p>
	 * Connects to the print server, logs in and prints the specified document.
	 * 
	 * @param lpsName
	 *            LPS host name
	 * @param lpsPort
	 *            LPS port number
	 * @param printerAlias
	 *            Printer Name
	 * @param jobName
	 *            Job name
	 * @param srcFileName
	 *            File name (with pas extension)
	 */
	public void sendFileViaSockets(String lpsName, int lpsPort, String printerAlias, String jobName, String srcFileName) {
		cat.beginTimer("sendFileViaSockets");
		cat.debug("<<< Begin send File To Server via TCP/IP sockets >>> ");

		boolean isLoggedIn = false;

		YCPLPSSend client = new YCPLPSSend();

		// Clients are cached per host and port for the life of this manager.
		String sClientKey = lpsName + ":" + lpsPort;
		try {

			// If there is already a logged-in client for the same lpsName and lpsPort, reuse it.
			if (oClientMap.containsKey(sClientKey)) {
				// A cached client is reused without logging in again.
				client = (YCPLPSSend) oClientMap.get(sClientKey);
				client.printDocument(0, 0, printerAlias, jobName, srcFileName, YCPPrinterUtil.isSocketsWaitMode());

			} else {
				client.openConnection(lpsName, lpsPort);

				// Logs in with the local host name, the JVM user name and a fixed "8.0" value;
				// getLocalHost may fail with UnknownHostException, which is wrapped below.
				isLoggedIn = client.login(InetAddress.getLocalHost().getHostName(), System.getProperty("user.name"), "8.0");

				if(cat.isDebugEnabled()) {
					cat.debug("isLoggedIn: " + isLoggedIn);
				}

				// Only a client that logged in successfully is cached; a failed login throws with
				// the host:port key in the message.
				if (isLoggedIn) {

					client.printDocument(0, 0, printerAlias, jobName, srcFileName, YCPPrinterUtil.isSocketsWaitMode());

					dataTransferComplete = true;

					// Add the logged in client to the map for further reuse.
					oClientMap.put(sClientKey, client);
				} else {
					throw new YFCException(new IOException("Login to print server " + sClientKey + " failed"));
				}
				cat.debug("<<< End send File To Server via TCP/IP sockets >>> ");
			}
		} catch (UnknownHostException ex) {
			YFCException yfce = new YFCException(ex);

			throw yfce;
		} finally {
			cat.endTimer("sendFileViaSockets");
		}

	}

	/**
	 * 
	 * <p>
	 * sendPrintDataViaSockets.
	 * </p>
	 * 
	 * @param lpsName
	 *            LPS host name
	 * @param lpsPort
	 *            LPS port number
	 * @param printerAlias
	 *            Printer Name
	 * @param jobName
	 *            Job Name
	 * @param sBuffer
	 *            Content of print file that needs to be transferred without creating a physical file.
	 */
	public void sendPrintDataViaSockets(String lpsName, int lpsPort, String printerAlias, String jobName, StringBuffer sBuffer) {
		cat.beginTimer("sendPrintDataViaSockets");
		cat.debug("<<< Begin send Print Data via TCP/IP sockets >>> ");

		YCPLPSSend client = new YCPLPSSend();

		boolean isLoggedIn = false;

		String sClientKey = lpsName + ":" + lpsPort;
		try {

			// Same reuse-or-login logic as sendFileViaSockets, except that the buffer content is
			// sent instead of a file path.
			if (oClientMap.containsKey(sClientKey)) {
				client = (YCPLPSSend) oClientMap.get(sClientKey);
				client.printDocument(0, 0, printerAlias, jobName, sBuffer, YCPPrinterUtil.isSocketsWaitMode());
			} else {
				client.openConnection(lpsName, lpsPort);

				isLoggedIn = client.login(InetAddress.getLocalHost().getHostName(), System.getProperty("user.name"), "8.0");

				if (isLoggedIn) {

					client.printDocument(0, 0, printerAlias, jobName, sBuffer, YCPPrinterUtil.isSocketsWaitMode());

					dataTransferComplete = true;

					oClientMap.put(sClientKey, client);
				} else {
					throw new YFCException(new IOException("Login to print server " + sClientKey + " failed"));
				}
			}

		} catch (UnknownHostException ex) {

			YFCException yfce = new YFCException(ex);

			throw yfce;
		} finally {

			cat.debug("<<< End send Print Data via TCP/IP sockets >>> ");

			cat.endTimer("sendPrintDataViaSockets");
		}

	}

	/**
	 * Precomputes element counts and path-to-element lookups for the data document so bindings can
	 * mostly be resolved without running XPath.
	 */
	class ParsedDocumentXPathHelper {
		YFCDocument dataDoc = null;

		/**
		 * map holds element paths, with and without [n] predicates, and their elements.
		 */
		HashMap map = new HashMap();

		/**
		 * counters holds element paths and how many elements they cover.
		 */
		HashMap counters = new HashMap();

		/**
		 * loadCounters must run first, because parse reads the totals it stores.
		 */
		ParsedDocumentXPathHelper(YFCDocument oDoc) {
			dataDoc = oDoc;
			cat.beginTimer("ParsedDocumentXPathHelper:init");
			try {
				// 1 pass load to establish repeated elements
				loadCounters("", "", dataDoc.getDocumentElement());
				// Another pass to store xpath strings in a map
				parse("", "", dataDoc.getDocumentElement(), new HashMap());
				if (cat.isDebugEnabled()) {
					cat.debug(counters.toString());
					cat.debug(map.toString());
				}
			} finally {
				cat.endTimer("ParsedDocumentXPathHelper:init");
			}
		}

		// Get # of occurrences for each element. This is used for binding
		// resolution.
		private void loadCounters(String xPath, String xPathWithIndexes, YFCElement element) {
			StringBuffer newxPath = new StringBuffer(xPath);
			StringBuffer newxPathWithIndexes = new StringBuffer(xPathWithIndexes);
			// This set stores which counters have already been incremented for a
			// particular element. This is to avoid the case where we might
			// increment
			// the counter additional times for a element. Note this might
			// happen if
			// we first iterate thru Parent/Child[1] and than also
			// Parent/Child[2] etc
			HashSet setOfUpdatedCounters = new HashSet();

			// newxPath has no predicates; newxPathWithIndexes has [n] only where siblings share
			// the name.
			newxPath.append("/").append(element.getNodeName());

			newxPathWithIndexes.append("/").append(element.getNodeName());

			// The predicate-free path is counted once per element across the whole document: for
			// <R><B><A/></B><B><A/><A/></B></R>, "/R/B/A" ends at 3.
			updateCounter(newxPath.toString(), setOfUpdatedCounters);
			// For non-root elements, the key of the path with its parent's indexes is set to the
			// number of same-named siblings, so "/R/B[2]/A" is 2 in the example. Where that key
			// equals the predicate-free path, this later put decides the value.
			if (element.getParentElement() != null) {
				int count = 0;
				int index = 0;
				for (Iterator i = element.getParentElement().getChildren(); i.hasNext();) {
					YFCElement sibling = (YFCElement) i.next();
					if (sibling.getNodeName().equals(element.getNodeName())) {
						count++;
					}
					if (element == sibling) {
						index = count;
					}
				}
				counters.put(newxPathWithIndexes.toString(), new YFCCounter(count));
				setOfUpdatedCounters.add(newxPathWithIndexes.toString());
				// Repeated siblings also count their own [index] keys, both with and without the
				// ancestor indexes.
				if (count > 1) {
					newxPathWithIndexes.append("[").append(index).append("]");
					updateCounter(newxPathWithIndexes.toString(), setOfUpdatedCounters);
					StringBuffer mapKey = new StringBuffer(newxPath.toString());
					mapKey.append("[").append(index).append("]");
					updateCounter(mapKey.toString(), setOfUpdatedCounters);
				}
			} else {
				// The root has no parent; both keys are equal, and the set keeps the counter from
				// being incremented twice.
				updateCounter(newxPathWithIndexes.toString(), setOfUpdatedCounters);
			}

			for (Iterator i = element.getChildren(); i.hasNext();) {
				YFCElement child = (YFCElement) i.next();
				loadCounters(newxPath.toString(), newxPathWithIndexes.toString(), child);
			}

		}

		/**
		 * Skips a key already handled for the current element, and starts missing counters at 0
		 * before incrementing.
		 */
		private void updateCounter(String binding, Set setOfupdatedCounters) {
			if (setOfupdatedCounters.contains(binding)) {
				return;
			}
			YFCCounter tmp = (YFCCounter) counters.get(binding);
			if (tmp == null) {
				tmp = new YFCCounter(0.0);
				counters.put(binding, tmp);
			}
			tmp.increment();
			setOfupdatedCounters.add(binding);
		}

		// Map element xpaths (with and without indexes) to their elements
		private void parse(String xPath, String xPathWithIndexes, YFCElement element, Map currentCounts) {

			// currentCounts tracks how many times we've encountered a specific
			// tag. We use this to ensure the element in question
			// is the nth occurrence of that tag

			StringBuffer newxPath = new StringBuffer(xPath);
			StringBuffer newxPathWithIndexes = new StringBuffer(xPathWithIndexes);

			newxPath.append("/").append(element.getNodeName());

			newxPathWithIndexes.append("/").append(element.getNodeName());

			// The element gets an [n] suffix only when counters shows several elements under its
			// path.
			StringBuffer mapKey = new StringBuffer(newxPathWithIndexes.toString());

			// currentCounts is shared across the whole walk, so the n-th visit to a path gets [n]:
			// in the example the B elements become "/R/B[1]" and "/R/B[2]", and the A elements
			// under the second B become "/R/B[2]/A[1]" and "/R/B[2]/A[2]".
			YFCCounter total = (YFCCounter) counters.get(newxPathWithIndexes.toString());
			if (total.intValue() > 1) {
				YFCCounter currentValue = (YFCCounter) currentCounts.get(newxPathWithIndexes.toString());
				if (currentValue == null) {
					currentValue = new YFCCounter(0.0);
					currentCounts.put(newxPathWithIndexes.toString(), currentValue);
				}
				currentValue.increment();
				mapKey.append("[").append(currentValue.intValue()).append("]");
			}
			// The predicate-free path is also stored once, so "/R/B/A" resolves to the first A in
			// document order.
			map.put(mapKey.toString(), element);
			// The path without indexes maps to the first element visited on that path.
			if (!map.containsKey(newxPath.toString())) {
				map.put(newxPath.toString(), element);
			}

			// Children extend the indexed key, so their keys carry their ancestors' predicates.
			for (Iterator i = element.getChildren(); i.hasNext();) {
				YFCElement child = (YFCElement) i.next();
				parse(newxPath.toString(), mapKey.toString(), child, currentCounts);
			}

		}

		public int getElementCount(String binding) throws TransformerException {
			int indexofAtChar = binding.lastIndexOf("/@");
			// The attribute step is cut at its last "/@"; the element path is then looked up, and
			// XPath is used only when it is not a key.
			String elementBinding = (indexofAtChar < 0) ? binding : binding.substring(0, indexofAtChar);
			YFCCounter counter = (YFCCounter) counters.get(elementBinding);
			int value = 0;
			if (counter != null) {
				value = counter.intValue();
			} else {
				value = getElementCountWithXPathAPI(binding);
			}

			// In debug mode the count is recomputed with XPath and any difference is logged.
			if (cat.isDebugEnabled()) {
				int oldValue = getElementCountWithXPathAPI(binding);
				if (oldValue != value) {
					cat.debug("BUG!! Binding " + binding + " Has inconsistent counts (Expected=" + oldValue + ",Actual=" + value + ")");
				}
			}

			return value;

		}

		public int getElementCountWithXPathAPI(String binding) throws TransformerException {
			NodeIterator oNodeIter = XPathAPI.selectNodeIterator(dataDoc.getDocument(), binding);
			int nRepeatCount = 0;
			while (true) {
				if (YFCObject.isVoid(oNodeIter.nextNode())) {
					break;
				} else {
					nRepeatCount++;
				}
			}
			return nRepeatCount;
		}

		/**
		 * Resolves the binding from the parsed element map, falling back to
		 * XPathAPI for relative bindings and non-numeric predicates.
		 */
		public String eval(String binding) throws TransformerException {
			// Splits "/R/B/@C" into element path "/R/B" and attribute "C"; a binding without "/@"
			// has no attribute name.
			int indexofAtChar = binding.lastIndexOf("/@");
			String attributeName = (indexofAtChar < 0) ? null : binding.substring(indexofAtChar + 2);
			String elementBinding = (indexofAtChar < 0) ? binding : binding.substring(0, indexofAtChar);

			Object o = getObjectFromMapAfterTryingHard(elementBinding);
			String value = "";

			// Matches an element path containing a bracket with no digit inside, such as
			// "[@T='x']", which the map cannot resolve.
			String sMatchForPredicate = ".*\\[[^0-9]*\\].*";

			Pattern pattern = Pattern.compile(sMatchForPredicate);
			Matcher matcher = pattern.matcher(elementBinding);
			boolean bIsMatched = matcher.matches();

			// An absolute path found in the map gives the attribute value or "". An absolute path
			// not found and without such a predicate gives "" without querying, and everything
			// else goes through XPath.
			if (o != null) {
				YFCElement elem = (YFCElement) o;
				value = elem.getAttribute(attributeName, "");
			} else if (binding.startsWith("/") && (!bIsMatched)) {
				value = "";
			} else {

				value = evalWithXPathAPI(binding);
			}
			
			// In debug mode the value is also computed with XPath and any difference is logged.
			if (cat.isDebugEnabled()){
				String oldValue = evalWithXPathAPI(binding);
				if (!value.equals(oldValue)) {
					cat.debug("BUG!! Binding " + binding + " Has inconsistent values (Expected " + oldValue + ",Actual" + value + ")");
				}
			}
			return value;

		}

		/**
		 * Tries the key as given, then removes its first "[1]" and tries again, then tries it with
		 * "[1]" appended: "/R/B[2]/A" is not a key in the example, but "/R/B[2]/A[1]" is.
		 */
		private Object getObjectFromMapAfterTryingHard(String key) {
			Object o = map.get(key);
			if (o != null) {
				return o;
			}

			if ((key.lastIndexOf("[1]") > 0)) {
				o = getObjectFromMapAfterTryingHard(key.replaceFirst("\\[1\\]", ""));
			}
			if (o != null) {
				return o;
			}

			o = map.get(key + ("[1]"));
			if (o != null) {
				return o;
			}

			return o;

		}

		private String evalWithXPathAPI(String binding) throws TransformerException {
			XObject xObject = XPathAPI.eval(dataDoc.getDocument(), binding);
			String sValue = null;
			// A string result maps "Y" to "X" and "N" to "", and other strings pass through
			// unchanged.
			if (xObject instanceof XString) {

				sValue = xObject.str();

				if (YFCObject.equals(sValue, "Y")) {
					sValue = "X";
				} else if (YFCObject.equals(sValue, "N")) {
					sValue = "";
				}
			} else {
				// Any other result is taken from the first selected node's value; no node gives
				// null, which becomes "".
				NodeIterator oNodeIter = XPathAPI.selectNodeIterator(dataDoc.getDocument(), binding);
				Node oNode = null;
				if ((oNode = oNodeIter.nextNode()) != null) {
					sValue = oNode.getNodeValue();
				}
			}

			sValue = (sValue == null ? "" : sValue);
			return sValue;

		}
	}

}
