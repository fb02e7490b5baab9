package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 * The extension's fields are written when extension is set, as chosen by extensionFormat.
 */
public class BrandEntityFormat {
    public boolean id = false;

    public boolean brandCategoryId = false;

    public boolean keywords = false;

    public boolean metadata = false;

    public boolean createdDate = false;

    public boolean publishedDate = false;

    public boolean enabled = false;

    public boolean rank = false;

    public boolean baseFavoritesCount = false;

    public boolean baseSubscriptionCount = false;

    public boolean extension = false;

    public BrandExtensionEntityFormat extensionFormat;
}
