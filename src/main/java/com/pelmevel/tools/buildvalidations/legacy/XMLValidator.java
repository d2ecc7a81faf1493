/*
 * Ant task that checks that every file on its configured paths parses as XML, and fails the build
 * if any does not. execute first requires at least one Path, then builds one DocumentBuilder that
 * it shares across all files. Each listed file is parsed through checkFile. Parse failures are not
 * thrown right away: logProblem logs them and sets foundError, and execute throws a single
 * BuildException only after every file has been tried.
 */
package com.pelmevel.tools.buildvalidations.legacy;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLValidator extends Task {

	Vector _paths = new Vector();

	public void addPath(Path path) {
		_paths.add(path);
	}

	private DocumentBuilder _docBuilder = null;

	/**
	 * execute sets currentFileName before each parse. logProblem compares it with lastFileName so
	 * the file name is logged once above its messages, and foundError makes the "XML Errors found"
	 * heading appear once per run.
	 */
	private String currentFileName = null;
	private String lastFileName = null;
	private boolean foundError = false;

	private void logProblem(String msg) {
		if (!foundError) {
			log("XML Errors found", Project.MSG_ERR);
			foundError = true;
		}
		if (currentFileName != lastFileName) {
			if (currentFileName != null)
				log(currentFileName, Project.MSG_ERR);
			lastFileName = currentFileName;
		}
		log(msg, Project.MSG_ERR);
	}

	public void execute() {
		validate();
		try {
			_docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			// Any external entity, such as a DOCTYPE's DTD, is resolved to an in-memory
			// declaration that allows any content inside an html element, in place of the
			// referenced resource.
			_docBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, java.io.IOException {
					log("EntityResolver: publicId [" + publicId + "], systemId [" + systemId + "]", Project.MSG_VERBOSE);
					String simpleDTD = "<!ELEMENT html ANY>";
					return new InputSource(new StringReader(simpleDTD));
				}
			});

			for (Iterator i = _paths.iterator(); i.hasNext();) {
				Path path = (Path) i.next();
				String[] files = path.list();
				for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
					currentFileName = files[fileIdx];
					checkFile(new File(files[fileIdx]));
				}
			}
		} catch (IOException e) {
			throw new BuildException(e);
		} catch (ParserConfigurationException e) {
			throw new BuildException(e);
		}

		if (foundError) {
			throw new BuildException("XML Parsing failed");
		}
	}

	private void checkFile(File f) throws IOException {

		try {
			log("Parsing " + f, Project.MSG_VERBOSE);
			Document doc = _docBuilder.parse(f);
			doc.getDocumentElement();
		} catch (Exception e) {
			logProblem(e.getMessage());

			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				log(sw.toString(), Project.MSG_DEBUG);
			} catch (Exception ex) {
				log("Exception during error handling " + ex, Project.MSG_DEBUG);
			}
		}
	}

	private void validate() {
		if (_paths.size() == 0) {
			throw new BuildException("At least one Path is required");
		}
	}

}
