package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The entity definitions: every XML resource under entities/ on the classpath.
 */
public class EntityRepository {

	/** The classpath folder of the entity definitions. */
	public static final String FOLDER = "entities";

	private final Map<String, Entity> byTable = new LinkedHashMap<String, Entity>();
	private final Map<String, Entity> byXMLName = new LinkedHashMap<String, Entity>();

	/**
	 * Reads every definition under entities/, one Entity element a file.
	 */
	public void load() {
		try {
			// Each resource stream is closed after its file is read. A YFCException passes through
			// unchanged, and any other failure is wrapped in one.
			for (String n : YFSSystem.getResourceNames(FOLDER)) {
				try (InputStream in = getClass().getClassLoader().getResourceAsStream(n)) {
					addEntity(new Entity(YFCDocument.getDocumentFor(in).getDocumentElement()));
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
		// A later definition with the same table name or XML name replaces the earlier one in that
		// map and keeps its position.
		byTable.put(e.getTableName(), e);
		byXMLName.put(e.getXMLName(), e);
	}

	/**
	 * The definition of a table, or null.
	 */
	public Entity getEntityFromTableName(String tableName) {
		// Only the argument is upper-cased, so a table is found here only if its name is stored in
		// upper case.
		return tableName == null ? null : byTable.get(tableName.toUpperCase());
	}

	/**
	 * The definition with the given XML name, or null.
	 */
	public Entity getEntityByXMLName(String xmlName) {
		return byXMLName.get(xmlName);
	}

	/**
	 * The definition with the given entity name (such as Person_Info), or null.
	 */
	public Entity getEntity(String name) {
		return name == null ? null : getIEntity(name);
	}

	/**
	 * The definition with the given entity name (such as Person_Info), or null.
	 */
	public Entity getIEntity(String name) {
		// Returns the first match in load order.
		for (Entity e : byTable.values()) {
			if (e.getName().equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * All definitions.
	 */
	public Collection<Entity> getEntities() {
		// A live view of the map: definitions added later show in it.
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

	/**
	 * The repository read from the classpath of the running installation.
	 */
	public EntityRepository getRelativePathEntityRepository() {
		// Returns the shared instance, whatever this repository holds.
		return com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl.getInstance();
	}
}
