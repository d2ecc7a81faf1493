package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The entity definitions: every XML resource under entities/ on the classpath, one Entity
 * element per table.
 */
public class EntityRepository {

	/** The classpath folder of the entity definitions. */
	public static final String FOLDER = "entities";

	private final Map<String, Entity> byTable = new LinkedHashMap<String, Entity>();
	private final Map<String, Entity> byXMLName = new LinkedHashMap<String, Entity>();

	/**
	 * Reads every definition under entities/.
	 */
	public void load() {
		try {
			Enumeration<URL> roots = getClass().getClassLoader().getResources(FOLDER);
			TreeSet<String> names = new TreeSet<String>();
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if ("jar".equals(root.getProtocol())) {
					try (JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile()) {
						for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
							String n = en.nextElement().getName();
							if (n.startsWith(FOLDER + "/") && n.endsWith(".xml")) {
								names.add(n);
							}
						}
					}
				} else {
					File[] files = new File(root.toURI()).listFiles();
					for (File f : files == null ? new File[0] : files) {
						if (f.getName().endsWith(".xml")) {
							names.add(FOLDER + "/" + f.getName());
						}
					}
				}
			}
			for (String n : names) {
				try (InputStream in = getClass().getClassLoader().getResourceAsStream(n)) {
					YFCElement root = YFCDocument.getDocumentFor(in).getDocumentElement();
					List<YFCElement> defs = new ArrayList<YFCElement>();
					if ("Entity".equals(root.getNodeName())) {
						defs.add(root);
					} else {
						for (YFCElement e : root.getChildren("Entity")) {
							defs.add(e);
						}
					}
					for (YFCElement e : defs) {
						addEntity(new Entity(e));
					}
				}
			}
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Adds one definition.
	 */
	public void addEntity(Entity e) {
		byTable.put(e.getTableName(), e);
		byXMLName.put(e.getXMLName(), e);
	}

	/**
	 * The definition of a table, or null.
	 */
	public Entity getEntityFromTableName(String tableName) {
		return tableName == null ? null : byTable.get(tableName.toUpperCase());
	}

	/**
	 * The definition with the given XML name, or null.
	 */
	public Entity getEntityByXMLName(String xmlName) {
		return byXMLName.get(xmlName);
	}

	/**
	 * All definitions.
	 */
	public Collection<Entity> getEntities() {
		return byTable.values();
	}

	/**
	 * The table types the definitions use, in name order.
	 */
	public List<String> getAllSupportedTableTypes() {
		TreeSet<String> types = new TreeSet<String>();
		for (Entity e : byTable.values()) {
			types.add(e.getTableType());
		}
		return new ArrayList<String>(types);
	}
}
