package com.pelmevel.ssi.provider.elasticsearch.mapping;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pelmevel.ssi.common.SSIConstants;
import com.pelmevel.ssi.core.mapping.IndexFieldMappingGenerator;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Elasticsearch field mapping generator. The definition file holds one element per index,
 * and under it one element per property of the indexed document, as the index template shapes
 * it (attributes become fields, child elements become objects, and the attributes of an
 * IsXMLGroup child belong to its parent):
 *
 * <pre>
 * &lt;IndexConfigProperties&gt;
 *   &lt;Index Name="order"&gt;
 *     &lt;Field Name="OrderNo" type="string" index="not_analyzed"/&gt;
 *     &lt;Object Name="OrderLines" type="object"&gt;
 *       &lt;Object Name="OrderLine" type="nested"&gt;
 *         &lt;Field Name="ItemID" type="string" index="not_analyzed"/&gt;
 *       &lt;/Object&gt;
 *     &lt;/Object&gt;
 *   &lt;/Index&gt;
 * &lt;/IndexConfigProperties&gt;
 * </pre>
 *
 * Every attribute other than Name is an Elasticsearch mapping parameter of the property. The
 * mapping file of an index is the body that creates it: its mapping for the document type
 * "details".
 */
public class ElasticSearchIndexFieldMappingGeneratorImpl implements IndexFieldMappingGenerator {
	private static YFCLogCategory cat = YFCLogCategory.instance(ElasticSearchIndexFieldMappingGeneratorImpl.class);

	private static final String INDEX = "Index";
	private static final String FIELD = "Field";
	private static final String OBJECT = "Object";
	private static final String NAME = "Name";
	private static final String TYPE = "type";
	private static final String IS_XML_GROUP = "IsXMLGroup";

	/**
	 * The folder of the definition file, where the mapping files are written too.
	 */
	private static final String MAPPING_DIR = "repository/xapi/template/merged/resource/indexconfig/elasticsearch";

	/**
	 * Throws IllegalArgumentException, listing every problem, unless: the root holds only Index
	 * elements with distinct lower-case names; each of them holds only Field and Object elements,
	 * whose names are distinct among their siblings; each Field has a type other than object or
	 * nested and no children; and each Object has no type, or the type object or nested.
	 */
	@Override
	public void validateMappingFile(YFCElement existingDefn) {
		// Every problem is collected before throwing, so one run reports them all.
		List<String> problems = new ArrayList<String>();
		Set<String> indexNames = new HashSet<String>();
		for (YFCElement indexDefn : existingDefn.getChildren()) {
			if (!INDEX.equals(indexDefn.getNodeName())) {
				problems.add("unexpected element <" + indexDefn.getNodeName() + "> under <" + existingDefn.getNodeName() + ">");
				continue;
			}
			String indexName = indexDefn.getAttribute(NAME);
			if (YFCCommon.isVoid(indexName)) {
				problems.add("<" + INDEX + "> without " + NAME);
				// Without a name there is no path to report under, so the properties of this index
				// are not checked.
				continue;
			}
			if (!indexNames.add(indexName)) {
				problems.add("index '" + indexName + "' is defined more than once");
			}
			// Elasticsearch index names must be lower case.
			if (!indexName.equals(indexName.toLowerCase())) {
				problems.add("index name '" + indexName + "' is not in lower case");
			}
			// A duplicated index is still checked, so its own problems are listed too.
			validateProperties(indexDefn, indexName, problems);
		}

		if (!problems.isEmpty()) {
			StringBuilder sb = new StringBuilder("The index mapping definition is not valid:");
			for (String problem : problems) {
				sb.append(System.lineSeparator()).append("  ").append(problem);
			}
			cat.error(sb.toString());
			throw new IllegalArgumentException(sb.toString());
		}
	}

	private void validateProperties(YFCElement parent, String path, List<String> problems) {
		Set<String> names = new HashSet<String>();
		for (YFCElement defn : parent.getChildren()) {
			String kind = defn.getNodeName();
			if (!FIELD.equals(kind) && !OBJECT.equals(kind)) {
				problems.add(path + ": unexpected element <" + kind + ">");
				continue;
			}
			String name = defn.getAttribute(NAME);
			if (YFCCommon.isVoid(name)) {
				problems.add(path + ": <" + kind + "> without " + NAME);
				continue;
			}
			// The path names the property in messages, for example
			// order.OrderLines.OrderLine.ItemID.
			String propertyPath = path + "." + name;
			if (!names.add(name)) {
				problems.add(propertyPath + " is defined more than once");
			}
			String type = defn.getAttribute(TYPE);
			if (FIELD.equals(kind)) {
				if (YFCCommon.isVoid(type)) {
					problems.add(propertyPath + ": field without a " + TYPE);
				} else if ("object".equals(type) || "nested".equals(type)) {
					problems.add(propertyPath + ": a field cannot have the " + TYPE + " '" + type + "'");
				}
				if (defn.getChildren().hasNext()) {
					problems.add(propertyPath + ": a field cannot hold other elements");
				}
			} else {
				if (!YFCCommon.isVoid(type) && !"object".equals(type) && !"nested".equals(type)) {
					problems.add(propertyPath + ": an object must have the " + TYPE + " 'object' or 'nested', not '" + type + "'");
				}
				// An Object without a type passes, and its children are checked one level deeper.
				validateProperties(defn, propertyPath, problems);
			}
		}
	}

	/**
	 * Rebuilds the definition of the index from its template, in place (a new index is added at
	 * the end). Properties the template no longer has are dropped; a property that was already
	 * defined keeps every value it had, and gets the default of each mapping setting it lacks.
	 */
	@Override
	public void generateXML(YFCElement existingDefn, YFCElement indexTemplate, String indexName,
			Map<String, String> props, Map<String, String> listProps) {
		// Indexes are matched by Name only.
		YFCElement indexDefn = findDefinition(existingDefn.getChildren(INDEX), indexName);
		if (indexDefn == null) {
			indexDefn = existingDefn.createChild(INDEX);
			indexDefn.setAttribute(NAME, indexName);
		}
		// The old children are detached, then rebuilt in template order. They serve only as the
		// source of earlier values.
		List<YFCElement> oldDefns = removeChildren(indexDefn);
		addProperties(indexDefn, oldDefns, indexTemplate, props, listProps);
		if (cat.isDebugEnabled()) {
			cat.debug("definition of index '" + indexName + "': " + indexDefn);
		}
	}

	private void addProperties(YFCElement defn, List<YFCElement> oldDefns, YFCElement templateElem,
			Map<String, String> props, Map<String, String> listProps) {
		// The attributes of a group node are moved to its parent when the index XML is built.
		Set<String> fields = new LinkedHashSet<String>(templateElem.getAttributes().keySet());
		List<YFCElement> objects = new ArrayList<YFCElement>();
		for (YFCElement child : templateElem.getChildren()) {
			if (child.getBooleanAttribute(IS_XML_GROUP, false)) {
				fields.addAll(child.getAttributes().keySet());
			} else {
				objects.add(child);
			}
		}
		// The group marker is a template flag, not a property of the document.
		fields.remove(IS_XML_GROUP);

		for (String field : fields) {
			YFCElement fieldDefn = defn.createChild(FIELD);
			// Fields take their defaults from props and objects from listProps.
			setMappingSettings(fieldDefn, field, findDefinition(oldDefns, FIELD, field), props);
		}

		Set<String> objectNames = new HashSet<String>();
		for (YFCElement object : objects) {
			String name = object.getNodeName();
			// A child element that repeats in the template is defined once, from its first
			// occurrence.
			if (!objectNames.add(name)) {
				continue;
			}
			YFCElement objectDefn = defn.createChild(OBJECT);
			YFCElement oldDefn = findDefinition(oldDefns, OBJECT, name);
			setMappingSettings(objectDefn, name, oldDefn, listProps);
			// The old definitions under the object are detached so that they can be matched one
			// level down. A new object gets an empty list, so all its children take defaults.
			List<YFCElement> oldChildren = oldDefn == null ? new ArrayList<YFCElement>() : removeChildren(oldDefn);
			addProperties(objectDefn, oldChildren, object, props, listProps);
		}
	}

	private static void setMappingSettings(YFCElement defn, String name, YFCElement oldDefn, Map<String, String> settings) {
		if (oldDefn != null) {
			// Old values come first, and defaults below fill only the gaps. For example, old
			// {index=not_analyzed} with props {type=string, index=analyzed} gives type=string and
			// index=not_analyzed.
			defn.setAttributes(oldDefn.getAttributes());
		}
		// Name is set after the copy, so it always matches the template.
		defn.setAttribute(NAME, name);
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			if (!defn.hasAttribute(setting.getKey())) {
				defn.setAttribute(setting.getKey(), setting.getValue());
			}
		}
	}

	private static YFCElement findDefinition(Iterable<YFCElement> defns, String name) {
		for (YFCElement defn : defns) {
			if (name.equals(defn.getAttribute(NAME))) {
				return defn;
			}
		}
		return null;
	}

	/**
	 * Kind is matched as well, so a property that changed between Field and Object starts from
	 * defaults.
	 */
	private static YFCElement findDefinition(List<YFCElement> defns, String kind, String name) {
		for (YFCElement defn : defns) {
			if (kind.equals(defn.getNodeName()) && name.equals(defn.getAttribute(NAME))) {
				return defn;
			}
		}
		return null;
	}

	private static List<YFCElement> removeChildren(YFCElement elem) {
		List<YFCElement> children = new ArrayList<YFCElement>();
		for (YFCElement child : elem.getChildren()) {
			children.add(child);
			elem.removeChild(child);
		}
		return children;
	}

	/**
	 * Writes &lt;index&gt;_mapping.json for each index of the definition into
	 * INSTALL_DIR/repository/xapi/template/merged/resource/indexconfig/elasticsearch, beside the
	 * definition file. Its content is the body that creates the index with its mapping, for
	 * example curl -XPUT 'http://localhost:9200/order' -d @order_mapping.json. Mapping settings
	 * left empty are not written.
	 */
	@Override
	public void generateMappingFile(YFCElement existingDefn) {
		// The folder is resolved against INSTALL_DIR from the si_config properties.
		File dir = new File(Manager.getProperty("si_config", "INSTALL_DIR"), MAPPING_DIR);
		// This instance has its own settings, so pretty printing does not reach the shared
		// TransformUtils instance.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		for (YFCElement indexDefn : existingDefn.getChildren(INDEX)) {
			String indexName = indexDefn.getAttribute(NAME);
			JsonObject type = new JsonObject();
			type.add("properties", getProperties(indexDefn));
			JsonObject mappings = new JsonObject();
			mappings.add(SSIConstants._elasticsearchDefaultIndexTypeName, type);
			JsonObject body = new JsonObject();
			body.add("mappings", mappings);

			File file = new File(dir, indexName + "_mapping.json");
			// An existing file of the same name is overwritten.
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				gson.toJson(body, out);
			} catch (IOException e) {
				// Throwing stops the loop. Files written for earlier indexes stay.
				throw new IllegalStateException("cannot write the mapping of index '" + indexName + "' to " + file, e);
			}
			cat.info("mapping of index '" + indexName + "' written to " + file.getAbsolutePath());
			System.out.println(file.getAbsolutePath());
		}
	}

	private static JsonObject getProperties(YFCElement parent) {
		JsonObject properties = new JsonObject();
		for (YFCElement defn : parent.getChildren()) {
			JsonObject property = new JsonObject();
			for (Map.Entry<String, String> setting : defn.getAttributes().entrySet()) {
				// Name becomes the member key and empty values are left out. For example,
				// Name=OrderNo type=string index="" gives "OrderNo": {"type":"string"}.
				if (!NAME.equals(setting.getKey()) && !YFCCommon.isVoid(setting.getValue())) {
					property.addProperty(setting.getKey(), setting.getValue());
				}
			}
			if (OBJECT.equals(defn.getNodeName())) {
				// An object keeps its own settings, such as type nested, beside its properties.
				property.add("properties", getProperties(defn));
			}
			properties.add(defn.getAttribute(NAME), property);
		}
		return properties;
	}
}
