package cn.welnera.web.components.beetl.menu.common;

import java.util.List;

/**
 * Supplies the menus for a login account. MenuTag treats null and an empty list alike.
 */
public interface MenuProvider {

	/**
	 * 获取菜单
	 * 
	 * @param account 登录账号
	 * @return
	 */
	public List<MenuEntity> getMenus(String account);
}
