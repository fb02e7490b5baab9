/*
 * Mutable record of one member account with public fields and no behavior: profile data, five
 * social network slots, numbered custom fields, points, permissions and metadata text.
 */
package brand.standard.entities;

import android.common.Guid;

import java.util.Date;

/**
 * A brand's member account. A new entity is the base that AccountSerializer.deserializeAccount
 * fills when no original is given: ids start as Guid.empty and the social network types as NONE.
 */
public class AccountEntity {
	/**
	 * Guid.empty rather than null, so isEmpty can be called on the ids of a new entity without a
	 * null check.
	 */
	public Guid id = Guid.empty;

	public Guid brandId = Guid.empty;

	public String fullName;

	public int gender;

	public String phone;

	public String email;

	public String citizenIdNumber;

	public String address;

	public Guid portrait = Guid.empty;

	public String photos;

	/**
	 * Slot N's type and account go together; slots run from 0 to 4, and a new entity has all five
	 * types at NONE with null account strings.
	 */
	public AccountSocialNetworkType socialNetwork0Type = AccountSocialNetworkType.NONE;

	/**
	 * Null in a new entity, even though the type beside it is non-null.
	 */
	public String socialNetwork0Account;

	public AccountSocialNetworkType socialNetwork1Type = AccountSocialNetworkType.NONE;

	public String socialNetwork1Account;

	public AccountSocialNetworkType socialNetwork2Type = AccountSocialNetworkType.NONE;

	public String socialNetwork2Account;

	public AccountSocialNetworkType socialNetwork3Type = AccountSocialNetworkType.NONE;

	public String socialNetwork3Account;

	public AccountSocialNetworkType socialNetwork4Type = AccountSocialNetworkType.NONE;

	public String socialNetwork4Account;

	/**
	 * Ten custom strings, numbered from 0 to 9; their meaning is not fixed here, and they start
	 * null.
	 */
	public String customString0;

	public String customString1;

	public String customString2;

	public String customString3;

	public String customString4;

	public String customString5;

	public String customString6;

	public String customString7;

	public String customString8;

	public String customString9;

	/**
	 * Six custom integers, numbered from 0 to 5, which start at 0.
	 */
	public int customInteger0;

	public int customInteger1;

	public int customInteger2;

	public int customInteger3;

	public int customInteger4;

	public int customInteger5;

	/**
	 * A long that starts at 0.
	 */
	public long points;

	public Date createdDate;

	public long permissions;

	public String metadata;
}
