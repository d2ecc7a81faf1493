package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.util.Map;

/**
 * The output templates of APIs: the one set in the context for the API, else the resource
 * template/api/apiName.xml, else none (an API with no template returns all attributes of its
 * entity). Resource, event and user-exit templates live under template/resource,
 * template/event (tranId.eventId.xml) and template/userexit.
 */
public class YCPTemplateManager {

	private static final YCPTemplateManager INSTANCE = new YCPTemplateManager();

	/**
	 * The single instance.
	 */
	public static YCPTemplateManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A missing resource and an IOException both give null, so callers treat either as no
	 * template.
	 */
	private static YFCDocument load(String resource) {
		try (InputStream in = YCPTemplateManager.class.getClassLoader().getResourceAsStream(resource)) {
			return in == null ? null : YFCDocument.getDocumentFor(in);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * The template of an API: the context's, else the resource's, else null.
	 */
	public YFCDocument getAPITemplate(YFSContext ctx, String apiName, YFCDocument input, Map<String, ?> dataBuf) {
		// remove is false: the context's template stays set, so later calls for the same API still
		// find it.
		YFCDocument t = getTemplateFromEnvironment(ctx, apiName, input, false);
		return t != null ? t : load("template/api/" + apiName + ".xml");
	}

	/**
	 * Appends the API's template to the input's root as a Template element holding a copy of the
	 * template's root; with no template nothing is appended.
	 */
	public void appendTemplate(YFSContext ctx, String apiName, YFCDocument input) {
		YFCDocument t = getAPITemplate(ctx, apiName, input, null);
		if (t != null && input != null) {
			// A null input is skipped, though the template is still looked up first.
			input.getDocumentElement().createChild("Template").importNode(t.getDocumentElement());
		}
	}

	/**
	 * The template set in the context for the API; with remove true it is taken out.
	 */
	public YFCDocument getTemplateFromEnvironment(YFSContext ctx, String apiName, YFCDocument input, boolean remove) {
		// A null context counts as no template set.
		Document d = ctx == null ? null : ctx.getSetApiTemplate(apiName);
		if (d != null && remove) {
			// Cleared only when a template was found; d is already in hand, so it is still
			// returned after clearing.
			ctx.clearApiTemplate(apiName);
		}
		return d == null ? null : YFCDocument.getDocumentFor(d);
	}

	/**
	 * Hands the template of an API to the entity API it calls, through the context; returns the
	 * template's root element, or null when the API has none (the entity API then returns
	 * every attribute).
	 */
	public YFCElement setEntityTemplate(YFSContext ctx, String apiName, YFCDocument input, String entityApiName) {
		YFCDocument t = getAPITemplate(ctx, apiName, input, null);
		if (t == null) {
			// With no template, one left for the entity API by an earlier call is cleared, so it
			// is not picked up. This needs a non-null ctx.
			ctx.clearApiTemplate(entityApiName);
			return null;
		}
		// Stored under the entity API's name, not apiName, so the entity API finds it as its own.
		ctx.setApiTemplate(entityApiName, t);
		return t.getDocumentElement();
	}

	/**
	 * A named resource template (template/resource/name.xml), or null.
	 */
	public YFCDocument getResourceTemplate(YFSContext ctx, String name, YFCDocument input, Map<String, ?> dataBuf) {
		// Only the name picks the resource; ctx, input and dataBuf are not read.
		return load("template/resource/" + name + ".xml");
	}

	/**
	 * The template of an event (template/event/tranId.eventId.xml), or null.
	 */
	public YFCDocument getEventTemplate(YFSContext ctx, String tranId, String eventId, Map<String, ?> dataBuf) {
		// E.g. tranId SHIP and eventId DONE load template/event/SHIP.DONE.xml.
		return load("template/event/" + tranId + "." + eventId + ".xml");
	}

	/**
	 * The template of a user exit's input (template/userexit/key.xml), or null.
	 */
	public YFCDocument getUserExitTemplate(YFSContext ctx, String userExitKey) {
		return load("template/userexit/" + userExitKey + ".xml");
	}
}
