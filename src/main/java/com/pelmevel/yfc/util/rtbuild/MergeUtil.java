package com.pelmevel.yfc.util.rtbuild;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the runtime-build merge tasks.
 */
public class MergeUtil {

	private static YFCLogCategory cat = YFCLogCategory.instance(MergeUtil.class);

	/**
	 * Decides what happens when a file is copied over an existing or a new destination.
	 */
	public interface DuplicateFileHandler {
		/**
		 * Called when the destination exists; the handler does the merge itself.
		 */
		boolean handleDuplicateFile(File fromFile, File toFile);

		/**
		 * Called when the destination is new; true lets the copy go ahead.
		 */
		boolean handleNewFile(File fromFile, File toFile);
	}

	/**
	 * Fails with the message when the condition is false.
	 */
	public static void assertEx(boolean condition, String message) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Parses an XML file; null when it is missing or not well-formed.
	 */
	public static YFCDocument loadDocument(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			// Parse failures arrive as runtime exceptions. They are logged and turned into null,
			// so a malformed file is treated like a missing one.
			return YFCDocument.getDocumentFor(file);
		} catch (RuntimeException e) {
			cat.warn("Cannot parse " + file + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes the text to the file as UTF-8, creating missing folders.
	 */
	public static void saveFile(String text, File file) {
		try {
			// getParentFile is null for a bare file name. The result of mkdirs is not checked, so
			// a folder that cannot be made shows up as the write's IOException.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Files.write creates the file, or truncates an existing one before writing.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	/**
	 * Copies a file: an existing destination is handed to the handler's handleDuplicateFile;
	 * a new one is copied (folders created) when handleNewFile allows it.
	 */
	public static boolean copyFile(File from, File to, DuplicateFileHandler handler) {
		// An existing destination is left wholly to the handler. Nothing is copied here, and the
		// result is the handler's.
		if (to.exists()) {
			return handler.handleDuplicateFile(from, to);
		}
		if (!handler.handleNewFile(from, to)) {
			return false;
		}
		try {
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			// There is no REPLACE_EXISTING, so a destination created after the exists check makes
			// the copy fail. COPY_ATTRIBUTES keeps the source's file times.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			return true;
		} catch (IOException e) {
			throw new IllegalStateException("Cannot copy " + from + " to " + to, e);
		}
	}
}
