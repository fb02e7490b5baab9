/*
 * Plain data holder with public fields for one organization node: its ids, a parent link, contact
 * details and a leaf flag.
 */
package com.garmedor.directory.entity;

import android.common.Guid;

public class OrganizationEntity
{
	/**
	 * 所属公司
	 */
	public Guid corporationId;
	
	/**
	 * 部门Id
	 */
	public Guid id;
	
	/**
	 * 父部门
	 */
	public Guid parentId;
	
	/**
	 * 部门名称
	 */
	public String name;
	
	/**
	 * 电话
	 */
	public String fixedPhone;
	
	/**
	 * 部门邮箱
	 */
	public String email;
	
	/**
	 * 部门地址
	 */
	public String address;
	
	/**
	 * 是否叶子节点
	 */
	public boolean isLeaf;
}
