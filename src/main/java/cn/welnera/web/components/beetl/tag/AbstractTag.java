package cn.welnera.web.components.beetl.tag;

import org.beetl.core.tag.GeneralVarTagBinding;
import org.beetl.core.tag.TagFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTag<T extends AbstractTag<T>> extends GeneralVarTagBinding implements TagFactory {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@SuppressWarnings("unchecked")
	@Override
	public T createTag() {
		return (T) this;
	}
}
