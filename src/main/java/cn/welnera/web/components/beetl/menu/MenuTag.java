/*
 * Beetl tag that loads the menus for its account attribute from the injected MenuProvider and
 * renders its body once per menu, bound to that menu. A null or empty list renders the body once,
 * bound to a message string.
 */
package cn.welnera.web.components.beetl.menu;

import cn.welnera.web.components.beetl.menu.common.MenuEntity;
import cn.welnera.web.components.beetl.menu.common.MenuProvider;
import cn.welnera.web.components.beetl.tag.AbstractTag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class MenuTag extends AbstractTag<MenuTag> {

	@Autowired
	private MenuProvider mMenuProvider;

	@Override
	public void render() {
		String account = String.valueOf(getAttributeValue("account"));
		List<MenuEntity> menus = mMenuProvider.getMenus(account);
		if (menus == null || menus.isEmpty()) {
			binds("菜单为空!");
			doBodyRender();
			return;
		}
		for (MenuEntity menu : menus) {
			binds(menu);
			doBodyRender();
		}
	}
}
