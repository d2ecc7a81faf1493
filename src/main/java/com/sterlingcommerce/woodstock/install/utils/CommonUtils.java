package com.sterlingcommerce.woodstock.install.utils;

import java.io.File;

/**
 * Helpers of the install tools.
 */
public class CommonUtils {

	/**
	 * The path with a trailing file separator.
	 */
	public static String AddDirSeparator(String path) {
		if (path == null) {
			return File.separator;
		}
		// Either '/' or the platform separator counts, so "C:/dir/" is kept as it is on Windows.
		return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
	}
}
