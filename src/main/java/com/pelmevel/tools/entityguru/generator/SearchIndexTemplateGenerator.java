package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Makes the index template of an entity: the XML its search index holds.
 */
public class SearchIndexTemplateGenerator {

	private final EntityRepository repository;

	/**
	 * A generator over the entity repository.
	 */
	public SearchIndexTemplateGenerator(EntityRepository repository) {
		this.repository = repository;
	}

	/**
	 * The index template defined for the entity; with allAttributes, or when none is defined,
	 * one naming every attribute of the entity.
	 */
	public YFCElement getIndexTemplate(Entity entity, boolean allAttributes) {
		YFCDocument defined = YFCEntityDBHome.getIndexTemplate(entity.getXMLName());
		// allAttributes wins over a defined template.
		if (defined != null && !allAttributes) {
			return defined.getDocumentElement();
		}
		YFCDocument doc = YFCDocument.createDocument(entity.getXMLName());
		// The columns come from the repository's entity with this XML name, so that entity must be
		// loaded there.
		for (Attribute a : repository.getEntityByXMLName(entity.getXMLName()).getAttributes()) {
			// Empty values: the template names the attributes only.
			doc.getDocumentElement().setAttribute(a.getXMLName(), "");
		}
		return doc.getDocumentElement();
	}
}
