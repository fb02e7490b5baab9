/*
 * Maps the product catalog model between entities and JSON. Serialization writes into a
 * caller-supplied JsonWriter: list methods open an array and hand each element to the
 * single-object method, and family output nests property and relation arrays, each controlled by
 * its own format object. Deserialization reads org.json values; string overloads parse first and
 * then delegate to the JSONObject or JSONArray variant, and categories recurse into subcategories
 * and hand their products to deserializeProduct. Missing scalar keys fall back to the opt defaults
 * of 0, false and empty string. The filter collection method builds its own writer and returns a
 * finished JSON string.
 */
package brand.standard.serializers;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.text.TextUtils;

import brand.standard.entities.ProductCategoryEntity;
import brand.standard.entities.ProductEntity;
import brand.standard.entities.ProductFamilyEntity;
import brand.standard.entities.ProductFilterCollection;
import brand.standard.entities.ProductPropertyEntity;
import brand.standard.entities.ProductPropertyFilter;
import brand.standard.entities.ProductPropertyValueEntity;
import brand.standard.entities.ProductRelationEntity;
import brand.standard.entities.ProductRelationFilter;
import brand.standard.entities.ProductRelationType;
import brand.standard.entities.ProductRelationValueEntity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsSerializer {

    /**
     * Brackets the families in one JSON array. Every family is written with the same format, and
     * an empty list produces an empty array.
     */
    public static void serializeProductFamilies(JsonWriter writer, List<ProductFamilyEntity> productFamilies, ProductFamilyEntityFormat productFamilyFormat) {
        writer.beginArray();
        for (ProductFamilyEntity family : productFamilies) {
            serializeProductFamily(writer, family, productFamilyFormat);
        }
        writer.endArray();
    }

    /**
     * Writes one family object. Scalar keys are each gated by a boolean flag, but the nested
     * arrays follow different rules. Properties need the productProperties flag and use the nested
     * productPropertiesFormat, whereas relations are written whenever productRelationsFormat is
     * non-null, with no boolean flag involved.
     */
    public static void serializeProductFamily(JsonWriter writer, ProductFamilyEntity productFamily, ProductFamilyEntityFormat productFamilyFormat) {
        writer.beginObject();

        if (productFamilyFormat.id) {
            writer.name("Id").value(productFamily.id);
        }
        if (productFamilyFormat.brandId) {
            writer.name("BrandId").value(productFamily.brandId);
        }
        if (productFamilyFormat.position) {
            writer.name("Position").value(productFamily.position);
        }
        if (productFamilyFormat.metadata) {
            writer.name("Metadata").value(productFamily.metadata);
        }
        if (productFamilyFormat.productProperties) {
            // The key name is emitted before the nested array so that the array becomes this key's
            // value.
            writer.name("ProductProperties");
            serializeProductProperties(writer, productFamily.ProductProperties, productFamilyFormat.productPropertiesFormat);
        }
        if (productFamilyFormat.productRelationsFormat != null) {
            writer.name("ProductRelations");
            serializeProductRelations(writer, productFamily.ProductRelations, productFamilyFormat.productRelationsFormat);
        }

        writer.endObject();
    }

    /**
     * Produces a bare array, so inside an object the caller must write the key first, as
     * serializeProductFamily does.
     */
    public static void serializeProductProperties(JsonWriter writer, List<ProductPropertyEntity> properties, ProductPropertyEntityFormat propertyFormat) {
        writer.beginArray();
        for (ProductPropertyEntity property : properties) {
            serializeProductProperty(writer, property, propertyFormat);
        }
        writer.endArray();
    }

    /**
     * Each flag set in propertyFormat adds exactly one key. With every flag cleared, the output is
     * an empty object.
     */
    public static void serializeProductProperty(JsonWriter writer, ProductPropertyEntity property, ProductPropertyEntityFormat propertyFormat) {
        writer.beginObject();
        if (propertyFormat.id) {
            writer.name("Id").value(property.id);
        }
        if (propertyFormat.productFamilyId) {
            writer.name("ProductFamilyId").value(property.productFamilyId);
        }
        if (propertyFormat.position) {
            writer.name("Position").value(property.position);
        }
        if (propertyFormat.type) {
            writer.name("Type").value(property.type);
        }
        if (propertyFormat.isOptional) {
            writer.name("IsOptional").value(property.isOptional);
        }
        if (propertyFormat.isCrossCulture) {
            writer.name("IsCrossCulture").value(property.isCrossCulture);
        }
        if (propertyFormat.detailLevel) {
            writer.name("DetailLevel").value(property.detailLevel);
        }
        if (propertyFormat.metadata) {
            writer.name("Metadata").value(property.metadata);
        }
        writer.endObject();
    }

    /**
     * Reads back the same key names that serializeProductProperty writes. Absent keys give 0,
     * false or an empty string, so a round trip restores only the keys that were written.
     */
    public static ProductPropertyEntity deserializeProductProperty(JSONObject json) {
        ProductPropertyEntity property = new ProductPropertyEntity();

        property.id = JsonUtility.optGuid(json, "Id");
        property.productFamilyId = JsonUtility.optGuid(json, "ProductFamilyId");
        property.position = json.optInt("Position");
        property.type = json.optInt("Type");
        property.isOptional = json.optBoolean("IsOptional");
        property.isCrossCulture = json.optBoolean("IsCrossCulture");
        property.detailLevel = json.optInt("DetailLevel");
        property.metadata = json.optString("Metadata");

        return property;
    }

    /**
     * Parses the text to an array and delegates, so both entry points share one element loop.
     */
    public static List<ProductPropertyEntity> deserializeProductProperties(String json) {
        JSONArray array = JsonUtility.parseToJsonArray(json);
        return deserializeProductProperties(array);
    }

    /**
     * Builds the list in array order, one property per index.
     */
    public static List<ProductPropertyEntity> deserializeProductProperties(JSONArray json) {
        List<ProductPropertyEntity> properties = new ArrayList<ProductPropertyEntity>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            properties.add(deserializeProductProperty(item));
        }

        return properties;
    }

    /**
     * Builds a category tree. Each SubCategories element is deserialized by a recursive call, so
     * nesting depth is bounded only by the input, and each Products element goes through
     * deserializeProduct.
     */
    public static ProductCategoryEntity deserializeProductCategory(JSONObject json) throws ParseException {
        ProductCategoryEntity productCategory = new ProductCategoryEntity();
        productCategory.id = JsonUtility.optGuid(json, "Id");
        productCategory.parentId = JsonUtility.optGuid(json, "ParentId");
        productCategory.productFamilyId = JsonUtility.optGuid(json, "ProductFamilyId");
        productCategory.logo = JsonUtility.optGuid(json, "Logo");
        productCategory.name = json.optString("Name");
        // The date is parsed only when the key is present and non-empty. A category without
        // CreatedDate keeps whatever createdDate the new entity starts with, and the parser is
        // never reached.
        String date = json.optString("CreatedDate");
        if (!TextUtils.isEmpty(date))
            productCategory.createdDate = DateTimeUtility.covertStringToDate(date);
        productCategory.enabled = json.optBoolean("Enabled");
        productCategory.position = json.optInt("Position");
        // A missing SubCategories key leaves subCategories as the new entity had it, while an
        // empty array yields a new empty list.
        JSONArray subCategoriesJson = json.optJSONArray("SubCategories");
        if (subCategoriesJson != null) {
            productCategory.subCategories = new ArrayList<ProductCategoryEntity>();
            for (int i = 0; i < subCategoriesJson.length(); i++) {
                JSONObject subCategoryJson = subCategoriesJson.optJSONObject(i);
                ProductCategoryEntity subCategory = deserializeProductCategory(subCategoryJson);
                productCategory.subCategories.add(subCategory);
            }
        }
        // Products follow the same rule. A missing key assigns no list, and a present key gives
        // one ProductEntity per element, in order.
        JSONArray productsJson = json.optJSONArray("Products");
        if (productsJson != null) {
            productCategory.products = new ArrayList<ProductEntity>();
            for (int i = 0; i < productsJson.length(); i++) {
                JSONObject productJson = productsJson.optJSONObject(i);
                ProductEntity product = deserializeProduct(productJson);
                productCategory.products.add(product);
            }
        }
        return productCategory;
    }

    /**
     * Parses the text to a JSONObject and delegates to the JSONObject overload.
     */
    public static ProductEntity deserializeProduct(String jsonProduct) throws ParseException {
        JSONObject jsonValue = JsonUtility.parseToJsonObject(jsonProduct);
        return deserializeProduct(jsonValue);
    }

    /**
     * Deserializes each element of the parsed array in order. A ParseException from any product's
     * dates ends the whole call, and no partial list is returned.
     */
    public static List<ProductEntity> deserializeProducts(String jsonArray) throws ParseException {
        List<ProductEntity> products = new ArrayList<ProductEntity>();
        JSONArray objProducts = JsonUtility.parseToJsonArray(jsonArray);
        for (int i = 0; i < objProducts.length(); i++) {
            JSONObject item = objProducts.optJSONObject(i);
            products.add(deserializeProduct(item));
        }
        return products;
    }

    /**
     * Reads one product together with its property values and relation values.
     */
    public static ProductEntity deserializeProduct(JSONObject jsonValue) throws ParseException {
        ProductEntity product = new ProductEntity();
        // These three collections are created before any key is read. A product with no Properties
        // or Relations key therefore still has empty, non-null collections, unlike the category
        // and family readers.
        product.properties = new ArrayList<ProductPropertyValueEntity>();
        product.propertieMap = new HashMap<Guid, ProductPropertyValueEntity>();
        product.relations = new ArrayList<ProductRelationValueEntity>();
        product.id = JsonUtility.optGuid(jsonValue, "Id");
        product.position = jsonValue.optInt("Position");
        product.productFamilyId = JsonUtility.optGuid(jsonValue, "ProductFamilyId");
        product.createdDate = DateTimeUtility.covertStringToDate(jsonValue.optString("CreatedDate"));
        product.enabled = jsonValue.optBoolean("Enabled");
        product.publishedDate = DateTimeUtility.covertStringToDate(jsonValue.optString("PublishedDate"));
        // The six scores are read as longs and default to 0 when absent.
        product.score0 = jsonValue.optLong("Score0");
        product.score1 = jsonValue.optLong("Score1");
        product.score2 = jsonValue.optLong("Score2");
        product.score3 = jsonValue.optLong("Score3");
        product.score4 = jsonValue.optLong("Score4");
        product.score5 = jsonValue.optLong("Score5");
        JSONArray objValueProperties = jsonValue.optJSONArray("Properties");
        if (objValueProperties != null) {
            for (int i = 0; i < objValueProperties.length(); i++) {
                JSONObject item = objValueProperties.optJSONObject(i);
                // Each property value is built inline from the same keys that
                // deserializeProductPropertyValue reads.
                ProductPropertyValueEntity propertyValue = new ProductPropertyValueEntity();
                propertyValue.id = JsonUtility.optGuid(item, "Id");
                propertyValue.binaryValueLength = item.optInt("BinaryValueLength");
                propertyValue.int64Value = item.optLong("Int64Value");
                propertyValue.stringValue = item.optString("StringValue");
                propertyValue.productId = JsonUtility.optGuid(item, "ProductId");
                propertyValue.propertyId = JsonUtility.optGuid(item, "PropertyId");
                product.properties.add(propertyValue);
                // The map is keyed by propertyId, so a value can be found by the property it
                // fills. If two entries share a propertyId, the list keeps both but the map keeps
                // only the later one. For example, entries A then B for property P leave
                // propertieMap.get(P) returning B.
                product.propertieMap.put(propertyValue.propertyId, propertyValue);
            }
        }
        // Relations arrive grouped: each element carries a relation Id and a Values array. The
        // groups are flattened, so product.relations gets one entry per value; two groups with 2
        // and 3 values give 5 entries.
        JSONArray objValueRelations = jsonValue.optJSONArray("Relations");
        if (objValueRelations != null) {
            for (int i = 0; i < objValueRelations.length(); i++) {
                JSONObject item = objValueRelations.optJSONObject(i);
                Guid relationId = JsonUtility.optGuid(item, "Id");
                JSONArray jsonArray = item.optJSONArray("Values");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject itemValue = jsonArray.optJSONObject(j);
                    ProductRelationValueEntity relationValue = new ProductRelationValueEntity();
                    relationValue.id = JsonUtility.optGuid(item, "Id");
                    relationValue.productId = JsonUtility.optGuid(item, "ProductId");
                    // Every value in a group shares the group's relation id, which is read once
                    // before the inner loop.
                    relationValue.relationId = relationId;
                    relationValue.targetProductFamilyId = JsonUtility.optGuid(item, "TargetProductFamilyId");
                    relationValue.targetProductId = JsonUtility.optGuid(item, "TargetProductId");
                    // Position, Information and Metadata are read from the individual value
                    // object.
                    relationValue.position = itemValue.optLong("Position");
                    relationValue.information = itemValue.optString("Information");
                    relationValue.metadata = itemValue.optString("Metadata");
                    product.relations.add(relationValue);
                }
            }
        }
        return product;
    }

    /**
     * Reads a family's scalar fields, then its nested property and relation arrays through the
     * list deserializers. A missing array leaves the matching list field unassigned rather than
     * empty.
     */
    public static ProductFamilyEntity deserializeProductFamily(JSONObject jsonValue) {
        ProductFamilyEntity family = new ProductFamilyEntity();
        family.id = JsonUtility.optGuid(jsonValue, "Id");
        family.brandId = JsonUtility.optGuid(jsonValue, "BrandId");
        family.position = jsonValue.optInt("Position");
        family.metadata = jsonValue.optString("Metadata");

        JSONArray properties = jsonValue.optJSONArray("ProductProperties");
        if (properties != null) {
            family.ProductProperties = deserializeProductProperties(properties);
        }
        JSONArray relations = jsonValue.optJSONArray("ProductRelations");
        if (relations != null) {
            family.ProductRelations = deserializeProductRelations(relations);
        }

        return family;
    }

    /**
     * Produces one family per array element, in array order.
     */
    public static List<ProductFamilyEntity> deserializeProductFamilies(JSONArray jsonArray) {
        List<ProductFamilyEntity> families = new ArrayList<ProductFamilyEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            families.add(deserializeProductFamily(json));
        }
        return families;
    }


    /**
     * Writes the relations as a bare array; serializeProductFamily supplies the ProductRelations
     * key first.
     */
    public static void serializeProductRelations(JsonWriter writer, List<ProductRelationEntity> relations, ProductRelationEntityFormat relationFormat) {
        writer.beginArray();
        for (ProductRelationEntity relation : relations) {
            serializeProductRelation(writer, relation, relationFormat);
        }
        writer.endArray();
    }

    /**
     * Writes one relation object with one key per set flag. It has the same shape as a property
     * object, except that there is no IsCrossCulture key and the type is sent as a number.
     */
    public static void serializeProductRelation(JsonWriter writer, ProductRelationEntity relation, ProductRelationEntityFormat relationFormat) {
        writer.beginObject();
        if (relationFormat.id) {
            writer.name("Id").value(relation.id);
        }
        if (relationFormat.productFamilyId) {
            writer.name("ProductFamilyId").value(relation.productFamilyId);
        }
        if (relationFormat.position) {
            writer.name("Position").value(relation.position);
        }
        if (relationFormat.type) {
            // The enum is written as the integer from getValue, which deserializeProductRelation
            // maps back. relation.type must be non-null whenever this flag is set.
            writer.name("Type").value(relation.type.getValue());
        }
        if (relationFormat.isOptional) {
            writer.name("IsOptional").value(relation.isOptional);
        }
        if (relationFormat.detailLevel) {
            writer.name("DetailLevel").value(relation.detailLevel);
        }
        if (relationFormat.metadata) {
            writer.name("Metadata").value(relation.metadata);
        }
        writer.endObject();
    }

    public static ProductRelationEntity deserializeProductRelation(JSONObject json) {
        ProductRelationEntity relation = new ProductRelationEntity();

        relation.id = JsonUtility.optGuid(json, "Id");
        relation.productFamilyId = JsonUtility.optGuid(json, "ProductFamilyId");
        relation.position = json.optInt("Position");
        // Type arrives as an integer and is matched against the two enum values. An integer that
        // matches neither leaves relation.type as the new entity had it.
        int type = json.optInt("Type");
        if (ProductRelationType.Single.getValue() == type) {
            relation.type = ProductRelationType.Single;
        } else if (ProductRelationType.Multiple.getValue() == type) {
            relation.type = ProductRelationType.Multiple;
        }
        relation.isOptional = json.optBoolean("IsOptional");
        relation.detailLevel = json.optInt("DetailLevel");
        relation.metadata = json.optString("Metadata");
        return relation;
    }

    /**
     * Deserializes each element in array order into a new list.
     */
    public static List<ProductRelationEntity> deserializeProductRelations(JSONArray json) {
        List<ProductRelationEntity> relations = new ArrayList<ProductRelationEntity>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            relations.add(deserializeProductRelation(item));
        }
        return relations;
    }

    /**
     * Reads one property value using the same keys as the inline loop in deserializeProduct.
     * Absent numbers become 0, and an absent StringValue becomes an empty string.
     */
    public static ProductPropertyValueEntity deserializeProductPropertyValue(JSONObject json) {
        ProductPropertyValueEntity productPropertyValueEntity = new ProductPropertyValueEntity();

        productPropertyValueEntity.id = JsonUtility.optGuid(json, "Id");
        productPropertyValueEntity.propertyId = JsonUtility.optGuid(json, "PropertyId");
        productPropertyValueEntity.productId = JsonUtility.optGuid(json, "ProductId");
        productPropertyValueEntity.int64Value = json.optLong("Int64Value");
        productPropertyValueEntity.stringValue = json.optString("StringValue");
        productPropertyValueEntity.binaryValueLength = json.optInt("BinaryValueLength");

        return productPropertyValueEntity;
    }

    /**
     * Builds a filter request as a JSON object with optional PropertyFilters and RelationFilters
     * arrays, and returns the finished string.
     */
    public static String serializeProductFilterCollection(ProductFilterCollection productFilterCollection) {
        List<ProductPropertyFilter> propertyFilters = productFilterCollection.propertyFilters;
        List<ProductRelationFilter> relationFilters = productFilterCollection.relationFilters;
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        // A null or empty list drops the key altogether, so a collection with neither kind of
        // filter serializes as an empty object.
        if (propertyFilters != null && propertyFilters.size() > 0) {
            writer.name("PropertyFilters");
            writer.beginArray();
            for (ProductPropertyFilter filter : propertyFilters) {
                writer.beginObject();
                writer.name("PropertyId").value(filter.propertyId);
                // Each value list is written only when non-null. A non-null empty list still
                // becomes an empty array, so null and empty produce different requests. A filter
                // with only stringValues set gives an object with just PropertyId and
                // StringValues.
                if (filter.int64Values != null) {
                    writer.name("Int64Values");
                    writer.beginArray();
                    for (long int64Value : filter.int64Values)
                        writer.value(int64Value);
                    writer.endArray();
                }
                if (filter.stringValues != null) {
                    writer.name("StringValues");
                    writer.beginArray();
                    for (String stringValue : filter.stringValues)
                        writer.value(stringValue);
                    writer.endArray();
                }
                if (filter.guidValues != null) {
                    writer.name("GuidValues");
                    writer.beginArray();
                    for (Guid guidValue : filter.guidValues)
                        writer.value(guidValue);
                    writer.endArray();
                }
                writer.endObject();
            }
            writer.endArray();
        }

        // Relation filters follow the same rule. For example, one filter whose targetProductIds is
        // null yields RelationFilters holding a single object with only RelationId. No
        // PropertyFilters key appears when that list is null or empty.
        if (relationFilters != null && relationFilters.size() > 0) {
            writer.name("RelationFilters");
            writer.beginArray();
            for (ProductRelationFilter filter : relationFilters) {
                writer.beginObject();
                writer.name("RelationId").value(filter.relationId);
                if (filter.targetProductIds != null) {
                    writer.name("TargetProductIds");
                    writer.beginArray();
                    for (Guid targetProductId : filter.targetProductIds)
                        writer.value(targetProductId);
                    writer.endArray();
                }
                writer.endObject();
            }
            writer.endArray();
        }
        writer.endObject();
        return writer.close();
    }
}
