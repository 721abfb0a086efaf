/*
 * Turns any handler exception into a ModelAndView. It logs the exception, then returns null for
 * excluded types so later resolvers can try. Otherwise it builds a message model for URIs ending
 * in .json, or a view model for everything else. Views and messages are found by walking the
 * exception's superclass chain, so the closest registered class wins.
 */
package cn.welnera.web.components.spring;

import cn.hutool.core.util.StrUtil;
import cn.welnera.exception.ExceptionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class UniversallyExceptionResolver implements HandlerExceptionResolver, Ordered {
	
	private static final Logger logger = LoggerFactory.getLogger(UniversallyExceptionResolver.class);

	/**
	 * Maps an exception class to a fixed message for .json requests. Lookup is by exact class
	 * while walking up the superclass chain, so interfaces are never matched.
	 */
	private Map<Class<? extends Exception>, String> exceptionMessages = new HashMap<>();
	private Map<Class<? extends Exception>, String> exceptionMappings = new HashMap<>();
	/**
	 * Matched with isAssignableFrom, so excluding a class also excludes all of its subclasses.
	 */
	private List<Class<? extends Exception>> exceptionExcluded = new ArrayList<>();
	private String defaultErrorView = null; 
	private boolean showException = true;
	/**
	 * The default of Integer.MAX_VALUE puts this resolver last among ordered resolvers.
	 */
	private int order = Integer.MAX_VALUE;
	
	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) {
		// With showException on, the full stack trace is logged. Otherwise only the message is
		// written, and only when debug logging is enabled.
		if (logger.isErrorEnabled() && showException) {
			logger.error(ex.getMessage(), ex);
		} else if (logger.isDebugEnabled()) {
			logger.error(ex.getMessage());
		}
		if(excludedException(ex)) {
			// Null tells Spring this resolver did not handle the exception, so the next resolver
			// in order is consulted.
			return null;
		}
		if (isJsonReq(request)) {
			return getModelAndView1(ex, request);
		}
		return getModelAndView0(ex, request);
	}

	@Override
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isShowException() {
		return showException;
	}

	public void setShowException(boolean showException) {
		this.showException = showException;
	}

	public void setDefaultErrorView(String defaultErrorView) {
		this.defaultErrorView = defaultErrorView;
	}

	public void addExceptionMessage(Class<? extends Exception> exception, String message) {
		exceptionMessages.put(exception, message);
	}

	public void addExceptionMapping(Class<? extends Exception> exception, String view) {
		exceptionMappings.put(exception, view);
	}

	public void addExceptionExcluded(Class<? extends Exception> exceptionExcluded) {
		this.exceptionExcluded.add(exceptionExcluded);
	}
		
	protected boolean excludedException(Exception ex) {
		for (Class<?> clazz : exceptionExcluded) {
			if (isAssignableException(clazz, ex)) {
				return true;
			}
		}
		return false;
	}
	
	protected ModelAndView getModelAndView0(Exception ex, HttpServletRequest req) {
		ModelAndView modelAndView =  new ModelAndView();
		// 从异常自身类型逐级向上找，最具体的映射优先
		for (Class<?> clazz = ex.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			// For example, with only RuntimeException mapped, an IllegalArgumentException checks
			// its own class first, then RuntimeException, and uses that view.
			if (exceptionMappings.containsKey(clazz)) {
				modelAndView.setViewName(exceptionMappings.get(clazz));
				modelAndView.addObject("httpUrl", httpUrl(req));
				modelAndView.addObject("method", method(req));
				modelAndView.addObject("ex", ex);
				return modelAndView;
			}
		}
		// When nothing in the chain is mapped, this falls back to defaultErrorView, which stays
		// null unless it was set.
		modelAndView.setViewName(defaultErrorView);
		modelAndView.addObject("httpUrl", httpUrl(req));
		modelAndView.addObject("method", method(req));
		modelAndView.addObject("ex", ex);
		return modelAndView;
	}
	
	protected ModelAndView getModelAndView1(Exception ex, HttpServletRequest req) {
		ModelAndView modelAndView =  new ModelAndView();
		for (Class<?> clazz = ex.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			if (exceptionMessages.containsKey(clazz)) {
				modelAndView.addObject("message",exceptionMessages.get(clazz));
				// The code always comes from ExceptionUtil, even when the message comes from the
				// map.
				modelAndView.addObject("code",ExceptionUtil.getCode(ex));
				return modelAndView;
			}
		}
		modelAndView.addObject("message",ExceptionUtil.getMessage(ex));
		modelAndView.addObject("code",ExceptionUtil.getCode(ex));
		return modelAndView;
	}
 
	private static String httpUrl(HttpServletRequest req) {
		return req.getRequestURI();
	}
	
	private static String method(HttpServletRequest req) {
		return req.getMethod();
	}
	
	private static boolean isJsonReq(HttpServletRequest request) {
		// Only the path is checked, so a .json suffix alone marks a request as JSON.
		return StrUtil.endWith(request.getRequestURI(), ".json");
	}
	
	private static boolean isAssignableException(Class<?> c, Exception ex) {
		return c.isAssignableFrom(ex.getClass());
	}
}
