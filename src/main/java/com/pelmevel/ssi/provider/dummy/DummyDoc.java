package com.pelmevel.ssi.provider.dummy;

import com.pelmevel.ssi.provider.Doc;
import com.pelmevel.ssi.provider.DocVersion;

/**
 * The document of the dummy engine: a name (the entity or index it belongs to) and a key (the
 * entity key, or the text of a query), plus the tenant and version it was queued with. It only
 * has to print well.
 */
public class DummyDoc implements Doc {
	/**
	 * Name and key are fixed at construction; tenant and version are set later, when the document
	 * is queued.
	 */
	private final String name;
	private final String key;
	private String tenant;
	private DocVersion version;

	/**
	 * A document for the named entity or index, with its key.
	 */
	public DummyDoc(String name, String key) {
		this.name = name;
		this.key = key;
	}

	/**
	 * Sets the tenant (enterprise) the document was queued for.
	 */
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	/**
	 * The tenant the document was queued for, or null.
	 */
	public String getTenant() {
		return tenant;
	}

	/**
	 * Sets the version the document was queued with.
	 */
	public void setVersion(DocVersion version) {
		this.version = version;
	}

	/**
	 * The version the document was queued with, or null.
	 */
	public DocVersion getVersion() {
		return version;
	}

	/**
	 * Name, key, tenant and version, for the printout.
	 */
	@Override
	public String toString() {
		// A tenant or version that was never set prints as "null".
		return "DummyDoc(" + name + ", " + key + ", tenant: " + tenant + ", version: " + version + ")";
	}
}
