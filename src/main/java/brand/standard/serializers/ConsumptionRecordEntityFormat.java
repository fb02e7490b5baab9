/*
 * One flag per field of a consumption record: the account, points change, product and price
 * fields, and the dates. All seventeen start false, so a new instance selects nothing. There is no
 * nested format, so the caller sets exactly the flags it wants.
 */
package brand.standard.serializers;

public class ConsumptionRecordEntityFormat {
    public boolean Id = false;

    public boolean AccountId = false;

    public boolean AccountVisible = false;

    public boolean Name = false;

    public boolean Description = false;

    public boolean PointsDelta = false;

    public boolean PointsAfterConsumption = false;

    public boolean ProductFamilyId = false;

    public boolean ProductId = false;

    public boolean ProductSku = false;

    public boolean ProductDescription = false;

    public boolean ListPrice = false;

    public boolean TransactionPrice = false;

    public boolean CostPrice = false;

    public boolean ConsumptionDate = false;

    public boolean CreatedDate = false;

    public boolean Metadata = false;
}
