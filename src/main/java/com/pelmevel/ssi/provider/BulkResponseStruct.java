/*
 * Holds the outcome of a bulk request: time taken, a failure flag and message, and one
 * ItemResponse per item with its own index, type, id and failure details. Time and flag are fixed
 * by the constructor, while the item array and overall message stay null until their setters run.
 */
package com.pelmevel.ssi.provider;

public class BulkResponseStruct {
	ItemResponse[] responses = null;
	long tookInMillis;
	boolean hasFailures;
	String failureMessage;

	public BulkResponseStruct(long time, boolean b) {
		tookInMillis = time;
		hasFailures = b;
	}

	public void setResponses(ItemResponse[] r) {
		responses = r;
	}

	public void setFailureMessage(String m) {
		failureMessage = m;
	}
	public ItemResponse[] getResponses() {
		return responses;
	}
	public long getTookInMillis() {
		return tookInMillis;
	}
	
	public boolean hasFailures() {
		return hasFailures;
	}
	public String getFailureMessage() {
		return failureMessage;
	}
	
	/**
	 * Being an inner class, an ItemResponse can only be created through an enclosing instance, as
	 * in bulk.new ItemResponse(...).
	 */
	public class ItemResponse {
		String index;
		String type;
		String id;
		boolean failed;
		String failureMessage;
		
		public ItemResponse(String index, String type, String id, boolean failed, String failureMessage) {
			this.index = index;
			this.type = type;
			this.id = id;
			this.failed = failed;
			this.failureMessage = failureMessage;
		}
		
		public String getIndex() { return index; }
		public String getType() { return type; }
		public String getId() { return id; }
		public boolean isFailed() { return failed; }
		public String getFailureMessage() { return failureMessage; }
		
		
	}
}
