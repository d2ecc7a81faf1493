package com.pelmevel.ssi.provider;

/**
 * The version a document is indexed with, built by {@link Mapper#getDocVersion(Comparable)}. Its
 * form is defined by the provider that builds it.
 */
public interface DocVersion {}
