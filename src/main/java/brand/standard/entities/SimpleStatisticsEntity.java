/*
 * One statistics row of a brand for a date, with an object type, three object ids and two counts.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class SimpleStatisticsEntity {
	public Guid brandId;

	public Date date;

	public long objectType;

	public Guid objectId1;

	public Guid objectId2;

	public Guid objectId3;

	public long count1;

	public long count2;
}
