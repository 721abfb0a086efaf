/*
 * Pushes the application context into objects that Spring did not create, and runs
 * afterPropertiesSet on them. Both methods walk nested Iterables and Map values recursively, so a
 * whole collection of beans can be prepared in one call.
 */
package cn.welnera.web.components.spring;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationContextUtil {
   	@SuppressWarnings("unchecked")
	public static <E> void inject(final E bean, final ApplicationContext applicationContext) throws BeansException {
   		// An object that is itself ApplicationContextAware is not also searched as a collection.
   		// Null and other objects fall through and are left alone.
   		if(bean instanceof ApplicationContextAware) {
   			((ApplicationContextAware)bean).setApplicationContext(applicationContext);
   		}else if(bean instanceof Iterable) {
			for (Object _bean : (Iterable<?>) bean) {
				inject(_bean, applicationContext);
			}
		}else if(bean instanceof Map) {
			// Only map values are visited; keys are ignored.
			for (Object _bean : ((Map<?,?>) bean).values()) {
				inject(_bean, applicationContext);
			}
		}
	}
   	
   	@SuppressWarnings("unchecked")
	public static <E> void init(final E bean) throws Exception {
   		if(bean instanceof InitializingBean) {
   			((InitializingBean)bean).afterPropertiesSet();
   		}else if(bean instanceof Iterable) {
			for (Object _bean : (Iterable<?>) bean) {
				init(_bean);
			}
		}else if(bean instanceof Map) {
			for (Object _bean : ((Map<?,?>) bean).values()) {
				init(_bean);
			}
		}
	}
}
