package com.pelmevel.ssi.provider;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

import org.apache.commons.json.JSONObject;

/**
 * A mapper builds an indexable doc out of different types of input documents.
 * It can also be used to create a {@link DocRef} out of various different types
 * of objects (such as different versions of YFCDocument objects, or JSON
 * objects etc etc.)
 */
public interface Mapper {
	/**
	 * Turns a version cue into a DocVersion; which cue types are accepted depends on the
	 * implementation.
	 */
	public DocVersion getDocVersion(Comparable<?> cue);

	public Doc getDoc(String index, String type, String id, JSONObject doc);
	
	/**
	 * Builds an indexable doc from a persisted entity.
	 */
	public Doc getDoc(String index, String itemType, YFCEntity entity) throws MapperException;

	/**
	 * Builds a doc from an arbitrary bean, using the context.
	 */
	public Doc getDoc(YFSContext ctx, String index, String type, Object bean) throws MapperException;

	/**
	 * To create a doc out of entity key
	 * @param index
	 * @param index2
	 * @param entityKey
	 * @throws MapperException
	 */
	public Doc getKeyDoc(String index, String index2, String entityKey) throws MapperException;
	
	/**
	 * Used only in case of delete. For delete mapper should create the doc out of entity key.
	 * @param index
	 * @param type
	 * @param key
	 * @throws MapperException
	 */
	public Doc getDocForDelete(final String index, final String type, final String key) throws MapperException ;
}
