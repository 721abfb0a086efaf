/*
 * Extends Shiro's filter factory bean with helpers that register filters and URL chain
 * definitions. The filter map is handed to ApplicationContextUtil twice: once when the application
 * context is set, and again in afterPropertiesSet. Spring calls setApplicationContext before
 * afterPropertiesSet, so filters added after these callbacks do not go through either step.
 */
package cn.welnera.web.components.shiro;

import cn.welnera.web.components.spring.ApplicationContextUtil;

import javax.servlet.Filter;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SimpleShiroFilterFactoryBean extends ShiroFilterFactoryBean implements ApplicationContextAware, InitializingBean {
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ApplicationContextUtil.inject(getFilters(),applicationContext);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        ApplicationContextUtil.init(getFilters());
    }

    public void addFilter(String definition,Filter filter){
        getFilters().put(definition,filter);
    }

    /**
     * The definition may name filters registered through addFilter or Shiro's built-in filter
     * names.
     */
    public void addFilterChain(String antPath,String definition){
        getFilterChainDefinitionMap().put(antPath,definition);
    }
    public void addFilterChain(String antPath,String definition,Filter filter){
        getFilterChainDefinitionMap().put(antPath,definition);
        getFilters().put(definition,filter);
    }
}
