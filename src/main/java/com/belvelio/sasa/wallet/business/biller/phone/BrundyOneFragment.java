/*
 * Runs a bundle purchase form: the user picks a validity period and amounts of data, SMS, voice
 * and social media, sees a running price, and pays with a bound wallet card. initData wires the
 * views, asks the view model for the biller's bundle options, and loads the cards for the biller's
 * country. The bind-query observer then stores the option tiers and, for each type, a sorted set
 * of their rounded min and max bounds. Every edit, plus or minus tap, or period change goes
 * through refreshField, which range-checks one field against its bound set and calls
 * calculateTotal; that method prices the field from a matching tier, sums the four prices and sets
 * canBuy. onBuyClick fills the shared BrundyBuyBean from these fields and opens a confirmation
 * dialog whose pay action submits it, and the submit-state observer then opens
 * ResultCallbackActivity.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SelectPayBrundyMethodView;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.bean.BindQueryBean;
import com.belvelio.sasa.wallet.bean.BrundyBuyBean;
import com.belvelio.sasa.wallet.view.BrundyCreditPayDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Uses the base class's viewModel for both the bundle query and the purchase submission, and both
 * results come back through the LiveData observed in dataObserver.
 */
public class BrundyOneFragment extends AbsLifecycleFragment<PhoneRechargeViewModel> {

    /**
     * Selected validity: 0 is day, 1 is week and 2 is month, set only by the three period tabs.
     * calculateTotal uses it to pick the daily, weekly or monthly tier price, and onBuyClick sends
     * it as the valid period ("0", "1" or "2").
     */
    private int period=0;
    private LinearLayout dayLayout;
    private LinearLayout weekLayout;
    private LinearLayout monthLayout;

    private ImageView daySlide;
    private ImageView weekSlide;
    private ImageView monthSlide;

    private TextView dayText;
    private TextView weekText;
    private TextView monthText;

    private View dayIndicator;
    private View weekIndicator;

    private BillerModel.BillerItem biller;

    private EditText dataInput;
    private ImageView addDataBtn;
    private ImageView lessDataBtn;
    private ImageView addSmsBtn;
    private ImageView lessSmsBtn;
    private ImageView addVoiceBtn;
    private ImageView lessVoiceBtn;
    private ImageView addSocialBtn;
    private ImageView lessSocialBtn;
    private EditText smsInput;
    private EditText voiceInput;
    private EditText socialInput;
    private EditText mobileInput;

    /**
     * Option tiers of the first bind-query result. It starts empty, so until a result arrives
     * calculateTotal finds no tier and leaves each price as it was.
     */
    private List<BindQueryBean.OptionDTO> optionList = new ArrayList<>();
    /**
     * Sorted, de-duplicated, rounded min and max bounds of the Data tiers; first() and last() are
     * the lowest and highest amounts refreshField accepts. It is null until the first query
     * result, and refreshField skips its range checks while it is null. The three sets below do
     * the same for the SMS, Voice and Social tiers.
     */
    private TreeSet<Integer> dataOptions;
    private TreeSet<Integer> smsOptions;
    private TreeSet<Integer> voiceOptions;
    private TreeSet<Integer> socialOptions;

    private TextView dataLabel;
    private TextView smsLabel;
    private TextView voiceLabel;
    private TextView socialLabel;

    /**
     * One bean is reused for every purchase: onBuyClick overwrites its fields on each tap, while
     * its type is set by loadPaymentMethods and by the card scroll callback.
     */
    private BrundyBuyBean buyBean=new BrundyBuyBean();
    /**
     * Set only by calculateTotal; onBuyClick returns at once while it is false.
     */
    private boolean canBuy=false;
    /**
     * Each WithinRange flag turns false when refreshField rejects that field's value as below or
     * above its bounds, and any false flag keeps canBuy false even when the total is positive. The
     * flags start true so that untouched fields don't block a purchase.
     */
    private boolean dataWithinRange=true;
    private boolean smsWithinRange=true;
    private boolean voiceWithinRange=true;
    private boolean socialWithinRange=true;

    private SelectPayBrundyMethodView payMethodView;
    private LinearLayout buyBg;

    /**
     * Used when the system recreates the fragment; initData then reads the biller back from the
     * arguments.
     */
    public BrundyOneFragment() {
    }

    /**
     * Keeps the biller in a field for immediate use and also in the arguments under "billerItem",
     * which the framework keeps across recreation.
     */
    public BrundyOneFragment(BillerModel.BillerItem billerItem) {
        this.biller = billerItem;
        Bundle args = new Bundle();
        args.putSerializable("billerItem", billerItem);
        setArguments(args);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_brundy_one;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // A fragment the system recreated has only its arguments, so the biller is read back.
        if (biller == null && bundle != null) biller = (BillerModel.BillerItem) bundle.getSerializable("billerItem");
        // initViews must run first: it starts the bundle query and looks up payMethodView,
        // mobileInput and the other views that loadPaymentMethods and its callback write to.
        initViews();
        loadPaymentMethods();
    }


    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    private void initViews()
    {
        // The result of this query arrives through getBindQueryResult, observed in dataObserver,
        // which fills optionList and the four bound sets; until then no field can be priced.
        viewModel.queryBiramaraBundles(biller);
        dataInput=(EditText) findView(R.id.et_edit_one);
        smsInput=(EditText) findView(R.id.et_edit_two);
        voiceInput=(EditText) findView(R.id.et_edit_three);
        socialInput=(EditText) findView(R.id.et_edit_fore);

        addSocialBtn=(ImageView) findView(R.id.add_fore);
        addVoiceBtn=(ImageView) findView(R.id.add_three);
        addSmsBtn=(ImageView) findView(R.id.add_two);
        addDataBtn=(ImageView) findView(R.id.add_one);
        mobileInput=(EditText) findView(R.id.et_number);

        lessDataBtn=(ImageView) findView(R.id.less_one);
        lessSmsBtn=(ImageView) findView(R.id.less_two);
        lessVoiceBtn=(ImageView) findView(R.id.less_three);
        lessSocialBtn=(ImageView) findView(R.id.less_fore);

        hideLayout=(LinearLayout) findView(R.id.lly_hide);
        scrollView=(NestedScrollView) findView(R.id.ns_sn);

        dataLabel=(TextView) findView(R.id.tv_num_one);
        smsLabel=(TextView) findView(R.id.tv_num_two);
        voiceLabel=(TextView) findView(R.id.tv_num_three);
        socialLabel=(TextView) findView(R.id.tv_num_fore);

        //周期选择

        dayLayout=(LinearLayout) findView(R.id.lly_day);
        weekLayout=(LinearLayout) findView(R.id.lly_weekly);
        monthLayout=(LinearLayout) findView(R.id.lly_monthly);

        daySlide=(ImageView) findView(R.id.iv_slide_one);
        weekSlide=(ImageView) findView(R.id.iv_slide_two);
        monthSlide=(ImageView) findView(R.id.iv_slide_three);

        dayText=(TextView) findView(R.id.tv_dayly);
        weekText=(TextView) findView(R.id.tv_weekly);
        monthText=(TextView) findView(R.id.tv_monthly);

        dayIndicator=findView(R.id.view_one);
        weekIndicator=findView(R.id.view_two);

        payMethodView = (SelectPayBrundyMethodView) findView(R.id.select_method_view);
        totalPriceText=(TextView) findView(R.id.tv_total_price);

        // The buy area acts both as the button and as its own state indicator: calculateTotal
        // swaps its background whenever canBuy changes.
        buyBg = (LinearLayout) findView(R.id.lly_buy_bg);
        buyBg.setOnClickListener(this::onBuyClick);

        dayLayout.setOnClickListener(this::onDayClick);
        weekLayout.setOnClickListener(this::onWeekClick);
        monthLayout.setOnClickListener(this::onMonthClick);
        addDataBtn.setOnClickListener(this::onAddDataClick);
        lessDataBtn.setOnClickListener(this::onLessDataClick);
        addSmsBtn.setOnClickListener(this::onAddSmsClick);
        lessSmsBtn.setOnClickListener(this::onLessSmsClick);
        addVoiceBtn.setOnClickListener(this::onAddVoiceClick);
        lessVoiceBtn.setOnClickListener(this::onLessVoiceClick);
        addSocialBtn.setOnClickListener(this::onAddSocialClick);
        lessSocialBtn.setOnClickListener(this::onLessSocialClick);

        // Each input's watcher re-validates and re-prices its own field on every change, including
        // the setText calls made by the plus and minus handlers. The keys "one", "two", "three"
        // and "fore" stand for data, SMS, voice and social in refreshField and calculateTotal.
        dataInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshField("one");
            }
        });

        smsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshField("two");
            }
        });

        voiceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshField("three");
            }
        });

        socialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshField("fore");
            }
        });
    }

    private void onBuyClick(View view)
    {

        // canBuy becomes true only inside calculateTotal, after totalPrice has been assigned, so
        // totalPrice is set by this point. selectedCard stays null until the card list loads with
        // at least one card.
        if(!canBuy||selectedCard==null)return;

        buyBean.setMobileCode("257");
        buyBean.setMobile(mobileInput.getText().toString());

        // A field that is empty, or was rejected by its last refreshField, is sent as "0" even if
        // its text still holds a number.
        if(TextUtils.isEmpty(dataInput.getText().toString())||!dataValid)
        {
            buyBean.setData("0");
        }else
        {
            // Data is sent as the entered amount times 1024 in Float text form; for example, input
            // "2" gives "2048.0". Social uses the same factor, voice uses 60 ("3" gives "180.0"),
            // and SMS is sent as typed.
            buyBean.setData(""+1024*Float.parseFloat(dataInput.getText().toString()));
        }
        if(TextUtils.isEmpty(smsInput.getText().toString())||!smsValid)
        {
            buyBean.setSms("0");
        }else
        {
            buyBean.setSms(""+smsInput.getText().toString());
        }
        if(TextUtils.isEmpty(voiceInput.getText().toString())||!voiceValid)
        {
            buyBean.setVoice("0");
        }else
        {
            buyBean.setVoice(""+60*Float.parseFloat(voiceInput.getText().toString()));
        }
        if(TextUtils.isEmpty(socialInput.getText().toString())||!socialValid)
        {
            buyBean.setSocialMedia("0");
        }else
        {
            buyBean.setSocialMedia(""+1024*Float.parseFloat(socialInput.getText().toString()));
        }

        // The payer number and currency come from the card chosen in the payment carousel, not
        // from mobileInput, which is sent above as the mobile.
        buyBean.setPayNumber(selectedCard.getMobile());

        buyBean.setOpenPaymentId(biller.getOpenPaymentId());
        // The amount is the total rounded up to a whole number, the same value shown in
        // totalPriceText; for example, 170.5 becomes 171.0 before formatting.
        buyBean.setAmount(StringUtils2.formatAmount(""+Math.ceil(totalPrice)));
        buyBean.setCurrency(selectedCard.getCardInfo().getCurrencyName());
        buyBean.setValidPeriod(""+period);

        // isAriTime and the bean's type were set together when the card was chosen; a position in
        // the second half of the card list means ari time.
        buyBean.setAriTime(isAriTime);
        buyBean.setBankCardName(selectedCard.getCardInfo().getBankCardName());
        buyBean.setCurrencyName(selectedCard.getCardInfo().getCurrencyName());

        // The dialog's pay action submits this same bean through submitBrundyBuy, and the outcome
        // comes back through getSubmitState in dataObserver.
        BrundyCreditPayDialog creditPayDialog = new BrundyCreditPayDialog(activity, buyBean);
        creditPayDialog.show();
        creditPayDialog.setPayListener(new BrundyCreditPayDialog.BrundyPayListener() {
            @Override
            public void onPay(String amount, String password) {
                viewModel.submitBrundyBuy(buyBean);
            }
        });
    }

    private void onDayClick(View view)
    {
        // Selecting a tab shows only that tab's slide image and highlights its label. The two
        // indicator views fill in up to the selected tab: none is green for day, the first for
        // week, and both for month.
        daySlide.setVisibility(View.VISIBLE);
        weekSlide.setVisibility(View.GONE);
        monthSlide.setVisibility(View.GONE);

        dayText.setTextColor(getResources().getColor(R.color.watch_color_green));
        weekText.setTextColor(getResources().getColor(R.color.text_color_gray_6));
        monthText.setTextColor(getResources().getColor(R.color.text_color_gray_6));

        dayIndicator.setBackground(getResources().getDrawable(R.color.bg_gray4));
        weekIndicator.setBackground(getResources().getDrawable(R.color.bg_gray4));

        // Prices depend on the period, so all four fields are re-priced against the new period's
        // price column.
        period=0;
        refreshField("one");
        refreshField("two");
        refreshField("three");
        refreshField("fore");
    }

    private void onWeekClick(View view)
    {
        daySlide.setVisibility(View.GONE);
        weekSlide.setVisibility(View.VISIBLE);
        monthSlide.setVisibility(View.GONE);

        dayText.setTextColor(getResources().getColor(R.color.text_color_gray_6));
        weekText.setTextColor(getResources().getColor(R.color.watch_color_green));
        monthText.setTextColor(getResources().getColor(R.color.text_color_gray_6));

        dayIndicator.setBackground(getResources().getDrawable(R.color.watch_color_green));
        weekIndicator.setBackground(getResources().getDrawable(R.color.bg_gray4));

        period=1;
        refreshField("one");
        refreshField("two");
        refreshField("three");
        refreshField("fore");
    }

    private void onMonthClick(View view)
    {
        daySlide.setVisibility(View.GONE);
        weekSlide.setVisibility(View.GONE);
        monthSlide.setVisibility(View.VISIBLE);

        dayText.setTextColor(getResources().getColor(R.color.text_color_gray_6));
        weekText.setTextColor(getResources().getColor(R.color.text_color_gray_6));
        monthText.setTextColor(getResources().getColor(R.color.watch_color_green));

        dayIndicator.setBackground(getResources().getDrawable(R.color.watch_color_green));
        weekIndicator.setBackground(getResources().getDrawable(R.color.watch_color_green));

        period=2;
        refreshField("one");
        refreshField("two");
        refreshField("three");
        refreshField("fore");
    }

    private void onAddDataClick(View view)
    {
        // Plus does nothing until the query has produced at least one Data bound.
        if(dataOptions==null||dataOptions.size()<=0)return;

        if(TextUtils.isEmpty(dataInput.getText().toString()))
        {
            // An empty field is treated as 0 before incrementing; this setText also fires the
            // watcher.
            dataInput.setText("0");
        }
        try {
            // Only whole numbers are incremented: text with a decimal, such as "1.5", throws here
            // and is only logged, so the value stays unchanged.
            int data=Integer.parseInt(dataInput.getText().toString());
            data++;
            dataInput.setText(""+data);

            refreshField("one");
        } catch (NumberFormatException ex) {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }

    private void onLessDataClick(View view)
    {
        try {
            // The value is decremented only when options exist and the field holds a whole number
            // of at least 1, so it never goes below 0.
            if(dataOptions!=null&&dataOptions.size()>0&&!TextUtils.isEmpty(dataInput.getText().toString()))
            {
                int data=Integer.parseInt(dataInput.getText().toString());
                if(data>=1)
                {
                    data--;
                    dataInput.setText(""+data);
                }

            }
            // Unlike the SMS, voice and social minus handlers, this re-prices data even when
            // nothing was decremented.
            refreshField("one");
        } catch (NumberFormatException ex) {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }

    private void onAddSmsClick(View view)
    {
        // Same flow as the data plus handler, applied to the SMS field and the key "two".
        if(smsOptions==null||smsOptions.size()<=0)return;
        if(TextUtils.isEmpty(smsInput.getText().toString()))
        {
            smsInput.setText("0");
        }
        try {
            int data=Integer.parseInt(smsInput.getText().toString());
            data++;
            smsInput.setText(""+data);

            refreshField("two");
        } catch (NumberFormatException ex) {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }

    private void onLessSmsClick(View view)
    {
        try {
            // Returns without refreshing when no SMS options exist; the refresh below runs only
            // after an actual decrement.
            if(smsOptions==null||smsOptions.size()<=0)return;
            if(!TextUtils.isEmpty(smsInput.getText().toString()))
            {
                int data=Integer.parseInt(smsInput.getText().toString());
                if(data>=1)
                {
                    data--;
                    smsInput.setText(""+data);
                    refreshField("two");
                }

            }
        }catch (NumberFormatException ex)
        {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }

    /**
     * Same flow as the data plus handler, applied to the voice field and the key "three".
     */
    private void onAddVoiceClick(View view)
    {
        if(voiceOptions==null||voiceOptions.size()<=0)return;
        if(TextUtils.isEmpty(voiceInput.getText().toString()))
        {
            voiceInput.setText("0");
        }
        try {
            int data=Integer.parseInt(voiceInput.getText().toString());
            data++;
            voiceInput.setText(""+data);

            refreshField("three");
        } catch (NumberFormatException ex) {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }

    private void onLessVoiceClick(View view)
    {
        try {
            // Same rule as the SMS minus handler: the refresh runs only after a real decrement.
            if(voiceOptions==null||voiceOptions.size()<=0)return;
            if(!TextUtils.isEmpty(voiceInput.getText().toString()))
            {
                int data=Integer.parseInt(voiceInput.getText().toString());
                if(data>=1)
                {
                    data--;
                    voiceInput.setText(""+data);
                    refreshField("three");
                }

            }
        }catch (NumberFormatException ex)
        {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }

    private void onAddSocialClick(View view)
    {
        // Same flow as the data plus handler, applied to the social field and the key "fore".
        if(socialOptions==null||socialOptions.size()<=0)return;
        if(TextUtils.isEmpty(socialInput.getText().toString()))
        {
            socialInput.setText("0");
        }
        try {
            int data=Integer.parseInt(socialInput.getText().toString());
            data++;
            socialInput.setText(""+data);

            refreshField("fore");
        } catch (NumberFormatException ex) {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }


    private void onLessSocialClick(View view)
    {
        try {
            // Same rule as the SMS minus handler: the refresh runs only after a real decrement.
            if(socialOptions==null||socialOptions.size()<=0)return;
            if(!TextUtils.isEmpty(socialInput.getText().toString()))
            {
                int data=Integer.parseInt(socialInput.getText().toString());
                if(data>=1)
                {
                    data--;
                    socialInput.setText(""+data);
                    refreshField("fore");
                }

            }

        }catch (NumberFormatException ex)
        {
            Log.i("dev", "initView: "+ex.getMessage());
        }
    }


    /**
     * Set true by refreshField only when the field's value is nonzero and passed its bound checks;
     * each refresh starts by clearing it. onBuyClick sends "0" for any field whose flag is false.
     */
    boolean dataValid;
    /**
     * Last price computed for the data field. calculateTotal sums all four prices, so pricing one
     * field reuses the other three's last values. These float fields start at 0.
     */
    float dataPrice;
    boolean smsValid;
    float smsPrice;
    boolean voiceValid;
    float voicePrice;
    boolean socialValid;
    float socialPrice;
    private TextView totalPriceText;
    /**
     * Boxed, and null until calculateTotal first runs.
     */
    private Float totalPrice;

    // The first option tier that matches ends the search; any other option resets the price to 0
    private void calculateTotal(float data,String way)
    {
        // Prices one field as its quantity times the chosen period's unit price from the matching
        // tier. For example, a Data tier with min 1, max 10 and daily price 50, with period 0 and
        // data 3, gives dataPrice 150. The value must lie within both the overall bounds of the
        // type's set and the tier's own min and max, which are read with commas turned into dots.
        // If optionList is empty the loop never runs, and the price keeps its previous value.
        if ("one".equals(way)) {
            for (BindQueryBean.OptionDTO option:optionList)
            {
                if (option.getTypeBundles().contains("Data"))  {
                    // Short-circuiting stops first() and last() from being called on a null set.
                    // The set is empty only when no option contains "Data", and in that case this
                    // line is never reached.
                    if(dataOptions!=null&&dataOptions.first()<=data&&data<=dataOptions.last()
                            &&Float.parseFloat(option.getMinValue().replace(",","."))<=data
                            &&data<=Float.parseFloat(option.getMaxValue().replace(",",".")))
                    {
                        if(period==0)
                        {
                            // Tier prices are also read with commas turned into dots; for example,
                            // "12,5" becomes 12.5.
                            dataPrice = data*Float.parseFloat(option.getPriceDailyBundles().replace(",","."));
                            break;
                        }else if(period==1)
                        {
                            dataPrice = data*Float.parseFloat(option.getPriceWeeklyBundles().replace(",","."));
                            break;
                        }else if(period==2)
                        {
                            dataPrice = data*Float.parseFloat(option.getPriceMonthlyBundles().replace(",","."));
                            break;
                        }
                        // Reached only for a period other than 0, 1 or 2, which the tabs never
                        // set; the option then neither prices the field nor resets it.
                        continue;
                    }
                }
                dataPrice = 0;

            }

        } else if ("two".equals(way)) {
            for (BindQueryBean.OptionDTO option:optionList) {
                if (option.getTypeBundles().contains("SMS")) {
                    if(smsOptions!=null&&smsOptions.first()<=data&&data<=smsOptions.last()
                            &&Float.parseFloat(option.getMinValue().replace(",","."))<=data
                            &&data<=Float.parseFloat(option.getMaxValue().replace(",",".")))
                    {
                        if(period==0)
                        {
                            smsPrice = data*Float.parseFloat(option.getPriceDailyBundles().replace(",","."));
                            break;
                        }else if(period==1)
                        {
                            smsPrice = data*Float.parseFloat(option.getPriceWeeklyBundles().replace(",","."));
                            break;
                        }else if(period==2)
                        {
                            smsPrice = data*Float.parseFloat(option.getPriceMonthlyBundles().replace(",","."));
                            break;
                        }
                        continue;
                    }
                }
                smsPrice = 0;
            }

        } else if ("three".equals(way)) {
            for (BindQueryBean.OptionDTO option:optionList) {
                if (option.getTypeBundles().contains("Voice")) {
                    if(voiceOptions!=null&&voiceOptions.first()<=data&&data<=voiceOptions.last()
                            &&Float.parseFloat(option.getMinValue().replace(",","."))<=data
                            &&data<=Float.parseFloat(option.getMaxValue().replace(",",".")))
                    {
                        if(period==0)
                        {
                            voicePrice = data*Float.parseFloat(option.getPriceDailyBundles().replace(",","."));
                            break;
                        }else if(period==1)
                        {
                            voicePrice = data*Float.parseFloat(option.getPriceWeeklyBundles().replace(",","."));
                            break;
                        }else if(period==2)
                        {
                            voicePrice = data*Float.parseFloat(option.getPriceMonthlyBundles().replace(",","."));
                            break;
                        }
                        continue;
                    }
                }
                voicePrice = 0;
            }

        } else if ("fore".equals(way)) {
            for (BindQueryBean.OptionDTO option:optionList) {
                if (option.getTypeBundles().contains("Social")) {
                    if(socialOptions!=null&&socialOptions.first()<=data&&data<=socialOptions.last()
                            &&Float.parseFloat(option.getMinValue().replace(",","."))<=data
                            &&data<=Float.parseFloat(option.getMaxValue().replace(",",".")))
                    {
                        if(period==0)
                        {
                            socialPrice = data*Float.parseFloat(option.getPriceDailyBundles().replace(",","."));
                            break;
                        }else if(period==1)
                        {
                            socialPrice = data*Float.parseFloat(option.getPriceWeeklyBundles().replace(",","."));
                            break;
                        }else if(period==2)
                        {
                            socialPrice = data*Float.parseFloat(option.getPriceMonthlyBundles().replace(",","."));
                            break;
                        }
                        continue;
                    }
                }
                socialPrice = 0;
            }

        }

        // For example, dataPrice 150 and smsPrice 20.5, with the others at 0, give 170.5, which is
        // shown after "BIF " as the formatted form of 171.0.
        totalPrice=dataPrice+smsPrice+voicePrice+socialPrice;
        Log.i("dev", "calculateTotalPrice: 总金额"+totalPrice);
        totalPriceText.setText("BIF "+StringUtils2.formatAmount(""+Math.ceil(totalPrice)));
        // The buy button is enabled only when something is priced and no field is out of range,
        // and its background tracks canBuy.
        if(totalPrice>0
                &&dataWithinRange
                &&smsWithinRange
                &&voiceWithinRange
                &&socialWithinRange)
        {
            canBuy=true;
            buyBg.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_yes_selected));
        }else
        {
            canBuy=false;
            buyBg.setBackground(getResources().getDrawable(R.drawable.bg_brundy_bg_no_selected));
        }
    }

    /**
     * Validates one field's text against its bound set, updates that field's label and colours,
     * sets its WithinRange and Valid flags, and re-prices it through calculateTotal. Empty text,
     * "0" or "." counts as zero and in range. A rejected value is priced as 0 but keeps its text.
     * The four branches differ only in the field, the label unit and the tier type. The text must
     * be something Float.parseFloat accepts.
     */
    private void refreshField(String fieldKey)
    {
        if(fieldKey.equals("one"))
        {
            dataValid = false;
            //data处理逻辑
            String inputValue = dataInput.getText().toString();
            // Only the exact text "0" or "." takes this branch. Text such as "00" goes through the
            // bound checks below.
            if(TextUtils.isEmpty(inputValue)||inputValue.equals("0")||inputValue.equals("."))
            {
                dataLabel.setText(" 0 Mbs");
                dataWithinRange = true;
                calculateTotal(Float.parseFloat("0"),fieldKey);
                dataLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                dataInput.setTextColor(getResources().getColor(R.color.text_color_not_enabled));
            }else
            {
                // The lower bound is inclusive, except that when the lowest bound is 0 a value of
                // exactly 0 is rejected too. For example, a lowest bound of 5 accepts "5" and
                // rejects "4", and a lowest bound of 0 rejects "00" with "Not less than 0 Mbs".
                // The upper bound is inclusive. When dataOptions is null or empty, both checks are
                // skipped and any number is accepted.
                dataInput.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
                //1.开区间或者闭区间判定
                if(dataOptions!=null&&!dataOptions.isEmpty()
                        &&(dataOptions.first()==0?(Float.parseFloat(inputValue)<=dataOptions.first()):(Float.parseFloat(inputValue)<dataOptions.first())))
                {
                    dataLabel.setText("Not less than "+dataOptions.first()+" Mbs");
                    dataLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    dataWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }else if(dataOptions!=null&&!dataOptions.isEmpty()&&Float.parseFloat(inputValue)>dataOptions.last())
                {
                    dataLabel.setText("Not more than "+dataOptions.last()+" Mbs");
                    dataLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    dataWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                } else
                {
                    // These checks use only the overall lowest and highest bounds, so they don't
                    // place the value in a tier. With Data tiers 1–10 and 20–50 the set is {1, 10,
                    // 20, 50}, so 15 is accepted here, but calculateTotal finds no tier and prices
                    // it at 0.
                    dataWithinRange = true;

                    dataValid = true;

                    // The label repeats the raw text, such as "2.50 Mbs", while the price uses the
                    // parsed value.
                    dataLabel.setText(""+inputValue+" Mbs");
                    dataLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                    calculateTotal(Float.parseFloat(inputValue),fieldKey);

                }
            }
        }else if(fieldKey.equals("two"))
        {
            // SMS branch: same rules as data, with the "SMS" tier type, smsOptions and the SMS
            // unit.
            smsValid = false;
            //data处理逻辑
            String inputValue = smsInput.getText().toString();
            if(TextUtils.isEmpty(inputValue)||inputValue.equals("0")||inputValue.equals("."))
            {
                smsLabel.setText(" 0 SMS");
                smsWithinRange = true;
                calculateTotal(Float.parseFloat("0"),fieldKey);
                smsLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                smsInput.setTextColor(getResources().getColor(R.color.text_color_not_enabled));
            }else
            {
                smsInput.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
                //1.开区间或者闭区间判定
                if(smsOptions!=null&&!smsOptions.isEmpty()
                        &&(smsOptions.first()==0?(Float.parseFloat(inputValue)<=smsOptions.first()):(Float.parseFloat(inputValue)<smsOptions.first())))
                {
                    smsLabel.setText("Not less than "+smsOptions.first()+" SMS");
                    smsLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    smsWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }else if(smsOptions!=null&&!smsOptions.isEmpty()&&Float.parseFloat(inputValue)>smsOptions.last())
                {
                    smsLabel.setText("Not more than "+smsOptions.last()+" SMS");
                    smsLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    smsWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }else
                {
                    smsWithinRange = true;

                    smsValid = true;

                    smsLabel.setText(""+inputValue+" SMS");
                    smsLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                    calculateTotal(Float.parseFloat(inputValue),fieldKey);

                }
            }
        }else if(fieldKey.equals("three"))
        {
            // Voice branch: same rules as data, with the "Voice" tier type, voiceOptions and the
            // Min unit.
            voiceValid = false;
            //data处理逻辑
            String inputValue = voiceInput.getText().toString();
            if(TextUtils.isEmpty(inputValue)||inputValue.equals("0")||inputValue.equals("."))
            {
                voiceLabel.setText(" 0 Min");
                voiceWithinRange = true;
                calculateTotal(Float.parseFloat("0"),fieldKey);
                voiceLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                voiceInput.setTextColor(getResources().getColor(R.color.text_color_not_enabled));
            }else
            {
                voiceInput.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
                //1.开区间或者闭区间判定
                if(voiceOptions!=null&&!voiceOptions.isEmpty()
                        &&(voiceOptions.first()==0?(Float.parseFloat(inputValue)<=voiceOptions.first()):(Float.parseFloat(inputValue)<voiceOptions.first())))
                {
                    voiceLabel.setText("Not less than "+voiceOptions.first()+" Min");
                    voiceLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    voiceWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }
                else if(voiceOptions!=null&&!voiceOptions.isEmpty()&&Float.parseFloat(inputValue)>voiceOptions.last())
                {
                    voiceLabel.setText("Not more than "+voiceOptions.last()+" Min");
                    voiceLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    voiceWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }
                else
                {
                    voiceWithinRange = true;

                    voiceValid = true;

                    voiceLabel.setText(""+inputValue+" Min");
                    voiceLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                    calculateTotal(Float.parseFloat(inputValue),fieldKey);

                }
            }
        }else if(fieldKey.equals("fore"))
        {
            // Social branch: same rules as data, with the "Social" tier type, socialOptions and
            // the Mbs unit.
            socialValid = false;
            //data处理逻辑
            String inputValue = socialInput.getText().toString();
            if(TextUtils.isEmpty(inputValue)||inputValue.equals("0")||inputValue.equals("."))
            {
                socialLabel.setText(" 0 Mbs");
                socialWithinRange = true;
                calculateTotal(Float.parseFloat("0"),fieldKey);
                socialLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                socialInput.setTextColor(getResources().getColor(R.color.text_color_not_enabled));
            }else
            {
                socialInput.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
                //1.开区间或者闭区间判定
                if(socialOptions!=null&&!socialOptions.isEmpty()
                        &&(socialOptions.first()==0?(Float.parseFloat(inputValue)<=socialOptions.first()):(Float.parseFloat(inputValue)<socialOptions.first())))
                {
                    socialLabel.setText("Not less than "+socialOptions.first()+" Mbs");
                    socialLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    socialWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }else if(socialOptions!=null&&!socialOptions.isEmpty()&&Float.parseFloat(inputValue)>socialOptions.last())
                {
                    socialLabel.setText("Not more than "+socialOptions.last()+" Mbs");
                    socialLabel.setTextColor(getResources().getColor(R.color.text_color_red3));
                    socialWithinRange = false;
                    calculateTotal(Float.parseFloat("0"),fieldKey);
                }
                else
                {
                    socialWithinRange = true;

                    socialValid = true;

                    socialLabel.setText(""+inputValue+" Mbs");
                    socialLabel.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                    calculateTotal(Float.parseFloat(inputValue),fieldKey);

                }
            }
        }
    }

    /**
     * Sets up the card carousel and loads the bound wallet cards for the biller's country. The
     * type starts at 2 (not ari time), matching the first card, which is selected by default.
     */
    private void loadPaymentMethods() {
        // 加载支付方式 - 按国家筛选（默认从biller.countryCode获取）
        payMethodView.setShowCurrencyName(true);
        payMethodView.hideNameView();
        buyBean.setType(2);
        WalletBindCardDao.getInstance().loadFilteredByCountry(list->{
            //显示mobile进输入框，并且本地存储该card
            cardCount=list.size()*2;
            // The first card's mobile pre-fills the number field; this happens before the list is
            // doubled.
            if(!list.isEmpty())mobileInput.setText(list.get(0).getMobile());
            list.addAll(list);
            payMethodView.setData(list);
            if(!list.isEmpty())selectedCard=list.get(0);
        }, biller!=null?biller.getCountryCode():"");

        payMethodView.setScrollCallBack(new SelectPayBrundyMethodView.BrundyScrollListener() {
            @Override
            public void onScrolled2(WalletBindCard card,int position) {
                // For example, with 3 loaded cards cardCount is 6, so positions 0–2 keep type 2
                // and positions 3–5 set ari time and type 1.
                selectedCard=card;
                //判定是否ari time
                if(cardCount/2<=position)
                {
                    isAriTime=true;
                    buyBean.setType(1);//1 ari time
                }else
                {
                    isAriTime=false;
                    buyBean.setType(2);
                }

                Log.i("dev", "scrollCallBack: "+card.getMobile()+position);
            }
        });
    }

    /**
     * Fallback layout shown in place of the form when the bind query returns nothing usable;
     * scrollView holds the form itself.
     */
    private LinearLayout hideLayout;
    private NestedScrollView scrollView;

    /**
     * Twice the number of cards loaded for the country; it is 0 before the cards load.
     */
    private int cardCount;

    /**
     * True when the selected card sits at or past the original card count in the carousel; it is
     * sent with the purchase.
     */
    private boolean isAriTime;

    /**
     * The card that pays. It stays null until the cards load, and while it is null onBuyClick
     * returns early.
     */
    private WalletBindCard selectedCard;

    @Override
    protected void dataObserver() {
        super.dataObserver();

        // Each new result replaces optionList and rebuilds all four bound sets from scratch.
        viewModel.getBindQueryResult().observe(this, new Observer() {
            @Override
            public void onChanged(Object obj) {
                List<BindQueryBean> result = (List<BindQueryBean>) obj;
                // A missing or empty result, or a null first entry, shows the fallback layout
                // instead of the form. Only the first entry is ever used.
                if(result==null||result.isEmpty()||result.get(0)==null)
                {
                    hideLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }else
                {
                    hideLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    optionList=result.get(0).getOption();
                    // The comparator uses the natural Integer order; as a set it drops repeated
                    // bounds, so tiers 1–10 and 10–20 give {1, 10, 20}.
                    dataOptions=new TreeSet<>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    for (BindQueryBean.OptionDTO option:optionList) {
                        if (option.getTypeBundles().contains("Data")) {
                                String minValue = option.getMinValue();
                                String maxValue = option.getMaxValue();
                                // Bounds are rounded to the nearest whole number after commas
                                // become dots, so a tier minimum of "0,5" is stored as 1.
                                // refreshField then rejects 0.7, even though calculateTotal would
                                // compare against the exact 0.5.
                                dataOptions.add(Math.round(Float.valueOf(minValue.replace(",","."))));
                                dataOptions.add(Math.round(Float.valueOf(maxValue.replace(",","."))));
                            }
                        }
                    Log.i("dev", "treeSet01: "+dataOptions);

                    smsOptions=new TreeSet<>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    for (BindQueryBean.OptionDTO option:optionList) {
                        if (option.getTypeBundles().contains("SMS")) {
                            String minValue = option.getMinValue();
                            String maxValue = option.getMaxValue();
                            smsOptions.add(Math.round(Float.valueOf(minValue.replace(",","."))));
                            smsOptions.add(Math.round(Float.valueOf(maxValue.replace(",","."))));
                        }
                    }
                    Log.i("dev", "treeSet02: "+smsOptions);

                    voiceOptions=new TreeSet<>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    for (BindQueryBean.OptionDTO option:optionList) {
                        if (option.getTypeBundles().contains("Voice")) {
                            String minValue = option.getMinValue();
                            String maxValue = option.getMaxValue();
                            voiceOptions.add(Math.round(Float.valueOf(minValue.replace(",","."))));
                            voiceOptions.add(Math.round(Float.valueOf(maxValue.replace(",","."))));
                        }
                    }
                    Log.i("dev", "treeSet03: "+voiceOptions);

                    socialOptions=new TreeSet<>(new Comparator<Integer>() {
                        @Override
                        public int compare(Integer o1, Integer o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    for (BindQueryBean.OptionDTO option:optionList) {
                        if (option.getTypeBundles().contains("Social")) {
                            String minValue = option.getMinValue();
                            String maxValue = option.getMaxValue();
                            socialOptions.add(Math.round(Float.valueOf(minValue.replace(",","."))));
                            socialOptions.add(Math.round(Float.valueOf(maxValue.replace(",","."))));
                        }
                    }
                    Log.i("dev", "treeSet04: "+socialOptions);

                    // Only the labels are reset to zero here; the inputs, prices and total stay as
                    // they were until the next refresh.
                    dataLabel.setText(" 0 Mbs");
                    smsLabel.setText(" 0 SMS");
                    voiceLabel.setText(" 0 Min");
                    socialLabel.setText(" 0 Mbs");

                }

            }
        });

        // Every value posted to the submit state goes to onPayStateChanged.
        viewModel.getSubmitState().observe(this,s->{
            onPayStateChanged(s);

        });
    }

    /**
     * Opens ResultCallbackActivity for any state; the string does not change which screen opens.
     */
    private void onPayStateChanged(String s)
    {
        openActivity(ResultCallbackActivity.class);
    }

}
