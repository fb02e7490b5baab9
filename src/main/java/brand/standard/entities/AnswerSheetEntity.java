/*
 * One filled answer sheet for a question sheet, tied to an account and client installation, with
 * score, language, name and answers.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnswerSheetEntity {
	public Guid id;

	public Guid accountId;

	public Guid clientInstallationId;

	public Guid questionSheetId;

	public Date createdDate;

	public int score;

	public String metadata;

	public int languageId;

	public String name;

	public String description;

	/**
	 * Starts as an empty list, so answers can be added without creating it first.
	 */
	public List<AnswerEntity> answers = new ArrayList<AnswerEntity>();
}
