package com.yarolegovich.mp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the preference library's right-icon row, which is not served: a title (mp_title,
 * inside a LinearLayout, read from the layout's mp_title attribute) and a chevron (mp_icon).
 * Children given in the layout XML follow them in the row.
 */
public class MaterialRightIconPreference extends LinearLayout {
    private final TextView title;
    private final ImageView icon;

    public MaterialRightIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setId(R.id.mp_title);
        texts.addView(title);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        icon.setId(R.id.mp_icon);
        addView(icon);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MaterialRightIconPreference);
        title.setText(values.getString(R.styleable.MaterialRightIconPreference_mp_title));
        values.recycle();
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setIcon(int resource) {
        icon.setImageResource(resource);
    }
}
