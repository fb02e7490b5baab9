/*
 * Converts account-related entities to and from JSON. The write side pushes fields into a
 * caller-supplied JsonWriter and emits each field only when the matching flag in a format object
 * is set. List writers wrap repeated single-object calls in an array, and the String-returning
 * overloads create their own writer and return what close() yields. The read side pulls fields
 * from org.json objects: deserializeAccount can lay a JSON object over an existing account and
 * keep that account's values for absent keys, while the other readers assign every field and fall
 * back to org.json defaults. Nested products, categories and comments go to ProductsSerializer and
 * CommentSerializer, and nested accounts go back to deserializeAccount.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import brand.standard.entities.AccountCommentFavoriteEntity;
import brand.standard.entities.AccountEntity;
import brand.standard.entities.AccountPointsChangeEntity;
import brand.standard.entities.AccountProductFavoriteEntity;
import brand.standard.entities.AccountProductFavoriteFamilyEntity;
import brand.standard.entities.AccountSocialNetworkType;
import brand.standard.entities.CommentFavoriteCountsEntity;
import brand.standard.entities.ConsumptionRecordEntity;
import brand.standard.entities.ProductFavoriteCountsEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields: all state lives in the writers, JSON objects and entities passed into its
 * static methods.
 */
public class AccountSerializer {
    /**
     * Builds a standalone document: it creates a new writer, lets the writer-based overload emit
     * one object, and returns the text that close() yields. Use the other overload when the object
     * must sit inside a larger JSON value.
     */
    public static String serializeAccount(AccountEntity account, AccountEntityFormat accountFormat)
    {
        JsonWriter writer = new JsonWriter();
        serializeAccount(writer, account, accountFormat);
        return writer.close();
    }

    /**
     * Writes exactly one JSON object to the writer and leaves the writer open, so callers can nest
     * the object in an array or under a name. Keys appear in the fixed order of the checks below,
     * not in any order kept by the format. A field whose flag is false is left out entirely rather
     * than written as null.
     */
    public static void serializeAccount(
            JsonWriter writer,
            AccountEntity account,
            AccountEntityFormat accountFormat)
    {
        // Every name/value pair below is written between this beginObject and the endObject after
        // the last check, so the two calls must stay paired.
        writer.beginObject();
        {
            // Each flag is read from the format independently, so any subset of fields can be
            // written; with every flag false the result is an empty object.
            if (accountFormat.id)
            {
                writer.name("Id").value(account.id);
            }

            if (accountFormat.brandId)
            {
                writer.name("BrandId").value(account.brandId);
            }

            if (accountFormat.fullName)
            {
                writer.name("FullName").value(account.fullName);
            }

            if (accountFormat.gender)
            {
                writer.name("Gender").value(account.gender);
            }

            if (accountFormat.phone)
            {
                writer.name("Phone").value(account.phone);
            }

            if (accountFormat.email)
            {
                writer.name("Email").value(account.email);
            }

            if (accountFormat.citizenIdNumber)
            {
                writer.name("CitizenIdNumber").value(account.citizenIdNumber);
            }

            if (accountFormat.address)
            {
                writer.name("Address").value(account.address);
            }

            if (accountFormat.portrait)
            {
                writer.name("Portrait").value(account.portrait);
            }

            if (accountFormat.photos)
            {
                writer.name("Photos").value(account.photos);
            }

            // Social network types are written as the integer from getValue(). getEnumAccountParam
            // turns that integer back through valueOf, so both sides must keep the same numbering.
            // When this flag is set the field must be non-null, because getValue() is called on
            // it.
            if (accountFormat.socialNetwork0Type)
            {
                writer.name("SocialNetwork0Type").value(account.socialNetwork0Type.getValue());
            }

            if (accountFormat.socialNetwork0Account)
            {
                writer.name("SocialNetwork0Account").value(account.socialNetwork0Account);
            }

            if (accountFormat.socialNetwork1Type)
            {
                writer.name("SocialNetwork1Type").value(account.socialNetwork1Type.getValue());
            }

            if (accountFormat.socialNetwork1Account)
            {
                writer.name("SocialNetwork1Account").value(account.socialNetwork1Account);
            }

            if (accountFormat.socialNetwork2Type)
            {
                writer.name("SocialNetwork2Type").value(account.socialNetwork2Type.getValue());
            }

            if (accountFormat.socialNetwork2Account)
            {
                writer.name("SocialNetwork2Account").value(account.socialNetwork2Account);
            }

            if (accountFormat.socialNetwork3Type)
            {
                writer.name("SocialNetwork3Type").value(account.socialNetwork3Type.getValue());
            }

            if (accountFormat.socialNetwork3Account)
            {
                writer.name("SocialNetwork3Account").value(account.socialNetwork3Account);
            }

            if (accountFormat.socialNetwork4Type)
            {
                writer.name("SocialNetwork4Type").value(account.socialNetwork4Type.getValue());
            }

            if (accountFormat.socialNetwork4Account)
            {
                writer.name("SocialNetwork4Account").value(account.socialNetwork4Account);
            }

            if (accountFormat.customString0)
            {
                writer.name("CustomString0").value(account.customString0);
            }

            if (accountFormat.customString1)
            {
                writer.name("CustomString1").value(account.customString1);
            }

            if (accountFormat.customString2)
            {
                writer.name("CustomString2").value(account.customString2);
            }

            if (accountFormat.customString3)
            {
                writer.name("CustomString3").value(account.customString3);
            }

            if (accountFormat.customString4)
            {
                writer.name("CustomString4").value(account.customString4);
            }

            if (accountFormat.customString5)
            {
                writer.name("CustomString5").value(account.customString5);
            }

            if (accountFormat.customString6)
            {
                writer.name("CustomString6").value(account.customString6);
            }

            if (accountFormat.customString7)
            {
                writer.name("CustomString7").value(account.customString7);
            }

            if (accountFormat.customString8)
            {
                writer.name("CustomString8").value(account.customString8);
            }

            if (accountFormat.customString9)
            {
                writer.name("CustomString9").value(account.customString9);
            }

            if (accountFormat.customInteger0)
            {
                writer.name("CustomInteger0").value(account.customInteger0);
            }

            if (accountFormat.customInteger1)
            {
                writer.name("CustomInteger1").value(account.customInteger1);
            }

            if (accountFormat.customInteger2)
            {
                writer.name("CustomInteger2").value(account.customInteger2);
            }

            if (accountFormat.customInteger3)
            {
                writer.name("CustomInteger3").value(account.customInteger3);
            }

            if (accountFormat.customInteger4)
            {
                writer.name("CustomInteger4").value(account.customInteger4);
            }

            if (accountFormat.customInteger5)
            {
                writer.name("CustomInteger5").value(account.customInteger5);
            }

            if (accountFormat.points)
            {
                writer.name("Points").value(account.points);
            }

            if (accountFormat.createdDate)
            {
                // CreatedDate goes out as the millisecond count from Date.getTime(), and the field
                // must be non-null when the flag is set. On the read side, deserializeAccount
                // passes the CreatedDate value as a string to DateTimeUtility.covertStringToDate.
                writer.name("CreatedDate").value(account.createdDate.getTime());
            }

            if (accountFormat.permissions)
            {
                writer.name("Permissions").value(account.permissions);
            }

            if (accountFormat.metadata)
            {
                writer.name("Metadata").value(account.metadata);
            }

        }
        writer.endObject();
    }

    /**
     * Array counterpart of the string overload above: one fresh writer, one array, returned
     * through close().
     */
    public static String serializeAccounts(List<AccountEntity> accounts, AccountEntityFormat accountFormat)
    {
        JsonWriter writer = new JsonWriter();
        serializeAccounts(writer, accounts, accountFormat);
        return writer.close();
    }

    /**
     * Emits a JSON array holding one object per list entry, in list order, with each entry shaped
     * by the same format. An empty list gives an empty array. Entries must be non-null, because
     * each one is dereferenced inside serializeAccount.
     */
    public static void serializeAccounts(JsonWriter writer, List<AccountEntity> accounts, AccountEntityFormat accountFormat)
    {
        writer.beginArray();
        for (AccountEntity account : accounts) {
            serializeAccount(writer, account, accountFormat);
        }
        writer.endArray();
    }

    /**
     * Writes one favorite-family object with up to four keys, under the same flag-per-field rule
     * as serializeAccount.
     */
    public static void serializeAccountProductFavoriteFamily(
            JsonWriter writer,
            AccountProductFavoriteFamilyEntity productFavoriteFamily,
            AccountProductFavoriteFamilyEntityFormat productFavoriteFamilyFormat)
    {
        writer.beginObject();
        {
            if (productFavoriteFamilyFormat.id)
            {
                writer.name("Id").value(productFavoriteFamily.id);
            }

            if (productFavoriteFamilyFormat.brandId)
            {
                writer.name("BrandId").value(productFavoriteFamily.brandId);
            }

            if (productFavoriteFamilyFormat.position)
            {
                writer.name("Position").value(productFavoriteFamily.position);
            }

            if (productFavoriteFamilyFormat.metadataString)
            {
                // The metadataString field is written under the key Metadata, and
                // deserializeAccountProductFavoriteFamily reads that same key back into
                // metadataString, so renaming one side breaks the round trip.
                writer.name("Metadata").value(productFavoriteFamily.metadataString);
            }


        }
        writer.endObject();
    }

    /**
     * Array form over serializeAccountProductFavoriteFamily. Order follows the list, and the
     * writer stays open afterwards.
     */
    public static void serializeAccountProductFavoriteFamilies(
            JsonWriter writer,
            List<AccountProductFavoriteFamilyEntity> productFavoriteFamilies,
            AccountProductFavoriteFamilyEntityFormat productFavoriteFamilyFormat)
    {
        writer.beginArray();
        for (AccountProductFavoriteFamilyEntity productFavoriteFamily : productFavoriteFamilies) {
            serializeAccountProductFavoriteFamily(writer, productFavoriteFamily, productFavoriteFamilyFormat);
        }
        writer.endArray();
    }

    /**
     * Writes one consumption record object. The format type here names its flags with leading
     * capitals (Id, AccountId and so on), unlike the account formats, so code that toggles them
     * must use those names.
     */
    public static void serializeConsumptionRecord(JsonWriter writer, ConsumptionRecordEntity consumptionRecord, ConsumptionRecordEntityFormat consumptionRecordFormat) {
        writer.beginObject();
        {
            if (consumptionRecordFormat.Id) {
                writer.name("Id").value(consumptionRecord.id);
            }

            if (consumptionRecordFormat.AccountId) {
                writer.name("AccountId").value(consumptionRecord.accountId);
            }

            if (consumptionRecordFormat.AccountVisible) {
                writer.name("AccountVisible").value(consumptionRecord.accountVisible);
            }

            if (consumptionRecordFormat.Name) {
                writer.name("Name").value(consumptionRecord.name);
            }

            if (consumptionRecordFormat.Description) {
                writer.name("Description").value(consumptionRecord.description);
            }

            if (consumptionRecordFormat.PointsDelta) {
                writer.name("PointsDelta").value(consumptionRecord.pointsDelta);
            }

            if (consumptionRecordFormat.PointsAfterConsumption) {
                writer.name("PointsAfterConsumption").value(consumptionRecord.pointsAfterConsumption);
            }

            if (consumptionRecordFormat.ProductFamilyId) {
                writer.name("ProductFamilyId").value(consumptionRecord.productFamilyId);
            }

            if (consumptionRecordFormat.ProductId) {
                writer.name("ProductId").value(consumptionRecord.productId);
            }

            if (consumptionRecordFormat.ProductSku) {
                writer.name("ProductSku").value(consumptionRecord.productSku);
            }

            if (consumptionRecordFormat.ProductDescription) {
                writer.name("ProductDescription").value(consumptionRecord.productDescription);
            }

            if (consumptionRecordFormat.ListPrice) {
                writer.name("ListPrice").value(consumptionRecord.listPrice);
            }

            if (consumptionRecordFormat.TransactionPrice) {
                writer.name("TransactionPrice").value(consumptionRecord.transactionPrice);
            }

            if (consumptionRecordFormat.CostPrice) {
                writer.name("CostPrice").value(consumptionRecord.costPrice);
            }

            if (consumptionRecordFormat.ConsumptionDate) {
                // Both date fields go out as Date.getTime() milliseconds and must be non-null when
                // their flag is set. deserializeConsumptionRecord reads these keys as strings
                // through DateTimeUtility.
                writer.name("ConsumptionDate").value(consumptionRecord.consumptionDate.getTime());
            }

            if (consumptionRecordFormat.CreatedDate) {
                writer.name("CreatedDate").value(consumptionRecord.createdDate.getTime());
            }

            if (consumptionRecordFormat.Metadata) {
                writer.name("Metadata").value(consumptionRecord.metadata);
            }

        }
        writer.endObject();
    }

    /**
     * Array wrapper for consumption records; every entry is written with the same format, and an
     * empty list yields an empty array.
     */
    public static void serializeConsumptionRecords(JsonWriter writer, List<ConsumptionRecordEntity> consumptionRecords, ConsumptionRecordEntityFormat consumptionRecordFormat) {
        writer.beginArray();
        for (ConsumptionRecordEntity consumptionRecord : consumptionRecords) {
            serializeConsumptionRecord(writer, consumptionRecord, consumptionRecordFormat);
        }
        writer.endArray();
    }

    /**
     * Writes one points-change object under the same include-if-flagged rule. createdDate is
     * dereferenced for its milliseconds only when its flag is set.
     */
    public static void serializeAccountPointsChange(JsonWriter writer, AccountPointsChangeEntity accountPointsChange, AccountPointsChangeEntityFormat accountPointsChangeFormat) {
        writer.beginObject();
        {
            if (accountPointsChangeFormat.id) {
                writer.name("Id").value(accountPointsChange.id);
            }

            if (accountPointsChangeFormat.accountId) {
                writer.name("AccountId").value(accountPointsChange.accountId);
            }

            if (accountPointsChangeFormat.changeType) {
                writer.name("ChangeType").value(accountPointsChange.changeType);
            }

            if (accountPointsChangeFormat.changeReason) {
                writer.name("ChangeReason").value(accountPointsChange.changeReason);
            }
            if (accountPointsChangeFormat.otherAccountId) {
                writer.name("OtherAccountId").value(accountPointsChange.otherAccountId);
            }
            if (accountPointsChangeFormat.pointsBeforeChange) {
                writer.name("PointsBeforeChange").value(accountPointsChange.pointsBeforeChange);
            }
            if (accountPointsChangeFormat.pointsAfterChange) {
                writer.name("PointsAfterChange").value(accountPointsChange.pointsAfterChange);
            }
            if (accountPointsChangeFormat.createdDate) {
                writer.name("CreatedDate").value(accountPointsChange.createdDate.getTime());
            }
            if (accountPointsChangeFormat.metadata) {
                writer.name("Metadata").value(accountPointsChange.metadata);
            }
        }
        writer.endObject();
    }

    /**
     * Reads a favorite family without any merge: every field is assigned, so keys absent from the
     * JSON give org.json defaults rather than keeping earlier values.
     */
    public static AccountProductFavoriteFamilyEntity deserializeAccountProductFavoriteFamily(JSONObject jsonAccountProductFavoriteFamily)
    {
        AccountProductFavoriteFamilyEntity accountProductFavoriteFamily = new AccountProductFavoriteFamilyEntity();

        accountProductFavoriteFamily.id = JsonUtility.optGuid(jsonAccountProductFavoriteFamily, "Id");
        accountProductFavoriteFamily.brandId = JsonUtility.optGuid(jsonAccountProductFavoriteFamily, "BrandId");
        // optInt yields 0 when Position is missing or cannot be converted to a number, so a
        // missing position cannot be told apart from position 0.
        accountProductFavoriteFamily.position = jsonAccountProductFavoriteFamily.optInt("Position");
        // optString gives an empty string for a missing Metadata key, and it is stored into
        // metadataString as is.
        accountProductFavoriteFamily.metadataString = jsonAccountProductFavoriteFamily.optString("Metadata");

        return accountProductFavoriteFamily;
    }

    /**
     * Builds the list in array order; an empty array gives an empty list.
     */
    public static List<AccountProductFavoriteFamilyEntity> deserializeAccountProductFavoriteFamilies(JSONArray jsonAccountProductFavoriteFamilies)
    {
        List<AccountProductFavoriteFamilyEntity> accountProductFavoriteFamilies = new ArrayList<>();

        for (int i = 0; i < jsonAccountProductFavoriteFamilies.length(); i++) {
            // optJSONObject returns null for an entry that is not an object, and that null is
            // passed on unchanged, so every element is expected to be an object.
            JSONObject jsonAccountProductFavoriteFamily = jsonAccountProductFavoriteFamilies.optJSONObject(i);
            accountProductFavoriteFamilies.add(deserializeAccountProductFavoriteFamily(jsonAccountProductFavoriteFamily));
        }

        return accountProductFavoriteFamilies;
    }

    /**
     * Parses a whole JSON text through JsonUtility.parseToJsonArray and reads each element as a
     * new account with no base entity, so absent keys take the defaults of a new AccountEntity. A
     * ParseException from any element ends the whole call, and no partial list is returned.
     */
    public static List<AccountEntity> deserializeAccounts(String accountJsons) throws ParseException
    {
        List<AccountEntity> accounts = new ArrayList<>();
        JSONArray accountJsonArray = JsonUtility.parseToJsonArray(accountJsons);
        for (int i = 0; i < accountJsonArray.length(); i++) {
            // optJSONObject returns null for an element that is not an object, and
            // deserializeAccount then calls has() on it, so the array must contain only objects.
            JSONObject jsonSub = accountJsonArray.optJSONObject(i);
            accounts.add(deserializeAccount(jsonSub));
        }
        return accounts;
    }

    /**
     * Plain read with no base entity; the null tells the two-argument form to start from a new
     * AccountEntity.
     */
    public static AccountEntity deserializeAccount(JSONObject accountJson) throws ParseException {
        return deserializeAccount(accountJson, null);
    }

    /**
     * Lays accountJson over original: each key present in the JSON replaces the field, and each
     * absent key keeps original's value. So JSON holding only FullName yields a copy whose
     * fullName comes from the JSON and whose other fields match original. A new entity is always
     * returned and original's fields are not reassigned, but object values such as dates are
     * shared by reference when copied across.
     */
    public static AccountEntity deserializeAccount(JSONObject accountJson, AccountEntity original) throws ParseException {
        AccountEntity account = new AccountEntity();
        // Falling back to a new entity lets every read below use original's fields without null
        // checks. Whichever entity is used here, its social network type fields must be non-null,
        // because getValue() is called on each of them unconditionally.
        if (original == null) {
            original = new AccountEntity();
        }
        // Each call resolves to the getAccountParam overload that matches the field's declared
        // type, and that overload decides how the JSON value is converted. Presence is tested with
        // has(), so a key holding JSON null still counts as present.
        account.id = getAccountParam(accountJson, original.id, "Id");
        account.brandId = getAccountParam(accountJson, original.brandId, "BrandId");
        account.fullName = getAccountParam(accountJson, original.fullName, "FullName");
        account.gender = getAccountParam(accountJson, original.gender, "Gender");
        account.phone = getAccountParam(accountJson, original.phone, "Phone");
        account.email = getAccountParam(accountJson, original.email, "Email");
        account.citizenIdNumber = getAccountParam(accountJson, original.citizenIdNumber, "CitizenIdNumber");
        account.address = getAccountParam(accountJson, original.address, "Address");
        account.portrait = getAccountParam(accountJson, original.portrait, "Portrait");
        account.photos = getAccountParam(accountJson, original.photos, "Photos");

        // The fallback passed here is the integer code of original's current enum value. The order
        // of these assignments has no effect, since each one reads only its own key.
        account.socialNetwork0Type = getEnumAccountParam(accountJson, original.socialNetwork0Type.getValue(), "SocialNetwork0Type");
        account.socialNetwork1Type = getEnumAccountParam(accountJson, original.socialNetwork1Type.getValue(), "SocialNetwork1Type");
        account.socialNetwork2Type = getEnumAccountParam(accountJson, original.socialNetwork2Type.getValue(), "SocialNetwork2Type");
        account.socialNetwork3Type = getEnumAccountParam(accountJson, original.socialNetwork3Type.getValue(), "SocialNetwork3Type");
        account.socialNetwork4Type = getEnumAccountParam(accountJson, original.socialNetwork4Type.getValue(), "SocialNetwork4Type");
        account.socialNetwork0Account = getAccountParam(accountJson, original.socialNetwork0Account, "SocialNetwork0Account");
        account.socialNetwork1Account = getAccountParam(accountJson, original.socialNetwork1Account, "SocialNetwork1Account");
        account.socialNetwork2Account = getAccountParam(accountJson, original.socialNetwork2Account, "SocialNetwork2Account");
        account.socialNetwork3Account = getAccountParam(accountJson, original.socialNetwork3Account, "SocialNetwork3Account");
        account.socialNetwork4Account = getAccountParam(accountJson, original.socialNetwork4Account, "SocialNetwork4Account");

        account.customString0 = getAccountParam(accountJson, original.customString0, "CustomString0");
        account.customString1 = getAccountParam(accountJson, original.customString1, "CustomString1");
        account.customString2 = getAccountParam(accountJson, original.customString2, "CustomString2");
        account.customString3 = getAccountParam(accountJson, original.customString3, "CustomString3");
        account.customString4 = getAccountParam(accountJson, original.customString4, "CustomString4");
        account.customString5 = getAccountParam(accountJson, original.customString5, "CustomString5");
        account.customString6 = getAccountParam(accountJson, original.customString6, "CustomString6");
        account.customString7 = getAccountParam(accountJson, original.customString7, "CustomString7");
        account.customString8 = getAccountParam(accountJson, original.customString8, "CustomString8");
        account.customString9 = getAccountParam(accountJson, original.customString9, "CustomString9");

        account.customInteger0 = getAccountParam(accountJson, original.customInteger0, "CustomInteger0");
        account.customInteger1 = getAccountParam(accountJson, original.customInteger1, "CustomInteger1");
        account.customInteger2 = getAccountParam(accountJson, original.customInteger2, "CustomInteger2");
        account.customInteger3 = getAccountParam(accountJson, original.customInteger3, "CustomInteger3");
        account.customInteger4 = getAccountParam(accountJson, original.customInteger4, "CustomInteger4");
        account.customInteger5 = getAccountParam(accountJson, original.customInteger5, "CustomInteger5");

        account.points = getAccountParam(accountJson, original.points, "Points");
        account.createdDate = getAccountParam(accountJson, original.createdDate, "CreatedDate");
        account.permissions = getAccountParam(accountJson, original.permissions, "Permissions");
        account.metadata = getAccountParam(accountJson, original.metadata, "Metadata");

        return account;
    }

    /**
     * String overload: presence decides between the JSON and the fallback. optString converts
     * numbers and booleans found under the key to their text form.
     */
    private static String getAccountParam(JSONObject accountJson, String original, String key) {
        return accountJson.has(key) ? accountJson.optString(key) : original;
    }
    /**
     * Reads the numeric type code, or falls back to original's code, and maps it through
     * AccountSocialNetworkType.valueOf(int); what happens for an unknown code depends on that
     * enum. For example, with the SocialNetwork2Type key holding 3, valueOf(3) is used regardless
     * of original.
     */
    private static AccountSocialNetworkType getEnumAccountParam(JSONObject accountJson, int original, String key) {
        int switchType;
        switchType = accountJson.has(key) ? accountJson.optInt(key) : original;
        return AccountSocialNetworkType.valueOf(switchType);
    }

    /**
     * int overload: optInt coerces numeric strings, truncates fractional numbers and gives 0 when
     * the value cannot be converted. So a present but unreadable key replaces the fallback with 0
     * rather than keeping it.
     */
    private static int getAccountParam(JSONObject accountJson, int original, String key) {
        return accountJson.has(key) ? accountJson.optInt(key) : original;
    }

    /**
     * long overload, following the same rule with optLong: a present key wins even when it
     * converts to 0.
     */
    private static long getAccountParam(JSONObject accountJson, long original, String key) {
        return accountJson.has(key) ? accountJson.optLong(key) : original;
    }

    /**
     * Date overload: a present key is read as text and converted by
     * DateTimeUtility.covertStringToDate, and any ParseException propagates out of
     * deserializeAccount. An absent key returns the fallback Date object itself, not a copy.
     */
    private static Date getAccountParam(JSONObject accountJson, Date original, String key) throws ParseException {
        return accountJson.has(key) ? DateTimeUtility.covertStringToDate(accountJson.optString(key)) : original;
    }

    /**
     * Guid overload: a present key's text goes to Guid.parse, while an absent key returns the
     * fallback Guid reference unchanged.
     */
    private static Guid getAccountParam(JSONObject accountJson, Guid original, String key) throws ParseException {
        return accountJson.has(key) ? Guid.parse(accountJson.optString(key)) : original;
    }

    /**
     * Reads every consumption-record field unconditionally with opt methods and has no base entity
     * to merge with, so an absent key always becomes an org.json default.
     */
    public static ConsumptionRecordEntity deserializeConsumptionRecord(JSONObject jsonConsumptionRecord) throws ParseException {

        ConsumptionRecordEntity consumptionRecordEntity = new ConsumptionRecordEntity();
        consumptionRecordEntity.id = JsonUtility.optGuid(jsonConsumptionRecord, "Id");
        consumptionRecordEntity.accountId = JsonUtility.optGuid(jsonConsumptionRecord, "AccountId");

        // optBoolean returns false when AccountVisible is missing or not boolean-like, so absence
        // reads the same as not visible.
        consumptionRecordEntity.accountVisible = jsonConsumptionRecord.optBoolean("AccountVisible");

        consumptionRecordEntity.name = jsonConsumptionRecord.optString("Name");
        consumptionRecordEntity.description = jsonConsumptionRecord.optString("Description");

        // optLong yields 0 for missing points and price keys, which cannot be told apart from a
        // real zero.
        consumptionRecordEntity.pointsDelta = jsonConsumptionRecord.optLong("PointsDelta");
        consumptionRecordEntity.pointsAfterConsumption = jsonConsumptionRecord.optLong("PointsAfterConsumption");

        consumptionRecordEntity.productFamilyId = JsonUtility.optGuid(jsonConsumptionRecord, "ProductFamilyId");
        consumptionRecordEntity.productId = JsonUtility.optGuid(jsonConsumptionRecord, "ProductId");
        consumptionRecordEntity.productSku = jsonConsumptionRecord.optString("ProductSku");
        consumptionRecordEntity.productDescription = jsonConsumptionRecord.optString("ProductDescription");
        consumptionRecordEntity.listPrice = jsonConsumptionRecord.optLong("ListPrice");
        consumptionRecordEntity.transactionPrice = jsonConsumptionRecord.optLong("TransactionPrice");
        consumptionRecordEntity.costPrice = jsonConsumptionRecord.optLong("CostPrice");

        // Dates are parsed from string form through DateTimeUtility even when the key is absent,
        // and a ParseException from either date aborts the whole record.
        consumptionRecordEntity.consumptionDate = DateTimeUtility.covertStringToDate(jsonConsumptionRecord.optString("ConsumptionDate"));
        consumptionRecordEntity.createdDate = DateTimeUtility.covertStringToDate(jsonConsumptionRecord.optString("CreatedDate"));
        consumptionRecordEntity.metadata = jsonConsumptionRecord.optString("Metadata");

        return consumptionRecordEntity;
    }

    /**
     * Same unconditional read pattern as consumption records. ChangeType is taken as a long that
     * is 0 when missing, and the createdDate parse may throw ParseException.
     */
    public static AccountPointsChangeEntity deserializeAccountPointsChange(JSONObject jsonAccountPointsChange) throws ParseException {
        AccountPointsChangeEntity accountPointsChangeEntity = new AccountPointsChangeEntity();

        accountPointsChangeEntity.id = JsonUtility.optGuid(jsonAccountPointsChange, "Id");
        accountPointsChangeEntity.accountId = JsonUtility.optGuid(jsonAccountPointsChange, "AccountId");
        accountPointsChangeEntity.changeType = jsonAccountPointsChange.optLong("ChangeType");
        accountPointsChangeEntity.changeReason = jsonAccountPointsChange.optString("ChangeReason");
        accountPointsChangeEntity.otherAccountId = JsonUtility.optGuid(jsonAccountPointsChange, "OtherAccountId");
        accountPointsChangeEntity.pointsBeforeChange = jsonAccountPointsChange.optLong("PointsBeforeChange");
        accountPointsChangeEntity.pointsAfterChange = jsonAccountPointsChange.optLong("PointsAfterChange");
        accountPointsChangeEntity.createdDate = DateTimeUtility.covertStringToDate(jsonAccountPointsChange.optString("CreatedDate"));
        accountPointsChangeEntity.metadata = jsonAccountPointsChange.optString("Metadata");

        return accountPointsChangeEntity;
    }

    /**
     * Reads the flat favorite fields first, then any nested objects. Product, ProductCategory and
     * Account are set only when their keys exist; when a key is absent, that field keeps whatever
     * a new AccountProductFavoriteEntity holds.
     */
    public static AccountProductFavoriteEntity deserializeAccountProductFavorite(JSONObject jsonAccountProductFavorite) throws ParseException
    {
        AccountProductFavoriteEntity accountProductFavorite = new AccountProductFavoriteEntity();

        accountProductFavorite.id = JsonUtility.optGuid(jsonAccountProductFavorite, "Id");
        accountProductFavorite.productFavoriteFamilyId = JsonUtility.optGuid(jsonAccountProductFavorite, "ProductFavoriteFamilyId");
        accountProductFavorite.accountId = JsonUtility.optGuid(jsonAccountProductFavorite, "AccountId");
        accountProductFavorite.productFamilyId = JsonUtility.optGuid(jsonAccountProductFavorite, "ProductFamilyId");
        accountProductFavorite.productCategoryId = JsonUtility.optGuid(jsonAccountProductFavorite, "ProductCategoryId");
        accountProductFavorite.productId = JsonUtility.optGuid(jsonAccountProductFavorite, "ProductId");
        accountProductFavorite.count = jsonAccountProductFavorite.optLong("Count");
        accountProductFavorite.status = jsonAccountProductFavorite.optLong("Status");
        accountProductFavorite.description = jsonAccountProductFavorite.optString("Description");
        accountProductFavorite.createdDate = DateTimeUtility.covertStringToDate(jsonAccountProductFavorite.optString("CreatedDate"));
        accountProductFavorite.metadata = jsonAccountProductFavorite.optString("Metadata");

        // Nested product and category parsing is delegated to ProductsSerializer.
        if (jsonAccountProductFavorite.has("Product"))
        {
            accountProductFavorite.product = ProductsSerializer.deserializeProduct(jsonAccountProductFavorite.optJSONObject("Product"));
        }
        if (jsonAccountProductFavorite.has("ProductCategory"))
        {
            accountProductFavorite.productCategory = ProductsSerializer.deserializeProductCategory(jsonAccountProductFavorite.optJSONObject("ProductCategory"));

        }
        if (jsonAccountProductFavorite.has("Account"))
        {
            // The nested account is read with no base entity, so its absent keys take new-entity
            // defaults. If the Account value is not an object, optJSONObject returns null and that
            // null is passed on.
            accountProductFavorite.account = AccountSerializer.deserializeAccount(jsonAccountProductFavorite.optJSONObject("Account"));
        }

        return accountProductFavorite;
    }

    /**
     * List reader in array order; the first element that throws ParseException aborts the whole
     * list.
     */
    public static List<AccountProductFavoriteEntity> deserializeAccountProductFavorites(JSONArray jsonAccountProductFavorites) throws ParseException
    {
        List<AccountProductFavoriteEntity> accountProductFavorites = new ArrayList<>();

        for (int i = 0; i < jsonAccountProductFavorites.length(); i++) {
            JSONObject jsonAccountProductFavorite = jsonAccountProductFavorites.optJSONObject(i);
            accountProductFavorites.add(deserializeAccountProductFavorite(jsonAccountProductFavorite));
        }

        return accountProductFavorites;
    }

    /**
     * Comment-favorite counterpart of deserializeAccountProductFavorite: flat fields are read
     * unconditionally, then an optional nested Comment and an optional nested Account.
     */
    public static AccountCommentFavoriteEntity deserializeAccountCommentFavorite(JSONObject jsonAccountCommentFavorite) throws ParseException
    {
        AccountCommentFavoriteEntity accountCommentFavorite = new AccountCommentFavoriteEntity();

        accountCommentFavorite.id = JsonUtility.optGuid(jsonAccountCommentFavorite, "Id");
        accountCommentFavorite.commentFavoriteFamilyId = JsonUtility.optGuid(jsonAccountCommentFavorite, "CommentFavoriteFamilyId");
        accountCommentFavorite.accountId = JsonUtility.optGuid(jsonAccountCommentFavorite, "AccountId");
        accountCommentFavorite.commentFamilyId = JsonUtility.optGuid(jsonAccountCommentFavorite, "CommentFamilyId");
        accountCommentFavorite.commentId = JsonUtility.optGuid(jsonAccountCommentFavorite, "CommentId");
        accountCommentFavorite.count = jsonAccountCommentFavorite.optLong("Count");
        accountCommentFavorite.status = jsonAccountCommentFavorite.optLong("Status");

        accountCommentFavorite.description = jsonAccountCommentFavorite.optString("Description");
        accountCommentFavorite.createdDate = DateTimeUtility.covertStringToDate(jsonAccountCommentFavorite.optString("CreatedDate"));
        accountCommentFavorite.metadata = jsonAccountCommentFavorite.optString("Metadata");

        // Nested comment parsing is left to CommentSerializer and runs only when the Comment key
        // exists.
        if (jsonAccountCommentFavorite.has("Comment"))
        {
            accountCommentFavorite.comment = CommentSerializer.deserializeComment(jsonAccountCommentFavorite.optJSONObject("Comment"));
        }

        if (jsonAccountCommentFavorite.has("Account"))
        {
            // Uses the same no-base-entity read as the product favorite's nested account, with the
            // same null pass-through for a non-object value.
            accountCommentFavorite.account = AccountSerializer.deserializeAccount(jsonAccountCommentFavorite.optJSONObject("Account"));
        }

        return accountCommentFavorite;
    }

    /**
     * Same array walk as the other list readers: elements are read in order, and an exception from
     * any one ends the call.
     */
    public static List<AccountCommentFavoriteEntity> deserializeAccountCommentFavorites(JSONArray jsonAccountCommentFavorites) throws ParseException
    {
        List<AccountCommentFavoriteEntity> accountCommentFavorites = new ArrayList<>();

        for (int i = 0; i < jsonAccountCommentFavorites.length(); i++) {
            JSONObject jsonAccountCommentFavorite = jsonAccountCommentFavorites.optJSONObject(i);
            accountCommentFavorites.add(deserializeAccountCommentFavorite(jsonAccountCommentFavorite));
        }

        return accountCommentFavorites;
    }

    /**
     * Reads a comment id and its count; optInt gives 0 when Count is missing, so a missing count
     * looks like a count of zero.
     */
    public static CommentFavoriteCountsEntity deserializeCommentFavoriteCount(JSONObject jsonCommentFavoriteCounts) throws ParseException
    {
        CommentFavoriteCountsEntity commentFavoriteCountsEntity = new CommentFavoriteCountsEntity();

        commentFavoriteCountsEntity.commentId = JsonUtility.optGuid(jsonCommentFavoriteCounts, "CommentId");
        commentFavoriteCountsEntity.count = jsonCommentFavoriteCounts.optInt("Count");

        return commentFavoriteCountsEntity;
    }

    /**
     * Builds one counts entity per array element, in array order.
     */
    public static List<CommentFavoriteCountsEntity> deserializeCommentFavoriteCounts(JSONArray jsonCommentFavoritesCounts) throws ParseException
    {
        List<CommentFavoriteCountsEntity> commentFavoriteCountsEntities = new ArrayList<>();

        for (int i = 0; i < jsonCommentFavoritesCounts.length(); i++) {
            JSONObject jsonCommentFavoriteCount = jsonCommentFavoritesCounts.optJSONObject(i);
            commentFavoriteCountsEntities.add(deserializeCommentFavoriteCount(jsonCommentFavoriteCount));
        }

        return commentFavoriteCountsEntities;
    }

    /**
     * Product-side twin of deserializeCommentFavoriteCount, keyed by ProductId instead of
     * CommentId.
     */
    public static ProductFavoriteCountsEntity deserializeProductFavoriteCount(JSONObject jsonProductFavoriteCounts) throws ParseException
    {
        ProductFavoriteCountsEntity commentFavoriteCountsEntity = new ProductFavoriteCountsEntity();

        commentFavoriteCountsEntity.productId = JsonUtility.optGuid(jsonProductFavoriteCounts, "ProductId");
        commentFavoriteCountsEntity.count = jsonProductFavoriteCounts.optInt("Count");

        return commentFavoriteCountsEntity;
    }

    /**
     * Builds one product counts entity per element, in order; an empty array gives an empty list.
     */
    public static List<ProductFavoriteCountsEntity> deserializeProductFavoriteCounts(JSONArray jsonProductFavoriteCounts) throws ParseException
    {
        List<ProductFavoriteCountsEntity> productFavoriteCountsEntities = new ArrayList<>();

        for (int i = 0; i < jsonProductFavoriteCounts.length(); i++) {
            JSONObject jsonProductFavoriteCount = jsonProductFavoriteCounts.optJSONObject(i);
            productFavoriteCountsEntities.add(deserializeProductFavoriteCount(jsonProductFavoriteCount));
        }

        return productFavoriteCountsEntities;
    }

    /**
     * Declared to return ArrayList rather than List, unlike the other list readers here. Elements
     * are passed straight from optJSONObject to deserializeConsumptionRecord.
     */
    public static ArrayList<ConsumptionRecordEntity> deserializeConsumptionRecords(JSONArray jsonConsumptionRecords) throws ParseException
    {
        ArrayList<ConsumptionRecordEntity> consumptionRecords = new ArrayList<>();

        for (int i = 0; i < jsonConsumptionRecords.length(); i++) {
            consumptionRecords.add(deserializeConsumptionRecord(jsonConsumptionRecords.optJSONObject(i)));
        }

        return consumptionRecords;
    }

}
