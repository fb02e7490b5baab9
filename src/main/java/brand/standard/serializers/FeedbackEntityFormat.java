package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 * The Account object is written when Account is set, as chosen by AccountFormat.
 */
public class FeedbackEntityFormat {
    public boolean Id = false;

    public boolean FeedbackFamilyId = false;

    public boolean AccountId = false;

    public boolean Content = false;

    public boolean State = false;

    public boolean Comments = false;

    public boolean Metadata = false;

    public boolean CreatedDate = false;

    public boolean LastModifiedDate = false;

    public boolean DeletedDate = false;

    public boolean Account = false;

    public AccountEntityFormat AccountFormat;
}
