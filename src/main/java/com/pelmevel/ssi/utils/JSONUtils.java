/*
 * Converts YFC XML to JSON text or a JSONObject through the commons XML.toJson converter, and can
 * write that JSON to a file. The entity variant first builds the entity's XML for its index name
 * and passes it through XMLHelper.getIndexCompatibleXML, then follows the element path.
 */
package com.pelmevel.ssi.utils;

import com.pelmevel.ssi.utils.transform.XMLHelper;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.json.utils.XML;
import org.xml.sax.SAXException;

public class JSONUtils {

	public static JSONObject getJSON(YFCEntity entity) throws JSONException, SAXException, IOException {
		String indexName = Utils.getIndexName(entity);
		return getJSON(XMLHelper.getIndexCompatibleXML(indexName, SCUtils.getXML(indexName, entity)));
	}

	public static JSONObject getJSON(YFCElement element) throws JSONException, SAXException, IOException {
		return new JSONObject(getJSONString(element));
	}
	
	public static String getJSONString(YFCElement element) throws SAXException, IOException {
		// The element is serialized to a string, encoded with the platform default charset and
		// parsed again by the converter.
		return XML.toJson(new ByteArrayInputStream(element.toString().getBytes()), true);
	}

	public static String getJSONString(YFCDocument doc) throws SAXException, IOException {
		return getJSONString(doc.getDocumentElement());
	}

	public static void writeJSONToFile(YFCElement element, File file) {
		FileOutputStream outputStream = null;
		try {
			// Conversion happens after the stream opens, so a conversion failure leaves an empty
			// file; SAX and IO errors are printed rather than thrown.
			outputStream = new FileOutputStream(file);
			String json = getJSONString(element);
			outputStream.write(json.getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != outputStream) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
