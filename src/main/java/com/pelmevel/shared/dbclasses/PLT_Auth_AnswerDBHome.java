/*
 * Binds the table name PLT_AUTH_ANSWER to the entity class PLT_Auth_Answer in a single home, which
 * getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_Auth_Answer;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_AUTH_ANSWER.
 */
public class PLT_Auth_AnswerDBHome extends YFCEntityDBHome<PLT_Auth_Answer, PLT_Auth_Answer> {

	private static final PLT_Auth_AnswerDBHome _instance = new PLT_Auth_AnswerDBHome();

	protected PLT_Auth_AnswerDBHome() {
		super("PLT_AUTH_ANSWER", PLT_Auth_Answer.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_Auth_AnswerDBHome getInstance() {
		// Every call returns this same object, so all callers share one home.
		return _instance;
	}
}
