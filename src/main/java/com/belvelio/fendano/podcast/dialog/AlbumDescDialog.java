/*
 * Shows a full-screen bottom dialog describing an album: a rounded cover, the title, and a
 * description whose #tags become tappable links. show fills the dialog and calls linkifyHashtags,
 * which adds HashtagSpan ranges to the description. A tapped span opens the album list for that
 * label, using the context held in the static appContext. A blurred cover loads asynchronously as
 * the background, and dismissal clears BottomDialogBuilder.dialog.
 */
package com.belvelio.fendano.podcast.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.home.albumdes.PodCastLabelAlbumListActivity;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumDescDialog {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void show(Context context, AlbumDetailsHeadBean bean) {
        AlbumDescDialog.appContext = context;

        // A null bean returns before any dialog is built, but appContext has already been
        // replaced.
        if (null == bean) {
            return;
        }

        final Dialog dialog = new BottomDialogBuilder(context)
                .setWidth(-1)
                .setHeight(-1)
                .setLayoutRes(R.layout.dialog_album_des)
                .showDialog();


        TextView tvName = dialog.findViewById(R.id.tv_album_name);
        PostTextViewAtLabel tvDes = dialog.findViewById(R.id.tv_album_des);

        dialog.findViewById(R.id.iv_shut_down).setOnClickListener(v -> dismissDialog(dialog, v));


        int radius = hubert.guide.util.ScreenUtils.dp2px(context, 10);
        ImageUtils.loadImageRounded((ImageView) dialog.findViewById(R.id.iv_album_head),
                bean.getAlbumCover(), radius, radius, radius, radius);
        tvName.setText(bean.getAlbumTitle());
        tvDes.setText(bean.getDescription());
        // If no tag matches, the plain text set on the previous line stays; otherwise it is
        // replaced by the span-bearing copy.
        linkifyHashtags(tvDes,bean.getDescription());

        // The blur arrives through a Glide target callback, so the background of rt_ctl is set
        // only after loading finishes, possibly after the dialog is already on screen.
        ImageUtils.loadBlurred(context, bean.getAlbumCover(), new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(
                    @NonNull Drawable resource,
                    @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation
            ) {
                dialog.findViewById(R.id.rt_ctl).setBackground(resource);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BottomDialogBuilder.dialog = null;
            }
        });
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dismissDialog(dialog);
    }

    private static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }




    /**
     * The pattern matches a '#' followed lazily by any characters up to the first whitespace, so a
     * tag at the very end of the text with nothing after it is not linked. For "Hear #jazz now"
     * the match is "#jazz " at 5, lastData is "jazz", and end = 5 + 4 + 1 = 10, covering "#jazz"
     * without the space.
     */
    public static void linkifyHashtags(final PostTextViewAtLabel textView, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Pattern pattern = Pattern.compile("#(.*?)\\s");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String topicText = matcher.group();
            int position = matcher.start();

            String temp = topicText.replace("#", "");
            String lastData = temp.trim();
            // A bare '#' followed by whitespace trims to empty and gets no span.
            if (TextUtils.isEmpty(lastData)) {
                continue;
            }
            // The +1 accounts for the leading '#', which was stripped from lastData.
            int end = position + lastData.length() + 1;
            builder.setSpan(new HashtagSpan(),
                    position,
                    end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(builder);
        }
    }

    /**
     * Colors hashtag ranges and drops their underline. On a tap it reads the text from the
     * TextView's selection, which LinkMovementMethod sets to the clicked span's bounds.
     */
    private static class HashtagSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            String str = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString().replaceAll("#", "");
            str = str.trim();
            // Tapped text that StringUtils2.isValid rejects after stripping '#' and trimming opens
            // nothing.
            if (!StringUtils2.isValid(str))
                return;

            PodCastLabelAlbumListActivity.start(appContext, str);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#15af9f"));
            // 去下划线
            ds.setUnderlineText(false);
        }
    }
}
