package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 * ProductProperties are written when productProperties is set, as chosen by
 * productPropertiesFormat; ProductRelations whenever productRelationsFormat is set.
 */
public class ProductFamilyEntityFormat {
    public boolean id = false;

    public boolean brandId = false;

    public boolean position = false;

    public boolean metadata = false;

    public boolean productProperties = false;

    public ProductPropertyEntityFormat productPropertiesFormat;

    public ProductRelationEntityFormat productRelationsFormat;
}
