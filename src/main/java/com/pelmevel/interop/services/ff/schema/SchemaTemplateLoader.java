package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.SAXException;

/**
 * Loads a schema from a class path resource (the schema name, absolute or taken from the root) as
 * a template: each ${Name} in its text is replaced with the value of Name in the buffer parameters.
 */
public class SchemaTemplateLoader extends SchemaLoader {

	/**
	 * The values put into the template; none by default.
	 */
	protected Map<?, ?> getBuffParams(YFCDBContext ctx) {
		return Collections.emptyMap();
	}

	public YFCDocument loadSchema(YFCDBContext ctx, String schemaName)
			throws InvalidConfigurationException, IOException, SAXException {
		// Names are resolved from the class path root; "ff/item.xml" becomes "/ff/item.xml".
		String resource = schemaName.startsWith("/") ? schemaName : "/" + schemaName;
		InputStream in = SchemaTemplateLoader.class.getResourceAsStream(resource);
		if (in == null) {
			throw new InvalidConfigurationException("YSC91B_011", "Flat file schema not found: " + schemaName);
		}
		String text;
		try {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			// The stream is closed even when the read fails.
			in.close();
		}
		for (Map.Entry<?, ?> e : getBuffParams(ctx).entrySet()) {
			// A plain text replace. A placeholder with no entry stays in the text as written.
			text = text.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
		}
		return YFCDocument.parse(text);
	}

	public String getCacheKey(YFCDBContext ctx, String schemaName) {
		// TreeMap orders the parameters by key, so the same values give the same key whatever the
		// map order, for example "item.xml{A=1, B=2}".
		return schemaName + new TreeMap<Object, Object>(getBuffParams(ctx));
	}
}
