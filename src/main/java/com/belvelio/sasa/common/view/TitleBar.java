package com.belvelio.sasa.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;

/**
 * Screen title bar: a back/left area, a centred title, right actions (a text button, up to four
 * icons and a menu entry) and a bottom line. Setters show the part they fill and return its view
 * so callers can attach a click listener.
 * <p>
 * The screens were written against several versions of this bar, so some parts are reachable
 * under more than one field or method name; the aliases are grouped at the end of each section.
 */
public class TitleBar extends LinearLayout {
    public final View titleLayout;
    public final LinearLayout leftView;
    public final ImageView leftIconView;
    public final TextView leftTextView;
    public final TextView titleTv;
    public final LinearLayout rightLayout;
    public final TextView rightTextView;
    public final TextView rightView;
    public final TextView rightView2;
    public final TextView rightView3;
    public final TextView rightView4;
    public final TextView menuIcon;
    public final TextView menuText;
    public final View lineView;

    // Other names for the title view.
    public final TextView titleText;
    public final TextView titleView;
    public final TextView titleTextView;
    public final TextView tvCent;
    public final TextView centerTv;
    public final TextView titleLabel;
    public final TextView titleLabelTv;
    public final TextView tvTitle;
    public final TextView tvCenter;
    // Other names for the left parts.
    public final View backView;
    public final View leftLayout;
    public final TextView leftText;
    public final TextView backText;
    public final TextView backButton;
    public final TextView imgLeft;
    public final ImageView ivLeft;
    // Other names for the right text button.
    public final TextView rightText;
    public final TextView rightTv;
    public final TextView tvRight;
    public final TextView rightTitleTv;
    public final TextView titleRightTv;
    public final TextView nextText;
    public final TextView nextTextView;
    public final TextView actionTextView;
    public final TextView rightMenuTv;
    // Other names for the first right icon.
    public final TextView ivRight;
    public final TextView imgRight1;
    public final TextView rightButton;
    public final TextView actionView;
    public final TextView moreButton;
    public final TextView rightIconView;
    // Other names for the bar and its bottom line.
    public final View barLayout;
    public final View rootView;
    public final View titleLL;
    public final View contentLayout;
    public final View dividerView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        titleLayout = findViewById(R.id.titleLL);
        leftView = findViewById(R.id.titleLeftTv);
        leftIconView = findViewById(R.id.iv_left);
        leftTextView = findViewById(R.id.tv_left);
        titleTv = findViewById(R.id.titleTv);
        rightLayout = findViewById(R.id.ll_right);
        rightTextView = findViewById(R.id.tv_right);
        rightView = findViewById(R.id.titleRightTv);
        rightView2 = findViewById(R.id.titleRightTv2);
        rightView3 = findViewById(R.id.titleRightTv3);
        rightView4 = findViewById(R.id.titleRightTv4);
        menuIcon = findViewById(R.id.tv_menu_icon);
        menuText = findViewById(R.id.tv_menu);
        lineView = findViewById(R.id.bottomLine);

        titleText = titleView = titleTextView = tvCent = centerTv = titleLabel = titleLabelTv = tvTitle = tvCenter = titleTv;
        backView = leftLayout = leftView;
        leftText = backText = backButton = imgLeft = leftTextView;
        ivLeft = leftIconView;
        rightText = rightTv = rightTitleTv = titleRightTv = nextText = nextTextView
                = actionTextView = rightTextView;
        rightMenuTv = menuText;
        // tvRight: the first right icon, which its caller shows (setRightIcon) and listens on
        ivRight = imgRight1 = rightButton = actionView = moreButton = rightIconView = tvRight = rightView;
        barLayout = rootView = titleLL = contentLayout = titleLayout;
        dividerView = lineView;

        init();
        // a layout may give the bar its title and its first right icon (titleRightTv), e.g. a screen's settings
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        if (a.hasValue(R.styleable.TitleBar_title)) {
            setTitle(a.getString(R.styleable.TitleBar_title));
        }
        if (a.hasValue(R.styleable.TitleBar_rightIcon)) {
            setRightIcon(a.getResourceId(R.styleable.TitleBar_rightIcon, 0));
        }
        a.recycle();
    }

    // ---- Whole bar ---------------------------------------------------------------------------

    /** Default look: white bar, dark title, back arrow on the left, no right actions, bottom line. */
    public void init() {
        setVisibility(VISIBLE);
        titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setContentColor(ContextCompat.getColor(getContext(), R.color.text_color_purple_deep));
        titleTv.setText("");
        titleTv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        leftView.setVisibility(VISIBLE);
        showBack();
        hideRight();
        lineView.setVisibility(VISIBLE);
    }

    /** Shows or hides the whole bar. */
    public void setTitleBarVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBgColor(@ColorRes int colorRes) {
        titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /** See-through bar over a picture: no background, white title, no bottom line. */
    public void setTransparent() {
        titleLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentColor(Color.WHITE);
        lineView.setVisibility(GONE);
    }

    /** Content for a dark background: white title and texts. */
    public void setDarkStyle() {
        setContentColor(Color.WHITE);
    }

    /** Content for a light background: dark title and texts. */
    public void setLightStyle() {
        setContentColor(ContextCompat.getColor(getContext(), R.color.text_color_purple_deep));
    }

    /** White title with a soft shadow, readable over any picture. */
    public void showShadowStyle() {
        setDarkStyle();
        titleTv.setShadowLayer(4, 0, 1, 0x80000000);
    }

    /** 0: text buttons on both sides (no back arrow); anything else: back arrow on the left. */
    public void setMode(int mode) {
        if (mode == 0) {
            leftIconView.setVisibility(GONE);
            leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            showBack();
        }
    }

    public void setBottomLineVisibility(int visibility) {
        lineView.setVisibility(visibility);
    }

    private void setContentColor(int color) {
        titleTv.setTextColor(color);
        leftTextView.setTextColor(color);
        rightTextView.setTextColor(color);
        menuText.setTextColor(color);
    }

    // Other names for the default look and the styles.
    public void setup() {
        init();
    }

    public void reset() {
        init();
    }

    public void apply() {
        init();
    }

    public void applyStyle() {
        init();
    }

    public void applyDefaultStyle() {
        init();
    }

    public void setDefaultStyle() {
        init();
    }

    public void initDefault() {
        init();
    }

    public void initStyle() {
        init();
    }

    public void initView() {
        init();
    }

    public void setupDefault() {
        init();
    }

    public void build() {
        init();
    }

    public void show() {
        init();
    }

    public void clear() {
        init();
    }

    public void setDarkMode() {
        setDarkStyle();
    }

    public void setLightMode() {
        setLightStyle();
    }

    public void showLightStyle() {
        setLightStyle();
        titleTv.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
    }

    // ---- Title -------------------------------------------------------------------------------

    public TextView setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(VISIBLE);
        return titleTv;
    }

    /** Title with the given left (back) icon. */
    public TextView setTitle(String title, @DrawableRes int leftIcon) {
        setLeftIcon(leftIcon);
        return setTitle(title);
    }

    public TextView setTitleColor(@ColorRes int colorRes) {
        titleTv.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return titleTv;
    }

    public TextView setTitleText(String title) {
        return setTitle(title);
    }

    public TextView setCenterTitle(String title) {
        return setTitle(title);
    }

    // ---- Left --------------------------------------------------------------------------------

    /** Left icon (0 hides it); the left text is hidden. Returns the left area. */
    public View setLeftIcon(@DrawableRes int icon) {
        leftView.setVisibility(VISIBLE);
        leftTextView.setVisibility(GONE);
        if (icon == 0) {
            leftIconView.setVisibility(GONE);
        } else {
            leftIconView.setImageResource(icon);
            leftIconView.setVisibility(VISIBLE);
        }
        return leftView;
    }

    /** Left text; an empty text shows the back arrow. Returns the left area. */
    public View setLeftText(String text) {
        leftView.setVisibility(VISIBLE);
        leftIconView.setVisibility(GONE);
        leftTextView.setText(text);
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(
                text == null || text.isEmpty() ? R.drawable.common_icon_back_black : 0, 0, 0, 0);
        leftTextView.setVisibility(VISIBLE);
        return leftView;
    }

    /** Back arrow on the left. */
    public View showBack() {
        return setLeftText("");
    }

    public void hideLeftView() {
        leftView.setVisibility(GONE);
    }

    public View setLeftImage(@DrawableRes int icon) {
        return setLeftIcon(icon);
    }

    public View setBackIcon(@DrawableRes int icon) {
        return setLeftIcon(icon);
    }

    public View setNavigationIcon(@DrawableRes int icon) {
        return setLeftIcon(icon);
    }

    public View setLeftButton(String text) {
        return setLeftText(text);
    }

    public View setBackButton(String text) {
        return setLeftText(text);
    }

    public View showBackButton() {
        return showBack();
    }

    public View initBack() {
        return showBack();
    }

    public View drawableLeftVisible() {
        return showBack();
    }

    // ---- Right -------------------------------------------------------------------------------

    public TextView setRightText(String text) {
        rightLayout.setVisibility(VISIBLE);
        // screens tell the right text button by R.id.titleRightTv in their onClick; the first icon gives that id up
        rightView.setId(NO_ID);
        rightTextView.setId(R.id.titleRightTv);
        rightTextView.setText(text);
        rightTextView.setVisibility(VISIBLE);
        return rightTextView;
    }

    /** First right icon, the rightmost but one (the text button is last). */
    public TextView setRightIcon(@DrawableRes int icon) {
        return showIcon(rightView, icon);
    }

    public TextView setRightIcon2(@DrawableRes int icon) {
        return showIcon(rightView2, icon);
    }

    public TextView setRightIcon3(@DrawableRes int icon) {
        return showIcon(rightView3, icon);
    }

    public TextView setRightIcon4(@DrawableRes int icon) {
        return showIcon(rightView4, icon);
    }

    /** Menu entry (web pages), left of the right icons. */
    public TextView setMenuIcon(@DrawableRes int icon) {
        return showIcon(menuIcon, icon);
    }

    public TextView setMenuText(String text) {
        rightLayout.setVisibility(VISIBLE);
        menuText.setText(text);
        menuText.setVisibility(VISIBLE);
        return menuText;
    }

    /** Hides every right action. */
    public void hideRight() {
        rightTextView.setVisibility(GONE);
        menuText.setVisibility(GONE);
        hideRightIcon();
    }

    /** Hides the right icons, keeping the text button. */
    public void hideRightIcon() {
        rightView.setVisibility(GONE);
        rightView2.setVisibility(GONE);
        rightView3.setVisibility(GONE);
        rightView4.setVisibility(GONE);
        menuIcon.setVisibility(GONE);
    }

    private TextView showIcon(TextView view, @DrawableRes int icon) {
        rightLayout.setVisibility(VISIBLE);
        view.setText("");
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setVisibility(VISIBLE);
        return view;
    }

    /** Makes the right area visible; each right setter shows its own item. */
    public void showRight() {
        rightLayout.setVisibility(VISIBLE);
    }

    public TextView rightTextView(String text) {
        return setRightText(text);
    }

    public TextView getRightText(String text) {
        return setRightText(text);
    }

    public TextView addRightText(String text) {
        return setRightText(text);
    }

    public TextView setTitleRight(String text) {
        return setRightText(text);
    }

    public TextView setRightImage(@DrawableRes int icon) {
        return setRightIcon(icon);
    }

    public TextView addRightIcon(@DrawableRes int icon) {
        return setRightIcon(icon);
    }

    public TextView addRightImage(@DrawableRes int icon) {
        return setRightIcon(icon);
    }

    public TextView initRightFirstView(@DrawableRes int icon) {
        return setRightIcon(icon);
    }

    public TextView setActionIcon(@DrawableRes int icon) {
        return setRightIcon(icon);
    }

    public TextView setSecondRightIcon(@DrawableRes int icon) {
        return setRightIcon2(icon);
    }

    public void clearRightActions() {
        hideRight();
    }
}
