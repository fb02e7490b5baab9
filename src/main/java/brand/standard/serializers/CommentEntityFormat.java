/*
 * Holds the flags a serializer checks to decide which comment fields to write. Every boolean
 * starts false, so a new instance selects no fields until they are switched on. Two nested
 * formats, one for the owning account and one for child comments, start null.
 */
package brand.standard.serializers;

public class CommentEntityFormat {
    public boolean id = false;

    public boolean ownerId = false;

    public boolean commentTargetId = false;

    public boolean createdDate = false;

    public boolean lastDescendantCreatedDate = false;

    public boolean parentId = false;

    public boolean text = false;

    public boolean number = false;

    public boolean image = false;

    public boolean audio = false;

    public boolean video = false;

    public boolean locationDetected = false;

    public boolean longitude = false;

    public boolean latitude = false;

    public boolean status = false;

    public boolean metadata = false;

    public AccountEntityFormat ownerFormat;

    /**
     * Has the same type as this class, so formats can be chained for child comments at any depth.
     * It starts null.
     */
    public CommentEntityFormat childCommentsFormat;
}
