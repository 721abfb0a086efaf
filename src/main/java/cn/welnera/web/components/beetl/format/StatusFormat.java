/*
 * Beetl format where null data gives null, a missing pattern returns the data unchanged, pattern
 * json gives fastjson JSON text, and any other pattern gives an empty string.
 */
package cn.welnera.web.components.beetl.format;

import com.alibaba.fastjson.JSON;

import org.beetl.core.Format;

public class StatusFormat implements Format {
	@Override
	public Object format(Object data, String pattern) {
		if (data == null)
			return null;
		if (pattern == null)
			return data;
		switch (pattern) {
		case "json":
			return json(data);
		default:
			return "";
		}
	}

	private String json(Object data) {
		return JSON.toJSONString(data);
	}

}
