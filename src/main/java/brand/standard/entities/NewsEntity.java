/*
 * Plain record of one news item with begin, end and creation dates, a position, an enabled flag
 * and a title.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

public class NewsEntity {
	public Guid id;

	public Guid newsFamilyId;

	public int type;

	public Guid icon;

	public Date beginDate;

	public Date endDate;

	public Date createdDate;

	public int position;

	public boolean enabled;

	public String title;
}
