/*
 * Fixes the generic message item holders to the app's IMessage model, so the message list can
 * build a concrete holder for each kind of chat row without supplying a type argument. Every
 * nested class is a static subclass whose only member is a constructor that passes the row View
 * and the isSender flag unchanged to its base holder. None adds fields or overrides, so all
 * binding and layout behaviour lives in the base classes. Changing how a row looks therefore means
 * editing the matching Item…ViewHolder, or adding an override in the nested class that wraps it.
 */
package cn.jiguang.imui.messages;

import android.view.View;

import cn.jiguang.imui.messages.viewholder.ItemAVCallLogViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemAudioViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemBundleTipViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemEventViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemFileViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemGifViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemGiftResultViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemGiftTakeTipViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemGiftViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemImageViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemLocationViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemMomentViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemPayBillViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemPayKycViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemPodCastNotificationViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemProfileCardViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemReceiveGiftCardViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemSendGiftCardViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemTextViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemTransferViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemUserCardViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemVideoViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemWalletBillViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemWalletInviteViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemWorkOrderViewHolder;
import cn.jiguang.imui.messages.viewholder.ItemeGiftCardlViewHolder;

import com.belvelio.sasa.common.db.model.IMessage;

/**
 * Holds no state or methods of its own and only groups the holders; because each one is static, it
 * can be created with just a View and a flag, with no outer instance.
 */
public class MessageDefaultViewHolder {
    //事件消息
    public static class DefaultEventMsgViewHolder extends ItemEventViewHolder<IMessage> {
        /**
         * Receives a View that already exists, so no layout is inflated here; the caller chooses
         * the layout and the isSender value together, and whatever boolean it passes reaches
         * ItemEventViewHolder as is.
         */
        public DefaultEventMsgViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //文字消息
    public static class DefaultTxtViewHolder extends ItemTextViewHolder<IMessage> {
        /**
         * Same forwarding shape as every holder below: one constructor whose only statement is the
         * super call, so this class adds no work of its own after the base constructor runs.
         */
        public DefaultTxtViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //语音消息
    public static class DefaultVoiceViewHolder extends ItemAudioViewHolder<IMessage> {
        public DefaultVoiceViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //图片消息
    public static class DefaultPhotoViewHolder extends ItemImageViewHolder<IMessage> {
        public DefaultPhotoViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //表情消息
    public static class DefaultGifViewHolder extends ItemGifViewHolder<IMessage> {
        public DefaultGifViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //视频消息
    public static class DefaultVideoViewHolder extends ItemVideoViewHolder<IMessage> {
        public DefaultVideoViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //文件消息
    public static class DefaultFileViewHolder extends ItemFileViewHolder<IMessage> {
        public DefaultFileViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //位置消息
    public static class DefaultLocationViewHolder extends ItemLocationViewHolder<IMessage> {
        public DefaultLocationViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //金额转账
    public static class DefaultTransferViewHolder extends ItemTransferViewHolder<IMessage> {
        /**
         * Adds nothing transfer-specific of its own; whatever a transfer row shows comes entirely
         * from ItemTransferViewHolder.
         */
        public DefaultTransferViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //工作单
    public static class DefaultWorkOrderViewHolder extends ItemWorkOrderViewHolder<IMessage> {
        public DefaultWorkOrderViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //个人信息名片
    public static class DefaultProfileCardViewHolder extends ItemProfileCardViewHolder<IMessage> {
        public DefaultProfileCardViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //用户名片
    public static class DefaultUserCardViewHolder extends ItemUserCardViewHolder<IMessage> {
        public DefaultUserCardViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //朋友圈信息
    public static class DefaultMomentViewHolder extends ItemMomentViewHolder<IMessage> {
        public DefaultMomentViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //礼物信息
    public static class DefaultGiftViewHolder extends ItemGiftViewHolder<IMessage> {
        public DefaultGiftViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //礼物结果信息
    public static class DefaultGiftResultViewHolder extends ItemGiftResultViewHolder<IMessage> {
        public DefaultGiftResultViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //AV信息（音视频）
    public static class DefaultVideoCallViewHolder extends ItemAVCallLogViewHolder<IMessage> {
        /**
         * The base is the audio/video call log holder, so this class shows whatever
         * ItemAVCallLogViewHolder binds; its video-call name does not narrow that.
         */
        public DefaultVideoCallViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //钱包账单信息
    public static class DefaultWalletBillViewHolder extends ItemWalletBillViewHolder<IMessage> {
        public DefaultWalletBillViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //钱包好友邀请信息
    public static class DefaultWalletInviteViewHolder extends ItemWalletInviteViewHolder<IMessage> {
        public DefaultWalletInviteViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //支付账单信息
    public static class DefaultPayBillViewHolder extends ItemPayBillViewHolder<IMessage> {
        public DefaultPayBillViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //钱包未开通KYC
    public static class DefaultPayKycViewHolder extends ItemPayKycViewHolder<IMessage> {
        public DefaultPayKycViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //话费充值信息
    public static class DefaultPayAirtimeCreditViewHolder extends ItemPayAirtimeCreditViewHolder<IMessage> {
        /**
         * ItemPayAirtimeCreditViewHolder is named without an import, so Java resolves it from this
         * same package, unlike the holders taken from the viewholder package.
         */
        public DefaultPayAirtimeCreditViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //钱包未设置支付密码
    public static class DefaultPayInitPinViewHolder extends ItemPayInitPinViewHolder<IMessage> {
        /**
         * Its base is also resolved from this package, and it follows the same pass-through
         * constructor.
         */
        public DefaultPayInitPinViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }


    //Podcast通知
    public static class DefaultPodCastNotificationViewHolder extends ItemPodCastNotificationViewHolder<IMessage> {
        public DefaultPodCastNotificationViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //钱包红包关联
    public static class DefaultRedEnvelopePushViewHolder extends ItemeGiftCardlViewHolder<IMessage> {
        /**
         * The base is ItemeGiftCardlViewHolder, so how these rows look is decided by that holder's
         * binding rather than by the red-envelope wording of this class name.
         */
        public DefaultRedEnvelopePushViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //发送礼品卡消息
    public static class DefaultSendGiftCardViewHolder extends ItemSendGiftCardViewHolder<IMessage> {
        /**
         * Sent and received gift cards use two separate base holders, and each still gets the
         * isSender flag, so the caller picks both a holder type and a side for these rows.
         */
        public DefaultSendGiftCardViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //收到礼品卡消息
    public static class DefaultReceiveGiftCardViewHolder extends ItemReceiveGiftCardViewHolder<IMessage> {
        public DefaultReceiveGiftCardViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //领取礼物消息
    public static class DefaultGiftTakeTipViewHolder extends ItemGiftTakeTipViewHolder<IMessage> {
        /**
         * Like every holder in this class, the tip holders keep the two-argument (View, boolean)
         * constructor, so callers can construct all of them the same way.
         */
        public DefaultGiftTakeTipViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }

    //Bundle提示消息
    public static class DefaultBundleTipViewHolder extends ItemBundleTipViewHolder<IMessage> {
        public DefaultBundleTipViewHolder(View v, boolean isSender) {
            super(v, isSender);
        }
    }
}
