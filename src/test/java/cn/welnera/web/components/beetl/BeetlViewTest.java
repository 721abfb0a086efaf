/*
 * Renders Beetl templates loaded from the classpath beetl/ folder through the Spring view
 * resolver. It checks that each kind of registration on BeetlGroupUtilConfigurationBean works
 * inside a template: shared variables, type formats, virtual attributes, named formats, functions,
 * a function package and tag factories. Every render gets the same model of a Permission, a
 * Permission array and a one-entry map. The trimmed output is compared with a fixed string.
 */
package cn.welnera.web.components.beetl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.welnera.web.components.beetl.format.*;
import cn.welnera.web.components.beetl.fun.*;
import cn.welnera.web.components.beetl.menu.*;
import cn.welnera.web.components.beetl.menu.common.*;
import cn.welnera.web.components.beetl.tag.TestTag;
import cn.welnera.web.components.spring.permission.Permission;
import java.util.*;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.ext.spring.BeetlSpringViewResolver;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.*;
import org.springframework.mock.web.*;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;

@SpringJUnitWebConfig
class BeetlViewTest {
	@Configuration
	static class Cfg {
		@Bean
		MenuProvider menuProvider() {
			// Only account u1 gets a menu, A then B. Any other account gets null, which the
			// helpers output shows as the empty-menu text.
			return a -> "u1".equals(a) ? Arrays.asList(menu("A"), menu("B")) : null;
		}

		@Bean
		MenuTag menuTag() {
			return new MenuTag();
		}

		@Bean
		BeetlGroupUtilConfigurationBean beetl(MenuTag menuTag) {
			BeetlGroupUtilConfigurationBean b = new BeetlGroupUtilConfigurationBean();
			b.setResourceLoader(new ClasspathResourceLoader("beetl/"));
			// Sets the HTML tag prefix to w:, so templates write their tags as <w:name>.
			b.putPropertie("HTML_TAG_FLAG", "w:");
			b.putSharedVar("site", "S");
			// A Permission is rendered through its description, which is why Permission.VIEW
			// prints as 查看 in the registrations output.
			b.registerTypeFormat(Permission.class, (d, p) -> ((Permission) d).getDesc());
			// The second argument is put in front of the permission key. For VIEW the
			// registrations output shows kview.
			b.registerVirtualClassAttribute(Permission.class, (o, a, c) -> a + ((Permission) o).getKey());
			b.registerFormat("img", new ImageFormat());
			b.registerFormat("st", new StatusFormat());
			b.registerFunction("checked", new FormCheckFunction());
			b.registerFunction("selected", new FormSelectFunction());
			b.registerFunction("menu", new MenuFunction());
			b.registerFunctionPackage("s", new StringUtil());
			b.registerTagFactory("test", new TestTag());
			// Registers the context's MenuTag bean rather than a new instance, so whatever the
			// context sets on that bean applies when templates use the menu tag.
			b.registerTagFactory("menu", menuTag);
			return b;
		}

		@Bean
		BeetlSpringViewResolver viewResolver(BeetlGroupUtilConfigurationBean config) {
			BeetlSpringViewResolver r = new BeetlSpringViewResolver();
			r.setConfig(config);
			// View names get the .html suffix and are looked up through the classpath loader
			// rooted at beetl/.
			r.setSuffix(".html");
			return r;
		}
	}

	static MenuEntity menu(String name) {
		MenuEntity m = new MenuEntity();
		m.setName(name);
		return m;
	}

	@Autowired
	BeetlSpringViewResolver resolver;

	String render(String view) throws Exception {
		Map<String, Object> model = new HashMap<>();
		model.put("p", Permission.VIEW);
		model.put("ps", Permission.array("manage,view,manage"));
		model.put("m", Collections.singletonMap("a", 1));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		resolver.resolveViewName(view, Locale.ROOT).render(model, new MockHttpServletRequest(), resp);
		// Trimming keeps whitespace around the template body from affecting the comparisons.
		return resp.getContentAsString().trim();
	}

	@Test
	void rendersWithEveryRegistration() throws Exception {
		assertEquals("S|查看|kview|/down/thumb/a.png|checked|true|自定义标签测试", render("registrations"));
	}

	@Test
	void helpers() throws Exception {
		// The lines are joined with \n, so each line of the expected text matches one line of the
		// helpers template's output.
		assertEquals(String.join("\n", "checked||checked|selected|", "layui-this|layui-nav-itemed|none", "b|bc|3",
				"/down/thumb/a.png|/down/image/a.png|/assets/img/avatar.png|/assets/img/default.png|http://h/a|https://h/a",
				"{\"a\":1}|", "A;B;|菜单为空!", "A(AB)B(AB)"), render("helpers"));
	}
}
