package com.android.app.ui.view.emoji;

import android.content.Context;

import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid113.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 表情转换。消息正文里的表情是 Unicode 字符；界面上每个有图片（R.drawable.emoji_&lt;十六进制码&gt;）
 * 的表情写成标记 "[emoji_&lt;十六进制码&gt;]"，ParseEmojiMsgUtil 再把标记换成图片。
 * parseEmoji 把 Unicode 表情换成标记。
 */
public class EmojiParser {

	static final String TAG_PREFIX = "[emoji_";
	static final String TAG_SUFFIX = "]";
	/** A tag; group 1 is the code point in lower-case hex. */
	static final Pattern TAG_PATTERN = Pattern.compile("\\[emoji_([0-9a-f]+)\\]");

	/** Emoji presentation selector that may follow an emoji character. */
	private static final int VARIATION_SELECTOR_16 = 0xfe0f;

	private static EmojiParser sInstance;

	/** Code (lower-case hex) to drawable id, in code order. */
	private final Map<String, Integer> mEmojiMap = new TreeMap<String, Integer>();

	private EmojiParser() {
		for (Field field : R.drawable.class.getFields()) {
			String name = field.getName();
			if (name.startsWith("emoji_")) {
				try {
					mEmojiMap.put(name.substring("emoji_".length()), field.getInt(null));
				} catch (IllegalAccessException e) {
					MyLog.e(e);
				}
			}
		}
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EmojiParser();
		}
		return sInstance;
	}

	/**
	 * Replaces each Unicode emoji that has an image by its tag, e.g. U+1F604 by "[emoji_1f604]".
	 */
	public String parseEmoji(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int codePoint = text.codePointAt(i);
			i += Character.charCount(codePoint);
			// No emoji image lies below U+00A9.
			String code = codePoint < 0xa9 ? null : toCode(codePoint);
			if (code != null && mEmojiMap.containsKey(code)) {
				sb.append(toTag(code));
				if (i < text.length() && text.charAt(i) == VARIATION_SELECTOR_16) {
					i++;
				}
			} else {
				sb.appendCodePoint(codePoint);
			}
		}
		return sb.toString();
	}

	/** Lower-case hex of the code point, at least 4 digits as in the drawable names (emoji_00a9). */
	private static String toCode(int codePoint) {
		String hex = Integer.toHexString(codePoint);
		while (hex.length() < 4) {
			hex = "0" + hex;
		}
		return hex;
	}

	static String toTag(String code) {
		return TAG_PREFIX + code + TAG_SUFFIX;
	}

	/** Drawable id of the emoji with this code, or null when there is no image for it. */
	Integer getDrawableId(String code) {
		return mEmojiMap.get(code);
	}

	/** Codes of all emoji that have an image, in code order. */
	List<String> getEmojiCodes() {
		return new ArrayList<String>(mEmojiMap.keySet());
	}
}
