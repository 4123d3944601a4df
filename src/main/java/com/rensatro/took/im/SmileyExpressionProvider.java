/*
 * Supplies the chat's static smiley set and maps bracketed text codes to drawable resources and
 * back. Every lookup first calls loadExpressions, which builds the static tables once. It finds
 * the resource ids named smiley_0 to smiley_68, reads the codes from the expression_coding array,
 * applies the same four swaps to both, and pairs them by position. parseExpressions swaps each
 * recognised code in a text for a scaled image span. The constructor stores itself in the static
 * instance that getInstance returns, so getInstance gives null until one has been created.
 */
package com.rensatro.took.im;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;

import com.rensatro.took.R;
import com.framework.core.AppContext;
import com.garbenor.im.ui.ScrollHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyExpressionProvider implements ScrollHandler {

	private static final SparseArray<String> codesById = new SparseArray<String>();
	private static final HashMap<String, Integer> resIdByCode = new HashMap<String, Integer>();

	private static SmileyExpressionProvider instance;
	private static int[] resourceIds;
	private static boolean initialized = false;

	/**
	 * The pattern takes the shortest run of ASCII letters, digits or CJK ideographs inside square
	 * brackets, such as "[smile]" in "hi[smile]". Matches are looked up with their brackets
	 * included.
	 */
	private static Pattern pattern = Pattern.compile("\\[([a-zA-Z0-9\\u4e00-\\u9fa5]+?)\\]");

	private static LruCache<String, SpannableStringBuilder> cache = new LruCache<String, SpannableStringBuilder>(50);
	/**
	 * Images are drawn at 60% of their intrinsic size, so a 40x40 drawable becomes 24x24.
	 */
	private static float PROPORTION = 0.6f;
	
	public SmileyExpressionProvider(){
		instance = this;
	}
	
	public static SmileyExpressionProvider getInstance() {
		return instance;
	}

	private void loadExpressions() {
		if (!initialized) {
			initialized = true;
			
			// 加载资源id
			resourceIds = new int[69];
			String packageName = AppContext.getApplication().getPackageName();
			Resources resources = AppContext.getApplication().getResources();
			int length = resourceIds.length;
			for(int i = 0;i < length;++i){
				// getIdentifier returns 0 when no mipmap has that name, and the 0 is stored like
				// any other id.
				int resourceId = resources.getIdentifier(String.format(Locale.getDefault(), "smiley_%d", i), "mipmap", packageName);
				resourceIds[i] = resourceId ;
			}
			
			// 需要替换位置的表情
			swapInts(resourceIds, 0, 35);
			swapInts(resourceIds, 1, 43);
			swapInts(resourceIds, 2, 49);
			swapInts(resourceIds, 3, 50);
			
			// 加载编码
			String[] array = AppContext.getApplication().getResources().getStringArray(R.array.expression_coding);
			swapStrings(array, 0, 35);
			swapStrings(array, 1, 43);
			swapStrings(array, 2, 49);
			swapStrings(array, 3, 50);
			
			int i = 0;
			// Pairing is by position, so the code array needs at least as many entries as the 69
			// resource ids.
			for(int id:resourceIds){
				resIdByCode.put(array[i], id);
				codesById.put(id, array[i]);
				++i;
			}
		}
	}
	
	private void swapInts(int[] array,int index1,int index2){
		int tmp = array[index1];
		array[index1] = array[index2];
		array[index2] = tmp;
	}
	
	private void swapStrings(String[] array,int index1,int index2){
		String tmp = array[index1];
		array[index1] = array[index2];
		array[index2] = tmp;
	}
	
	@Override
	public boolean isDynamicExpression() {
		return false;
	}

	@Override
	public boolean hasDeleteButton() {
		return false;
	}

	@Override
	public boolean hasPageIndicator() {
		return false;
	}

	@Override
	public SpannableStringBuilder parseExpressions(SpannableStringBuilder sb) {
		loadExpressions();
		Matcher matcher = pattern.matcher(sb.toString());
		while(matcher.find()){
			Drawable drawable = getExpressionDrawable(matcher.group());
			// Unknown codes return null and stay as plain text.
			if(drawable != null){
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*PROPORTION), (int)(drawable.getIntrinsicHeight() * PROPORTION));
				// The span covers the brackets as well, so the whole code is drawn as one image
				// aligned to the line's bottom.
				sb.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	@Override
	public int[] getExpressionResIds() {
		loadExpressions();
		// Returns the static array itself, in its swapped order.
		return resourceIds;
	}

	@Override
	public Drawable getExpressionDrawable(String name) {
		loadExpressions();
		Integer resId = resIdByCode.get(name);
		if(resId != null){
			return AppContext.getApplication().getResources().getDrawable(resId);
		}
		return null;
	}

	@Override
	public String getExpressionCode(int resId) {
		loadExpressions();
		// Returns null for an id with no code.
		return codesById.get(resId);
	}
	

}
