package com.pelmevel.yfc.util.rtbuild.ant;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.rtbuild.MergeUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This ant task merges the configuration db xml files found under the source
 * directory into the files of the target directory.
 * 
 */

public class ConfigDBXmlMerge extends MergeTask {

	private final static YFCLogCategory cat = YFCLogCategory
			.instance(ConfigDBXmlMerge.class);

	/**
	 * The merge target directory.
	 */
	private File destDir = null;

	/**
	 * @ant.required <b>Required</b>
	 */
	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	/**
	 * The merge source directory.
	 */
	private File sourceDir = null;

	/**
	 * @ant.required <b>Required</b>
	 */
	public void setSourceDir(File sourceDir) {
		this.sourceDir = sourceDir;
	}

	protected void executeTask() throws Exception {
		// Both directories must be set before any file is touched.
		MergeUtil.assertEx(sourceDir != null && destDir != null,
				"Source dir and Target dir should be given...");
		mergeXMLS();
	}

	/**
	 * Merges all the xmls present under base directory with all the xmls under
	 * the target directory 
	 */

	private void mergeXMLS(){
		if (cat.isVerboseEnabled())
			cat.verbose(" sourceDir == " + sourceDir.getAbsolutePath());
		if (cat.isVerboseEnabled())
			cat.verbose(" destDir == " + destDir.getAbsolutePath());
		File[] sourceFiles = sourceDir.listFiles();
		MergeUtil.DuplicateFileHandler dupHandler = new MergeUtil.DuplicateFileHandler() {
			public boolean handleDuplicateFile(File fromFile, File toFile) {
				if (cat.isVerboseEnabled())
					cat.verbose("merging cdt xml... " + toFile);
				// The destination file is the base document and the packaged file is merged into
				// it; the result overwrites the destination file.
				YFCDocument srcDoc = MergeUtil.loadDocument(toFile);
				YFCDocument packageDoc = MergeUtil.loadDocument(fromFile);
				applySpecialUnion(srcDoc, packageDoc);
				MergeUtil.saveFile(srcDoc.getString(), toFile);
				return false;
			}

			// New files need no merge, and returning true lets the copy go ahead.
			public boolean handleNewFile(File fromFile, File toFile) {
				return true;
			}
		};
		// Each entry of the source directory is handed to mergeDirs against the same destDir, so a
		// subdirectory's contents merge into destDir itself rather than into a matching subfolder;
		// plain files at the top level are skipped by mergeDirs.
		for ( int i = 0 ; i < sourceFiles.length; i++ ) {
			File child = sourceFiles[i];
			mergeDirs(child,destDir,dupHandler);
		}	
	}

	/**
	 * Merges all the files present in the fromDir with that of toDir. If the
	 * file type is directory, recursively calls the same function.
	 * 
	 */
	public static void mergeDirs(File fromDir, File toDir,
			MergeUtil.DuplicateFileHandler dupHandler) {
		// A non-directory argument, including one that does not exist, is skipped rather than
		// treated as an error.
		if (!fromDir.isDirectory()) {
			if (cat.isDebugEnabled())
				cat.debug("Ignoring missing directory: " + fromDir);
			return;
		}
		File[] files = fromDir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			// Hidden entries are skipped before the directory check, so hidden folders are never
			// descended into.
			if (f.isHidden()) {
				if (cat.isDebugEnabled())
					cat.debug("Ignoring hidden: " + f.getAbsolutePath());
			} else if (f.isDirectory())
				mergeDirs(f, new File(toDir, f.getName()), dupHandler);
			else if (f.isFile())
				MergeUtil.copyFile(f, new File(toDir, f.getName()),
						dupHandler);
			else
				cat
						.warn("Not processing file: " + f.getAbsolutePath());
		}
	}

	/**
	 * Merges two xmls performing union on elements which are unique in both the
	 * xmls (compared by tagName and attributes)
	 */

	private void applySpecialUnion(YFCDocument srcDoc, YFCDocument pcaDoc) {

		if (pcaDoc == null)
			return;

		applySpecialUnion(srcDoc.getDocumentElement(),
				pcaDoc.getDocumentElement());

	}

	private void applySpecialUnion(YFCElement srcElement, YFCElement pcaElement) {
		if (pcaElement == null) {
			return;
		}

		// Elements with different tag names are left untouched, so a root mismatch leaves the
		// destination document unchanged.
		if (!YFCObject.equals(srcElement.getTagName(), pcaElement.getTagName())) {
			return;
		}

		for (YFCElement pcaChild : pcaElement.getChildren()) {
			boolean elementMatches = false;
			for (YFCElement srcChild : srcElement.getChildren(pcaChild
					.getTagName())) {
				boolean allAttrsMatch = true;
				Map<String, String> srcAttrs = srcChild.getAttributes();
				Map<String, String> pcaAttrs = pcaChild.getAttributes();
				Iterator<String> attrIter = pcaAttrs.keySet().iterator();
				while (attrIter.hasNext()) {
					String sAttrName = attrIter.next();
					// A source child matches only if it carries every attribute of the package
					// child with the same value; extra attributes on the source side are ignored,
					// so a package child with no attributes matches every same-tag source child.
					if (!srcAttrs.containsKey(sAttrName)
							|| !YFCObject.equals(pcaAttrs.get(sAttrName),
									srcAttrs.get(sAttrName))) {
						allAttrsMatch = false;
						break;
					}
				}
				// Every matching source child is merged recursively, not just the first, so one
				// package child can be folded into several source elements.
				if (allAttrsMatch) {
					applySpecialUnion(srcChild, pcaChild);
					elementMatches = true;
				}
			}
			// Only a package child that matched no source child is copied in; matched ones are
			// merged in place, never duplicated.
			if (!elementMatches) {
				srcElement.importNode(pcaChild);
			}
		}
	}
}
