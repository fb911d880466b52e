/*
 * One tab of the keyboard tab row. It inflates item_custom_tab into itself and puts both the
 * uppercased title and the icon on the same TextView, with the icon above the text. The setters do
 * nothing if the layout has no titleTab.
 */
package com.valravex.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.torravio.android.utils.resources.TypefaceUtils;

/**
 * Modelo de representación de un item del custom tab del keyboard.
 *
 */
public class KeyboardCustomTabView extends FrameLayout {

    private Context context;
    private TextView titleTab;

    private LayoutInflater inflater;

    public TextView getTitleTab() {
        return titleTab;
    }

    public KeyboardCustomTabView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardCustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardCustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        // With attachToRoot true, the lookup searches this view's newly added child.
        View view = inflater.inflate(R.layout.item_custom_tab, this, true);
        if (view != null) {
            titleTab = (TextView) view.findViewById(R.id.titleTab);
        }
    }

    public void setText(String text) {
        if (titleTab != null) {
            // Uppercased with the default locale; the typeface is applied again on every call.
            titleTab.setText(text.toUpperCase());

            //Aplicamos la fuente Lato Light
            TypefaceUtils.setTypeface(titleTab, "fonts/Lato-Light.ttf");
        }
    }

    public void setImage(int image) {
        if (titleTab != null) {
            // Throws if image is not a drawable resource, and createTabs in the host catches this
            // and skips the tab.
            Drawable img = context.getResources().getDrawable( image );
            titleTab.setCompoundDrawablesWithIntrinsicBounds( null, img, null, null);

        }
    }

    /**
     * Only the no-argument invalidate is overridden; the other overloads keep their normal
     * behaviour.
     */
    @Override
    public void invalidate() {
        // Intencionalmente vacío: esta vista no se invalida
    }
}
