/*
 * Base for terms and range facets, holding a facet name, the index field, a global flag that
 * defaults to false, and an optional FacetFilter.
 */
package com.pelmevel.ssi.provider.search.qb;

public abstract class AbstractFacet {
	final String name;
	final String fieldName;
	
	public AbstractFacet(String facetName, String fieldName){
		this.fieldName =fieldName;
		// A null facet name falls back to the field name, so getName never returns null unless
		// fieldName is also null.
		if(facetName != null){
			this.name =facetName;
		}else{
			this.name = fieldName;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getFieldName(){
		return fieldName;
	}
	
	public abstract FacetType getType();
	
	boolean global = false;
	FacetFilter facetFilter;
	
	public void setGlobal(boolean global) {
		this.global = global;
	}

	public boolean isGlobal() {
		return global;
	}

	public FacetFilter getFacetFilter() {
		return facetFilter;
	}

	public void setFacetFilter(FacetFilter facetFilter) {
		this.facetFilter = facetFilter;
	}
	

}
