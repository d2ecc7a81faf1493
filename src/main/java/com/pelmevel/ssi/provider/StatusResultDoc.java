/*
 * Reports an index's document count and size in bytes, both fixed at construction as there are no
 * setters.
 */
package com.pelmevel.ssi.provider;

public class StatusResultDoc implements Doc {
	
	long numberOfDocs = 0;
	long sizeInBytes = 0;
	public StatusResultDoc(long numberOfDocs, long sizeInBytes){
		this.numberOfDocs = numberOfDocs;
		this.sizeInBytes = sizeInBytes;		
	}
	public long getNumberOfDocs() {
		return numberOfDocs;
	}
	public long getSizeInBytes() {
		return sizeInBytes;
	}
	
	
	
}
