/*
 * Eight field flags for a simple statistics row, from BrandId to Count2. Each starts false until a
 * caller sets it.
 */
package brand.standard.serializers;

public class SimpleStatisticsEntityFormat {
    public boolean BrandId = false;

    public boolean Date = false;

    public boolean ObjectType = false;

    public boolean Object1 = false;

    public boolean Object2 = false;

    public boolean Object3 = false;

    public boolean Count1 = false;

    public boolean Count2 = false;
}
