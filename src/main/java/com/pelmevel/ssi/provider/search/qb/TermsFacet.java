/*
 * Facet of FacetType.TERMS on a field, carrying an optional regex and script that stay null until
 * their setters are called.
 */
package com.pelmevel.ssi.provider.search.qb;

public class TermsFacet extends AbstractFacet {
	
	public TermsFacet(String facetName, String fieldName) {
		super(facetName,fieldName);
	}

	String regex;
	String script;
	
	public void setScript(String script) {
		this.script = script;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getRegex() {
		return regex;
	}
	
	public String getScript() {
		return script;
	}

	@Override
	public FacetType getType() {
		return FacetType.TERMS;
	}
}
