package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * Keeps the flat-file schemas loaded so far, validated, by their loader's cache key and version.
 */
public class FFSchemaRepository {

	private static final FFSchemaRepository instance = new FFSchemaRepository();

	private final Map<String, SchemaHolder> schemas = new ConcurrentHashMap<String, SchemaHolder>();

	/**
	 * The single repository.
	 */
	public static FFSchemaRepository getInstance() {
		return instance;
	}

	/**
	 * The schema of the name, loaded through the loader on first use and checked against the
	 * schema format version the caller reads.
	 */
	public SchemaHolder getValidatedSchema(YFCDBContext ctx, SchemaLoader loader, String schemaName, int version)
			throws InvalidConfigurationException, InvalidSchemaException, IOException, SAXException {
		if (schemaName == null) {
			throw new InvalidConfigurationException("YSC91B_011", "No flat file schema named");
		}
		// The key joins the loader's key and the version, for example "item.xml|1", so one schema
		// read at two versions is validated and cached separately.
		String key = loader.getCacheKey(ctx, schemaName) + "|" + version;
		SchemaHolder holder = schemas.get(key);
		// Two first callers may both load. Either holder will serve, since equal keys mean equal
		// schemas.
		if (holder == null) {
			// A schema that fails validation throws before the put, so it is never cached and is
			// loaded again on the next call.
			holder = new SchemaHolder(loader.loadSchema(ctx, schemaName).getDocumentElement(), version);
			schemas.put(key, holder);
		}
		return holder;
	}
}
