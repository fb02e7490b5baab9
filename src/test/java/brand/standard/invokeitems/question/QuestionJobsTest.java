/*
 * Reads a question family's sheets and answers the first sheet with three answers. It checks the
 * score the server returns, the first question's per-choice statistics before and after, and the
 * answers and sheet that were stored. Statistics are taken before answering, so the checks are
 * deltas and hold whatever answers already exist.
 */
package brand.standard.invokeitems.question;

import static org.junit.Assert.assertEquals;

import android.common.Guid;

import brand.standard.entities.AnswerEntity;
import brand.standard.entities.AnswerSheetEntity;
import brand.standard.entities.QuestionSheetEntity;
import brand.standard.invokeitems.BrandJobSupport;
import brand.standard.invokeitems.answer.GetAnswersInvokeItem;
import brand.standard.invokeitems.answer.GetAnswersheetsInvokeItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The questionnaire job: read the sheets, answer one, read its statistics and the stored answers. */
public class QuestionJobsTest extends BrandJobSupport {
	private static final Guid QUIZZES = Guid.parse("9f000000000000000000000000000001");
	/**
	 * Question ids of the first sheet, in the order the answers are added and read back.
	 */
	private static final Guid[] QUESTIONS = { Guid.parse("91000000000000000000000000000001"),
			Guid.parse("91000000000000000000000000000002"), Guid.parse("91000000000000000000000000000003") };

	@Test
	public void answerASheetAndReadItsStatistics() throws Exception {
		List<QuestionSheetEntity> sheets = call(new GetQuestionSheetsInvokeItem(QUIZZES)).getOutput();
		assertEquals(2, sheets.size());
		QuestionSheetEntity quiz = call(new GetQuestionSheetInvokeItem(sheets.get(0).id)).getOutput();
		// score compares as int and state as long.
		assertEquals(Arrays.<Object>asList("{\"Title\":\"Coffee quiz\"}", 25, 1L),
				Arrays.<Object>asList(quiz.metadata, quiz.score, quiz.state));
		GetQuestionSheetAnswerStatisticsInvokeItem.Result before = call(
				new GetQuestionSheetAnswerStatisticsInvokeItem(quiz.id, QUESTIONS[0])).getOutput();
		// Three choice counters for the first question; the answer below picks index 1.
		assertEquals(3, before.choiceCounts.length);

		AnswerSheetEntity sheet = new AnswerSheetEntity();
		sheet.questionSheetId = quiz.id;
		sheet.accountId = ALICE;
		sheet.clientInstallationId = Guid.newGuid();
		sheet.createdDate = new Date();
		sheet.metadata = "";
		sheet.name = "Alice's try";
		sheet.description = "";
		// Choices 1, 1 and 0, with text only on the third answer. Their stored scores, 10, 0 and
		// 5, add up to the 15 checked below.
		sheet.answers.add(answer(QUESTIONS[0], 1, ""));
		sheet.answers.add(answer(QUESTIONS[1], 1, ""));
		sheet.answers.add(answer(QUESTIONS[2], 0, "Arabica"));
		AnswerQuestionSheetInvokeItem.Result answered = call(new AnswerQuestionSheetInvokeItem(quiz.id, sheet))
				.getOutput();
		assertEquals(0, answered.code);
		// 15 = 10 + 0 + 5, the per-answer scores read back further down.
		assertEquals(15, answered.score);

		GetQuestionSheetAnswerStatisticsInvokeItem.Result after = call(
				new GetQuestionSheetAnswerStatisticsInvokeItem(quiz.id, QUESTIONS[0])).getOutput();
		// Only choiceCounts[1] grows, matching choice 1 on the first question; the other two
		// counters are unchanged.
		assertEquals(before.answerCount + 1, after.answerCount);
		assertEquals(Arrays.asList(before.choiceCounts[0], before.choiceCounts[1] + 1, before.choiceCounts[2]),
				Arrays.asList(after.choiceCounts[0], after.choiceCounts[1], after.choiceCounts[2]));

		List<AnswerEntity> answers = call(new GetAnswersInvokeItem(answered.answerSheetId)).getOutput();
		assertEquals(3, answers.size());
		// Answers come back in the order they were added, each with its own score.
		assertEquals(Arrays.asList(10, 0, 5), Arrays.asList(answers.get(0).score, answers.get(1).score,
				answers.get(2).score));
		assertEquals("Arabica", answers.get(2).valueString);
		AnswerSheetEntity stored = null;
		// Searches the answer-sheet list for the new id. If none matches, stored stays null and
		// the assertion below throws NullPointerException.
		for (AnswerSheetEntity s : call(new GetAnswersheetsInvokeItem()).getOutput()) {
			if (s.id.equals(answered.answerSheetId)) {
				stored = s;
			}
		}
		assertEquals(Arrays.<Object>asList(quiz.id, sheet.clientInstallationId, 15, 3),
				Arrays.<Object>asList(stored.questionSheetId, stored.clientInstallationId, stored.score,
						stored.answers.size()));
	}

	/**
	 * Builds one answer with the chosen index in valueInt64 and free text in valueString. It also
	 * sets empty metadata and a fixed 20-second duration.
	 */
	private static AnswerEntity answer(Guid question, long choice, String text) {
		AnswerEntity answer = new AnswerEntity();
		answer.questionId = question;
		answer.valueInt64 = choice;
		answer.valueString = text;
		answer.metadata = "";
		answer.durationInSeconds = 20;
		return answer;
	}
}
