package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.PLT_File_AttachmentDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of PLT_FILE_ATTACHMENT: a file stored in the database, such as the CSV of an upload job.
 */
public class PLT_File_Attachment extends YFCEntity<PLT_File_Attachment> {

	/**
	 * The table's home. This class only reads its columns and sets none.
	 */
	public YFCEntityDBHome<PLT_File_Attachment, ?> getDBHomeInstance() {
		return PLT_File_AttachmentDBHome.getInstance();
	}

	/** FILE_ATTACHMENT_KEY. */
	public String getFile_Attachment_Key() {
		return getString("FILE_ATTACHMENT_KEY");
	}

	/** FILE_SIZE. */
	public long getFile_Size() {
		// Read as a long, so sizes beyond the int range are kept whole.
		return getLong("FILE_SIZE");
	}

	/** FILE_CONTENT. */
	public String getFile_Content() {
		return getString("FILE_CONTENT");
	}
}
