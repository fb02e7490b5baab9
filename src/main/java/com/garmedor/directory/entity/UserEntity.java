/*
 * Carries one user's directory data as public fields and also serves as a Comparator that orders
 * users by a pinyin sort key derived from their name.
 */
package com.garmedor.directory.entity;

import android.common.ChinesePinyinUtility;
import android.common.Guid;

import java.util.Comparator;

public class UserEntity implements Comparator<UserEntity>
{
	/**
	 * Id
	 */
	public Guid id;

	/**
	 * 头像的logoId
	 */
	public Guid portraitId;

	/**
	 * 所属公司Id
	 */
	public Guid corporationId;

	/**
	 * 上级主管Id
	 */
	public Guid managerUserId;

	/**
	 * 所属组织结构Id
	 */
	public Guid organizationId;

	/**
	 * 当前用户在组织结构里的顺序
	 */
	public float orderInOrganization;

	/**
	 * 用户名称
	 */
	public String name;

	public String englishName;

	/**
	 * 职务
	 */
	public String position;

	/**
	 * 职位
	 */
	public String title;

	/**
	 * 办公地址
	 */
	public String officeAddress;

	/**
	 * 办公电话
	 */
	public String officeTel;

	/**
	 * 家庭电话
	 */
	public String homeTel;

	/**
	 * 手机号码
	 */
	public String mobile;

	/**
	 * 邮箱地址
	 */
	public String email;

	/**
	 * 是否禁用
	 */
	public boolean disabled;
	/**
	 * 性别
	 */
	public UserGender gender;

	/**
	 * 身份证号码
	 */
	public String citizenIdNumber = "";

	/**
	 * 域名
	 */
	public String domain = "";

	/**
	 * 域用户名
	 */
	public String domainUserName = "";

	/**
	 * 个人情绪签名
	 */
	public String emotionSignature;

	/**
	 * 情绪图片位置JSON
	 */
	public String emotionImagesJson;

	/**
	 * Shared by all instances and used by both methods below, so both produce the same key for the
	 * same name.
	 */
	private static ChinesePinyinUtility chinesePinyinUtility = new ChinesePinyinUtility();
	public String generateQueryString()
	{
		// Returns the same key that compare sorts by.
		return chinesePinyinUtility.getSortKey(this.name);
	}
	/**
	 * Ignores this instance's own fields, so any UserEntity can serve as the comparator. Keys are
	 * recomputed on every comparison and ordered with String.compareTo.
	 */
	@Override
	public int compare(UserEntity user1, UserEntity user2)
	{
		String key1 = chinesePinyinUtility.getSortKey(user1.name);
		String key2 = chinesePinyinUtility.getSortKey(user2.name);
		return key1.compareTo(key2);
	}
}
