/*
 * Holds one custom permission name as a constant in a nested permission class.
 */
package com.example.youhuishe;

/**
 * 
 * 此类描述的是： Manifest
 */
@SuppressWarnings("hiding")
public final class Manifest {
	public static final class permission {
		// 自定义权限名称
		public static final String JPUSH_MESSAGE = "com.example.youhuishe.permission.JPUSH_MESSAGE";
	}
}
