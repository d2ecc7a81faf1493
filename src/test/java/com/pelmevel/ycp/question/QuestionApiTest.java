/*
 * Calls getQuestionHierarchyWithAnswerSet by name through the local API of YIFClientFactory, then
 * flattens the result into a list of question texts, each followed by its answer values. The
 * fixture holds questions of two organizations, so the expected list also shows that the other
 * organization's question and option are filtered out.
 */
package com.pelmevel.ycp.question;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.testutil.TestDB;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** The getQuestionHierarchyWithAnswerSet API by name. */
class QuestionApiTest {

	@BeforeAll
	static void start() throws Exception {
		TestDB.init();
		// HAQ2 belongs to HA_O2, so a query for HA_O1 must leave out "Lift?" and its option
		// "Maybe".
		TestDB.sql("INSERT INTO YFS_QUESTION (QUESTION_KEY, ORGANIZATION_CODE, QUESTION_TEXT) VALUES ('HAQ1', 'HA_O1', 'Stairs?')",
				"INSERT INTO YFS_QUESTION (QUESTION_KEY, ORGANIZATION_CODE, QUESTION_TEXT) VALUES ('HAQ2', 'HA_O2', 'Lift?')",
				"INSERT INTO YFS_ANSWER_OPTION (ANSWER_OPTION_KEY, QUESTION_KEY, ANSWER_VALUE) VALUES ('HAA1', 'HAQ1', 'Yes')",
				"INSERT INTO YFS_ANSWER_OPTION (ANSWER_OPTION_KEY, QUESTION_KEY, ANSWER_VALUE) VALUES ('HAA2', 'HAQ1', 'No')",
				"INSERT INTO YFS_ANSWER_OPTION (ANSWER_OPTION_KEY, QUESTION_KEY, ANSWER_VALUE) VALUES ('HAA3', 'HAQ2', 'Maybe')");
	}

	@Test
	void questionWithItsAnswerOptions() throws Exception {
		YCPContext ctx = new YCPContext("test", "test");
		try {
			Document out = YIFClientFactory.getInstance().getLocalApi().invoke(ctx, "getQuestionHierarchyWithAnswerSet",
					YFCDocument.getDocumentFor("<Question OrganizationCode=\"HA_O1\"/>").getDocument());
			YFCElement list = YFCDocument.getDocumentFor(out).getDocumentElement();
			List<String> got = new ArrayList<String>();
			// Adds each question's text, then its options in the order returned, giving one flat
			// list.
			for (YFCElement q : list.getChildren()) {
				got.add(q.getAttribute("QuestionText"));
				for (YFCElement a : q.getChildElement("AnswerOptionList").getChildren()) {
					got.add(a.getAttribute("AnswerValue"));
				}
			}
			// The expected list fixes both the organization filter and the order: Yes before No,
			// the order in which the options were inserted.
			assertEquals(List.of("Stairs?", "Yes", "No"), got);
		} finally {
			ctx.close();
		}
	}
}
