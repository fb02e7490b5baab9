/*
 * Four field flags for a comment family, each starting false.
 */
package brand.standard.serializers;

public class CommentFamilyEntityFormat {
    public boolean id = false;

    public boolean brandId = false;

    public boolean position = false;

    public boolean metadata = false;
}
