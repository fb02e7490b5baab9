/*
 * Reads one portal account from an org.json object into a PortalAccountEntity; this class has no
 * matching writer.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;

import brand.standard.entities.PortalAccountEntity;

import java.text.ParseException;

import org.json.JSONObject;

public class ProtalUserSerializer {

    // Deserialize portal user

    public static PortalAccountEntity deserializePortalAccount(JSONObject json) throws ParseException {
        // Each key maps to one field; absent text keys become empty strings and absent booleans
        // become false. CreatedDate and CheckedDate both go through the date parser, and a
        // ParseException from either reaches the caller before any entity is returned.
        PortalAccountEntity portalAccount = new PortalAccountEntity();
        portalAccount.id = JsonUtility.optGuid(json, "Id");
        portalAccount.name = json.optString("Name");
        portalAccount.gender = json.optBoolean("Gender");
        portalAccount.telephone = json.optString("Telephone");
        portalAccount.address = json.optString("Address");
        portalAccount.email = json.optString("Email");
        portalAccount.userName = json.optString("UserName");
        portalAccount.password = json.optString("Password");
        portalAccount.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
        portalAccount.brandId = JsonUtility.optGuid(json, "BrandId");
        portalAccount.isExistedBrand = json.optBoolean("IsExistedBrand");
        portalAccount.isChecked = json.optBoolean("IsChecked");
        portalAccount.checkedDate = DateTimeUtility.covertStringToDate(json.optString("CheckedDate"));
        return portalAccount;
    }
}
