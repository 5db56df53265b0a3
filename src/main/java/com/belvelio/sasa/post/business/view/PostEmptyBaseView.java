/*
 * A reusable empty-state panel that inflates its own layout and fills an image, a description, and
 * optionally a title, a web link text and an action button through one setEmptyContent call.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;

public class PostEmptyBaseView extends LinearLayout {

    public ImageView emptyImage;
    public TextView descText;
    private TextView titleText;
    private Context context;
    private TextView okButton;
    private TextView webLinkText;


    public PostEmptyBaseView(Context context) {
        super(context);
        initViews(context,null);
    }

    public PostEmptyBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    public PostEmptyBaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs);
    }

    /**
     * All three constructors end here, so the children are always looked up before setEmptyContent
     * can be called.
     */
    private void initViews(Context context, AttributeSet attrs){
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.view_post_empty_base,this,true);
        emptyImage=(ImageView) findViewById(R.id.empty_img);
        descText=(TextView) findViewById(R.id.empty_desc);
        titleText=(TextView) findViewById(R.id.empty_title);
        okButton=(TextView) findViewById(R.id.tv_ok);
        webLinkText=(TextView) findViewById(R.id.tv_web_link);
    }

    /**
     * The description and image are always set. Title and web link become visible only when
     * non-empty and are never hidden again, so a second call with empty values keeps the earlier
     * ones showing. The button appears only when a listener is given, and buttonStr is ignored
     * otherwise. resId must be a valid drawable resource.
     */
    public void setEmptyContent(String title,String desc,String webStr, String buttonStr, int resId, View.OnClickListener listener){
        descText.setText(desc);
        if(StringUtils2.isNotEmpty(title)) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(title);
        }
        if(StringUtils2.isNotEmpty(webStr)) {
            webLinkText.setVisibility(VISIBLE);
            webLinkText.setText(webStr);
        }
        emptyImage.setImageDrawable(ContextCompat.getDrawable(context,resId));
        if(listener!=null) {
            okButton.setText(buttonStr);
            okButton.setVisibility(VISIBLE);
            okButton.setOnClickListener(listener);
        }
    }
}
