/*
 * Wraps client failures and can carry a RestStatus. The static throwException helpers turn
 * Elasticsearch or I/O exceptions into one of these, with a status and a combined message. They
 * always throw it rather than return it.
 */
package com.pelmevel.ssi.provider.elasticsearch.client;

import com.pelmevel.ssi.provider.ClientException;
import com.pelmevel.ssi.utils.Utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;

import org.elasticsearch.ElasticsearchException;
import org.elasticsearch.rest.RestStatus;

public class ESClientException extends ClientException {
	private static final long serialVersionUID = -4036347478789704190L;
	/**
	 * Null unless set by the status-taking constructor or by a throwException helper.
	 */
	RestStatus status;

	public ESClientException() {
		super();
	}

	public ESClientException(String string) {
		super(string);
	}

	public ESClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public ESClientException(RestStatus status, String message, Throwable cause) {
		super(message, cause);
		this.status = status;
	}

	public ESClientException(Throwable cause) {
		super(cause);
	}

	public RestStatus getStatus() {
		return status;
	}


	/**
	 * Uses the most specific cause both as the message suffix and as the wrapped cause, and keeps
	 * the exception's own status.
	 */
	public static ESClientException throwException(
			ElasticsearchException e, String message)
			throws ESClientException {
		Throwable cause = e.getMostSpecificCause();
		throw new ESClientException(e.status(), message + ": " + cause.getMessage(),
				cause);
	}

	public static ESClientException throwException(
			IOException e, String message)
			throws ESClientException {
		Throwable cause = e.getCause();
		Throwable innerMostCause = Utils.getInnermostCause(e);
		RestStatus status;
		// ConnectException extends SocketException, so it must be tested first; for example, a
		// refused connection wrapped in an IOException yields SERVICE_UNAVAILABLE rather than
		// INTERNAL_SERVER_ERROR.
		if (e instanceof ConnectException
				|| cause instanceof ConnectException
				|| innerMostCause instanceof ConnectException) {
			status = RestStatus.SERVICE_UNAVAILABLE;

		} else if (e instanceof SocketException
				|| cause instanceof SocketException
				|| innerMostCause instanceof SocketException) {
			status = RestStatus.INTERNAL_SERVER_ERROR;

		} else {
			status = RestStatus.BAD_REQUEST;
		}
		throw new ESClientException(status, message + ": " + e.getMessage(), 
				innerMostCause);
	}

}
