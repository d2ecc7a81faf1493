package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads a flat-file schema document by its name.
 */
public abstract class SchemaLoader {

	/**
	 * The schema document of the name.
	 */
	public abstract YFCDocument loadSchema(YFCDBContext ctx, String schemaName)
			throws InvalidConfigurationException, IOException, SAXException;

	/**
	 * The key under which a loaded schema may be kept: schemas loaded with equal keys are equal.
	 */
	public String getCacheKey(YFCDBContext ctx, String schemaName) {
		// By default the key is the name alone. A subclass whose schema depends on anything more
		// must override this, or different schemas will share one cache entry.
		return schemaName;
	}
}
