package brand.standard.entities;

import android.common.log.Logger;

/**
 * Type of the social network account held in an account's socialNetwork0..4 slots. The codes are
 * the SocialNetworkNType numbers in JSON; NONE marks an empty slot.
 */

public class AccountSocialNetworkType {

	public final static AccountSocialNetworkType NONE = new AccountSocialNetworkType(0);

	public final static AccountSocialNetworkType SINA_WEIBO = new AccountSocialNetworkType(1);

	public final static AccountSocialNetworkType TENCENT_WEIBO = new AccountSocialNetworkType(2);

	public final static AccountSocialNetworkType QQ = new AccountSocialNetworkType(3);

	public final static AccountSocialNetworkType WECHAT = new AccountSocialNetworkType(4);

	private final int value;

	private AccountSocialNetworkType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}

	public static AccountSocialNetworkType valueOf(int type) {
		AccountSocialNetworkType sType = AccountSocialNetworkType.NONE;
		if (type == NONE.value) {
			sType = AccountSocialNetworkType.NONE;
		} else if (type == SINA_WEIBO.value) {
			sType = AccountSocialNetworkType.SINA_WEIBO;
		} else if (type == TENCENT_WEIBO.value) {
			sType = AccountSocialNetworkType.TENCENT_WEIBO;
		} else if (type == QQ.value) {
			sType = AccountSocialNetworkType.QQ;
		} else if (type == WECHAT.value) {
			sType = AccountSocialNetworkType.WECHAT;
		} else {
			Logger.error("AccountSocialNetworkType.valueOf", "Unknown AccountSocialNetworkType:" + String.valueOf(type));
		}
		return sType;
	}
}
