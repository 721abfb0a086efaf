/*
 * Sample tag that binds a fixed test string and renders its body once.
 */
package cn.welnera.web.components.beetl.tag;

public class TestTag extends AbstractTag<TestTag> {

	@Override
	public void render() {
		/**
		 * 绑定数据
		 */
		binds("自定义标签测试");
		/**
		 * 渲染body体内容
		 */
		doBodyRender();
	}
}
