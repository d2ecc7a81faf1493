/*
 * Ant task that parses each XML file in its nested paths and walks every element recursively. It
 * reports DTDOccurrence attributes whose value is not in the allowed set, other attributes whose
 * name starts with "DTD" in any case, and attributes ending in "Key" whose value is "REQUIRED" in
 * any case. Each check can be switched off through its setter. Problems and parse errors are
 * logged as they are found, with each file name printed before its first problem, and a
 * BuildException is thrown only after all files are checked.
 */
package com.pelmevel.tools.buildvalidations.legacy;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Looks at DTDOccurrence attributes.
 * Checks that only valid values are used:
 * (empty)
 * REQUIRED
 * ZeroOrOne
 * ZeroOrMany
 * OneOrMany 
 * 
 * Looks for any attributes starting with "DTD" (any case) except
 * DTDOccurrence, which is checked as defined above.
 * 
 * Looks for any attributes ending with Key that are set as Required
 */
public class DevXMLChecker extends Task {
	
	/**
	 * Matching is case-sensitive, so "required" is reported; the empty string is allowed, so
	 * DTDOccurrence="" passes.
	 */
	private static Set validDTDOccurrences = new HashSet(Arrays.asList(new String[] { "REQUIRED", "ZeroOrOne", "ZeroOrMany", "OneOrMany", "" } ));
	
	public DevXMLChecker() {
	}

	Vector _paths = new Vector();
	
	public void addPath(Path s) {
		_paths.add(s);
	}
	
	boolean checkOccurrence = true;
	public void setCheckOccurrence(boolean b) { checkOccurrence = b; }

	boolean checkKeys = true;
	public void setCheckKeys(boolean b) { checkKeys = b; }

	
	private DocumentBuilder _docBuilder = null;
	private String currentFileName = null;
	private String lastFileName = null;
	/**
	 * Shared by both loggers: whichever logs first prints its heading, and the other heading is
	 * then never printed in the same run.
	 */
	private boolean foundError = false;
	private void logProblem(String msg) {
		if (!foundError) {
			log("DTDOccurrence problems found", Project.MSG_ERR);
			foundError = true;
		}
		
		// Compares references: lastFileName holds the same String object taken from the files
		// array, so a file's name is printed once before its first problem and not again for later
		// ones.
		if (currentFileName != lastFileName) {
			if (currentFileName != null) {
				log(currentFileName,Project.MSG_ERR);
			}
			
			lastFileName = currentFileName;
		}
		
		log(msg,Project.MSG_ERR);
	}
	private void logKeyProblem(String msg) {
		if (!foundError) {
			log("Key Attribute REQUIRED problems found", Project.MSG_ERR);
			foundError = true;
		}
		
		if (currentFileName != lastFileName) {
			if (currentFileName != null) {
				log(currentFileName,Project.MSG_ERR);
			}
			
			lastFileName = currentFileName;
		}
		
		log(msg,Project.MSG_ERR);
	}

	public void execute() {
		validate();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or load external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The builder is created once with the features above and reused for every file.
			_docBuilder = factory.newDocumentBuilder();
		
			Iterator i = _paths.iterator();
			while(i.hasNext()) {
				Path path = (Path) i.next();
				String[] files = path.list();
				for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
					// Set before checkFile so that the loggers can head this file's problems with
					// its name.
					currentFileName = files[fileIdx];
					checkFile(new File(files[fileIdx]));
				}
			}
		} catch (IOException e) {
			throw new BuildException(e);
		} catch (ParserConfigurationException e) {
			throw new BuildException(e);
		}
				
		if (foundError)
			throw new BuildException("DevXML Problems");
	}

	private void checkFile(File f) throws IOException {
		try {
			Document doc = _docBuilder.parse(f);
			Element elem = doc.getDocumentElement();
			checkElement(elem);
		} catch (SAXException e) {
			// A parse error is logged as a problem and sets foundError, so the remaining files are
			// still checked and the build fails at the end.
			logProblem(e.getMessage());
		}

	}
	
	private void checkElement(Element elem) {
		NamedNodeMap attrmap = elem.getAttributes();
		for (int i = 0; i < attrmap.getLength(); i++) 
		{
			Node attr = attrmap.item(i);
			String nodeName = attr.getNodeName();
			String nodeValue = attr.getNodeValue();
			
			if (checkOccurrence) {
				// The length test guards substring; e.g. "dtdFoo" uppercases to "DTD" and is
				// reported, while "DTDOccurrence" is instead checked against the allowed values.
				if ( nodeName.length() >= 3 &&
					"DTD".equals(nodeName.substring(0,3).toUpperCase()) )
				{
					if ( "DTDOccurrence".equals(nodeName) ) {
						if ( !validDTDOccurrences.contains(nodeValue) ) {
							logProblem("//"+elem.getTagName()+"/@DTDOccurrence = "+nodeValue);
						}
					} else {
						logProblem("//"+elem.getTagName()+"/@"+nodeName);
					}
				}							
			}
			
			if (checkKeys) {
				// If attrname like "%Key" then value != REQUIRED (any case)
				if (nodeName.endsWith("Key") && nodeValue.equalsIgnoreCase("REQUIRED") )
				{
					logKeyProblem("//"+elem.getTagName()+"/@"+nodeName+"="+nodeValue);
				}
			}
		}
		NodeList childNodes = elem.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) 
		{
			Node node = childNodes.item(i);
			// Only element children are recursed into; text, comment and other node types are
			// skipped.
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
			{
				checkElement((Element)node);
			}
		}
	}
	

	private void validate() {
		if (_paths.size() == 0)
			throw new BuildException("At least one Path is required");
	}
	
}
