package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 * The Questions array is written when Questions is set, as chosen by QuestionsFormat.
 */
public class QuestionSheetEntityFormat {
    public boolean Id = false;

    public boolean QuestionSheetFamilyId = false;

    public boolean Score = false;

    public boolean BeginDate = false;

    public boolean EndDate = false;

    public boolean CreatedDate = false;

    public boolean State = false;

    public boolean Position = false;

    public boolean Metadata = false;

    public boolean Questions = false;

    public QuestionEntityFormat QuestionsFormat;
}
