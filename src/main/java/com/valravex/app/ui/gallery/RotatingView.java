/*
 * A card view that shows an icon image on its front and the icon's first keyword on its back, and
 * flips between the two with FlipAnimation. The constructor injects two interactors and inflates
 * the layout, but not in edit mode. initRotatingView binds an icon. Image loading runs
 * asynchronously, so the image view's tag, which holds the icon id, is checked to drop results
 * that arrive after the view has been rebound. When the normal load fails, the view falls back to
 * a forced download, and all instances share a static timestamp that spaces these downloads out.
 * The setters wire up callbacks for the end of the flip and for clicks.
 */
package com.valravex.app.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.interactors.FindIconInteractor;
import com.valravex.app.icons.interactors.LoadIconImageInteractor;
import com.valravex.app.managers.IconsManager;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.App;
import com.valravex.app.ui.animations.FlipAnimation;
import com.valravex.app.utils.carrillo.widgets.RecyclingImageView;
import com.torravio.android.utils.logging.LogD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import javax.inject.Inject;

public class RotatingView extends LinearLayout {

    /**
     * A millisecond timestamp of the last forced download. It is static, so the spacing applies
     * across all RotatingView instances.
     */
    private static long LAST_API_PETITION = 0;

    @Inject
    FindIconInteractor findIconInteractor;

    @Inject
    LoadIconImageInteractor loadIconImageInteractor;

    private FlipAnimation flipAnimation;

    private RecyclingImageView iconImage;
    private TextView cardBack;
    private ImageView specialIconMarker;

    private Icon icon;

    private OnAnimationListener endAnimationListener;

    public RotatingView(Context context) {
        this(context, null);
    }

    public RotatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // isInEditMode is true inside layout preview tools. There, injection and inflation are
        // skipped and the child fields stay null.
        if (!isInEditMode()) {

            if (context.getApplicationContext() != null && !isInEditMode()) {
                ((App) context.getApplicationContext()).inject(this);
            }

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.view_rotating, this, true);

            if (!isInEditMode()) {

                View cardFront = findViewById(R.id.front_side);

                cardBack = (TextView) findViewById(R.id.flip_card_back_side_text);
                // The back side stays hidden until animateView or playAudio shows it, and it is
                // hidden again when a flip ends.
                cardBack.setVisibility(View.INVISIBLE);

                flipAnimation = new FlipAnimation(getContext(), cardFront, cardBack, true);

                iconImage = (RecyclingImageView) findViewById(R.id.front_side_image);

                specialIconMarker = (ImageView) findViewById(R.id.ic_special_icon);
            }
        }

    }

    public Icon getIcon() {
        return this.icon;
    }

    public void initRotatingView(Icon icon) {
        // Binding an icon with the same id as the current one does nothing, so loading does not
        // restart. A new id cancels any running flip and resets both sides.
        if (this.icon == null || !this.icon.getIconId().equals(icon.getIconId())) {

            this.icon = icon;
            flipAnimation.cancel();
            setFrontSide();
            setBackside();
        }
    }

    private void setFrontSide() {
        iconImage.setImageResource(R.drawable.icon_small_place_holder);
        // pone un tag al icono de la imagen previa
        iconImage.setTag(icon.getIconId());

        // Without an image, the full icon is looked up by server id. requestedIcon lets a result
        // that arrives after the view has been rebound be ignored. A null result keeps the current
        // icon.
        if (icon.getImage() == null) {

            final Icon requestedIcon = icon;
            findIconInteractor.findIconByServerId(icon.getIconId(), new AsyncHandler<Icon>() {
                @Override
                public void onResult(Icon result) {
                    if (icon != requestedIcon) {
                        return;
                    }
                    icon = (result == null) ? icon : result;
                    loadIconImage(icon);
                }
            });
        } else {
            loadIconImage(icon);
        }

        // A sound marker takes priority over a sponsored marker, and an icon with neither has its
        // marker hidden.
        if (icon.hasSound()) {
            specialIconMarker.setVisibility(VISIBLE);
            specialIconMarker.setImageResource(R.drawable.ic_sound_icon);
        } else if (icon.isSponsored()) {
            specialIconMarker.setVisibility(VISIBLE);
            specialIconMarker.setImageResource(R.drawable.ic_business_icon);
        } else
            specialIconMarker.setVisibility(INVISIBLE);
    }

    private void loadIconImage(final Icon icon) {
        loadIconImageInteractor.loadIconImage(icon, new AsyncHandler<Boolean>() {
            @Override
            public void onResult(Boolean result) {

                // The tag set in setFrontSide must still equal this icon's id. Otherwise the view
                // now shows another icon, and the result is dropped.
                if (iconImage.getTag().toString().equals(icon.getIconId())) {

                    // A true result displays the icon's image through ImageLoader. A false result,
                    // or a display that fails, falls back to downloadIconForced.
                    if (result) {
                        ImageLoader.getInstance().displayImage(icon.getImage(), iconImage, App.sSmallIconOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        downloadIconForced();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });

                    } else {
                        downloadIconForced();
                    }
                }
            }
        });
    }

    /**
     * Downloads the icon currently bound to this view, not the one passed to loadIconImage, at the
     * icon_size dimension. The loop below sleeps on the calling thread until enough time has
     * passed.
     */
    private void downloadIconForced() {
        LogD.d("ROTATINGVIEW", "Descargando icono forzado");
        final int size = getResources().getDimensionPixelSize(R.dimen.icon_size);

        // throttle forced downloads to at most one every 40 ms
        while ((System.currentTimeMillis() - LAST_API_PETITION) < 40) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }

        // The timestamp is stored after the wait. For example, if the last download was at 1000
        // and this call comes at 1010, the loop sleeps 40 ms and wakes at 1050, 50 ms after the
        // last download, so it goes ahead and stores 1050.
        LAST_API_PETITION = System.currentTimeMillis();
        IconsManager.downloadIcon(null, icon.getIconId(), size, iconImage, true);

    }

    private void setBackside() {
        // The back shows the icon's first keyword with surrounding whitespace trimmed.
        cardBack.setText(icon.getKeyword(0).trim());
    }

    public void animateView() {
        cardBack.setVisibility(View.VISIBLE);
        flipAnimation.startAnimation();
    }

    public void playAudio() {
        cardBack.setVisibility(View.VISIBLE);
        // Audio plays only when startAnimation returns true and an icon is bound.
        if (flipAnimation.startAnimation() && icon != null)
            icon.playAudio(getContext());
    }

    public void setOnEndAnimationListener(OnAnimationListener listener) {
        this.endAnimationListener = listener;

        // Replaces any earlier flip listener. When a flip ends, the listener given here is called
        // without a null check, and then the back is hidden.
        flipAnimation.setAnimationListener(new FlipAnimation.FlipAnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                endAnimationListener.onFinished();
                cardBack.setVisibility(View.INVISIBLE);
            }
        });
    }

    public interface OnAnimationListener {
        public void onFinished();
    }

    public void setOnIconClickListener(final OnIconClickListener onIconClickListener) {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIconClickListener != null)
                    onIconClickListener.onClick(RotatingView.this);
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The long press is reported as handled only when a listener exists. With no
                // listener, it is left for other handlers.
                boolean handled = false;
                if (onIconClickListener != null) {
                    onIconClickListener.onLongClick(RotatingView.this);
                    handled = true;
                }
                return handled;
            }
        });
    }

    public interface OnIconClickListener {
        public void onClick(RotatingView rotatingView);

        public void onLongClick(RotatingView rotatingView);
    }

}
