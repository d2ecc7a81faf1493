package com.pelmevel.ssi.provider.elasticsearch;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.DocVersion;
import com.pelmevel.ssi.provider.Mapper;
import com.pelmevel.ssi.provider.MapperException;
import com.pelmevel.ssi.utils.JSONUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;

import org.apache.commons.json.JSONObject;

/**
 * Builds ESDoc instances for indexing, lookups and deletes.
 */
public class ESMapper implements com.pelmevel.ssi.provider.Mapper {

	@Override
	public Doc getDoc(String index, String type, String id, JSONObject doc) {
		ESDoc io = null;
		io = new ESDoc(index, type, id, doc);
		return io;
	}

	/**
	 * The default implementation works for all SCM entities types.
	 */
	@Override
	public Doc getDoc(String index, String type, YFCEntity entity) throws ESMapperException {

		// A null entity is rejected early so that it does not surface later wrapped in an
		// ESMapperException.
		if (entity == null)
			throw new NullPointerException("entity passed was 'null'");

		// Default type is 'details'
		if (type == null)
			type = "details";

		ESDoc io = null;
		JSONObject doc = null;
		try {
			// okay, a bit convoluted (an object graph may have multiple entities of the same type)
			// but passing the index name as argument gives us the benefit of flexible and fast parsing
			// since we can work with JSONObject instead of writing the extra code for individual entities
			doc = JSONUtils.getJSON(entity).getJSONObject(index);
			// The entity's primary key becomes the document id.
			io = new ESDoc(index, type, entity.getPrimaryKey(), doc);
		} catch (Exception e) {
			// TODO: Change to MapperException
			throw new ESMapperException(e);
		}
		return io;
	}

	@Override
	public Doc getDoc(YFSContext ctx, String index, String type, Object bean) throws MapperException {
		ESDoc io = null;
		JSONObject doc = null;
		String id = null;
		
		try {
			// Both id and source are always null here, so the bean argument is never read.
			io = new ESDoc(index, type, id, doc);
		} catch (Exception e) {
			throw new ESMapperException(e);
		}
		return io;
	}

	@Override
	public DocVersion getDocVersion(Comparable<?> versionCue) {
		if (versionCue instanceof String) {
			// A non-numeric string throws NumberFormatException, which is not caught here.
			return new LongVersion(Long.valueOf((String) versionCue));
		} else if (versionCue instanceof Long) {
			return new LongVersion((Long) versionCue);
		} else
			throw new UnsupportedOperationException(
					"Only 'String' and 'Long' values are allowed for version");
	}

	@Override
	public Doc getKeyDoc(String index, String type, String entityKey) throws MapperException {
		if (entityKey == null)
			throw new NullPointerException("UniqueKey passed was 'null'");

		// As in getDoc, a null type falls back to "details".
		if (type == null)
			type = "details";

		ESDoc io = null;
		try {
			io = new ESDoc(index, type, entityKey);
		} catch (Exception e) {
			// TODO: Change to MapperException
			throw new ESMapperException(e);
		}
		return io;
	}

	@Override
	public Doc getDocForDelete(String index, String type, String entityKey) throws MapperException {
		ESDoc io = null;
		try {
			// Any failure, including a null key, comes back wrapped in ESMapperException.
			io = (ESDoc) getKeyDoc(index, type, entityKey);
			io.setForDelete(true);
		} catch (Exception e) {
			// TODO: Change to MapperException
			throw new ESMapperException(e);
		}
		return io;
	}
}
