/*
 * Three field flags for a news family, each starting false.
 */
package brand.standard.serializers;

public class NewsFamilyEntityFormat {
    public boolean Id = false;

    public boolean Position = false;

    public boolean Metadata = false;
}
