package com.pelmevel.tools.buildvalidations.factorysetup;

import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks each XMLS folder for rows in one file that share a primary key value. Exits with status 1
 * when any are found, so the calling build fails.
 */
public class ValidateDuplicateFactorySetupPKeys {

	/**
	 * Static and shared across all checked files, keyed by the duplicated key value. If two files
	 * repeat the same value, their messages merge under one entry.
	 */
	public static Map<String,List<String>> ErrMsgMap = new HashMap<String,List<String>>();
	/**
	 * Holds only the first row seen with a duplicated key, which is printed once above the later
	 * rows in ErrMsgMap.
	 */
	public static Map<String,String> InConflictMap = new HashMap<String,String>();
	
	public static boolean bDebugMode=false;
	
	public static final String _FS_FILENAME_TO_SEARCH = "XMLS";
	
	public static final List<String> ignoreLst = Arrays.asList("YCS_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml",
			"YDM_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml" ,"YPM_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml",
			"YIC_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml" ,"YDM_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml",
			"YCP_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml" ,"INV_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml",
			"OMP_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml" ,"VAS_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml",
			"YCM_YFS_ERROR_CODE_AND_CAUSE_ACTION.xml" ,"YCP_YDB_ERROR_CODE_AND_CAUSE_ACTION.xml",
			"YPM_COUPON_CHAR_SET.xml","YSC_PLT_QULIFIED_TAG_TYPE.xml","SI_VERSION.xml","PLT_SI_VERSION.xml","YSC_SI_VERSION.xml");
	
	public static final Map<String,Set<String>> ignoreKeyMap;
	
	/**
	Maps element names whose primary key attribute is not named "<EntityName>Key" to the actual primary key attribute name.
	*/
	private static final Map<String,String> SpecialAttributeKeyConvertion;
	
	static {
		
		//Key attribute name mapped to the key values whose duplicates are ignored
		Map<String,Set<String>>  KeyMap = new HashMap<String,Set<String>>();
		// Key values listed here are skipped before duplicate detection, so repeats of them never
		// fail validation.
		Set<String> keylist = new HashSet<String>();
		keylist.add("YOML910L01");
		KeyMap.put("ResourceKey", keylist);
		
		keylist = new HashSet<String>();
		keylist.add("20141105135415475");
		keylist.add("20141105145415475");
		keylist.add("20090615135416526");
		KeyMap.put("StatusModificationKey", keylist);
		
		ignoreKeyMap = Collections.unmodifiableMap(KeyMap);
		
		Map<String, String> aMap = new HashMap<String, String>();
		aMap.put("TransactionPickupStatus","TransactionPickStsKey");
		aMap.put("PipelineDropStatusCondition","PipelineDropStsCondKey");
		SpecialAttributeKeyConvertion = Collections.unmodifiableMap(aMap);
		
	}
	
	public static void main(String[] args) {
		try {
			ArgumentParser parser = new ArgumentParser(args);
			Map<String, String> options = parser.getOptions();

			String sFSRootDir = options.get("FSRootDir");
			if (sFSRootDir==null) {
				throw new Exception("Madatory Parameter Missing: FSRootDir");
			}

			String sDebugMode = options.get("DebugMode");
			// Any letter case of "true" turns debug output on.
			if (sDebugMode != null && (sDebugMode.toUpperCase().equals("TRUE"))) {
				bDebugMode = true;
			}
			
			File oFSRootDir = new File(sFSRootDir);
			List<File> lstFSXMLS = locateFactorySetupXMLS(oFSRootDir);
			printDebug("===BEGIN READING XMLS===");
			validateDuplicateKeyEntriesFromFC(lstFSXMLS);
			
			if(ErrMsgMap.isEmpty()==false){
				System.out.println("============================");
				System.out.println("Validation Failed!");
				System.out.println("============================");
				System.out.println("ERROR MSG: [ "+ErrMsgMap.size() + " ] record pairs found with duplicated primary keys, listed below:\n");
				
				int iCount=1;
				for (String sUniqueKeys : ErrMsgMap.keySet()) {
						System.out.println((iCount++)+") Records in conflict: ");
						System.out.println(InConflictMap.get(sUniqueKeys));
						for (String msg : ErrMsgMap.get(sUniqueKeys) ){
							System.out.println(msg);
						}
				}
				System.out.println("============================================");
				System.out.println("Duplication found! Please fix above errors.");
				System.out.println("============================================");
				// Non-zero exit fails the build step that runs this tool.
				System.exit(1);
			} else {
				System.out.println("============================");
				System.out.println("Validation Passed!");
				System.out.println("============================");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Locate factory setup directories by to-be-checked root directory. This method will lookup recursively under provided root directory and finally return list of factory setup directories.
	 * 
	 * @param oFSRootDir		root directory of to-be-checked, given by the FSRootDir option
	 * @return					List<java.io.File> to-be-checks directory reside under root directory.
	 */
	private static List<File> locateFactorySetupXMLS(File oFSRootDir) {
		List<File> lstXMLSDir = new ArrayList<File>();
		findXMLSRecursive(oFSRootDir, lstXMLSDir);
		return lstXMLSDir;
	}

	/**
	 * Recursively locating factory setup directories and stored in XMLSListing. A directory matches when its name equals the constant field _FS_FILENAME_TO_SEARCH.
	 * 
	 * @param oRootDir			Directory to search going on.
	 * @param XMLSListing		Target List<File> for storing directories whose name matches _FS_FILENAME_TO_SEARCH.
	 */
	private static void findXMLSRecursive(File oRootDir,
			List<File> XMLSListing) {
		// Requires a readable directory; listFiles returns null otherwise, which makes this loop
		// throw.
		for (File oFile : oRootDir.listFiles()) {
			printDebug("Browsing : " + oFile.getAbsolutePath());
			if (oFile.isDirectory()) {

				if (_FS_FILENAME_TO_SEARCH.equals(oFile.getName())) {
					XMLSListing.add(oFile);
					// Once an XMLS folder is found, it is not browsed further here, but the
					// remaining entries of this level still are. Deeper XMLS folders inside it
					// are not added separately but are still read by the recursive validation.
					continue;
				} else {
					findXMLSRecursive(oFile, XMLSListing);
				}
			}
		}
	}

	/**
	 * Checks duplicate entries from given factory setup directories.
	 */
	public static void validateDuplicateKeyEntriesFromFC(List<File> lstXMLSFolder)
			throws Exception {

		for (File oFileCursor : lstXMLSFolder) {
				
			if (oFileCursor.isDirectory()) {
				System.out.println("Opening Folder: " + oFileCursor);
				File[] arrFile = oFileCursor.listFiles();
				// Walks nested folders so every file under an XMLS folder is read.
				validateDuplicateKeyEntriesFromFC(Arrays.asList(arrFile));

			} else if (oFileCursor.getName().toLowerCase().endsWith("xml")) {
				// isIgnoreFiles returns true for files that should be checked and false for
				// skipped ones.
				if (isIgnoreFiles(oFileCursor)){
					System.out.println("Validate Duplicate Keys from File: "+oFileCursor.getName());
					printDebug("Checking File: "+oFileCursor.getName());
					validateDuplicateKeys(oFileCursor);
				}
			} else {
				printDebug("Skipped NonXML: "+oFileCursor.getAbsolutePath());
			}
		}
	}

	/**
	 * Read XML and return as YFCDocument for future consumption.
	 * 
	 * @param oXMLFile			XML file to read
	 */
	public static YFCDocument getXMLDocument(File oXMLFile) throws Exception {
		// The reader is not used for parsing. Opening it makes a missing or unreadable file fail
		// before parsing starts.
		try (FileReader xml = new FileReader(oXMLFile);) {
			YFCDocument inDoc = YFCDocument.getDocumentFor(oXMLFile);
			return inDoc;

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Check the rows of the given file for duplicate primary keys.
	 * Duplicate rows are recorded in ErrMsgMap, the first row with the key in InConflictMap.
	 * 
	 * @param fileToCheck
	 * @throws Exception
	 */
	public static void validateDuplicateKeys(File fileToCheck)
			throws Exception {
		// Scoped to one file, so duplicates are only detected within a single file.
		Map<String, String> uniqueKeyMap = new HashMap<String, String>();
		YFCDocument FCXML = getXMLDocument(fileToCheck);
		
		YFCElement root = FCXML.getDocumentElement();

		String sEntityAttrKeyName=null;

		for (Iterator<YFCElement> i = root.getChildren().iterator(); i
				.hasNext();) {
			YFCElement curElm = i.next();
			
			// The key attribute name comes from the first child only and is reused for every row,
			// so all children are assumed to be the same entity.
			if ( sEntityAttrKeyName==null){
				sEntityAttrKeyName =getEntityKeyName(curElm);
			}
			
			String sUniqueKey = curElm.getAttribute(sEntityAttrKeyName);

			// Runs before the empty-value check. A row with no key gives null, which is in no
			// ignore set.
			if (ignoreKeyMap.containsKey(sEntityAttrKeyName)
					&& ignoreKeyMap.get(sEntityAttrKeyName).contains(
							sUniqueKey)) {
				System.out.println("Ignored Record: " + sEntityAttrKeyName
						+ "=" + sUniqueKey);
				continue;
			}

			// Rows without the key attribute, or with a blank value, are skipped without any
			// message.
			if (curElm.hasAttribute(sEntityAttrKeyName)
					&& sUniqueKey != null
					&& sUniqueKey.trim().length() != 0) {

				// The first row keeps the key; each later row is reported. Example: three rows
				// with key "A" add two messages to ErrMsgMap and one entry to InConflictMap.
				if (!uniqueKeyMap.containsKey(sUniqueKey)) {
					uniqueKeyMap.put(sUniqueKey, curElm.getString());
				} else {
					addMsgToErrorMap(sUniqueKey,
							curElm.getString());

					if (!InConflictMap.containsKey(sUniqueKey)) {
						InConflictMap.put(sUniqueKey,
								uniqueKeyMap.get(sUniqueKey));
					}
				}
			}
		}
	}

	/**
	 * Add error message to Key(row) mapping. When the key has no entry in the
	 * map yet, a new message list is created; the message is then appended to
	 * the key's list.
	 * 
	 * @param sUniqueKey
	 * @param msg
	 */
	private static void addMsgToErrorMap(String sUniqueKey , String msg ){
		List<String> ErrorList = ErrMsgMap.get(sUniqueKey);
		if( ErrorList == null){
			ErrorList = new ArrayList<String>();
			ErrMsgMap.put(sUniqueKey, ErrorList);
		}
		ErrorList.add(msg);
	}
	
	/**
	 * Given a element, return the primary key name of this element as attribute name.
	 * @param curElm
	 * @return	a String of primary key of this element
	 */
	public static String getEntityKeyName(YFCElement curElm){
		
		// Example: element Item uses ItemKey. If no such attribute exists, TransactionPickupStatus
		// maps to TransactionPickStsKey, and others fall back to a case-insensitive match such as
		// "Itemkey".
		String sEntityAttrKeyName = curElm.getNodeName() + "Key";
		
		if (! curElm.hasAttribute(sEntityAttrKeyName) ){
			
			//Return converted attribute name if this element's key attribute is mapped specially
			if (SpecialAttributeKeyConvertion.containsKey(curElm.getNodeName())){
				return SpecialAttributeKeyConvertion.get(curElm.getNodeName());
			}else {
				//Otherwise, look for an attribute named "<EntityName>Key" ignoring case
				for (String sFoundKeyName : curElm.getAttributes().keySet()){
					if( sFoundKeyName.endsWith("Key") && sFoundKeyName.equalsIgnoreCase(curElm.getNodeName() + "Key")  ) {
						return sFoundKeyName;
					}
				}
			}
		}
		
		// Returned even when the element lacks this attribute. In that case every row reads no
		// value and is skipped.
		return (sEntityAttrKeyName);
		
	}


	/**
	 * Check if given file needs to be included in checking logic. Returns false
	 * if ignoreLst contains the file name or the file name contains "installer".
	 */
	public static boolean isIgnoreFiles(File fileToCheck) {
	
		if (ignoreLst.contains(fileToCheck.getName())){
			System.out.println("File skipped: "+fileToCheck.getName());
			return false;
		}
		
		// Any name containing "installer" in any case is skipped without a message.
		if ( fileToCheck.getName().toLowerCase().contains("installer")  ){
			return false;
		}
		
		return true;
	}

	public static void printDebug(String msg){
		if (bDebugMode)
			System.out.println(msg);
	}
}
