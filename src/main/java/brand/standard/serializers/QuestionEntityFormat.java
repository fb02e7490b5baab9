/*
 * Field flags for questions, the QuestionsFormat of QuestionSheetEntityFormat. All eight start
 * false, so a new instance selects no field.
 */
package brand.standard.serializers;

public class QuestionEntityFormat {
    public boolean Id = false;

    public boolean QuestionSheetId = false;

    public boolean Type = false;

    public boolean Score = false;

    public boolean Position = false;

    public boolean AnswerInt64 = false;

    public boolean AnswerString = false;

    public boolean Metadata = false;
}
