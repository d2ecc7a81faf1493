package com.ibm.sterling.afc.colony.indexer;

import com.pelmevel.yfs.core.YFSSystem;

import java.util.Set;
import java.util.TreeSet;

/**
 * The search indexes defined in this installation: one index template
 * (template/index/IndexName.xml) each.
 */
public class EntityIndexConfigRepository {

	/**
	 * The names of the defined indexes.
	 */
	public static Set<String> getAllDefinedIndexes() {
		// Sorted, and without duplicates when a template name appears under several paths.
		Set<String> names = new TreeSet<String>();
		for (String r : YFSSystem.getResourceNames("template/index")) {
			// Strips the folder: "template/index/Order.xml" gives "Order". Resources not ending in
			// .xml are skipped.
			String file = r.substring(r.lastIndexOf('/') + 1);
			if (file.endsWith(".xml")) {
				names.add(file.substring(0, file.length() - 4));
			}
		}
		return names;
	}
}
