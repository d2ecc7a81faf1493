package com.pelmevel.ssi.core.mapping;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.Map;

/**
 * Builds the field mapping of the search indexes for one search engine. The mapping is kept in a
 * definition file (indexConfigProperties.xml), which generateXML fills from the index templates,
 * which an administrator may then edit, and from which generateMappingFile writes what the engine
 * reads.
 */
public interface IndexFieldMappingGenerator {

	/**
	 * Checks the definition; it throws, naming every problem found, when the definition cannot be
	 * turned into a mapping.
	 */
	public void validateMappingFile(YFCElement existingDefn);

	/**
	 * Adds to the definition, or refreshes in it, the definition of one index built from its
	 * template. props holds the field mapping settings and listProps the object (list) mapping
	 * settings, each with its default value.
	 */
	public void generateXML(YFCElement existingDefn, YFCElement indexTemplate, String indexName,
			Map<String, String> props, Map<String, String> listProps);

	/**
	 * Writes the engine's mapping of each index of the definition.
	 */
	public void generateMappingFile(YFCElement existingDefn);
}
