package com.pelmevel.yfc.dblayer.page;

import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pagination of entity lists: reads one page of the rows matching a condition, as asked by a
 * Paginate element (PageNumber from 1, PageSize, default 100), and writes the page's facts as a
 * PageData element.
 */
public class YFCDBPageManager {

	private static final int DEFAULT_PAGE_SIZE = 100;

	/**
	 * Adds the rows of the asked page (in the OrderBy element's order, if any) to the list and
	 * returns the page's facts; a page past the last row gives an invalid page and no rows.
	 * lastRecord (the last row of the previous page) is not used: pages are counted from the
	 * first row.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static YFCPageData getPage(YFCDBContext ctx, YFCEntityDBHome dbHome, List list, PLTQueryBuilder where,
			YFCElement paginate, YFCElement orderBy, YFCElement lastRecord) {
		YFCPageData page = new YFCPageData();
		// PageSize and PageNumber below 1 are raised to 1.
		page.pageSize = Math.max(1, paginate.getIntAttribute("PageSize", DEFAULT_PAGE_SIZE));
		page.pageNumber = Math.max(1, paginate.getIntAttribute("PageNumber", 1));
		// Example: page 3 of size 10 gives start row 21 and upTo 30.
		page.startRowNumber = (page.pageNumber - 1) * page.pageSize + 1;
		int upTo = page.pageNumber * page.pageSize;
		List rows = new ArrayList();
		String order = orderBy == null ? null : dbHome.getOrderByClause(orderBy);
		if (order == null || order.trim().length() == 0) {
			// Every row up to the page end plus one more is read; the extra row shows whether a
			// later page exists (page 3 of size 10 reads up to 31).
			dbHome.listWithWhere(ctx, where, rows, upTo + 1);
		} else {
			dbHome.listWithWhere(ctx, where, order, rows, upTo + 1);
		}
		page.isFirstPage = page.pageNumber == 1;
		page.isLastPage = rows.size() <= upTo;
		// Page 1 is always valid, even with no rows.
		page.isValidPage = page.isFirstPage || rows.size() >= page.startRowNumber;
		// With 25 rows, page 3 of size 10 adds rows 21 to 25; for an invalid page the loop adds
		// nothing.
		for (int i = page.startRowNumber - 1; i < Math.min(rows.size(), upTo); i++) {
			list.add(rows.get(i));
		}
		return page;
	}

	/**
	 * Appends a PageData element with the page's facts to the root and returns the root.
	 */
	public static YFCElement formPageOutput(YFCDBContext ctx, YFCPageData page, YFCDocument doc, YFCElement root) {
		YFCElement pageData = root.createChild("PageData");
		pageData.setAttribute("PageNumber", page.pageNumber);
		pageData.setAttribute("PageSize", page.pageSize);
		pageData.setAttribute("StartRowNumber", page.startRowNumber);
		pageData.setAttribute("IsFirstPage", page.isFirstPage);
		pageData.setAttribute("IsLastPage", page.isLastPage);
		pageData.setAttribute("IsValidPage", page.isValidPage);
		return root;
	}
}
