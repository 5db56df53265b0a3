/*
 * Lists the user's bound wallet cards, one row per group key, and sends the user to
 * V2BindSelectBankTypeActivity to add or rebind a card. Rows are filled twice: onCreate loads
 * distinct local cards through WalletBindCardDao and groups them with
 * WalletBindCard.getFormatCard, and each onResume asks the view model for fresh cards, which
 * arrive through LiveData. Both paths replace the shared cardGroups map and the cardKeys snapshot,
 * then refresh the adapter. The adapter reads only the first card of each group and picks an
 * EcoCash or MasterCard layout from its open payment id. Logo and background images load through
 * Glide; logo scaling runs on the io scheduler and the result is cached by group key.
 */
package com.belvelio.sasa.wallet.business.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindEcoCashDoneActivity extends WalletBaseActivity<BindEcoCashViewModel> {

    private RecyclerView recyclerView;
    /**
     * Snapshot of cardGroups' keys, which fixes the row order; adapter positions index into it, so
     * it must be rebuilt whenever cardGroups changes.
     */
    private Object[] cardKeys = new Object[0];
    /**
     * Group key mapped to its cards; each list is expected to hold at least one card, because rows
     * read element 0.
     */
    private Map<String, ArrayList<WalletBindCard>> cardGroups = new HashMap<>();
    private CardAdapter adapter;

    public static final void start(Activity activity) {
        activity.startActivity(new Intent(activity, BindEcoCashDoneActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_bind_ecocsah_done);
        initViews();
        loadLocalCards();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // The view model's result reaches the screen only through this observer; fetchBindCards in
        // onResume starts the load.
        viewModel.getCardsLiveData().observe(this, map -> onCardsLoaded(map));
    }

    private void onCardsLoaded(Map map) {
        // A null result from the view model closes the screen instead of showing an empty list.
        if (map == null) finish();
        else {
            cardGroups.clear();
            cardGroups.putAll(map);

            // HashMap key order is unspecified, so rows come out in whatever order the map
            // iterates, not in load order.
            cardKeys = cardGroups.keySet().toArray();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Grouping is done by getFormatCard, which hands back a map keyed the same way as the view
     * model's map.
     */
    private void formatCards(List<WalletBindCard> localCards) {
        WalletBindCard.getFormatCard(localCards, afUnique -> updateCards(afUnique));
    }

    private void loadLocalCards() {
        WalletBindCardDao.getInstance().loadDistinctCards(localCards -> formatCards(localCards));
    }

    /**
     * This does the same work as onCardsLoaded but skips the null check, so the local load path
     * expects a non-null map.
     */
    private void updateCards(Map cards) {
        cardGroups.clear();
        cardGroups.putAll(cards);

        cardKeys = cardGroups.keySet().toArray();
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        titleBar = findViewById(R.id.titleBar);

        titleBar.setTitle(StringUtils2.getString(R.string.wallet_txt_bind));//绑定卡
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.setRightIcon(R.drawable.wallet_icon_add_link).setOnClickListener(this);
        titleBar.build();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new CardAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the bank-type screen reloads the list.
        viewModel.fetchBindCards();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Compares the inherited clickedViewId set by super.onClick; the left title text finishes
        // the screen, and the right icon opens the bank-type screen while this screen stays open.
        if(clickedViewId == R.id.titleLeftTv){
            finish();
        } else if(clickedViewId == R.id.titleRightTv){
            V2BindSelectBankTypeActivity.startForget(this, false);
        }
    }

    class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Type 0 is the EcoCash layout and type 1 the MasterCard layout: an id of "3" gives 0, "7"
         * gives 1, and an id that cannot be parsed, such as "abc", falls through the catch to 0.
         */
        @Override
        public int getItemViewType(int position) {
            String afUnique = (String) cardKeys[position];
            WalletBindCard walletMasterCard = cardGroups.get(afUnique).get(0);
            try {
                int openPaymentId = Integer.valueOf(walletMasterCard.getOpenPaymentId());
                return openPaymentId <= 4 ? 0 : 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than 0 gets the MasterCard layout.
            if (viewType == 0) {
                return new EcoCashCardViewHolder(
                        LayoutInflater.from(BindEcoCashDoneActivity.this).inflate(R.layout.view_ecocash_card, parent, false)
                );
            }
            return new MasterCardViewHolder(
                    LayoutInflater.from(BindEcoCashDoneActivity.this).inflate(R.layout.view_mastercard_card, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String str = (String) cardKeys[position];
            // Only the first card of each group is shown; other cards in the group are not
            // rendered.
            WalletBindCard card = cardGroups.get(str).get(0);

            WalletCardInfo walletCardInfo = card.getCardInfo();
            if (holder instanceof  MasterCardViewHolder) {
                MasterCardViewHolder mcHolder = (MasterCardViewHolder) holder;
                int paddingLeft = ScreenUtil.dpToPx(15.0f);
                int paddingTop = ScreenUtil.dpToPx(10.0f);
                // Padding is set only when the left padding differs, so a recycled holder is not
                // padded again on every bind.
                if (mcHolder.itemView.getPaddingLeft() != paddingLeft) {
                    mcHolder.itemView.setPadding(paddingLeft, paddingTop, paddingLeft, 0);
                }
                String cardNum = card.getMobile();
                if (TextUtils.isEmpty(cardNum)) {
                    mcHolder.cardNumText.setText("");
                } else {
                    // Mask all but the last group and split into groups of four
                    StringBuilder builder = new StringBuilder();
                    // The visible tail is length % 4, or 4 when that is 0. For example,
                    // "1234567890" (10 digits) leaves "90" after eight stars, and an 8-digit
                    // "12345678" leaves "5678".
                    int endLen = cardNum.length() % 4;
                    if (endLen == 0) {
                        endLen = 4;
                    }
                    for (int i = 0; i < cardNum.length() - endLen; i ++) {
                        builder.append("*");
                    }
                    String finalCardNum = builder.append(cardNum.substring(cardNum.length() - endLen)).toString();
                    // Inserts a space after every four characters except at the end, so
                    // "********90" becomes "**** **** 90".
                    finalCardNum = finalCardNum.replaceAll(".{4}(?!$)","$0 ");
                    mcHolder.cardNumText.setText(finalCardNum);
                }
                mcHolder.unbindButton.setVisibility(View.VISIBLE);
                // The MasterCard rebind passes an empty phone to the bank-type screen.
                mcHolder.unbindButton.setOnClickListener(view -> selectBankWithoutPhone(card, view));
            } else {
                EcoCashCardViewHolder ecoHolder = (EcoCashCardViewHolder) holder;
                // Tags the logo view with this row's key, so the async image callbacks below can
                // tell whether the holder has since been recycled for another row.
                ecoHolder.logoImage.setTag(R.id.iv_ecocash_logo, str);
                if (walletCardInfo != null) {
                    // A logo that was already scaled is taken from the bitmap cache keyed by the
                    // row key, which skips both Glide and the scaling.
                    Bitmap bitmap = ImageUtils.getCachedBitmap(str);
                    if (bitmap != null) {
                        ecoHolder.logoImage.setImageBitmap(bitmap);
                    } else {
                        Glide.with(BindEcoCashDoneActivity.this).asBitmap()
                                .load((Object) ImageUtils.toGlideUrl(walletCardInfo.getBankCardLogo()))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        // Scaling and caching run on the io scheduler, and the
                                        // result is delivered on the main thread, where views may
                                        // be touched.
                                        Observable.create(emitter -> scaleAndCache(bitmap, str, emitter))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(obj -> {
                                                    // The tag is checked again here, because by the time
                                                    // scaling finishes the holder may show another row;
                                                    // in that case the bitmap is still cached but not
                                                    // displayed.
                                                    if (str.equals(ecoHolder.logoImage.getTag(R.id.iv_ecocash_logo))) {
                                                        setLogo(ecoHolder, obj);
                                                    }
                                                });
                                    }
                                });
                    }

                    // The phone is shown as "+<country code> <formatted mobile>", for example
                    // "+263 " followed by the formatted number.
                    ecoHolder.phoneText.setText("+" + walletCardInfo.getCountryCode() + " " + StringUtils2.formatPhone(card.getMobile()));

                    if (!TextUtils.isEmpty(walletCardInfo.getBankCardBackground())) {
                        Glide.with(BindEcoCashDoneActivity.this).asBitmap()
                                .load((Object) ImageUtils.toGlideUrl(walletCardInfo.getBankCardBackground()))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        // Drops the background if the holder has been rebound to
                                        // another row while the image loaded.
                                        if (!str.equals(ecoHolder.logoImage.getTag(R.id.iv_ecocash_logo))) {
                                            return;
                                        }
                                        int bitmapWidth = bitmap.getWidth();
                                        int realBitmapWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(10.0f) * 2;
                                        // Scales the image to the screen width minus 10dp on each
                                        // side. For example, if that width is 1020px and the image
                                        // is 510×200, the scale is 2.0, so the card becomes
                                        // 1020×400.
                                        float bgScale = realBitmapWidth / (bitmapWidth * 1.0f);
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(bgScale, bgScale);
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ecoHolder.cardLayout.getLayoutParams();
                                        int bitmapHeight = (int) (bitmap.getHeight() * bgScale);
                                        params.height = bitmapHeight;
                                        params.width = realBitmapWidth;
                                        ecoHolder.cardLayout.setLayoutParams(params);
                                        // Builds a scaled copy of the image so the drawable
                                        // matches the layout size just set.
                                        Drawable drawable = new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmap.getHeight(), matrix, false));
                                        ecoHolder.cardLayout.setBackground(drawable);
                                    }
                                });
                    }
                    ecoHolder.cardAreaText.setText(walletCardInfo.getCountryShortName());
                } else {
                    // Without card info there is no country prefix, area text, logo or background;
                    // only the formatted mobile is shown.
                    ecoHolder.phoneText.setText(StringUtils2.formatPhone(card.getMobile()));
                }
                // The EcoCash rebind passes the card's mobile number and binding id, then closes
                // this list.
                ecoHolder.unbindButton.setOnClickListener(view -> selectBankWithPhone(card, view));
            }
        }

        /**
         * Opens the bank-type screen with an empty phone and the card's binding id, then closes
         * this list.
         */
        private void selectBankWithoutPhone(WalletBindCard item, View view) {
            V2BindSelectBankTypeActivity.startWithPhone(activity, "", item.getBingId());
            finish();
        }

        private void selectBankWithPhone(WalletBindCard item, View view) {
            V2BindSelectBankTypeActivity.startWithPhone(BindEcoCashDoneActivity.this, item.getMobile(), item.getBingId());
            finish();
        }

        @Override
        public int getItemCount() {
            // Row count is the number of group keys, so it stays 0 until the first load fills
            // cardKeys.
            return cardKeys.length;
        }
    }

    class MasterCardViewHolder extends RecyclerView.ViewHolder {
        TextView cardNumText;
        TextView unbindButton;
        View cardLayout;

        public MasterCardViewHolder(@NonNull View itemView) {
            super(itemView);
            cardNumText = itemView.findViewById(R.id.tv_card_num);
            unbindButton = itemView.findViewById(R.id.ecocash_unbind);
            cardLayout = itemView.findViewById(R.id.rl_card);
        }
    }

    class EcoCashCardViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView phoneText;
        TextView cardAreaText;
        TextView unbindButton;
        View cardLayout;

        public EcoCashCardViewHolder(@NonNull View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_ecocash_logo);
            phoneText = itemView.findViewById(R.id.tv_phone_num);
            cardAreaText = itemView.findViewById(R.id.tv_card_area);
            unbindButton = itemView.findViewById(R.id.ecocash_unbind);
            cardLayout = itemView.findViewById(R.id.rl_card);
        }
    }

    /**
     * Scales the logo so its height is 25dp, keeping the aspect ratio. For example, if 25dp is
     * 75px and the source is 300×150, the scale is 0.5, giving 150×75. The scaled bitmap is cached
     * under the row key and then emitted.
     */
    private static void scaleAndCache(Bitmap bitmap, String str, ObservableEmitter<Object> emitter) throws Exception {
        int bitmapHeight = bitmap.getHeight();
        int realHeight = ScreenUtil.dpToPx(25.0f);
        float scale = realHeight / (bitmapHeight * 1.0f);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmapHeight, matrix, false);
        ImageUtils.cacheBitmap(scaledBitmap, str);
        emitter.onNext(scaledBitmap);
    }

    /**
     * A null value leaves the current logo in place.
     */
    private static void setLogo(EcoCashCardViewHolder ecoHolder, Object obj) throws Exception {
        if (obj != null) {
            ecoHolder.logoImage.setImageBitmap((Bitmap)obj);
        }
    }
}
