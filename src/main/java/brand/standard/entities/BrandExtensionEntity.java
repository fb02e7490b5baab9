package brand.standard.entities;

import android.common.Guid;

/**
 * Extension of a brand; in JSON its keys sit in the brand's own object.
 */
public class BrandExtensionEntity {
	public String alias;

	public Guid appId;

	public String capability;

	public String portalLayout;
}
