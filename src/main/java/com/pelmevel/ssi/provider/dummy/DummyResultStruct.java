package com.pelmevel.ssi.provider.dummy;

import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.provider.DocRef;
import com.pelmevel.ssi.provider.ResultStruct;

/**
 * The outcome of one document of a dummy batch; the dummy engine never raises a document
 * exception.
 */
public class DummyResultStruct extends ResultStruct {

	/**
	 * ref is the reference the document was queued with; ex is null unless indexing threw.
	 */
	public DummyResultStruct(DocRef ref, boolean success, ClientException ex) {
		// The last argument is always null, since no document exception is raised here.
		super(ref, success, ex, null);
	}
}
