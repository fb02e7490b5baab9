/*
 * Field flags for answers, used as the answers format of AnswerSheetEntityFormat. All nine start
 * false, so only the flags a caller sets choose fields.
 */
package brand.standard.serializers;

public class AnswerEntityFormat {
    public boolean id = false;

    public boolean questionId = false;

    public boolean answerSheetId = false;

    public boolean valueInt64 = false;

    public boolean valueString = false;

    public boolean score = false;

    public boolean metadata = false;

    public boolean durationInSeconds = false;

    public boolean languageId = false;
}
