/*
 * Nine field flags for a news entry, covering its family, type, icon, begin and end dates,
 * position and enabled state. Each starts false.
 */
package brand.standard.serializers;

public class NewsEntityFormat {
    public boolean Id = false;

    public boolean NewsFamilyId = false;

    public boolean Type = false;

    public boolean Icon = false;

    public boolean BeginDate = false;

    public boolean EndDate = false;

    public boolean CreatedDate = false;

    public boolean Position = false;

    public boolean Enabled = false;
}
