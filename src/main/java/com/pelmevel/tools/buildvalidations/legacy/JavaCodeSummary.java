/*
 * Ant task that writes one XML report of line counts for every file on its configured paths. Paths
 * come in through addPath and the target file through setOutput, and both must be set before
 * execute runs. execute builds a DOM tree with a JavaStats root and adds one File element per
 * listed file, taken from getJavaStats. It serializes the whole tree once at the end as indented
 * UTF-8.
 */
package com.pelmevel.tools.buildvalidations.legacy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JavaCodeSummary extends Task {
	/**
	 * Path elements added by Ant; execute reads them in the order they were added.
	 */
	Vector _paths = new Vector();
	File _outFile;

	public void addPath(Path path) {
		_paths.add(path);
	}

	public void setOutput(File outputFile) {
		_outFile = outputFile;
	}

	public void execute() {
		try {
			OutputStream out = new FileOutputStream(_outFile);
			OutputFormat format = new OutputFormat();
			format.setEncoding("UTF-8");
			format.setIndenting(true);
			format.setIndent(4);
			XMLSerializer serializer = new XMLSerializer(out, format);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("JavaStats");
			doc.appendChild(root);
			File f;
			Element e;
			for (Iterator i = _paths.iterator(); i.hasNext();) {
				Path p = (Path) i.next();
				// list() resolves the Path to file names, and each name yields one File element in
				// the order listed.
				String[] files = p.list();
				for (int j = 0; j < files.length; j++) {
					f = new File(files[j]);
					e = getJavaStats(f, doc);
					root.appendChild(e);
				}
			}
			// The tree is serialized only after every file has been counted. An IOException from
			// any file skips this call and surfaces as a BuildException.
			serializer.serialize(doc);
		} catch (IOException e) {
			throw new BuildException(e);
		} catch (ParserConfigurationException e) {
			throw new BuildException(e);
		}
	}
	
	private Element getJavaStats(File f, Document doc) throws IOException {
			Element elem = doc.createElement("File");
			elem.setAttribute("FileName", f.getPath());
			BufferedReader reader = new BufferedReader(new FileReader(f));
			String line;
			int codeLines = 0;
			int fileLines = 0;
			while ((line = reader.readLine()) != null) {
				// A line counts as code only if it is longer than three characters after trimming:
				// "int x;" (6) counts, while "} }" (3) and "});" (3) do not, so blank lines and
				// lone braces are left out.
				if (line.trim().length() > 3) {
					codeLines++;
				}
				fileLines++;
			}
			reader.close();
			elem.setAttribute("CodeLines", String.valueOf(codeLines));
			elem.setAttribute("Lines", String.valueOf(fileLines));
			return elem;
		
	}

	/**
	 * Runs the task outside Ant, using a Project-backed Path with one FileSet of .java files under
	 * com directories and writing the report to outputtest.xml in the working directory.
	 */
	public static void main(String[] args) {
		Project p = new Project();
		Path path = new Path(p);
		FileSet fs = new FileSet();
		fs.setDir(new File("C:/Columbia"));
		fs.setIncludes("*/com/**/*.java");
		path.addFileset(fs);
		JavaCodeSummary jcs = new JavaCodeSummary();
		jcs.addPath(path);
		jcs.setOutput(new File("outputtest.xml"));
		jcs.execute();
	}

}
