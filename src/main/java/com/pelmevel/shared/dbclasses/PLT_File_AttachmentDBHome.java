/*
 * Binds the table name PLT_FILE_ATTACHMENT to the entity class PLT_File_Attachment in a single
 * home, which getInstance hands out.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.PLT_File_Attachment;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of PLT_FILE_ATTACHMENT.
 */
public class PLT_File_AttachmentDBHome extends YFCEntityDBHome<PLT_File_Attachment, PLT_File_Attachment> {

	/**
	 * Created once, when the class is initialized, so it exists before any getInstance call.
	 */
	private static final PLT_File_AttachmentDBHome _instance = new PLT_File_AttachmentDBHome();

	protected PLT_File_AttachmentDBHome() {
		super("PLT_FILE_ATTACHMENT", PLT_File_Attachment.class);
	}

	/**
	 * The single instance.
	 */
	public static PLT_File_AttachmentDBHome getInstance() {
		return _instance;
	}
}
