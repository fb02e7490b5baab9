/*
 * Each public boolean chooses whether one field of an account points change is written. All nine
 * start false, so a new instance selects no field.
 */
package brand.standard.serializers;

public class AccountPointsChangeEntityFormat {
    public boolean id = false;

    public boolean accountId = false;

    public boolean changeType = false;

    public boolean changeReason = false;

    public boolean otherAccountId = false;

    public boolean pointsBeforeChange = false;

    public boolean pointsAfterChange = false;

    public boolean createdDate = false;

    public boolean metadata = false;
}
