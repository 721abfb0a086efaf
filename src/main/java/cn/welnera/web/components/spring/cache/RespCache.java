/*
 * A map of response values that carries its own expiry time, fixed at construction as now plus the
 * interval in milliseconds. valid() is true strictly before that moment.
 */
package cn.welnera.web.components.spring.cache;

import java.io.Serializable;
import java.util.HashMap;

public class RespCache extends HashMap<String, Object> implements Serializable {
	private static final long serialVersionUID = -41758129311229646L;

	private long expired;

	public RespCache(long interval) {
		expired = System.currentTimeMillis() + interval;
	}

	public boolean valid() {
		return expired > System.currentTimeMillis();
	}
}
