/*
 * Seven field flags for a comment target entity. Each starts false, so a fresh instance selects no
 * field until the caller sets flags.
 */
package brand.standard.serializers;

public class CommentTargetEntityFormat {
    public boolean id = false;

    public boolean commentFamilyId = false;

    public boolean targetType = false;

    public boolean targetId1 = false;

    public boolean targetId2 = false;

    public boolean commentCount = false;

    public boolean metadata = false;
}
