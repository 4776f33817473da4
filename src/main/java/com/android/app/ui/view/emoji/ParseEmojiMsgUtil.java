package com.android.app.ui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;

/**
 * 表情标记与显示/消息之间的转换：getExpressionString 给标记配上表情图片，
 * convertToMsg 把输入框里的标记换回 Unicode 表情作为消息正文。
 */
public class ParseEmojiMsgUtil {

	private static final int EMOJI_SIZE_DP = 20;

	/**
	 * The text with an image span over each emoji tag that has an image.
	 */
	@SuppressWarnings("deprecation")
	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		EmojiParser parser = EmojiParser.getInstance(context);
		int size = Math.round(EMOJI_SIZE_DP * context.getResources().getDisplayMetrics().density);
		Matcher matcher = EmojiParser.TAG_PATTERN.matcher(text);
		while (matcher.find()) {
			Integer resId = parser.getDrawableId(matcher.group(1));
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * Message text of the input: each emoji tag becomes its Unicode character.
	 */
	public static String convertToMsg(CharSequence text, Context context) {
		EmojiParser parser = EmojiParser.getInstance(context);
		Matcher matcher = EmojiParser.TAG_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String code = matcher.group(1);
			String replacement = parser.getDrawableId(code) == null ? matcher.group()
					: new String(Character.toChars(Integer.parseInt(code, 16)));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
