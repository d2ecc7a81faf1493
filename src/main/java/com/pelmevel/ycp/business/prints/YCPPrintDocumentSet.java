/*
 * Prints a set of documents described by an input XML tree of PrintDocuments lists holding
 * PrintDocument elements, which may nest further lists. The public entry point validates the root,
 * returns a copy of the request, stamps every PrintDocument with a run timestamp, and walks the
 * tree through processPrintDocsElem and processPrintDocElem. For each PrintDocument, data comes
 * from literal XML, from the parent data element, or from an API or flow call. A key built from
 * KeyAttributes may let a previously saved file be re-sent; otherwise printDocument either queues
 * each data element in the manager or collects it for a reflectively loaded print adapter class.
 * The singleton's sPrintAdapter, map and finalDataList carry state between these steps and are
 * read once the tree has been walked.
 */
package com.pelmevel.ycp.business.prints;

import com.ibm.icu.util.Calendar;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Label_FormatDBHome;
import com.pelmevel.shared.dbclasses.YFS_Label_PreferenceDBHome;
import com.pelmevel.shared.dbclasses.YFS_Print_AdapterDBHome;
import com.pelmevel.shared.dbclasses.YFS_Print_DocumentDBHome;
import com.pelmevel.shared.dbi.YFS_Device;
import com.pelmevel.shared.dbi.YFS_Label_Format;
import com.pelmevel.shared.dbi.YFS_Print_Adapter;
import com.pelmevel.shared.dbi.YFS_Print_Document;
import com.pelmevel.shared.dbi.YFS_Print_Document_Tran_Attr;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.print.YCPPrintAdapter;
import com.pelmevel.ycp.business.prints.sockets.YCPLPSSend;
import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.ycp.japi.ue.YCPDeterminePrintJobNameUE;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfc.util.YFCVariableResolver;
import com.pelmevel.yfs.common.YFSUserExitHelper;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSUserExitException;
import com.pelmevel.ysc.api.YSCUserExitProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class YCPPrintDocumentSet {
	
	/**
	 * One shared instance serves every caller, while map, sPrintAdapter, finalDataList and
	 * oCurrentLocale are instance fields, so the public printDocumentSet is synchronized to keep
	 * calls from sharing and overwriting the same state.
	 */
	private static YCPPrintDocumentSet _instance = new YCPPrintDocumentSet();
	
	/**
	 * Logger whose named timers are each begun on entry and ended in a finally block, so a timer
	 * is closed even when the method throws.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPPrintDocumentSet.class);
	
	/**
	 * Holds the context locale read at the start of each processPrintDocsElem call; the locale
	 * actually put back afterwards is the one saved in that method's finally block.
	 */
	private YFCLocale oCurrentLocale = null;
	
	/**
	 * Adapter name taken from the default label format of the first PrintDocument that has an id;
	 * null when none was found. It selects the branch in both printDocumentSet and printDocument:
	 * the fixed name compared there goes to the manager, and any other non-empty name goes to the
	 * reflective adapter class.
	 */
	private String sPrintAdapter = null; 
	
	
	private void setCurrentLocale(YFCLocale locale) {
		oCurrentLocale = locale;
	}
	
	private YFCLocale getCurrentLocale() {
		return oCurrentLocale;
	}
	
	
	/**
	 * Plain holder grouping one print document's element, flags, data element, resolved label
	 * format, printer, key and id in package-visible fields.
	 */
	class PrintDocStruct {
		YFCElement printDocElem;
		String sPrintName;
		boolean bFlushToPrinter;
		boolean bPrintAfresh;
		YFCElement dataElem;
		YFS_Label_Format oLabelFormat;
		YFS_Device oPrinter;
		String sKeyAttribute;
		String sPrintDocumentId; 
	}
	
	/**
	 * Shared string map. getPrintAdapter replaces it with sPrintAdapter, oLabelFormatFile and
	 * oMappingXML. Each printDocument on the adapter path then overwrites sJobName, sPrintDir and
	 * noOfCopy, so the final send sees the values from the last document printed.
	 */
	private HashMap<String, String> map ;

	private List finalDataList;
	
	/**
	 * Private constructor, so _instance is the only object and every caller shares its fields.
	 */
	private YCPPrintDocumentSet(){
		
	}

	/**
	 * Returns the shared instance; callers reach the work only through the synchronized
	 * printDocumentSet.
	 */
	public static YCPPrintDocumentSet getInstance() {
		return _instance;
	}
	
	/**
	 * Prepares the output XML and then calls the other methods.
	 * @param oCtx
	 * @param inDoc
	 */
		
	public synchronized YFCDocument printDocumentSet(YFSContext oCtx, YFCDocument inDoc){
		cat.beginTimer("printDocumentSet");
		try {
			// Throws before any shared state is touched when the document or its root is missing,
			// or when the root tag is not the print document list name.
			validateInputXML(oCtx, inDoc, YFS_Print_DocumentDBHome.getInstance().getListXMLName());
			
			YFCElement inDocElem = inDoc.getDocumentElement();
			
			// The output is a deep copy taken before processing, so CurrentDate, PrintDocumentId
			// and the other attributes written later on the input tree do not show up in the
			// returned document.
			YFCDocument outDoc = YFCDocument.createDocument();
			YFCElement outDocElem = outDoc.importNode(inDocElem, true);
			outDoc.appendChild(outDocElem);
			
			String sPrintName = inDocElem.getAttribute("PrintName", "");
			
			YFCElement parentDataElem = null;
			// Resets the adapter name and the key map so nothing from a previous call on the
			// singleton affects this one.
			sPrintAdapter = null;
			map = new HashMap<String, String>();
			
			
			// Starts with null parent data, so top-level InputData elements must either supply
			// literal XML or call an API or flow without a ParentDataElement.
			printDocumentSet(oCtx, inDocElem, sPrintName, parentDataElem);
			
			return outDoc;
		} finally {
			cat.endTimer("printDocumentSet");
		}
	}
	
	/**
	 * Prepares PrintDocuments with current time & date and calls processPrintDocsElem method. Initializes YCPLoftwareManager.
	 * @param oCtx
	 * @param inDocElem
	 * @param sPrintName
	 * @param parentDataElem
	 */
	
	private void printDocumentSet(YFSContext oCtx, YFCElement inDocElem, String sPrintName, YFCElement parentDataElem){
		// The run stamp is the database date's text followed by the current millisecond, with no
		// padding; millisecond 7 appends "7" and millisecond 123 appends "123". Flushed job names
		// end with this value.
		String date = oCtx.getDBDate().toString();
    	date = date + Calendar.getInstance().get(Calendar.MILLISECOND);
    	setDateOnPrintDocsElem(oCtx, inDocElem, date);			
		
		
		// A new manager is created for each pass through this method, including nested passes, and
		// the socket clients it opens are closed at the end of this method.
		YCPLoftwareManager oLoftwareMgr = new YCPLoftwareManager();
		

		boolean isParentFlushed = true;

		// Only an explicit "N" on the list element marks it as not flushed; a missing attribute or
		// any other value counts as flushed.
		if(YFCObject.equals(inDocElem.getAttribute("FlushToPrinter"),"N")){
			isParentFlushed = false;
		}else{
			isParentFlushed = true;
		}
		
		// A new list is created per call; the caller's list is kept and put back before returning,
		// so a nested call through printDocumentSet does not take the outer call's data.
		List outerDataList = finalDataList;
		finalDataList = new ArrayList();
		
		// populatePrintAdapter is true only when called from here, so every pass through this
		// method, nested ones included, looks up the adapter once, for the first PrintDocument
		// with an id.
		boolean isPrinted = processPrintDocsElem(oCtx, inDocElem, sPrintName, parentDataElem, oLoftwareMgr, isParentFlushed, true);
		
		//Initialize LoftwarePrintAdapter 
		
		if(!isPrinted){
			// The manager path prints everything queued by printDocument during the walk.
			if(!YFCObject.isVoid(sPrintAdapter)&& (sPrintAdapter.equals("LOFTWARE"))){
				if(cat.isDebugEnabled()) cat.debug("Initializaing LoftwareManager");
				oLoftwareMgr.print(oCtx);
			}else if(!YFCObject.isVoid(sPrintAdapter) &&  !(sPrintAdapter.equals("LOFTWARE"))){
				if(cat.isDebugEnabled()) cat.debug("Initializaing "+sPrintAdapter);
				
				// These values come from the last printDocument call and from getPrintAdapter; a
				// key that was never written yields null here.
				String sPrintDir = map.get("sPrintDir");
				String noOfCopy = map.get("noOfCopy");
				
				String oLabelFormatFile = map.get("oLabelFormatFile");
				String oMappingXML = map.get("oMappingXML");
				
				// Looks up the adapter row by name to get the implementing class name and its
				// property XML.
				YFCElement tempElem = YFCDocument.createDocument(YFS_Print_AdapterDBHome.getInstance().getXMLName()).getDocumentElement();
		        tempElem.setAttribute("PrintAdapterName",sPrintAdapter);
		        YFS_Print_Adapter oPrintAdapter = YFS_Print_AdapterDBHome.getInstance().selectWithKey(oCtx,tempElem);
		        String implClass = oPrintAdapter.getImpl_Class_Name();
		        String propXml = oPrintAdapter.getAdapter_Property_XML() ;
				
		        // The map keys become attribute names on the Print root element that
		        // invokePrintAdapter builds.
		        HashMap<String,String> dataMap = new HashMap<String,String>();
				dataMap.put("LabelFormatFile", oLabelFormatFile);
				dataMap.put("MappingXML",oMappingXML);
				dataMap.put("PrintDir", sPrintDir);
				dataMap.put("NoOfCopy", noOfCopy);
				
				//call the Print Adapter with the collected data.
				invokePrintAdapter(oCtx, propXml, finalDataList, implClass, dataMap);
				
			}
		}
		
		// Puts the caller's list back after the hand-off, so data gathered by a nested pass is not
		// sent again by the outer one.
		finalDataList = outerDataList;
		
		//Flushing and stopping the sockets (if any).
		Iterator it = oLoftwareMgr.oClientMap.values().iterator();
		
		// Logs out and closes every socket client the manager opened, after any printing at this
		// level.
		while(it.hasNext()){
			YCPLPSSend client = (YCPLPSSend) it.next();
			client.logout();
			client.closeConnection();
		}	
		
	}
	
	
	/**
	 * Builds a request document and passes it to a print adapter loaded by class name. Its shape
	 * is Print, carrying dataMap as attributes, then Apis with one Api/Output pair per collected
	 * data element, then PropertyXml. Two collected elements give two Api children, in list order.
	 * The class is created through its public no-argument constructor and must implement
	 * YCPPrintAdapter.
	 */
	private void invokePrintAdapter(YFSContext oCtx ,String propXml, List<YFCElement> oFinalDataList ,  String implClass ,HashMap<String,String> dataMap){	
			 
			 try{
				 
				
				 YFCDocument oDoc = YFCDocument.createDocument("Print");
				 
				 YFCElement oEle = oDoc.getDocumentElement();
			 
				 //for setting required parameters in Print element.
				 oEle.setAttributes(dataMap); 
				 
				 //for Apis element.
				 YFCElement apisEle = oDoc.createElement("Apis");
				 //property Xml.
				 
				 YFCElement propEle = oDoc.createElement("PropertyXml");
				 
				 // The property XML is parsed into the node only when non-empty; otherwise
				 // PropertyXml is added empty.
				 if(!YFCObject.isVoid(propXml)){
					 propEle.addXMLToNode(propXml);
				 }
				 

				 Iterator<YFCElement> i = oFinalDataList.iterator();
				
				 while(i.hasNext()) {
					 YFCElement ele = (YFCElement)i.next();
					 
					 //processing individual APIs in Apis Element.
					 YFCElement apiEle = oDoc.createElement("Api"); 
					 
					 YFCElement opEle = oDoc.createElement("Output");
					 // processPrintDocsElem sets APIName only on the first data element of each
					 // gathered list, so other elements supply whatever APIName attribute their
					 // own data carries.
					 apiEle.setAttribute("Name",ele.getAttribute("APIName"));
					 // Each data element is serialized and parsed again under Output, so the
					 // adapter receives copies and never the live data elements.
					 String xml = ele.getString();
					 opEle.addXMLToNode(xml);
					 apiEle.appendChild(opEle);
	
					 apisEle.appendChild(apiEle);
				 }
				 
				 // Apis is appended before PropertyXml, and adapters see the children in that
				 // order.
				 oEle.appendChild(apisEle);
				 oEle.appendChild(propEle);
				 // Failures in loading, creating or casting the class, or inside the adapter's own
				 // print, are all caught below.
				 Class c= Class.forName(implClass);
				 Object obj = c.newInstance();
				 YCPPrintAdapter pi = (YCPPrintAdapter)obj;  
				 pi.print(oCtx.getEnvironment(),oDoc);
				 
			 } catch(Exception e){
				 // Every failure leaves this method as a YFCException that wraps the original
				 // cause.
				 YFCException yex = new YFCException(e);
					throw yex;
			 }
			
				 
	}
	
	
	/**
	 * Prepares PrintDocument elements with the given date.
	 * @param oCtx
	 * @param inDocElem
	 * @param date
	 */
	
	private void setDateOnPrintDocsElem(YFSContext oCtx, YFCElement inDocElem, String date) {
		// Every child of the list gets the same CurrentDate value, and the method recurses only
		// into a child element named PrintDocuments, so deeper lists share the stamp of this run.
		Iterator oItr = inDocElem.getChildren();
		while(oItr.hasNext()) {
			YFCElement printDocElem = (YFCElement) oItr.next();
			printDocElem.setAttribute("CurrentDate", date);
			YFCElement printDocsElem = printDocElem.getChildElement("PrintDocuments");
			if( printDocsElem != null) {
				setDateOnPrintDocsElem(oCtx, printDocsElem, date);				
			}
		}
	}
	
	
	/**
	 * This method processes elements of PrintDocuments that have the Document Configuration xml for Print Mapping. 
	 * For each PrintDocument element, This method reads the Input Data, Gets the Data from APIs/Parent Data, 
	 * Evaluates the Data to be flushed, The data is then processed with Print Mapper.
	 * If the Input Data should be printed from the parent, then it is merged with the parent and the output XML 
	 * is obtained. 
	 * This method is called Recursively till they are no more PrintDocument Elements with the Document
	 * Mapping Configuration 
	 * @param oCtx
	 * @param printDocsElem
	 * @param sPrintName
	 * @param parentDataElem
	 */	
	
	
	private boolean processPrintDocsElem(YFSContext oCtx, YFCElement printDocsElem, String sPrintName, 
			YFCElement parentDataElem, YCPLoftwareManager oLoftwareMgr, boolean isParentFlushed) {
		// Passes false so nested lists never repeat the adapter lookup that their top-level pass
		// already did.
		return processPrintDocsElem(oCtx, printDocsElem, sPrintName, parentDataElem, oLoftwareMgr, isParentFlushed, false);
	}
	
	private boolean processPrintDocsElem(YFSContext oCtx, YFCElement printDocsElem, String sPrintName, 
			YFCElement parentDataElem, YCPLoftwareManager oLoftwareMgr,boolean isParentFlushed, boolean populatePrintAdapter) {
		// Saves the context locale so that a Localecode switch made in processPrintDocElem is
		// undone in the finally block, even when an exception is thrown.
		YFCLocale oSavedLocale = oCtx.getYFCLocale();
		cat.beginTimer("processPrintDocsElem");
		try {
			boolean bFlushToPrinter = true;
			boolean bPrintAfresh = false;
			boolean bWillbeFlushed = true;
			boolean isPrinted = false;
			boolean bGenerated = false;
				
			setCurrentLocale(oCtx.getYFCLocale());
			
			// FlushToPrinter resolves as follows: "N" clears both flags; "Y" keeps both true;
			// anything else keeps bFlushToPrinter true and copies the parent's flag into
			// bWillbeFlushed. For example, a parent of "N" and a blank child give true and false,
			// so saved-file reuse is still tried but the result is not sent to the drop directory.
			if(YFCObject.equals(printDocsElem.getAttribute("FlushToPrinter"),"N")){
				bFlushToPrinter = false;
				bWillbeFlushed= false;
			}else if(YFCObject.equals(printDocsElem.getAttribute("FlushToPrinter"),"Y")){
				//do Nothing
			}else if(isParentFlushed) {
				bWillbeFlushed = true;
			}else{
				bWillbeFlushed = false;
			}
				
			// Only "Y" turns on PrintAfresh, which bypasses reuse of saved files.
			if(YFCObject.equals(printDocsElem.getAttribute("PrintAfresh"),"Y")){
				bPrintAfresh = true;
			}
						
			// A single list is reused for every PrintDocument at this level and cleared at the end
			// of each iteration.
			List oFinalDataList = new ArrayList();
			
			Iterator i = printDocsElem.getChildren();
		
			while(i.hasNext()) {
				
								
				YFCElement printDocElem = (YFCElement) i.next();
				
				if (YFCLogUtil.isVerboseEnabled()){
					if(cat.isVerboseEnabled()) cat.verbose("Processing the following print Doc : " + printDocElem);
					if(cat.isVerboseEnabled()) cat.verbose(" Flush to printer : " + bFlushToPrinter );
					if(cat.isVerboseEnabled()) cat.verbose(" Print Afresh : " + bPrintAfresh );
					if(cat.isVerboseEnabled()) cat.verbose(" Print Name : " + sPrintName );
				}
				
				String sPrintDocId = "";
				
				// Uses the before-children id when it is set and otherwise the after-children id;
				// this id drives the adapter lookup only.
				if (!YFCObject.isVoid(printDocElem.getAttribute("BeforeChildrenPrintDocumentId"))){
					sPrintDocId = printDocElem.getAttribute("BeforeChildrenPrintDocumentId");
				} else {
					sPrintDocId = printDocElem.getAttribute("AfterChildrenPrintDocumentId");
				}
				
				
								
				YFCElement inputDataElem = printDocElem.getChildElement("InputData");
				
				// Every PrintDocument must carry an InputData child; without one the method
				// throws.
				if (YFCObject.isVoid(inputDataElem)) {
					YFCException yex = new YFCException("YCP0188");
					throw yex;
				}
				
				// Fills oFinalDataList with the data elements for this PrintDocument, resolved
				// against the parent data if there is any.
				getDataFromInputDataElem(oCtx, inputDataElem, parentDataElem, oFinalDataList, sPrintDocId);
				
				if(YFCLogUtil.isVerboseEnabled()) 
					if( cat.isVerboseEnabled()) cat.verbose("After Calling  getDataFromInputData Element " + oFinalDataList.size());
		    
				//Finding the PrintAdapter when the PrintDocumentId is found
				if(populatePrintAdapter && !YFCObject.isVoid(sPrintDocId)){
					
					// An "xml:/" id is resolved against the first gathered data element; when
					// nothing was gathered, the unresolved path string itself is used for the
					// lookup.
					if(sPrintDocId.startsWith("xml:/")){
						
						if(oFinalDataList.size() > 0){
							YFCElement dataElem = (YFCElement)oFinalDataList.get(0);
							sPrintDocId = YCPDomUtils.getAttributeFromPath(dataElem, sPrintDocId);
						}
						
						if(cat.isDebugEnabled()) cat.debug("Resolved PrintDocumentId is " + sPrintDocId);
					}
				
					// Replaces the whole shared map. When the document has no default label format
					// the map comes back empty, and sPrintAdapter becomes null.
					map = getPrintAdapter(oCtx,sPrintDocId);
					sPrintAdapter = map.get("sPrintAdapter");
					populatePrintAdapter = false; // set populate Print adapter to false , to avoid multiple print adapter lookups
				}
				
				// getElementsByTagName searches descendants in document order, so the APIName
				// comes from the first InputData found anywhere under this PrintDocument;
				// invokePrintAdapter uses it as the Api name.
				if(oFinalDataList.size() > 0){
					YFCElement dataEle = (YFCElement) oFinalDataList.get(0);
					dataEle.setAttribute("APIName",   ((YFCElement)printDocElem.getElementsByTagName("InputData").item(0)).getAttribute("APIName"));
				}
				
				YFCElement attrsElem = printDocElem.getChildElement("KeyAttributes",true);
				
				
				// This document is built only to compute the key: it is InputData's first child
				// resolved against the parent data, not the gathered data. It is null only when
				// InputData has no child element.
				YFCDocument InputDoc = getInputDoc(inputDataElem, parentDataElem);
				if(YFCObject.isNull(InputDoc)){
					// throw the exception, cause from the input data there is nothing found, either the parent data is null or
					// InputData doesn't have the child elements
					YFCException ex = new YFCException("YCP0242");
					throw ex;
				}
				YFCElement elem = InputDoc.getDocumentElement();
				if(YFCLogUtil.isVerboseEnabled()) 
					 if(cat.isVerboseEnabled()) cat.verbose("Before Getting KeyAttribute "+ elem.getString());
				// The key is the concatenation of the KeyAttributes values read from the resolved
				// input element.
				String sKeyAttribute = getKeyAttribute(printDocElem, elem);
                
				if(YFCLogUtil.isVerboseEnabled()) 
		        	  if(cat.isVerboseEnabled()) cat.verbose("After Getting KeyAttribute " + sKeyAttribute);
				
				boolean isDocPrinted = false;
				// Saved-file reuse is tried only when a key exists, PrintAfresh is off and
				// FlushToPrinter was not "N".
				if(!YFCObject.isVoid(sKeyAttribute) && !bPrintAfresh) {
					cat.debug("Before Calling printSave Documents");
					attrsElem.setAttribute("KeyAttribute",sKeyAttribute);
					if(bFlushToPrinter)  {
						isDocPrinted = printSavedDocuments(oCtx, printDocElem, parentDataElem, sPrintName, 
							sKeyAttribute, bFlushToPrinter, bWillbeFlushed, bPrintAfresh, oLoftwareMgr, oFinalDataList);
						if (cat.isDebugEnabled()) cat.debug("After Calling printSave Documents " + isDocPrinted);
						}
				}	
				
				// bGenerated never resets once set, so children in the order saved then generated
				// give false, generated then saved give !true, also false, and saved then saved
				// give true.
				if(!isDocPrinted) {
					processPrintDocElem(oCtx, printDocElem, sPrintName, 
						bWillbeFlushed, bPrintAfresh, oFinalDataList, oLoftwareMgr, isParentFlushed);
					bGenerated = true;
					isPrinted = false;
				} else {
					isPrinted = !bGenerated;
				}
				// Clears the list so the next PrintDocument gathers its data from scratch.
				oFinalDataList.clear();
				
				
			}
			// Only the top-level call in printDocumentSet uses this result; nested callers ignore
			// it.
			return isPrinted; 			
		} finally {
			// Restores the locale saved on entry, undoing any per-document Localecode switch.
			oCtx.setYFCLocale(oSavedLocale);
			cat.endTimer("processPrintDocsElem");
		}
	}
	
	/**
	 * Fetches print adapter based on the PrintDocumentId.
	 * @param oCtx
	 * @param sDocumentId
	 */
	private HashMap<String, String> getPrintAdapter(YFSContext oCtx, String sDocumentId){
		
		 // Local map that shadows the field of the same name. The method reads the print document
		 // row by id, then its default label format row, and copies three values. It returns an
		 // empty map when the document row is missing or has no default label format id.
		 HashMap<String, String> map = new HashMap<String, String>();
		 
		 YFCElement tempElem = YFCDocument.createDocument(YFS_Print_DocumentDBHome.getInstance().getXMLName()).getDocumentElement();
	     tempElem.setAttribute("PrintDocumentId",sDocumentId);
	     YFS_Print_Document oPrintDocument = YFS_Print_DocumentDBHome.getInstance().selectWithKey(oCtx,tempElem);
		 
	     tempElem = YFCDocument.createDocument((YFS_Label_FormatDBHome.getInstance().getXMLName())).getDocumentElement();
		 
		 if (!YFCObject.isVoid(oPrintDocument) && !YFCObject.isVoid(oPrintDocument.getDefault_Label_Format_Id())){
		     tempElem.setAttribute("LabelFormatId",oPrintDocument.getDefault_Label_Format_Id());
	     	 // The label format for the configured id is dereferenced directly, so it is expected
	     	 // to exist.
	     	 YFS_Label_Format oLabelFormat = YFS_Label_FormatDBHome.getInstance().selectWithKey(oCtx,tempElem);
		    
	     	 String sPrintAdapter = oLabelFormat.getPrint_Adapter();
	     	 String oLabelFormatFile  = oLabelFormat.getLabel_Format_File();
	     	 String oMappingXML = oLabelFormat.getMapping_XML();
	     	 
	     	 map.put("sPrintAdapter", sPrintAdapter);
	     	 map.put("oLabelFormatFile", oLabelFormatFile);
	     	 map.put("oMappingXML", oMappingXML);
	     	
		}
	    return map;
	}  
	
	/**
	 * This method reads the saved documents of the given PrintDocument element and flushes them out
	 * by calling printSavedDocument for the before-children and after-children documents.
	 * @param oCtx
	 * @param printDocElem
	 * @param parentDataElem
	 * @param sPrintName
	 * @param sKeyAttribute
	 * @param bFlushToPrinter
	 * @param bPrintAfresh
	 * @param oLoftwareMgr
	 */
	
	private boolean printSavedDocuments(YFSContext oCtx, YFCElement printDocElem, 
		YFCElement parentDataElem, String sPrintName, String sKeyAttribute, boolean bFlushToPrinter, 
					boolean bWillbeFlushed, boolean bPrintAfresh, YCPLoftwareManager oLoftwareMgr, List oFinalDataList) {
		
		// Writes PrintDocumentId onto the live element before each attempt, because
		// printSavedDocument copies the element and reads the id from that copy.
		String sDocumentId = "BeforeChildrenPrintDocumentId";
		
		printDocElem.setAttribute("PrintDocumentId", printDocElem.getAttribute(sDocumentId));
		
		boolean isBeforeChildPrinted = printSavedDocument(oCtx, printDocElem, parentDataElem, sPrintName, sKeyAttribute, 
				bPrintAfresh, bWillbeFlushed, oLoftwareMgr, oFinalDataList );
		if (cat.isDebugEnabled()) cat.debug("Child Document Printed " + isBeforeChildPrinted);
		// A missing after-children id counts as success, so the result then depends only on the
		// before-children document.
		boolean isAfterChildPrinted = true;
		
		sDocumentId = "AfterChildrenPrintDocumentId";
		
		// The after-children attempt runs only when that id is configured, and it overwrites the
		// PrintDocumentId written above.
		if (!YFCObject.isVoid(printDocElem.getAttribute(sDocumentId))) {
			printDocElem.setAttribute("PrintDocumentId", printDocElem.getAttribute(sDocumentId));
			isAfterChildPrinted = printSavedDocument(oCtx, printDocElem, parentDataElem, sPrintName, sKeyAttribute, 
				bPrintAfresh, bWillbeFlushed, oLoftwareMgr, oFinalDataList);
			if (cat.isDebugEnabled()) cat.debug("Child Document Printed " + isAfterChildPrinted);
		}
		
		// True only when every attempted saved document was re-sent; one failure makes the caller
		// generate the PrintDocument again.
		if ( isBeforeChildPrinted && isAfterChildPrinted) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Re-sends a previously saved file for one document id and returns true only when that file
	 * was found and sent or written. Everything works on a copy of the element, so resolving
	 * bindings never changes the configuration that processPrintDocElem uses afterwards.
	 */
	private boolean printSavedDocument(YFSContext oCtx, YFCElement printDocElem, YFCElement parentDataElem, String sPrintName, 
					String sKeyAttribute, boolean bPrintAfresh, boolean bWillbeFlushed, YCPLoftwareManager oLoftwareMgr, List oDataList) {
		
		cat.debug("Inside Print Saved Document");
		
		// Checks InputData again because this method can be reached for any PrintDocument.
		YFCElement inputDataElem = printDocElem.getChildElement("InputData");
		
		if (YFCObject.isVoid(inputDataElem)) {
			YFCException yex = new YFCException("YCP0188");
			throw yex;
		}
		
			
		// Deep copy that receives the resolved bindings and the PrintDocumentId set by the caller.
		YFCDocument tempPrintDoc = YFCDocument.createDocument();		
		YFCElement tempPrintDocElem = tempPrintDoc.importNode(printDocElem, true);
		tempPrintDoc.appendChild(tempPrintDocElem);
		
		// All the later work runs only when data was gathered; an empty list falls through to the
		// final return of false.
		if(oDataList.size() > 0) {
			YFCElement dataElem =  (YFCElement)oDataList.get(0);
		
			// Bindings are resolved against the first data element only, whatever the size of the
			// list.
			resolveBindingsForPrintDocElem(tempPrintDocElem, dataElem);
		
		
		if(cat.isDebugEnabled()) cat.debug("After resolving bindings " + tempPrintDocElem.getString());
		
		// The printer is chosen from the resolved preferences on the copy.
		YFS_Device oPrinter = YCPPrinterUtil.getInstance().getPrinter(oCtx, tempPrintDocElem);
		
		// Built in the unflushed form, PrintDocumentId followed by "_" and the key, unless the
		// user exit changes it. For example, id DOC1 and key A1 give "DOC1_A1.pas", and that is
		// the name the saved file is expected to have.
		String sUnflushedFileName = getPrintJobNameForDocument(oCtx, tempPrintDocElem, oPrinter, sPrintName, sKeyAttribute, false) + ".pas";
		
		if(cat.isDebugEnabled()) cat.debug("Unflushed File " + sUnflushedFileName);
		
		// Device parameters are Name/Value children; this method reads PrinterAlias,
		// DropDirectory, PrintServerHostName and PrintServerPort from the map.
		YFCElement paramsElem = YFCDocument.getDocumentFor(oPrinter.getDevice_Params_Xml()).getDocumentElement();
		
		HashMap attrMap = (HashMap) getPrinterAttributesAsMap(paramsElem);
		
		
			// The id is read from the copy, so a bound "xml:/" id has already been resolved here.
			String sDocumentId = tempPrintDocElem.getAttribute("PrintDocumentId");
			
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendWHERE().appendString("PRINT_DOCUMENT_ID", "=", sDocumentId);
			
			YFS_Print_Document oPrintDoc =  YFS_Print_DocumentDBHome.getInstance().selectWithWhere(oCtx,oPLT) ;
			
		
			String sSavedDir = "";
			
			String printerName = (String) attrMap.get("PrinterAlias");
			 
			
			// When the row exists it must have a save directory, or the method throws. When the
			// row is missing the directory stays empty and the method returns false.
			if(oPrintDoc!=null){
			 YFS_Print_Document_Tran_Attr oPrintDocTranAttr = oPrintDoc.getPrint_Document_Tran_Attr();
			
			if ((oPrintDocTranAttr == null) || YFCObject.isVoid(oPrintDocTranAttr.getSave_Directory())) {
					YFCException yex = new YFCException("YCP0211");
					yex.setAttribute("SaveDirectory", "YCP_NOT_FOUND");
					throw yex;
				}
			 
			 // Variables in the configured save directory are expanded before the path is built.
			 sSavedDir = YFCVariableResolver.getResolvedString(oPrintDocTranAttr.getSave_Directory());
			}
			
		if ((!YFCObject.isVoid(sSavedDir)) && !bPrintAfresh) {
			String savedFileName = sSavedDir + File.separator + sUnflushedFileName;
			String sDestDir = (String)attrMap.get("DropDirectory");
			sDestDir = YFCVariableResolver.getResolvedString(sDestDir);
			File savedFile = new File(savedFileName);
		// Only a saved file that exists is reused; otherwise the method returns false and the
		// caller generates the document.
		if (savedFile.exists()) {
		
			// Inserts "_Flush" before the last four characters, which relies on the ".pas" suffix:
			// "DOC1_A1.pas" becomes "DOC1_A1_Flush.pas".
			String printFileName = sUnflushedFileName.substring(0,sUnflushedFileName.length()-4)
									+"_Flush"+sUnflushedFileName.substring(sUnflushedFileName.length()-4);
			
			File printFile = new File(sSavedDir + File.separator + printFileName);
			
			if(cat.isDebugEnabled()) cat.debug("The printFile is " + printFileName) ;
			if(cat.isDebugEnabled()) cat.debug("The savedFileName is " + savedFileName) ;
			
			// Prepend the PrinterName
				String printerString = "*PRINTERNAME" + "," + printerName;
			    StringBuffer printFileBuf = new StringBuffer();
			    printFileBuf.append(printerString + "\n");
							
				
			try{
				 // Read the saved file into printFileBuf.
				
				BufferedReader br = null;
				FileReader fr = null;
				try {
					// Initialize
				 	fr = new FileReader(savedFile);
					br = new BufferedReader(fr);
					// Read a line
					String s = "";
					while((s=br.readLine()) != null) {
					    printFileBuf.append(s+"\n");
					}
					
				} catch (FileNotFoundException fnfe) {
					
					cat.info(fnfe);
					return false;
				} finally {
					// An IOException thrown while closing is caught by the outer handler and makes
					// the method return false.
					if (br != null) br.close();
					if (fr != null) fr.close();
				}// end of try catch finally
				
				   // Sockets mode sends the buffer straight to the print server and deletes the
				   // saved file; no _Flush file is written in this mode.
				   if (YCPPrinterUtil.isSocketsMode()){
				     String lpsName = (String) attrMap.get("PrintServerHostName");
				     // The port stays 0 when it is not configured; a non-numeric value raises a
				     // YFCException that carries the text.
				     int lpsPort = 0;
				     String sLpsPort = "";
				     try{
				        sLpsPort = (String) attrMap.get("PrintServerPort");
				        if (!YFCObject.isVoid(sLpsPort)) {
							lpsPort = Integer.parseInt(sLpsPort);
						}
				     }catch(NumberFormatException nfe){
					 YFCException yfce = new YFCException(nfe);
					 yfce.setAttribute("lpsPort", sLpsPort);
					 throw yfce;
				     }
				     cat.verbose("<<<< Calling sendPrintDataViaSockets >>>>");
				     oLoftwareMgr.sendPrintDataViaSockets(lpsName,lpsPort,printerName,printFileName,printFileBuf);
				     cat.verbose("<<<< Calling deleteFileInSaveDir >>>>");
				     oLoftwareMgr.deleteFileInSaveDir(savedFileName);
				     return true;
				   }else{
				     try {
				     	// File mode writes the _Flush file into the save directory next to the
				     	// saved file.
				     	FileWriter fw = new FileWriter(printFile);
						fw.write(printFileBuf.toString());
						fw.close();
						
						if(printFile.exists()) {
							// The file is sent to the drop directory, and the saved original
							// deleted, only when this level is flushed; otherwise the _Flush file
							// stays in the save directory and the method still returns true.
							if(bWillbeFlushed) { //Send File to the Server and Delete from Local Dir
									// Send the File to Server
									cat.verbose("<<<< Calling sendFileToServer >>>>");
									oLoftwareMgr.sendFileToServer(printFileName, sSavedDir , sDestDir);
									// Delete from Local Directory
									cat.verbose("<<<< Calling deleteFileInSaveDir >>>>");
									oLoftwareMgr.deleteFileInSaveDir(savedFileName);
							}
						} else {
							// Returns false when the file just written cannot be found.
							return false;
						}
					} catch(IOException ioe) {
						cat.info(ioe);
						return false;
					} // end of try catch block ( writing to the file )
				   } // End of Sockets Writing
			} catch(FileNotFoundException ex) {
				cat.info(ex);
				return false;
			} catch(IOException ex) {
				cat.info(ex);
				return false;
			}
			// This document has been saved and printed. 
			return true;
			} // end of if()
			 // Reached when the saved file does not exist.
			 return false;
			} // end of if()
			
		} // end of if (void())
		// Reached when no data was gathered, no save directory was found or PrintAfresh is set.
		return false;
		
	}
	
	/**
	 * Maps each child's Name attribute to its Value attribute; a later duplicate name replaces an
	 * earlier one, and a null element gives an empty map.
	 */
	private Map getPrinterAttributesAsMap(YFCElement paramsElem) {
		
		Map attrMap = new HashMap();
		if(paramsElem != null) {
			Iterator oItr = paramsElem.getChildren();
			while(oItr.hasNext()) {
				YFCElement attrElem = (YFCElement)oItr.next();
				if(cat.isDebugEnabled()) cat.debug("The AttrElem " + attrElem.getString()) ;
				attrMap.put(attrElem.getAttribute("Name"), attrElem.getAttribute("Value"));
			} // end of while.
		} // end of if
		return attrMap;
	} // end of method.

	/**
	 * This method is called to process a PrintDocument element that has the Document Mapper Configuration.
	 * The method calls the printDocument method for each data element, and processes the nested
	 * PrintDocuments element recursively.
	 * @param oCtx
	 * @param printDocElem
	 * @param sPrintName
	 * @param bWillbeFlushed
	 * @param bPrintAfresh
	 * @param oFinalDataList
	 * @param oLoftwareMgr
	 * @param isParentFlushed
	 */
	private void processPrintDocElem(YFSContext oCtx, YFCElement printDocElem, 
				String sPrintName, boolean bWillbeFlushed, boolean bPrintAfresh, List oFinalDataList, YCPLoftwareManager oLoftwareMgr,
				boolean isParentFlushed) {
		// For each gathered data element, prints the before-children document, then the nested
		// list with that data element as its parent, then the after-children document.
		cat.beginTimer("processPrintDocElem");
		try {
			if(YFCLogUtil.isVerboseEnabled()) cat.verbose("< < < Inside processPrintDocElem  > > >");
			
			// The nested list is found by the print document list element name.
			YFCElement nextPrintDocsElem = printDocElem.getChildElement(YFS_Print_DocumentDBHome.getInstance().getListXMLName());
			
			 if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("data list size is : " + oFinalDataList.size());
			
			// When set, DataElementPath narrows each data element to a sub-element, and a data
			// element where the path finds nothing is skipped entirely: nothing is printed and no
			// children are processed.
			String sDataElementPath = printDocElem.getAttribute("DataElementPath");
			
			// One holder document is reused; each iteration imports a fresh copy, appends it as
			// the only root and removes it at the end.
			YFCDocument tempPrintDoc = YFCDocument.createDocument();
			YFCElement tempPrintDocElem = null;
			
			for(int j=0; j <oFinalDataList.size();j++) {
						
				YFCElement dataElem = (YFCElement)oFinalDataList.get(j);
				
				
				if(!YFCObject.isVoid(sDataElementPath)) {
					dataElem = YCPDomUtils.getElementForPath(sDataElementPath, dataElem);
				}
				
				if(!YFCObject.isVoid(dataElem)) {
				
					tempPrintDocElem = tempPrintDoc.importNode(printDocElem, true);
					tempPrintDoc.appendChild(tempPrintDocElem);

					// Resolves bindings on the fresh copy, so every data element starts from the
					// unresolved configuration.
					resolveBindingsForPrintDocElem(tempPrintDocElem, dataElem);
					
					// A valid Localecode switches the context locale for this document and for
					// every later one until processPrintDocsElem restores the saved locale; an
					// unknown code leaves the locale unchanged.
					if (tempPrintDocElem.hasAttribute("Localecode")) {
						YFCLocale oLocale = YFCLocale.getYFCLocale(tempPrintDocElem.getAttribute("Localecode"));
						if (oLocale != null) {
							oCtx.setYFCLocale(oLocale);
						}
					}
				
				// printDocument returns at once when the copy has no before-children id.
				printDocument(oCtx, tempPrintDocElem, sPrintName ,bWillbeFlushed, bPrintAfresh, dataElem, oLoftwareMgr, true);
				
					if(!YFCObject.isVoid(nextPrintDocsElem)) {
					// A nested list marked "Y" runs as a full pass with its own manager, adapter
					// lookup, timestamp and final send; any other nested list shares this pass's
					// manager and lists.
					if(YFCObject.equals(nextPrintDocsElem.getAttribute("FlushToPrinter"),"Y")){
						printDocumentSet(oCtx, nextPrintDocsElem, sPrintName, dataElem);
					}else{
							processPrintDocsElem(oCtx, nextPrintDocsElem, sPrintName, dataElem , oLoftwareMgr, isParentFlushed);
					}
				
					}
				
				
					// Uses the same copy, whose PrintDocumentId and LabelFormatId were set to the
					// before-children values by the first printDocument call; printDocument
					// overwrites them with the after-children values.
					if(!YFCObject.isVoid(tempPrintDocElem.getAttribute("AfterChildrenPrintDocumentId"))) {
						printDocument(oCtx, tempPrintDocElem, sPrintName, bWillbeFlushed, bPrintAfresh, dataElem, oLoftwareMgr, false);
					}
				
					// Detaches the copy so the holder document is empty for the next data element.
					tempPrintDoc.removeChild(tempPrintDocElem);
					tempPrintDocElem = null;
					
				}
			}
			
		} finally {
			cat.endTimer("processPrintDocElem");
		}
		
	}
	
	
	/**
	 * This method is called to generate one Print Document.
	 * @param oCtx
	 * @param printDocElem
	 * @param sPrintName
	 * @param bWillbeFlushed
	 * @param bPrintAfresh
	 * @param dataElem
	 * @param oLoftwareMgr
	 * @param bIsBefore
	 */
	private void printDocument(YFSContext oCtx, YFCElement printDocElem, String sPrintName,
			boolean bWillbeFlushed, boolean bPrintAfresh, YFCElement dataElem, YCPLoftwareManager oLoftwareMgr, boolean bIsBefore) {
		
		// Prints one document, before-children or after-children according to bIsBefore, for a
		// single data element.
		cat.beginTimer("printDocument");
		try {
			String sDocumentId = "";
			String sLabelFormatId = "";
			
			// Selects which pair of id and label format attributes this call uses.
			if (bIsBefore){ 
				sDocumentId = "BeforeChildrenPrintDocumentId";
				sLabelFormatId = "BeforeChildrenLabelFormatId";
			} else {
				sDocumentId = "AfterChildrenPrintDocumentId"; 
				sLabelFormatId = "AfterChildrenLabelFormatId";
			}
			
			// Returns without printing when this side has no document id.
			if( YFCObject.isVoid(printDocElem.getAttribute(sDocumentId)) ) return;
			if(cat.isDebugEnabled() && YFCLogUtil.isDebugEnabled()) {
				cat.debug("< < <  Inside printDocument Method > > > " + sDocumentId);
				cat.debug("< < <  Inside printDocument Method > > > " + printDocElem.getString());
				cat.debug("< < <  Inside printDocument Method > > > " + dataElem.getString());
			}
			
			// Writes the chosen id, label format, print name and organization onto the element so
			// the later lookups and the job-name user exit read them from it; the
			// PrinterPreference child must be present.
			printDocElem.setAttribute("PrintDocumentId", printDocElem.getAttribute(sDocumentId));
			printDocElem.setAttribute("LabelFormatId", printDocElem.getAttribute(sLabelFormatId));
			printDocElem.setAttribute("PrintName", sPrintName);
			printDocElem.setAttribute("OrganizationCode", printDocElem.getChildElement("PrinterPreference").getAttribute("OrganizationCode"));
			String sPrintDocumentId = printDocElem.getAttribute("PrintDocumentId");
			
			
			YFS_Label_Format oLabelFormat = YCPPrinterUtil.getInstance().getLabelFormat(oCtx, printDocElem);
			// NoOfCopies defaults to 1 when the attribute is absent.
			long nNoOfCopies = printDocElem.getLongAttribute("NoOfCopies", 1L);
			Long oNoOfCopies = new Long(nNoOfCopies) ;
			
			YFS_Device oPrinter = YCPPrinterUtil.getInstance().getPrinter(oCtx, printDocElem);
			
			// The key comes from the data element, which is already narrowed when DataElementPath
			// is used.
			String sKeyAttribute = getKeyAttribute(printDocElem, dataElem);
			if(YFCLogUtil.isVerboseEnabled())  if( cat.isVerboseEnabled()) cat.verbose("Inside printDocument method ... Key Attribute " + sKeyAttribute);
			
			// Both the job name and the directory depend on the flush flag, as shown in their
			// methods.
			String sJobName = getPrintJobNameForDocument(oCtx, printDocElem, oPrinter, sPrintName, sKeyAttribute, bWillbeFlushed);
			String sPrintDir = getPrintDirectory(oCtx, printDocElem, bWillbeFlushed, oPrinter);
			
			if(cat.isDebugEnabled())  cat.debug("The Print Job Name " + sJobName + " Print Dir " + sPrintDir);
			// The manager path queues the document for printing at the end. The other path records
			// the latest job name, directory and copies and collects the data element. When no
			// adapter name was resolved, neither happens and the document is not queued.
			if(!YFCObject.isVoid(sPrintAdapter)&& (sPrintAdapter.equals("LOFTWARE"))){
				oLoftwareMgr.loadDocumentInfo(oCtx, sJobName, sPrintDir, sPrintDocumentId, dataElem, oPrinter, oLabelFormat, oNoOfCopies,
						sPrintName,	sKeyAttribute,	bWillbeFlushed,	bPrintAfresh);
				
			}else if((!YFCObject.isVoid(sPrintAdapter)) && (!sPrintAdapter.equals("LOFTWARE"))){
				map.put("sJobName", sJobName);
				map.put("sPrintDir", sPrintDir);
				map.put("noOfCopy", oNoOfCopies.toString());
				finalDataList.add(dataElem); // store all dataElem
				
			}
		} finally {
			cat.endTimer("printDocument");
		}
	}	
	
	/**
	 * Builds the file name from whichever parts are non-empty: id DOC1, print name PICK and key 42
	 * give "DOC1_PICK_42.key". It then serializes the element's whole owner document into the
	 * print document's save directory.
	 */
	private void writeKeyFile(YFSContext oCtx, YFCElement printDocElem, String sKeyAttribute) {
		String sFileName = "";
		
		if (!YFCObject.isVoid(printDocElem.getAttribute("PrintDocumentId"))) {
			sFileName = sFileName + printDocElem.getAttribute("PrintDocumentId");
		} // end of if
		
		if (!YFCObject.isVoid(printDocElem.getAttribute("PrintName"))) {
			sFileName = sFileName + "_" + printDocElem.getAttribute("PrintName");
		} // end of if
				
		if (!YFCObject.isVoid(sKeyAttribute)) {
			sFileName = sFileName + "_" + sKeyAttribute;
		}

		if (!YFCObject.isVoid(sFileName)) {
			sFileName = sFileName + ".key";
		}

		if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("The File Name is " + sFileName);
		
		PLTQueryBuilder oPLT = new PLTQueryBuilder();
		oPLT.appendWHERE().appendString(
				YFS_Print_DocumentDBHome.getInstance().getTableCode()+".PRINT_DOCUMENT_ID", "=", printDocElem.getAttribute("PrintDocumentId"));
		
		
		YFS_Print_Document oPrintDocument = YFS_Print_DocumentDBHome.getInstance().selectWithWhere(oCtx,oPLT);
		
		// Nothing is written when the print document has no transaction attributes.
		if(!YFCObject.isNull(oPrintDocument.getPrint_Document_Tran_Attr())){
		String saveDirectory = oPrintDocument.getPrint_Document_Tran_Attr().getSave_Directory();
		
		// Variables in the save directory are expanded before the file path is built.
		saveDirectory = YFCVariableResolver.getResolvedString(saveDirectory);
		String sFullFileName = saveDirectory + File.separator + sFileName;
				
		File sKeyFile = new File(sFullFileName);
		// An IOException leaves the method wrapped in a YFCException.
		FileOutputStream fos = null;  try {
			fos = new FileOutputStream(sKeyFile); printDocElem.getOwnerDocument().serialize(fos);
			fos.close();
		} catch(IOException ioe) {
				throw new YFCException(ioe);
		}
		}

		}

	
	/**
	 * Chooses where a generated document is written. A flushed document uses the printer's
	 * DropDirectory, but only in file mode. An unflushed one uses the print document's save
	 * directory. Sockets mode requires a directory only when the document is not flushed; file
	 * mode always requires one and reports which directory is missing, along with the printer and
	 * the print name.
	 */
	private String getPrintDirectory(YFSContext oCtx, YFCElement printDocElem, 
			boolean bWillbeFlushed, YFS_Device oPrinter) {

		YFCElement paramsElem = YFCDocument.getDocumentFor(oPrinter.getDevice_Params_Xml()).getDocumentElement();
		
		HashMap attrMap = (HashMap) getPrinterAttributesAsMap(paramsElem);											
		
		String sPrintDir = "";
		if(bWillbeFlushed) {
			// In sockets mode a flushed document keeps an empty directory, and the check below
			// accepts that.
			if (attrMap != null && !YCPPrinterUtil.isSocketsMode()) {
				sPrintDir = (String) attrMap.get("DropDirectory");
			}			
		} else {
			
			// The save directory comes from the print document row, looked up by the id set on the
			// element by printDocument.
			PLTQueryBuilder oPLT = new PLTQueryBuilder();
			oPLT.appendWHERE().appendString("PRINT_DOCUMENT_ID", "=", printDocElem.getAttribute("PrintDocumentId"));
			YFS_Print_Document oPrintDoc = YFS_Print_DocumentDBHome.getInstance().selectWithWhere(oCtx,oPLT);

			if(oPrintDoc != null){
				YFS_Print_Document_Tran_Attr oPrintDocTranAttr =  oPrintDoc.getPrint_Document_Tran_Attr();
				if(oPrintDocTranAttr != null){
					sPrintDir = oPrintDocTranAttr.getSave_Directory();
				}
			}
		}
		if (YCPPrinterUtil.isSocketsMode()) {
		  if(YFCObject.isVoid(sPrintDir) && !bWillbeFlushed){
			YFCException yfce = new YFCException("YCP0211");
			yfce.setAttribute("SaveDirectory","YCP_NOT_FOUND");
			throw yfce;
		  }
		}else
		if (YFCObject.isVoid(sPrintDir)) {
			YFCException yfce = new YFCException("YCP0211");
			if(bWillbeFlushed){
				yfce.setAttribute("DropDirectory","YCP_NOT_FOUND");
			}else{
				yfce.setAttribute("SaveDirectory","YCP_NOT_FOUND");
			}
			yfce.setAttribute("PrinterName", oPrinter.getDevice_Id());
			yfce.setAttribute("PrintDocument", printDocElem.getAttribute("PrintName"));
			throw yfce;
		}
		// Variables are expanded only after the checks, so a configured value that expands to
		// empty is not rejected here.
		sPrintDir = YFCVariableResolver.getResolvedString(sPrintDir);
		
		return sPrintDir;
	}
	
	
	
	
	/**
	 * This method is called to get the Input Data which is configured in the PrintDocument element
	 * and get the Data using the various APIs. This recursively calls itself with the new Data 
	 * element from which the data elements would be fetched.
	 * @param oCtx
	 * @param inputDataElem
	 * @param parentDataElem
	 * @param oFinalDataList
	 */
	private void getDataFromInputDataElem(YFSContext oCtx, YFCElement inputDataElem, YFCElement parentDataElem, List oFinalDataList,
			String sPrintDocId) {
		// Appends this InputData's data elements to oFinalDataList, recursing through nested
		// InputData elements.
		cat.beginTimer("getDataFromInputDataElem");
		try {
			// A ParentDataElement setting requires parent data; without it the method throws.
			if(!YFCObject.isVoid(inputDataElem.getAttribute("ParentDataElement")) && (YFCObject.isVoid(parentDataElem))) {
				YFCException yex = new YFCException("YCP0189");
				yex.setAttribute("ParentDataElement",inputDataElem.getAttribute("ParentDataElement"));
				throw yex;
			}
			
			List dataElemList = new ArrayList();
		
			if(YFCLogUtil.isVerboseEnabled())  if( cat.isVerboseEnabled()) cat.verbose("InputDataElem is : "+ inputDataElem.getString());
			
			// FlowName takes precedence over APIName; with neither, the InputData is either a leaf
			// or holds literal XML whose first child becomes the data.
			if(!YFCObject.isVoid(inputDataElem.getAttribute("FlowName"))) {
				dataElemList = getDataFromFlowOrAPI(oCtx, inputDataElem, parentDataElem, false, sPrintDocId);
				if(YFCLogUtil.isVerboseEnabled())   if( cat.isVerboseEnabled()) cat.verbose("The Data Element From Flow :"+inputDataElem.getAttribute("FlowName")+" is : "+dataElemList);
			}else if (!YFCObject.isVoid(inputDataElem.getAttribute("APIName"))){
				
				dataElemList = getDataFromFlowOrAPI(oCtx, inputDataElem, parentDataElem, true, sPrintDocId);
			}else if(YFCObject.isVoid(inputDataElem.getChildElement("InputData"))){ //Base Case : it has come here fom a inputdata child of a inputdata element.
				// At a leaf, ParentDataElement adds the parent data element itself, not the named
				// descendants; otherwise the first literal child is added.
				if(YFCObject.isVoid(inputDataElem.getAttribute("ParentDataElement"))) {
					//for base case, first child of the doc.
					YFCElement finalDataElem = (YFCElement) inputDataElem.getFirstChildElement(); 
					oFinalDataList.add(finalDataElem);
					return;
				}else {
					oFinalDataList.add(parentDataElem);
					return;
				}
				
			} else {
				// The literal first child becomes the data that the nested InputData resolves
				// against.
				dataElemList.add(inputDataElem.getFirstChildElement());
			}
			
			if(!YFCObject.isVoid(inputDataElem.getChildElement("InputData"))){
				YFCElement nextInputDataElem = inputDataElem.getChildElement("InputData");
				YFCNodeList oNodeList = null;
				// For each matching parent element the nested InputData is resolved again. A data
				// element with no match is skipped, and the remaining data elements are processed.
				if(!YFCObject.isVoid(nextInputDataElem.getAttribute("ParentDataElement"))){
					// For example, an Order data element with two OrderLine descendants and a
					// nested ParentDataElement of "OrderLine" resolves the nested InputData twice.
					Iterator lItr = dataElemList.iterator();
				while(lItr.hasNext()){
						YFCElement dataElem = (YFCElement) lItr.next();

						oNodeList = dataElem.getElementsByTagName(nextInputDataElem.getAttribute("ParentDataElement"));
						if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("The Data Element "+nextInputDataElem.getAttribute("ParentDataElement")+"  "+oNodeList.getLength());
						if(!YFCObject.isVoid(oNodeList) && oNodeList.getLength()!=0){
							for(int i=0; i < oNodeList.getLength();i++) {
								YFCElement nextParentDataElem = (YFCElement) oNodeList.item(i);
								getDataFromInputDataElem(oCtx, nextInputDataElem, nextParentDataElem, oFinalDataList , sPrintDocId);
							}
						}else{
							if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("Skipping data element " + oFinalDataList.size());
							continue;
						}
												
					}
				}else {
					// Without ParentDataElement, each data element is itself the parent for the
					// nested InputData.
					Iterator lItr = dataElemList.iterator();
					while(lItr.hasNext()){
						YFCElement dataElem = (YFCElement) lItr.next();

						getDataFromInputDataElem(oCtx, nextInputDataElem, dataElem, oFinalDataList, sPrintDocId);
					}
				}				
			}else{
				// With no nested InputData, the call results are the final data.
				oFinalDataList.addAll(dataElemList);
				
			}
			
		} finally {
			cat.endTimer("getDataFromInputDataElem");
		}
	}
	
	/**
	 * Calls the API or flow once per input document and returns the sorted root elements of the
	 * outputs. A failed call or a null output ends the method with an empty list, discarding
	 * results already collected in this loop.
	 */
	private List getDataFromFlowOrAPI(YFSContext oCtx, YFCElement inputDataElem, YFCElement parentDataElem, 
            boolean bCallAPI, String sPrintDocId) {
		cat.beginTimer("getDataFromFlowOrAPI");
		try {
			String sCallMethod = null;
			if(bCallAPI) {
				sCallMethod = inputDataElem.getAttribute("APIName");
			} else {
				sCallMethod = inputDataElem.getAttribute("FlowName");
			}
				
			
			YFCNodeList oNodeList = null;
			List inDocList = new ArrayList();
			List outDocList = new ArrayList();
			YFCDocument inDoc = null;
			
			// Builds one input document per named descendant of the parent data, so three matches
			// give three calls; when none match, a single input is built against the whole parent.
			if(!YFCObject.isVoid(inputDataElem.getAttribute("ParentDataElement"))){
				oNodeList = parentDataElem.getElementsByTagName(inputDataElem.getAttribute("ParentDataElement"));
				
				if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("The Data Element "+inputDataElem.getAttribute("ParentDataElement")+"  "+oNodeList.getLength());
				if(!YFCObject.isVoid(oNodeList) && oNodeList.getLength()!=0){
					for(int i=0; i < oNodeList.getLength();i++) {
						YFCElement nextParentDataElem = (YFCElement) oNodeList.item(i);
						inDoc = getInputDoc(inputDataElem, nextParentDataElem);
						inDocList.add(inDoc);
					}
				}else{
					inDoc = getInputDoc(inputDataElem, parentDataElem);
					inDocList.add(inDoc);
				}
			}else {
				inDoc = getInputDoc(inputDataElem, parentDataElem);
				inDocList.add(inDoc);
			}
			
			Map oldTemplatesMap = new HashMap();
			// Templates are set before each call, and getOldTemplates runs after each
			// call, restoring the earlier template for this API name when one existed.
				
			YIFApi api = null;
			try {
				// Uses the local API; a failure to obtain it is rethrown as a YFCException.
				api = YIFClientFactory.getInstance().getLocalApi();
			} catch (Exception ex) {
				throw new YFCException(ex);
			}
			
			Iterator itr = inDocList.iterator();
			while(itr.hasNext()){
				YFCDocument inpDoc = (YFCDocument) itr.next();
				// Templates are set again before every call because each call's finally block may
				// restore the earlier template.
				setTemplates(oCtx, inputDataElem, bCallAPI, oldTemplatesMap);
				YFCElement inpElem = inpDoc.getDocumentElement();
				if (YFCLogUtil.isVerboseEnabled()) {
					if(cat.isVerboseEnabled()) cat.verbose("Calling : " + sCallMethod);
					if(cat.isVerboseEnabled()) cat.verbose("Parent data : " + parentDataElem);
					if(cat.isVerboseEnabled()) cat.verbose(" Input : " + inpDoc.getDocumentElement());
					if(cat.isVerboseEnabled()) cat.verbose(" Is Connection initialized : " + oCtx.isConnectionInitialized());
				
				}
				
				Document outDoc = null;
				
				try {
					if( bCallAPI ) {
						outDoc = api.invoke( oCtx, sCallMethod, inpDoc.getDocument());
					} else {
						outDoc = api.executeFlow(oCtx, sCallMethod, inpDoc.getDocument());
					}
				} catch (Exception ex) {
					// Logs and returns an empty list, so the caller proceeds as if the call
					// produced no data.
					String message = ex.getMessage();
					cat.error("Exception Occurred While Calling API/Flow !! Proceeding with the next document");
					cat.error("Exception occured while calling API/Flow \""+sCallMethod+"\" with input "+inpElem.toString());
					cat.error("Caught error message  is:-"+message);
					return new ArrayList();			
				} finally {
						// Runs on success and on failure, so a temporary template does not stay on
						// the context after the call.
						getOldTemplates(oCtx, sCallMethod, oldTemplatesMap);
				}
					
				if(YFCObject.isVoid(outDoc)) {
					return new ArrayList();
				}
				
				YFCDocument outDocument = YFCDocument.getDocumentFor(outDoc);
				YFCElement outDocElem = (YFCElement)outDocument.getDocumentElement();
				
				// Sorting happens before the element is added, so later steps see the configured
				// order.
				sortOutput(inputDataElem , outDocElem);
				outDocList.add(outDocElem);
			}
			
			return outDocList;
		} finally {
			cat.endTimer("getDataFromFlowOrAPI");
		}
	}

	/**
	 * Returns a new document holding a copy of InputData's first child, resolved against the
	 * parent data when there is any; returns null when InputData has no child element.
	 */
	private YFCDocument getInputDoc(YFCElement inputDataElem, YFCElement parentDataElem) {
		YFCDocument inDoc = null;
		YFCElement inputElem = inputDataElem.getFirstChildElement();
		if (YFCObject.isVoid(inputElem)) {
			return inDoc;
		}
		inDoc = YFCDocument.createDocument();
		YFCElement inDocElem = inDoc.importNode(inputElem, true);
		inDoc.appendChild(inDocElem);
		if (!YFCObject.isVoid(parentDataElem)) {
			resolveInputFromData(inDocElem, parentDataElem);
		}
			
		return inDoc;
	}
	
	/**
	 * For an API, the Template's first child becomes the API's template, and any template already
	 * on the context is stored under the APIName first. For a flow, each Api child that has a Name
	 * and a nested Template root sets that template under its Name, while the stored earlier
	 * template is read and kept under the InputData's APIName attribute.
	 */
	private void setTemplates(YFSContext oCtx, YFCElement inputDataElem,
			boolean bCallAPI, Map oldTemplatesMap) {
		
		YFCDocument templateDoc = null;
		YFCElement templateElem = inputDataElem.getChildElement("Template");
		// Returns without changes when no Template element, or no root element inside it, is
		// configured.
		if( YFCObject.isVoid(templateElem)) return;
		
		YFCElement firstChildOfTemplateElem = templateElem.getFirstChildElement();
		if( YFCObject.isVoid(firstChildOfTemplateElem)) return;
	
		//This is to handle Api
		if( bCallAPI) {
			templateDoc = YFCDocument.createDocument();
			YFCElement templateDocElem = templateDoc.importNode(firstChildOfTemplateElem, true);
			templateDoc.appendChild(templateDocElem);
		
			Document oldTemplate = (Document) oCtx.getApiTemplate(inputDataElem.getAttribute("APIName"));
			if (oldTemplate != null) {
				oldTemplatesMap.put(inputDataElem.getAttribute("APIName"), oldTemplate);
			}
			// The existing template is cleared before the new one is set.
			oCtx.clearApiTemplate(inputDataElem.getAttribute("APIName"));
				
			oCtx.setApiTemplate(inputDataElem.getAttribute("APIName"), templateDoc.getDocument());
			if (YFCLogUtil.isVerboseEnabled()) {
				if(cat.isVerboseEnabled()) cat.verbose(" api name : " + inputDataElem.getAttribute("APIName"));
				if(cat.isVerboseEnabled()) cat.verbose(" api template : " + templateDoc.getDocumentElement());
			}
		} else {
			//This is to handle Flows
			Iterator i = templateElem.getChildren();
			while( i.hasNext()) {
				YFCElement singleApiElem = (YFCElement) i.next();
				// Skips children that are not Api elements, have no Name, or have no template
				// root.
				if( !YFCObject.equals( singleApiElem.getNodeName(), "Api")) continue;
				if( YFCObject.isVoid(singleApiElem.getAttribute("Name"))) continue;
				
				YFCElement apiTemplateElem = singleApiElem.getChildElement("Template");
				if( YFCObject.isVoid(apiTemplateElem)) continue;
				
				YFCElement apiTemplateRootElem = apiTemplateElem.getFirstChildElement(); 
				if( YFCObject.isNull(apiTemplateRootElem)) continue;
				
				templateDoc = YFCDocument.createDocument();
				YFCElement templateDocElem = templateDoc.importNode(apiTemplateRootElem, true);
				templateDoc.appendChild(templateDocElem);
			
				Document oldTemplate = (Document) oCtx.getApiTemplate(inputDataElem.getAttribute("APIName"));
				if (oldTemplate != null) {
					oldTemplatesMap.put(inputDataElem.getAttribute("APIName"), oldTemplate);
				}
					
				oCtx.setApiTemplate(singleApiElem.getAttribute("Name"), templateDoc.getDocument());
				if (YFCLogUtil.isVerboseEnabled()) {
					if(cat.isVerboseEnabled()) cat.verbose(" api name : " + singleApiElem.getAttribute("Name"));
					if(cat.isVerboseEnabled()) cat.verbose(" api template : " + templateDoc.getDocumentElement());
				}
			}
		}	
	}
	
	/**
	 * Restores only when an earlier template was stored under this name; otherwise the template
	 * set by setTemplates stays on the context.
	 */
	private void getOldTemplates(YFSContext oCtx, String sAPIName, Map oldTemplatesMap) {
		if(oldTemplatesMap.containsKey(sAPIName)) oCtx.setApiTemplate(sAPIName, (Document) oldTemplatesMap.get(sAPIName));
	}

	private void resolveInputFromData(YFCElement inElem, YFCElement dataElem) {
		cat.beginTimer("resolveInputFromData");
		try {
			Map oAttrMap = inElem.getAttributes(true);
			Iterator i = oAttrMap.keySet().iterator();
			while( i.hasNext()) {
				String sAttributeName = (String) i.next();
				String sValue = (String) oAttrMap.get(sAttributeName);
				if( sValue.startsWith("xml:/")) {
					inElem.setAttribute(sAttributeName, YCPDomUtils.getAttributeFromPath(dataElem, sValue));
				} else if( sValue.startsWith("/")) {
					inElem.setAttribute(sAttributeName, YCPDomUtils.getAttributeFromPath(dataElem, "xml:/"+dataElem.getTagName()+sValue));
				} else if( sValue.startsWith("@")) {
					inElem.setAttribute(sAttributeName, YCPDomUtils.getAttributeFromPath(dataElem, "xml:/"+dataElem.getTagName()+"/"+sValue));
				}
			}
			
			Iterator i1 = inElem.getChildren();
			while( i1.hasNext()) {
				YFCElement nextInElem = (YFCElement)i1.next();
				resolveInputFromData(nextInElem, dataElem);
			}
		} finally {
			cat.endTimer("resolveInputFromData");
		}
	}
	
	/**
	 * Sorts the children of the output element named by ListElement, a direct child of the output
	 * root, on the listed attribute names. Both SortAttributes and ListElement must be present.
	 */
	private void sortOutput( YFCElement inputDataElem , YFCElement outElem) {
		if(YFCLogUtil.isVerboseEnabled() ) cat.verbose("<<< Enter Sort Output >>> ");
		boolean bAscending = true;
		YFCElement sortElem = inputDataElem.getChildElement("SortAttributes");
		
		if (YFCObject.isVoid(sortElem)) {
			return;
		}
		
		if (YFCObject.isVoid(sortElem.getAttribute("ListElement"))) {
			return;
		}
		
		if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("Sort List Element "+ sortElem.getAttribute("ListElement"));
		
		// Only "DESC" sorts descending; any other value or no value sorts ascending.
		if( YFCObject.equals(sortElem.getAttribute("SortDirection"), "DESC")) bAscending = false;
		boolean bNumeric = true;
		List oAttrList = new ArrayList();
		if( !YFCObject.isVoid(sortElem)) {
			Iterator i = sortElem.getChildren();
			while( i.hasNext()) {
				YFCElement attrElem = (YFCElement) i.next();
				if( !YFCObject.isVoid(attrElem.getAttribute("Name"))) {
					// The sort is numeric only when every named attribute is flagged isNumeric;
					// one numeric and one plain attribute give a string sort.
					if( !attrElem.getBooleanAttribute("isNumeric", false)) {
						bNumeric = false;
					}
					oAttrList.add(attrElem.getAttribute("Name"));
				}
			}
		}
		
		if (oAttrList.size() > 0) {
			// The list element is used directly, so it is expected under the output root whenever
			// sort attributes are configured.
			YFCElement listElem = outElem.getChildElement(sortElem.getAttribute("ListElement"));
			if (bNumeric) {
				listElem.sortNumericChildren((String [])oAttrList.toArray(new String[0]), bAscending);
			} else {
				listElem.sortChildren((String [])oAttrList.toArray(new String[0]), bAscending);	
			}
		} 
		
		if(YFCLogUtil.isVerboseEnabled() ) cat.verbose("<<< End Sort Output >>> ");
	}
		
		
	/**
	 * This method is called before the document is printed to Resolve the Bindings of the PrintDocument element.
	 * The Bindings would be based on the dataElem
	 * @param printDocElem
	 * @param dataElem
	 */
	private void resolveBindingsForPrintDocElem(YFCElement printDocElem, YFCElement dataElem) {
		cat.beginTimer("resolveBindingsForPrintDocElem");
		try {
			if(YFCLogUtil.isVerboseEnabled()) cat.verbose("< < < Entering resolveBindingsForPrintDocElem > > >");
			Map oAttributeMap = null;
			String sAttributeName = null;
			Iterator i = null;
			
			// Replaces each "xml:/" attribute on the element with the value read from the data
			// element.
			if(!YFCObject.isVoid(printDocElem)) {
				oAttributeMap = printDocElem.getAttributes(true);
				
				i = oAttributeMap.keySet().iterator();
				while(i.hasNext()) {
					sAttributeName = (String) i.next();
					
					// DataElementPath keeps its raw path text on the copy, which means that path
					// is never evaluated against the data.
					if(printDocElem.getAttribute(sAttributeName).startsWith("xml:/")&&!YFCObject.equals(sAttributeName, "DataElementPath")) {
						
						printDocElem.setAttribute(sAttributeName, 
								YCPDomUtils.getAttributeFromPath(dataElem,printDocElem.getAttribute(sAttributeName)));
					}
				}
			}
			
			// The label preference child is found by its database XML name, and its "xml:/"
			// attributes are resolved the same way.
			YFCElement labelPrefElem = printDocElem.getChildElement(YFS_Label_PreferenceDBHome.getInstance().getXMLName());
			
			if(!YFCObject.isVoid(labelPrefElem)) {
				oAttributeMap = labelPrefElem.getAttributes(true);
				i = oAttributeMap.keySet().iterator();
				
				while(i.hasNext()) {
					sAttributeName = (String) i.next();
					if(labelPrefElem.getAttribute(sAttributeName).startsWith("xml:/")) {
						labelPrefElem.setAttribute(sAttributeName, 
								YCPDomUtils.getAttributeFromPath(dataElem,
										labelPrefElem.getAttribute(sAttributeName)));
					}
				}
			}
			
			YFCElement printerPrefElem = printDocElem.getChildElement("PrinterPreference");
			
			if(!YFCObject.isVoid(printerPrefElem)) {
				oAttributeMap = printerPrefElem.getAttributes(true);
				i = oAttributeMap.keySet().iterator();
				
				while(i.hasNext()) {
					sAttributeName = (String) i.next();
					if(printerPrefElem.getAttribute(sAttributeName).startsWith("xml:/")) {
						printerPrefElem.setAttribute(sAttributeName, 
								YCPDomUtils.getAttributeFromPath(dataElem,
										printerPrefElem.getAttribute(sAttributeName)));
					}
				}
				
				// The resolved PrinterId is copied from PrinterPreference onto the document
				// element itself.
				printDocElem.setAttribute("PrinterId", printerPrefElem.getAttribute("PrinterId"));
			}
			
			if(YFCLogUtil.isVerboseEnabled()) cat.verbose("< < < Ending resolveBindingsForPrintDocElem > > >");
		} finally {
			cat.endTimer("resolveBindingsForPrintDocElem");
		}
	}
	
	/**
	 * Concatenates, without separators, the data element's values for each KeyAttributes child
	 * that has a Name; for example OrderNo "A1" and ShipNode "N2" give "A1N2". Empty values are
	 * skipped, and no KeyAttributes element gives "".
	 */
	private String getKeyAttribute(YFCElement printDocElem, YFCElement dataElem) {
		if( cat.isDebugEnabled()) cat.debug("Inside getKeyAttribute") ;
		if(YFCLogUtil.isVerboseEnabled() )  if(cat.isDebugEnabled()) cat.debug("The KeyData Element is " + printDocElem) ;
		
		StringBuffer sKeyValue = new StringBuffer();
		YFCElement keyAttrsElem = printDocElem.getChildElement("KeyAttributes");
		
		if(!YFCObject.isVoid(keyAttrsElem)) {
			Iterator i = keyAttrsElem.getChildren();
			while(i.hasNext()) {
				YFCElement attrElem = (YFCElement) i.next();
				
				if(!YFCObject.isVoid(attrElem.getAttribute("Name"))) {
					String sAttributeName = attrElem.getAttribute("Name");
					
					if(!YFCObject.isVoid(dataElem.getAttribute(sAttributeName))) {
						sKeyValue.append(dataElem.getAttribute(sAttributeName));
					}
				}
			}
		}
		
		if(YFCLogUtil.isVerboseEnabled() )if(cat.isVerboseEnabled()) cat.verbose("Ending getKeyAttribute " + sKeyValue.toString());
		return sKeyValue.toString();
	}

	/**
	 * Builds a job name and then lets a configured user exit replace it. A flushed name joins
	 * DeviceId, PrintName and CurrentDate with "_", for example "PR1_PICK_<stamp>"; an unflushed
	 * name is the PrintDocumentId followed by "_" and the key, which matches the saved file name
	 * that printSavedDocument looks for.
	 */
	private String getPrintJobNameForDocument(YFSContext oCtx, YFCElement printDocElem, YFS_Device oPrinter , String sPrintName, 
			String sKeyAttribute, boolean bWillBeFlushed) {
		cat.beginTimer("getPrintJobNameForDocument");
		String sPrintJobName = null;
		try {
		
			if (YFCObject.isVoid(sPrintJobName)) {
				
				if(bWillBeFlushed) {
					sPrintJobName = oPrinter.getDevice_Id();
					
					if (!YFCObject.isVoid(sPrintName)) {
						sPrintJobName = sPrintJobName + "_" + sPrintName;
					}
					
					if ((!YFCObject.isVoid(printDocElem)) && (!YFCObject.isVoid(printDocElem.getAttribute("CurrentDate")))) {
						sPrintJobName = sPrintJobName + "_" + printDocElem.getAttribute("CurrentDate");
					}
				}else{
					sPrintJobName = printDocElem.getAttribute("PrintDocumentId");
					
					if (!YFCObject.isVoid(sKeyAttribute)) {
						sPrintJobName = sPrintJobName + "_" + sKeyAttribute;
					}
					
				}
				
			}
			
			// User Exit - determinePrintJobName

			try {
				// Writes the flush flag onto the element so the user exit can see which naming
				// form was used; the attribute stays on the element afterwards.
				printDocElem.setAttribute("FlushToPrinter", bWillBeFlushed);
				if(cat.isDebugEnabled()) cat.debug("YCPDeterminePrintJobNameUE: Document Element" + printDocElem);
				String eCode = "";
				// The enterprise code that selects the user exit comes from the LabelPreference
				// under the element's first child element, and stays empty when that is absent.
				if(!YFCObject.isNull(printDocElem.getFirstChildElement())) {
				    YFCElement labelPreElem = printDocElem.getFirstChildElement().getChildElement("LabelPreference");
	                if(!YFCObject.isNull(labelPreElem) && labelPreElem.hasAttribute("EnterpriseCode") ) {
	                   eCode = labelPreElem.getAttribute("EnterpriseCode");
	                 }
				}//end if
                if(cat.isDebugEnabled()) cat.debug("YCPDeterminePrintJobNameUE: Enterprise Code" + eCode);
                YCPDeterminePrintJobNameUE oUserExit = (YCPDeterminePrintJobNameUE) YFSUserExitHelper.getUserExit(oCtx, eCode, "ycp.ue.determinePrintJobName.class");

				// A configured exit receives a copy of the element and must return a non-empty
				// PrintJobName; otherwise the method throws, and its value becomes the job name.
				if( !YFCObject.isVoid(oUserExit) ) {
					
					YSCUserExitProxy proxy = (YSCUserExitProxy) oUserExit;
					
					proxy.setDefaultErrorCode("YCP0193");
					
					YFCDocument userExitDoc = YFCDocument.createDocument();
					YFCElement userExitDocElem = userExitDoc.importNode(printDocElem, true);
					userExitDoc.appendChild(userExitDocElem);
					
					if(YFCLogUtil.isVerboseEnabled() ) cat.verbose("<<<<<------ determinePrintJobName input : " + userExitDoc.getDocumentElement());
					Document ueDoc = oUserExit.determinePrintJobName(oCtx.getEnvironment(), userExitDoc.getDocument());
					YFCDocument yfcueDoc = YFCDocument.getDocumentFor(ueDoc);

					if( YFCObject.isVoid(yfcueDoc) || YFCObject.isVoid(yfcueDoc.getDocumentElement()) ||
								YFCObject.isVoid(yfcueDoc.getDocumentElement().getAttribute("PrintJobName"))) {
						YFCException e = new YFCException("YCP0192");
						e.setAttribute("PrintJobName","");
						throw e;
					}
					
					String sUEPrintJobName = yfcueDoc.getDocumentElement().getAttribute("PrintJobName");
					// Modify/Overwrite the job name only if it is different from the 
					//	original job name supplied from within the method.
					if(!YFCObject.equals(sPrintJobName, sUEPrintJobName)){
						sPrintJobName = sUEPrintJobName;					
					}					
					
				} // End of {if userexit is configured}
			} 
			catch(YFSUserExitException ex){		
				// User exit failures are wrapped with the exit's property name attached.
				YFCException yex = new YFCException(ex, ex.getMessage());
				yex.setAttribute("UserExit", "ycp.ue.determinePrintJobName.class");
		       	throw yex;                 	
			}                  
			return sPrintJobName;
		} finally {
			cat.endTimer("getPrintJobNameForDocument");
		}
	}
	
	/**
	 * Throws the same error code for a missing document, a missing root or a root tag different
	 * from sRootNodeName.
	 */
	private void validateInputXML(YFSContext oCtx, YFCDocument inDoc, String sRootNodeName) {
		if (inDoc == null || inDoc.getDocumentElement() == null) {
   			throw new YFCException("YCP0042");
   		}
		
		if (!YFCObject.equals(inDoc.getDocumentElement().getTagName(), sRootNodeName)) {
			YFCException yex = new YFCException("YCP0042");
			// The attribute names on the error are read from the system's text resources for the
			// context.
			yex.setAttribute(YFSSystem.getString(oCtx, "Expected_Node"), sRootNodeName);
			yex.setAttribute(YFSSystem.getString(oCtx, "Found_Node"), inDoc.getDocumentElement().getTagName());
			throw yex;
		}
	}

   
}
