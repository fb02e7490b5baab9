/*
 * Field flags for BrandEntityFormat's extensionFormat; all four start false.
 */
package brand.standard.serializers;

public class BrandExtensionEntityFormat {
    public boolean alias = false;

    public boolean appId = false;

    public boolean capability = false;

    public boolean portalLayout = false;
}
