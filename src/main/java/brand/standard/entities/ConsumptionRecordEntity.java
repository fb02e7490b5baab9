/*
 * Plain record of one consumption on an account, with product fields, three prices as longs,
 * pointsDelta and pointsAfterConsumption, and consumption and creation dates, with no logic.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class ConsumptionRecordEntity {
	public Guid id;

	public Guid accountId;

	public boolean accountVisible;

	public String name;

	public String description;

	public long pointsDelta;

	public long pointsAfterConsumption;

	public Guid productFamilyId;

	public Guid productId;

	public String productSku;

	public String productDescription;

	public long listPrice;

	public long transactionPrice;

	public long costPrice;

	public Date consumptionDate;

	public Date createdDate;

	public String metadata;
}
