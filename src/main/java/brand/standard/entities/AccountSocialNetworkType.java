package brand.standard.entities;

/**
 * Type of the social network account held in an account's socialNetwork0..4 slots. The codes are
 * the SocialNetworkNType numbers in JSON; NONE marks an empty slot, and valueOf keeps any other code
 * as it came so that it is written back unchanged.
 */

public class AccountSocialNetworkType {

	public final static AccountSocialNetworkType NONE = new AccountSocialNetworkType(0);

	private final int value;

	private AccountSocialNetworkType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}

	public static AccountSocialNetworkType valueOf(int type) {
		return type == NONE.value ? NONE : new AccountSocialNetworkType(type);
	}
}
