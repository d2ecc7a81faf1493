package com.pelmevel.yfc.dblayer.dbi;

import com.pelmevel.tools.entityguru.generator.EntityRepository;

/**
 * The process's entity repository, read from the classpath on first use.
 */
public class YFCEntityRepositoryImpl extends EntityRepository {

	private static YFCEntityRepositoryImpl _instance;

	/**
	 * The repository; read on first call.
	 */
	public static synchronized YFCEntityRepositoryImpl getInstance() {
		if (_instance == null) {
			// The instance is stored only after load returns, so a load that throws leaves it null
			// and the next call loads again.
			YFCEntityRepositoryImpl r = new YFCEntityRepositoryImpl();
			r.load();
			_instance = r;
		}
		return _instance;
	}
}
