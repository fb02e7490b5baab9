/*
 * One question on a question sheet, with a score, a position, and int64 and string answers.
 */
package brand.standard.entities;

import android.common.Guid;

public class QuestionEntity {
	public Guid id;

	public Guid questionSheetId;

	public int type;

	public int score;

	public int position;

	public long answerInt64;

	public String answerString;

	public String metadata;
}
