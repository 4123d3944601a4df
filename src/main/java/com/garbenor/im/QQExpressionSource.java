/*
 * Supplies face expressions that are found on first use: the first lookup scans drawables named
 * qqexpression_0 upward and builds the list of resource ids and the two maps between ids and
 * codes. parseExpressions turns each known code in a text into an image span at 60% size. The
 * lookups and the expression panel read the same data.
 */
package com.garbenor.im;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.framework.core.AppContext;
import com.garbenor.im.ui.ExpressionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The library's own face expressions: drawables qqexpression_0, qqexpression_1, ... written in text
 * as [q0], [q1], ...
 */
public class QQExpressionSource implements ExpressionSource {

	private static final QQExpressionSource instance = new QQExpressionSource();
	private static final Pattern CODE = Pattern.compile("\\[q\\d+\\]");

	public static QQExpressionSource getInstance() {
		return instance;
	}

	private int[] resIds;
	private final SparseArray<String> codes = new SparseArray<String>();
	private final HashMap<String, Integer> ids = new HashMap<String, Integer>();

	/**
	 * Synchronized, and it stops at the null check once resIds is set, so the scan runs only once
	 * however many threads ask.
	 */
	private synchronized void load() {
		if (resIds != null) {
			return;
		}
		Resources res = AppContext.getApplication().getResources();
		String pkg = AppContext.getApplication().getPackageName();
		List<Integer> found = new ArrayList<Integer>();
		// getIdentifier returns 0 for a missing name, so the scan stops at the first gap: with
		// qqexpression_0 to 5 and 7 present, only [q0] to [q5] exist.
		for (int i = 0;; i++) {
			int id = res.getIdentifier("qqexpression_" + i, "drawable", pkg);
			if (id == 0) {
				break;
			}
			found.add(id);
			codes.put(id, "[q" + i + "]");
			ids.put("[q" + i + "]", id);
		}
		resIds = new int[found.size()];
		for (int i = 0; i < resIds.length; i++) {
			resIds[i] = found.get(i);
		}
	}

	@Override
	public boolean isDynamicExpression() {
		return false;
	}

	@Override
	public boolean hasDeleteButton() {
		return true;
	}

	@Override
	public boolean hasPageIndicator() {
		return true;
	}

	@Override
	public SpannableStringBuilder parseExpressions(SpannableStringBuilder sb) {
		// The matcher works on a copy of the text; setting spans does not change its length, so
		// the positions it finds still fit sb. A code without a drawable, such as [q99], stays
		// plain text.
		Matcher m = CODE.matcher(sb.toString());
		while (m.find()) {
			Drawable d = getExpressionDrawable(m.group());
			if (d != null) {
				// Bounds are 60% of the natural size, cut to whole pixels: a 40×40 drawable is
				// drawn at 24×24.
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.6), (int) (d.getIntrinsicHeight() * 0.6));
				sb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	@Override
	public int[] getExpressionResIds() {
		load();
		return resIds;
	}

	@Override
	public Drawable getExpressionDrawable(String code) {
		load();
		Integer id = ids.get(code);
		return id == null ? null : AppContext.getApplication().getResources().getDrawable(id);
	}

	@Override
	public String getExpressionCode(int resId) {
		load();
		return codes.get(resId);
	}
}
