/*
 * One answer to a question on an answer sheet: number or text value, score, duration.
 */
package brand.standard.entities;

import android.common.Guid;

public class AnswerEntity {
	public Guid id;

	public Guid questionId;

	public Guid answerSheetId;

	public long valueInt64;

	public String valueString;

	public int score;

	public String metadata;

	public int durationInSeconds;
}
