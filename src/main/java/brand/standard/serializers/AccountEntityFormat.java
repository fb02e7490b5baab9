/*
 * Chooses which account fields a serializer writes, where each true flag selects one field and
 * each false one leaves it out. The class holds only flags and no nested format, so an account is
 * written flat.
 */
package brand.standard.serializers;

/**
 * Every flag defaults to false, so a new format writes nothing until flags are set. Nested formats
 * start as null.
 */
public class AccountEntityFormat {
    public boolean id = false;

    public boolean brandId = false;

    public boolean fullName = false;

    public boolean gender = false;

    public boolean phone = false;

    public boolean email = false;

    public boolean citizenIdNumber = false;

    public boolean address = false;

    public boolean portrait = false;

    public boolean photos = false;

    /**
     * The social network flags come in Type and Account pairs numbered 0 to 4, and each member of
     * a pair is set on its own.
     */
    public boolean socialNetwork0Type = false;

    public boolean socialNetwork0Account = false;

    public boolean socialNetwork1Type = false;

    public boolean socialNetwork1Account = false;

    public boolean socialNetwork2Type = false;

    public boolean socialNetwork2Account = false;

    public boolean socialNetwork3Type = false;

    public boolean socialNetwork3Account = false;

    public boolean socialNetwork4Type = false;

    public boolean socialNetwork4Account = false;

    /**
     * Ten custom string slots, 0 to 9, each chosen on its own.
     */
    public boolean customString0 = false;

    public boolean customString1 = false;

    public boolean customString2 = false;

    public boolean customString3 = false;

    public boolean customString4 = false;

    public boolean customString5 = false;

    public boolean customString6 = false;

    public boolean customString7 = false;

    public boolean customString8 = false;

    public boolean customString9 = false;

    /**
     * Six custom integer slots, 0 to 5, each chosen on its own.
     */
    public boolean customInteger0 = false;

    public boolean customInteger1 = false;

    public boolean customInteger2 = false;

    public boolean customInteger3 = false;

    public boolean customInteger4 = false;

    public boolean customInteger5 = false;

    public boolean points = false;

    public boolean createdDate = false;

    public boolean permissions = false;

    public boolean metadata = false;
}
