package com.pelmevel.tools.buildvalidations.legacy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class CopyrightChecker extends Task {

	public CopyrightChecker() {
	}

	private String _year;

	public void setYear(String year) { _year = year;}
	
	Vector _paths = new Vector();
	
	public void addPath(Path s) {
		_paths.add(s);
	}
	
	public void execute() {
		validate();
		
		boolean isStatusGood = true;
		Iterator i = _paths.iterator();
		while(i.hasNext()) {
			Path path = (Path) i.next();
			String[] files = path.list();
			for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
				boolean isOk = checkFile(new File(files[fileIdx]));
				if (!isOk) {
					// The heading is logged only before the first failing file; later failures add
					// just their names.
					if (isStatusGood)
						log("Copyright invalid on the following files", Project.MSG_ERR);
					log(files[fileIdx], Project.MSG_ERR);
					isStatusGood = false;
				}
			}
		}

		if (!isStatusGood)
			throw new BuildException("Copyright Missing");
	}

	private boolean checkFile(File f){
		BufferedReader reader = null;
		try {
			boolean ret = false;
			reader = new BufferedReader(new FileReader(f));
			String line = null;
			// Stays true while every line read so far is blank; once a nonblank line is seen it is
			// never reset.
			boolean isVoid = true;
			while ( (line = reader.readLine()) != null ) {
				if ( isGoodCopyright(line) ) {
					ret = true;
					break;
				}
				if (isVoid) {
					if (!"".equals(line.trim()))
						isVoid = false;
				}
			}
			if (!ret && isVoid) {
				// we'll ignore warnings for empty files
				ret = true; 
			}
			return ret;
		} catch (IOException e) {
			throw new BuildException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new BuildException(e);
				}
			}
		}
	}

	private boolean isGoodCopyright(String line) {
		if (line == null)
			return false;
		
		String company = "Example Corp."; 
		if ((line.indexOf("Copyright") > -1) &&
			(line.indexOf(_year) > -1) && 
			(line.indexOf(company) > -1)) 
		{
			return true;
		}
		return false;
	}
	

	private void validate() { 
		if (_year == null)
			throw new BuildException("Year is required");
		if (_paths.size() == 0)
			throw new BuildException("At least one Path is required");
	}
	
}
