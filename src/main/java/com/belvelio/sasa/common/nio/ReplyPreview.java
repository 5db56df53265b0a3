/*
 * Turns a message type code and its MyMessageJson body into display fields for a reply preview: an
 * icon, a summary, a detail prefix, an image URL, a video flag and a moment icon. The constructor
 * stores its arguments and calls bind, which can be called again to reuse the object for another
 * message.
 */
package com.belvelio.sasa.common.nio;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.chat.MessageTypes;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 消息预览数据模型
 */
public class ReplyPreview {
    /**
     * Drawable id of the type icon; 0 when the type has none.
     */
    public int iconRes;
    public String summaryText;
    /**
     * Extra detail that starts with ":", such as a duration or a name; empty when the type adds
     * none.
     */
    public String prefix;
    public String imageUrl;
    public boolean isVideo;
    public int momentIconRes;
    /**
     * Set only for types 8 and 9, and not cleared by bind, so rebinding to another type keeps the
     * earlier values.
     */
    public String userId;
    public String headUrl;
    private int type;
    private MyMessageJson json;

    public ReplyPreview(int type, MyMessageJson json) {
        this.type = type;
        this.json = json;
        bind(type, json);
    }

    /**
     * bind first resets the shared display fields to defaults, then overwrites some of them for
     * each listed type. Any unlisted type keeps the default summary and no icon.
     */
    public void bind(int type, MyMessageJson json) {
        iconRes = 0;
        // The default summary is the type label with its square brackets removed, so "[Image]"
        // becomes "Image".
        summaryText = MessageTypes.getMessageTypeText(type).replace("[", "").replace("]", "");
        prefix = "";
        imageUrl = "";
        momentIconRes = 0;
        isVideo = false;
        switch (type) {
            case 1: {
                summaryText = json.getText();
                break;
            }
            case 2: {
                iconRes = R.drawable.reply_icon_type_image;
                imageUrl = json.getImg_url();
                break;
            }
            case 3: {
                iconRes = R.drawable.reply_icon_type_audio;
                prefix = ":" + StringUtils2.formatDuration(json.getSec());
                break;
            }
            case 4: {
                iconRes = R.drawable.reply_icon_type_video;
                imageUrl = json.getImg_url();
                isVideo = true;
                break;
            }
            case 5: {
                iconRes = R.drawable.reply_icon_type_file;
                summaryText = json.getText();
                break;
            }
            case 6: {
                iconRes = R.drawable.reply_icon_type_location;
                // The POI name takes precedence over the address. When both are empty, prefix
                // stays "".
                String address = StringUtils2.isNotEmpty(json.getPoiName()) ? json.getPoiName() : json.getAddress();
                if (StringUtils2.isNotEmpty(address)) {
                    prefix = ":" + address;
                }
                imageUrl = json.getImg_url();
                break;
            }
            case 7: {
                iconRes = R.drawable.reply_icon_type_contact_transfer;
                // For example, currency "USD" and money "10" give ":USD 10".
                prefix = ":" + json.getCurrencyName() + " " + json.getMoney();
                break;
            }
            case 8: {
                iconRes = R.drawable.reply_icon_type_userprofile;
                prefix = ":" + json.getName();
                userId = json.getUser_id();
                headUrl = json.getHead_url();
                break;
            }
            case 9: {
                iconRes = R.drawable.reply_icon_type_contact_card;
                prefix = ":" + json.getName();
                userId = json.getUser_id();
                headUrl = json.getHead_url();
                break;
            }
            case 16: {
                iconRes = R.drawable.reply_icon_type_contact_moments;
                String momentType = "";
                // Moment type 0 sets only the icon and leaves the label empty. Values not listed
                // leave both the label and the moment icon unset.
                switch (json.getMomentType()) {
                    case 0:
                        momentIconRes = R.drawable.post_icon_moment_text;
                        break;
                    case 1:
                        momentType = StringUtils2.getString(R.string.common_txt_msg_type_image);
                        break;
                    case 2:
                        momentType = StringUtils2.getString(R.string.common_txt_msg_type_video);
                        isVideo = true;
                        break;
                    case 3:
                        momentType = StringUtils2.getString(R.string.common_txt_msg_type_audio);
                        momentIconRes = R.drawable.post_icon_moment_recording;
                        break;
                    case 4:
                        momentType = StringUtils2.getString(R.string.common_txt_msg_type_html);
                        momentIconRes = R.drawable.post_icon_default_html;
                        break;
                }
                // Moment text takes precedence over the type label. When both are empty, prefix is
                // just ":".
                String momentDesc = StringUtils2.isNotEmpty(json.getMomentText()) ? json.getMomentText() : momentType;
                prefix = ":" + momentDesc;
                break;
            }
        }
    }
}
