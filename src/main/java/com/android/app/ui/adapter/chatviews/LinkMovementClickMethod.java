package com.android.app.ui.adapter.chatviews;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Link movement for chat bubbles: a link opens only on a short tap. A press that lasts into a
 * long press is left to the text view's long-click listener and does not open the link on release.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

	private long downTime;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length != 0) {
				if (action == MotionEvent.ACTION_DOWN) {
					downTime = event.getEventTime();
					Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
							buffer.getSpanEnd(links[0]));
				} else {
					if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
						links[0].onClick(widget);
					}
					Selection.removeSelection(buffer);
				}
				return true;
			}
			Selection.removeSelection(buffer);
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
