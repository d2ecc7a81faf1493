package com.pelmevel.yfc.dblayer.page;

/**
 * The facts of one page of a paginated list: which page it is, its size, the row number it
 * starts at, and whether it is valid, the first or the last page.
 */
public class YFCPageData {

	/**
	 * Plain public fields with no checks; whoever fills them keeps them consistent.
	 */
	public boolean isValidPage;
	public int pageNumber;
	public boolean isFirstPage;
	public boolean isLastPage;
	public int pageSize;
	public int startRowNumber;
}
