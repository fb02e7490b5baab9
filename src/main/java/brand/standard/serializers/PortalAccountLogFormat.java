package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 * portalUserId selects the PortalAccountId key.
 */
public class PortalAccountLogFormat {
    public boolean id = false;

    public boolean brandId = false;

    public boolean createdDate = false;

    public boolean portalUserId = false;

    public boolean level = false;

    public boolean actionType = false;

    public boolean objectName = false;

    public boolean description = false;

    public boolean portalAccountName = false;
}
