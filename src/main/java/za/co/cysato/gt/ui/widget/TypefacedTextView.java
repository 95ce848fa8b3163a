/*
 * Text view that reads an optional fontName attribute from its XML and, when it is non-empty,
 * loads fonts/<name>.ttf from the app assets as its typeface. Otherwise it keeps the default
 * typeface.
 */
package za.co.cysato.gt.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import za.co.cysato.gt.ui.R;

/**
 * Custom View which allows setting of custom fonts from assets folder
 */
public final class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypefacedTextView, 0, 0);
        String fontName = ta.getString(R.styleable.TypefacedTextView_fontName);
        if (!TextUtils.isEmpty(fontName)) {
            // The attribute holds a bare name, since the folder and ".ttf" are added here. A name
            // with no matching asset makes createFromAsset throw.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName + ".ttf"));
        }
    }
}
