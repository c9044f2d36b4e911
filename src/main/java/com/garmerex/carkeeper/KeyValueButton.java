/*
 * Renders a one-row settings item: a right-aligned key label, a value label, and a trailing arrow
 * icon, laid out horizontally with a background chosen by whether the item opens or closes a
 * group. Attributes from XML or the setters go into fields, and init builds the three children
 * from those fields. Once onMeasure learns the row width, it gives the value label whatever space
 * the key, the arrow and the padding leave. With that width known, the value is shown on one line
 * only if it fits. setEnabled swaps the click, long-click and touch listeners on and off and greys
 * the value text.
 */
package com.garmerex.carkeeper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyValueButton extends LinearLayout {

	private ImageView goRightImage;
	private TextView keyText;
	private TextView valueText;
	private String key = "key";
	private String value = "value";
	private String valueHint = "";
	private float keyTextSize = 14;
	private float valueTextSize = 14;
	/**
	 * Stored in dp and multiplied by density wherever it is applied to the key label.
	 */
	private int keyWidth = 85;
	private int valueGravity = Gravity.LEFT;
	/**
	 * parentWidth is the last width seen in onMeasure; valueWidthPX stays 0 until that measure or
	 * a later setKeyWidth, and trySetValueSingleLine does nothing while it is 0.
	 */
	private int parentWidth;
	private int valueWidthPX;
	private boolean topCorner = false;
	private boolean bottomCorner = false;
	private boolean isSingleLine = true;
	private float density;
	private Drawable itemRight;
	private Context context;
	/**
	 * The listeners are kept here so setEnabled(true) can put them back after setEnabled(false)
	 * removed them from the view.
	 */
	private View.OnLongClickListener longClickListener;
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	private boolean isRequired;
	private ColorStateList valueHintColors;
	/**
	 * Horizontal padding in pixels, applied to both sides, so the value width subtracts it twice.
	 */
	private int padding;

	public KeyValueButton(Context context) {
		super(context);
		this.context = context;
		// Density must be read before init, which converts dp sizes to pixels.
		this.density = getResources().getDisplayMetrics().density;
		init();
	}

	public KeyValueButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.key_value_button);
		// getString returns null for an attribute that is not set; the getters map null to "" and
		// trySetValueSingleLine skips a null value.
		this.key = array.getString(R.styleable.key_value_button_key_text);
		this.value = array.getString(R.styleable.key_value_button_value_text);
		this.valueHint = array.getString(R.styleable.key_value_button_value_hint);
		this.topCorner = array.getBoolean(R.styleable.key_value_button_top_corner, false);
		this.bottomCorner = array.getBoolean(R.styleable.key_value_button_bottom_corner, false);
		this.isRequired = array.getBoolean(R.styleable.key_value_button_isRequired, false);

		// -1 marks the attribute as absent; a pixel dimension is turned back into dp, so 170px at
		// density 2 gives keyWidth 85.
		float keyWidthPX = array.getDimension(R.styleable.key_value_button_key_width, -1);
		if (keyWidthPX >= 0) {
			this.keyWidth = (int) (keyWidthPX / density);
		}

		// Text sizes come back in pixels and are divided by scaledDensity to get sp, which init
		// later passes with COMPLEX_UNIT_SP.
		float keyTextSizePX = array.getDimension(R.styleable.key_value_button_key_textSize, 0);
		if (keyTextSizePX > 0) {
			this.keyTextSize = keyTextSizePX / scaledDensity;
		}

		float valueTextSizePX = array.getDimension(R.styleable.key_value_button_value_textSize, 0);
		if (valueTextSizePX > 0) {
			this.valueTextSize = valueTextSizePX / scaledDensity;
		}

		// 0 means the attribute is unset, so the LEFT default is kept.
		int valueGravity = array.getInteger(R.styleable.key_value_button_value_gravity, 0);
		if (valueGravity > 0) {
			this.valueGravity = valueGravity;
		}
		// All attributes are copied into fields before the array is recycled, and init then reads
		// only those fields.
		array.recycle();
		init();
	}

	@Override
	public void setEnabled(boolean enabled) {
		valueText.setDuplicateParentStateEnabled(enabled);
		keyText.setDuplicateParentStateEnabled(enabled);
		// Listeners are set through super so the stored fields survive; disabling clears them on
		// the view but leaves the fields untouched for re-enabling.
		if (enabled) {
			super.setOnClickListener(clickListener);
			super.setOnLongClickListener(longClickListener);
			super.setOnTouchListener(touchListener);
			valueText.setTextColor(getResources().getColorStateList(R.color.item_text));
			goRightImage.setVisibility(VISIBLE);
		} else {
			super.setOnClickListener(null);
			super.setOnLongClickListener(null);
			super.setOnTouchListener(null);
			valueText.setTextColor(getResources().getColorStateList(R.color.light_item_text));
			goRightImage.setVisibility(GONE);
		}
		super.setEnabled(enabled);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Recording the listener before passing it on is what lets setEnabled restore it.
		this.clickListener = listener;
		super.setOnClickListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		this.longClickListener = listener;
		super.setOnLongClickListener(listener);
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		this.touchListener = listener;
		super.setOnTouchListener(listener);
	}

	public String getKey() {
		return this.key == null ? "" : key;
	}

	public void setKey(int key) {
		this.setKey(getResources().getString(key));
	}

	public void setKey(String key) {
		this.key = key;
		this.keyText.setText(key);
	}

	public String getValue() {
		return this.value == null ? "" : value;
	}

	public void setValue(int value) {
		this.setValue(getResources().getString(value));
	}

	public void setValue(String value) {
		this.value = value;
		this.valueText.setText(value);
		// A new value can change its measured width, so the single-line choice is made again.
		trySetValueSingleLine();
	}

	public String getValueHint() {
		return this.valueHint == null ? "" : valueHint;
	}

	public void setValueHint(String valueHint) {
		this.valueHint = valueHint;
		this.valueText.setHint(valueHint);
	}

	public boolean isTopCorner() {
		return topCorner;
	}

	public void setTopCorner(boolean topCorner) {
		this.topCorner = topCorner;
		setBackground();
	}

	public boolean isBottomCorner() {
		return bottomCorner;
	}

	public void setBottomCorner(boolean bottomCorner) {
		this.bottomCorner = bottomCorner;
		setBackground();
	}

	public float getKeyTextSize() {
		return keyTextSize;
	}

	public void setKeyTextSize(float keyTextSize) {
		// The size is in sp; zero or negative sizes are rejected with IllegalArgumentException.
		if (keyTextSize <= 0) {
			throw new IllegalArgumentException();
		}
		this.keyTextSize = keyTextSize;
		this.keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextSize(int valueTextSize) {
		if (valueTextSize <= 0) {
			throw new IllegalArgumentException();
		}
		this.valueTextSize = valueTextSize;
		this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueTextSize);
	}

	public int getKeyWidth() {
		return keyWidth;
	}

	/**
	 * Width is in dp; negative widths are rejected and zero is allowed.
	 */
	public void setKeyWidth(int keyWidth) {
		if (keyWidth < 0) {
			throw new IllegalArgumentException();
		}

		this.keyWidth = keyWidth;

		int keyWidthPX = (int) (keyWidth * density);
		this.keyText.setWidth(keyWidthPX);

		// The value width can be recomputed only after a measure has set parentWidth; before that,
		// onMeasure does it on the first pass.
		if (this.parentWidth > 0) {
			int itemRightWidth = this.itemRight.getIntrinsicWidth();
			valueWidthPX = parentWidth - keyWidthPX - itemRightWidth - padding * 2;
			this.valueText.setWidth(valueWidthPX);
		}
	}

	public int getValueGravity() {
		return valueGravity;
	}

	public void setValueGravity(int valueGravity) {
		this.valueGravity = valueGravity;
		this.valueText.setGravity(valueGravity);
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
		// Required items show their hint in the warning color, others in gray; the value text
		// color itself is not affected.
		if (isRequired) {
			valueHintColors = getResources().getColorStateList(R.color.warn_item_text);
		} else {
			valueHintColors = getResources().getColorStateList(R.color.gray_item_text);
		}
		this.valueText.setHintTextColor(valueHintColors);
	}

	public boolean isSingleLine() {
		return this.isSingleLine;
	}

	public void setSingleLine(boolean isSingleLine) {
		this.isSingleLine = isSingleLine;
		trySetValueSingleLine();
	}

	/**
	 * Children are added in the order key, value, arrow, which is their left-to-right order in the
	 * horizontal layout.
	 */
	private void init() {
		this.setOrientation(HORIZONTAL);
		this.setClickable(true);
		this.setFocusable(true);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.padding = (int) (8 * density);
		this.setPadding(padding, 0, padding, 0);
		// setBackground reads only the two corner flags, so it can run before the children exist.
		setBackground();

		keyText = new TextView(context);
		keyText.setDuplicateParentStateEnabled(true);
		keyText.setTextColor(getResources().getColorStateList(R.color.light_item_text));
		keyText.setText(key);
		keyText.setGravity(Gravity.RIGHT);
		// Key and value sizes are applied in sp; both are positive after either constructor.
		if (keyTextSize > 0) {
			keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, keyTextSize);
		}
		int keyWidthPX = (int) (keyWidth * density);
		keyText.setWidth(keyWidthPX);
		this.addView(keyText);

		valueText = new TextView(context);
		valueText.setDuplicateParentStateEnabled(true);
		valueText.setText(value);
		valueText.setGravity(valueGravity);
		if (valueTextSize > 0) {
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueTextSize);
		}
		valueText.setHint(valueHint);
		if (isRequired) {
			valueHintColors = getResources().getColorStateList(R.color.warn_item_text);
		} else {
			valueHintColors = getResources().getColorStateList(R.color.gray_item_text);
		}
		valueText.setTextColor(getResources().getColorStateList(R.color.item_text));
		valueText.setHintTextColor(valueHintColors);
		this.addView(valueText);

		// The arrow drawable is kept in a field because its intrinsic width is part of every
		// value-width calculation.
		itemRight = getResources().getDrawable(R.drawable.item_right);

		goRightImage = new ImageView(context);
		goRightImage.setDuplicateParentStateEnabled(true);
		goRightImage.setImageDrawable(itemRight);
		this.addView(goRightImage);
	}

	/**
	 * Chooses between single-line and wrapping for the value label, and only once a value width is
	 * known and the value is non-null. Wrapping is forced when isSingleLine is false; otherwise
	 * the value is measured with the label's paint and made single-line only if it fits.
	 */
	private void trySetValueSingleLine() {
		if (valueWidthPX > 0 && value != null) {
			if (!isSingleLine) {
				valueText.setSingleLine(false);
			} else {
				// Newlines are turned into spaces so the text is measured as the single line it
				// would become.
				String singleLineValue = value.replace("\n", " ");
				int singleLineWidth = (int) valueText.getPaint().measureText(singleLineValue);
				if (singleLineWidth <= valueWidthPX) {
					valueText.setSingleLine(true);
				} else {
					valueText.setSingleLine(false);
				}
			}
		}
	}

	/**
	 * Both flags set gives the standalone background, top only the top one, bottom only the bottom
	 * one, and neither the middle one.
	 */
	private void setBackground() {

		if (topCorner && !bottomCorner) {
			this.setBackgroundResource(R.drawable.item_top_background);
		} else if (topCorner && bottomCorner) {
			this.setBackgroundResource(R.drawable.item_normal_background);
		} else if (!topCorner && bottomCorner) {
			this.setBackgroundResource(R.drawable.item_bottom_background);
		} else {
			this.setBackgroundResource(R.drawable.item_millde_background);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The value width is recomputed only when the offered width changes, so repeated measures
		// at the same width skip the extra work.
		if (this.parentWidth != newParentWidth) {
			this.parentWidth = newParentWidth;
			int keyWidthPX = (int) (keyWidth * density);
			int itemRightWidth = itemRight.getIntrinsicWidth();
			// For example, width 720, key 85dp at density 2 (170px), a 24px arrow and 16px padding
			// give 720 - 170 - 24 - 32 = 494px for the value.
			valueWidthPX = parentWidth - keyWidthPX - itemRightWidth - padding * 2;
			valueText.setWidth(valueWidthPX);
			trySetValueSingleLine();
			// the children were measured before the value width was known: measure them again
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public String toString() {
		// The isRequired flag is printed under the label isWarnItem.
		return "KeyValueButton " + "[key=" + key + ",value=" + value + ",valueHint=" + valueHint
				+ ",keyTextSize=" + keyTextSize + ",valueTextSize=" + valueTextSize + ",keyWidth=" + keyWidth
				+ ",valueGravity=" + valueGravity + ",topCorner=" + topCorner + ",bottomCorner=" + bottomCorner
				+ ",isWarnItem=" + isRequired + "]";
	}

}
