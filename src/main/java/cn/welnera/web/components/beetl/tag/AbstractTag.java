/*
 * Base for Beetl tags that act as their own TagFactory, handing out a clone for each render.
 */
package cn.welnera.web.components.beetl.tag;

import org.beetl.core.tag.GeneralVarTagBinding;
import org.beetl.core.tag.TagFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTag<T extends AbstractTag<T>> extends GeneralVarTagBinding implements TagFactory, Cloneable {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 每次渲染用一个副本：标签带有渲染状态，不能在线程间共用；注入的字段随副本保留
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T createTag() {
		try {
			return (T) clone();
		} catch (CloneNotSupportedException e) {
			// createTag declares no checked exception, so a clone failure is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
