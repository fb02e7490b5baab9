/*
 * One question sheet with a score, begin, end and creation dates, a state and a position, where
 * questions starts as an empty list and is not null unless reassigned.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionSheetEntity {
	public Guid id;

	public Guid questionSheetFamilyId;

	public int score;

	public Date beginDate;

	public Date endDate;

	public Date createdDate;

	public long state;

	public int position;

	public String metadata;

	public List<QuestionEntity> questions = new ArrayList<QuestionEntity>();
}
