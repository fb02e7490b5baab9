/*
 * Field flags for product properties, the productPropertiesFormat of ProductFamilyEntityFormat.
 * All eight start false, so only the flags a caller sets select fields.
 */
package brand.standard.serializers;

public class ProductPropertyEntityFormat {
    public boolean id = false;

    public boolean productFamilyId = false;

    public boolean position = false;

    public boolean type = false;

    public boolean isOptional = false;

    public boolean isCrossCulture = false;

    public boolean detailLevel = false;

    public boolean metadata = false;
}
