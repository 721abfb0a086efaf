/*
 * Two permission levels keyed by the strings "view" and "manage". Helpers convert between
 * comma-separated key strings and deduplicated Permission arrays.
 */
package cn.welnera.web.components.spring.permission;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.welnera.database.BaseEnum;

public enum Permission implements BaseEnum<String> {
	VIEW("view", "查看"),MANAGE("manage", "管理");
	
	private String key;
	private String desc;
	
	Permission(String key, String desc) {
		this.desc = desc;
		this.key = key;
	}
	
	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public boolean eq(String key) {
		return StrUtil.equals(key, this.key);
	}
	
	public boolean has(String identity) {
		// This is a substring test. For example, VIEW.has("view,manage") is true, while a null or
		// empty identity gives false.
		return StrUtil.isNotEmpty(identity) && identity.indexOf(key) > -1;
	}
	
	public static boolean has(Permission permission, Permission... permissions) {
		return permission != null && ArrayUtil.contains(permissions, permission);
	}
	
	public String parts(String identity) {
		// For example, VIEW.parts("user") gives "user:view".
		return identity + ":" + key;
	}

	public static Permission parse(String key) {
		for (Permission temp : values()) {
			if (temp.eq(key)) {
				return temp;
			}
		}
		return null;
	}
	
	public static Permission[] array(String roles) {
		// Unknown keys parse to null and stay in the array, because has rejects a null permission
		// and so repeated never treats null as a duplicate.
		if(roles == null  || roles.isEmpty()) return null;
		String[] permissions = StrUtil.split(roles, ",");
		Permission[] temp = new Permission[permissions.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = Permission.parse(permissions[i]);
		}
		return repeated(temp);
	}
	
	public static String array(Permission... permissions) {
		if (ArrayUtil.isEmpty(permissions)) return null;
		StringBuilder builder = new StringBuilder();
		for(Permission temp : repeated(permissions)) {
			// Each key is prefixed with a comma and the leading comma is removed afterwards. For
			// example, (VIEW, MANAGE) gives "view,manage".
			builder.append(",").append(temp.key);
		}
		if (StrUtil.isNotEmpty(builder)) {
			return builder.deleteCharAt(0).toString();
		}
		return null;
	}
	
	public static Permission[] repeated(Permission... permissions) {
		Permission[] temp = new Permission[permissions.length];
		int i=0;
		for (Permission permission : permissions) {
			// Keeps the first occurrence in input order: (MANAGE, VIEW, MANAGE) becomes (MANAGE,
			// VIEW). The second loop trims the unused slots.
			if(!has(permission, temp)) {
				temp[i++] = permission;
			}
		}
		Permission[] answer = new Permission[i];
		for (int j = 0; j < answer.length; j++) {
			answer[j] = temp[j];
		}
		return answer;
	}

	@Override
	public String toString() {
		return this.key;
	}
}
