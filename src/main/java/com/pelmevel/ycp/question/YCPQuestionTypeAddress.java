package com.pelmevel.ycp.question;

import com.pelmevel.shared.dbclasses.YFS_Answer_OptionDBHome;
import com.pelmevel.shared.dbclasses.YFS_QuestionDBHome;
import com.pelmevel.shared.dbi.YFS_Answer_Option;
import com.pelmevel.shared.dbi.YFS_Question;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the question hierarchy of a question type with the answer options of each question.
 */
public class YCPQuestionTypeAddress {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPQuestionTypeAddress.class);

	private YFSContext ctx;
	private YFCDocument inDoc;

	/**
	 * A builder for the request.
	 */
	public YCPQuestionTypeAddress(YFSContext ctx, YFCDocument inDoc) {
		this.ctx = ctx;
		this.inDoc = inDoc;
	}

	/**
	 * The question hierarchy with its answer sets.
	 * <p>
	 * The attributes of the input root pick the questions (QuestionKey, OrganizationCode, ...). The
	 * output is a QuestionList with one Question per question found, in key order, each holding
	 * an AnswerOptionList with the answer options of that question, in key order.
	 */
	public YFCDocument getOutputDocument(YFSContext ctx, YFCDocument inDoc) {
		YFCDocument outDoc = YFCDocument.createDocument("QuestionList");
		YFCElement outElem = outDoc.getDocumentElement();

		PLTQueryBuilder questionQB = new PLTQueryBuilder(YFS_QuestionDBHome.getInstance());
		// The conditions come from the attributes of the input root, so an input root without
		// attributes puts no condition here.
		questionQB.appendQueryBuilder(YFS_QuestionDBHome.getInstance().getWhereClausePS(inDoc.getDocumentElement()));
		List<YFS_Question> questions = new ArrayList<YFS_Question>();
		// Integer.MAX_VALUE means no row cap: every matching question comes back, ordered by
		// QUESTION_KEY.
		YFS_QuestionDBHome.getInstance().listWithWhere(ctx, questionQB, "QUESTION_KEY", questions, Integer.MAX_VALUE);
		for (YFS_Question oQuestion : questions) {
			YFCElement questionElem = oQuestion.getXML(outDoc, null);
			outElem.appendChild(questionElem);

			// One extra query per question, so N questions cost N + 1 queries.
			PLTQueryBuilder qb = new PLTQueryBuilder();
			qb.appendString("QUESTION_KEY", "=", String.valueOf(oQuestion.getAttrForXMLName("QuestionKey")));
			List<YFS_Answer_Option> options = new ArrayList<YFS_Answer_Option>();
			// Again no cap, ordered by ANSWER_OPTION_KEY.
			YFS_Answer_OptionDBHome.getInstance().listWithWhere(ctx, qb, "ANSWER_OPTION_KEY", options, Integer.MAX_VALUE);
			// Made before any option is added, so every Question carries an AnswerOptionList, even
			// an empty one.
			YFCElement optionListElem = questionElem.createChild("AnswerOptionList");
			for (YFS_Answer_Option oOption : options) {
				optionListElem.appendChild(oOption.getXML(outDoc, null));
			}
		}
		// The guard skips building the message when debug logging is off.
		if (cat.isDebugEnabled()) {
			cat.debug(questions.size() + " questions in the hierarchy");
		}
		return outDoc;
	}
}
