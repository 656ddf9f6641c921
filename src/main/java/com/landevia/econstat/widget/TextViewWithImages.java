package com.landevia.econstat.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	Load images in a TextView by passing imageName, the same name of the drawable resource.
 * 	Example: [img src=resource_name/] will be replaced with the resource_name drawable at runtime.
 */
public class TextViewWithImages extends TextView {

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

	public TextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TextViewWithImages(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewWithImages(Context context) {
		super(context);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Every setText goes through here, including text set from XML during construction. The
		// buffer type is always forced to SPANNABLE so the image spans can be attached.
		Spannable s = buildSpannable(getContext(), text);
		super.setText(s, BufferType.SPANNABLE);
	}

	/**
	 * Replaces image tags in a given {@code Spannable} with image spans.
	 * Only images from app resources will be added as drawables.
	 * @param context a {@code Context} for resolving application, package and resources to get drawables
	 * @param spannable the {@code Spannable} to update
	 */
	private static void addImageSpans(Context context, Spannable spannable) {
		final String imgOpenTag = "[img src=";
		final String imgCloseTag = "/]";

		// \Q and \E quote the tags, because "[" is special in regex. The name is limited to
		// letters, digits and underscore, and is matched reluctantly, so "[img src=a/] x [img
		// src=b/]" gives two separate matches.
		Pattern refImg = Pattern.compile("\\Q" + imgOpenTag + "\\E([a-zA-Z0-9_]+?)\\Q" + imgCloseTag + "\\E");

		Matcher matcher = refImg.matcher(spannable);

		int imageResId;

		while (matcher.find()) {
			// check if a given place in a Spannable object has an ImageSpan already
			boolean set = true;

			// ImageSpans lying fully inside the match are removed so a repeated run does not stack
			// them. A span reaching outside the match blocks the new one.
			for (ImageSpan span: spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
				if (spannable.getSpanStart(span) >= matcher.start()
						&& spannable.getSpanEnd(span) <= matcher.end())
					spannable.removeSpan(span);
				else {
					set = false;
					break;
				}

			// retrieve resource id
			String resName = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();

			// getIdentifier returns 0 when no drawable with that name exists in this package.
			imageResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			// apply found resource only when there are no other spans attached and it exists
			if (set && imageResId != 0)
				spannable.setSpan(new ImageSpan(context, imageResId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static Spannable buildSpannable(Context context, CharSequence source) {
		Spannable spannable = spannableFactory.newSpannable(source);

		addImageSpans(context, spannable);

		return spannable;
	}
}
