/*
 * Beetl format that turns an image reference into a URL for templates. The public format picks a
 * path prefix and a fallback image from the pattern. The private helper then returns absolute
 * http(s) values unchanged, prefixes any other non-empty value, and falls back to the default
 * image when the data is null or empty.
 */
package cn.welnera.web.components.beetl.format;

import org.beetl.core.Format;

public class ImageFormat implements Format {
	public static final String IAMGE_PATH = "";
	/** 默认图片 */
	public static final String DEF_IAMGE = "/assets/img/default.png";
	/** 默认头像 */
	public static final String DEF_AVATAR = "/assets/img/avatar.png";

	@Override
	public Object format(Object data, String pattern) {
		if ("avatar".equals(pattern)) {
			return format(data, IAMGE_PATH + "/down/thumb/", DEF_AVATAR);
		}
		if ("src".equals(pattern)) {
			return format(data, IAMGE_PATH + "/down/image/", DEF_IAMGE);
		}
		// Any other pattern, including null, uses the thumbnail path with the generic default
		// image.
		return format(data, IAMGE_PATH + "/down/thumb/", DEF_IAMGE);
	}

	private static String format(Object data, String prefix, String def) {
		if (data != null && startWithHttp(data)) {
			return String.valueOf(data);
		}
		if (data != null && !"".equals(data)) {
			return (prefix + data);
		}
		return def;
	}

	/**
	 * Compares characters one at a time, accepting letters in either case, and rejects strings
	 * shorter than seven characters.
	 */
	private static boolean startWithHttp(Object obj) {
		String src = String.valueOf(obj);
		char cs[] = src.toCharArray();
		if (cs.length < 7)
			return false;
		if (cs[0] != 'h' && cs[0] != 'H')
			return false;
		if (cs[1] != 't' && cs[1] != 'T')
			return false;
		if (cs[2] != 't' && cs[2] != 'T')
			return false;
		if (cs[3] != 'p' && cs[3] != 'P')
			return false;
		if ((cs[4] != 's' && cs[4] != 'S') || cs.length <= 8) {
			if (cs[4] != ':')
				return false;
			if (cs[5] != '/')
				return false;
			if (cs[6] != '/')
				return false;
			return true;
		}
		if (cs[5] != ':')
			return false;
		if (cs[6] != '/')
			return false;
		if (cs[7] != '/')
			return false;
		return true;
	}

}
