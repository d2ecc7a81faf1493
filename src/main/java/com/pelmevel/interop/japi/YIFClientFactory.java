package com.pelmevel.interop.japi;

/**
 * Hands out the API client. APIs run in this process (the local API).
 */
public class YIFClientFactory {

	private static final YIFClientFactory INSTANCE = new YIFClientFactory();
	private YIFApi localApi;

	/**
	 * The single factory.
	 */
	public static YIFClientFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The local API client: APIs and services by name from the API lists (api/*.xml).
	 */
	public synchronized YIFApi getLocalApi() throws YIFClientCreationException {
		// The client is built once, on first call; synchronized so concurrent first callers share
		// one instance.
		if (localApi == null) {
			try {
				localApi = new YIFApi();
			} catch (RuntimeException e) {
				// A failed build leaves localApi null, so the next call tries again.
				throw new YIFClientCreationException("Cannot read the API lists", e);
			}
		}
		return localApi;
	}

	/**
	 * The API client; the same as the local one.
	 */
	public YIFApi getApi() throws YIFClientCreationException {
		return getLocalApi();
	}
}
