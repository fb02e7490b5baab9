package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 * The Answers array is written only when answers is set.
 */
public class AnswerSheetEntityFormat {
    public boolean id = false;

    public boolean accountId = false;

    public boolean clientInstallationId = false;

    public boolean questionSheetId = false;

    public boolean createdDate = false;

    public boolean score = false;

    public boolean metadata = false;

    public boolean name = false;

    public boolean description = false;

    public boolean languageId = false;

    public AnswerEntityFormat answers;
}
