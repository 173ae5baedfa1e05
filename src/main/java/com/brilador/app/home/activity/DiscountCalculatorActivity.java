/*
 * Runs a discount calculator screen. The user enters a face value, an annual or monthly rate
 * (typing either one fills in the other), a service charge, a discount date, a due date, and
 * adjustment and interest days; calculate() turns these into a per-thousand discount, the
 * interest, the discounted amount and converted rates. Text watchers on each field trim input,
 * hide the error bar once a field is filled and keep the reset icon current through
 * updateResetVisibility. Paired fields stay consistent through focus flags: only the focused field
 * drives its partner, so text written into the partner by code does not bounce back. Picking a due
 * date (or a discount date once a due date exists) asks the server through queryCalculatorData for
 * both day counts, and switching the radio group shifts those counts by dayOffset.
 */
package com.brilador.app.home.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilador.app.R;
import com.brilador.app.api.ApiClient;
import com.brilador.app.api.ResponseHandler;
import com.brilador.app.common.BaseActivity;
import com.brilador.app.home.bean.HomeCalculatorBean;
import com.brilador.app.home.utils.DateWheelView;
import com.brilador.app.utils.ApiConfig;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener and onClick dispatches on view id, so a view registered
 * with setOnClickListener(this) only acts if onClick has a case for its id.
 */
public class DiscountCalculatorActivity extends BaseActivity implements View.OnClickListener {

    private TextView backText;
    private LinearLayout errorLayout;
    private TextView errorTipsText;

    private RadioGroup pagerRadioGroup;
    private RadioButton ticketRadioButton;

    private ImageView shareIcon;
    private ImageView resetIcon;

    private RelativeLayout faceValueLayout;
    private TextView faceValueUnit;
    EditText faceValueInput;

    private RelativeLayout annualRateLayout;
    EditText annualRateInput;
    TextView annualRateValue;

    private RelativeLayout monthlyRateLayout;
    EditText monthlyRateInput;
    TextView monthlyRateValue;

    private RelativeLayout serviceChargeLayout;
    EditText serviceChargeInput;
    private TextView serviceChargeValue;

    private RelativeLayout discountedDateLayout;
    private TextView discountedDateLabel;

    TextView discountedDateValue;

    private RelativeLayout dueDateLayout;
    private TextView dueDateLabel;

    TextView dueDateValue;

    private RelativeLayout adjustmentDaysLayout;
    private TextView adjustmentDaysLabel;
    EditText adjustmentDaysInput;
    TextView adjustmentDaysUnit;

    private RelativeLayout interestDaysLayout;
    private TextView interestDaysLabel;
    TextView interestDaysUnit;
    EditText interestDaysInput;

    private Button calculateButton;

    private LinearLayout resultLayout;
    private TextView everyThousandDiscountValue;
    private TextView discountInterestValue;
    private TextView discountAmountValue;
    private TextView convertedAnnualRateValue;
    private TextView convertedMonthlyRateValue;

    /**
     * Each flag is true only while its EditText holds focus; the FocusHintListener subclasses
     * below set them. The rate and day watchers act only when their own flag is set, so text
     * written into a partner field by code is ignored there and the two watchers cannot feed each
     * other. Alongside these, pagerMode is 0 while the ticket radio button is checked and 1
     * otherwise, and dayOffset is 0 or 3 to match.
     */
    boolean annualRateFocused = false;
    boolean monthlyRateFocused = false;
    boolean adjustmentFocused = false;
    boolean interestFocused = false;

    /**
     * Built first in initViews because the discount date is filled from it. It parses the date
     * texts, whose first space-separated token has the form year.month.day, and both picker
     * callbacks write into the one shared dateValue object.
     */
    DateWheelView dateWheel;
    /**
     * 贴现类型偏移量
     */
    private int dayOffset = 0;
    /**
     * 当前的贴现类型
     */
    private int pagerMode = 0;

    /**
     * 当前的选中时间
     */
    DateWheelView.SelectedDate dateValue = new DateWheelView.SelectedDate();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views by id, so it must run after setContentView.
        setContentView(R.layout.activity_discount_calculator_layout);

        // adjustStatusBarHeight also looks up the title bar by id, so it too depends on the layout
        // set just above.
        adjustStatusBarHeight();
        initViews();
    }

    /**
     * Looks up every view, then attaches its listeners. Some listeners read fields that are
     * assigned further down this method, such as monthlyRateInput inside the annual watcher or
     * interestDaysInput in the radio listener; this works only because those listeners fire after
     * the method has returned.
     */
    @Override
    public void initViews() {
        dateWheel = new DateWheelView(this);

        errorLayout = (LinearLayout) findViewById(R.id.lv_home_error_layout);
        errorTipsText = (TextView) findViewById(R.id.tv_error_content_tips);

        backText = (TextView) findViewById(R.id.tv_back);
        backText.setOnClickListener(this);

        pagerRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_electrice_pager);
        ticketRadioButton = (RadioButton) findViewById(R.id.radio_electrice_ticket);
        shareIcon = (ImageView) findViewById(R.id.img_calculators_icon_share);
        shareIcon.setOnClickListener(this);
        resetIcon = (ImageView) findViewById(R.id.img_calculators_icon_reset);
        resetIcon.setOnClickListener(this);

        faceValueLayout = (RelativeLayout) findViewById(R.id.rv_facevalue);
        faceValueLayout.setOnClickListener(this);
        faceValueInput = (EditText) findViewById(R.id.edt_facevalue);

        // Without a dot, a text of seven or more characters loses its last character, which caps
        // it at six digits; with a dot, the last character is dropped only when more than six
        // digits follow the dot. count != 0 means characters were added, so deletions are never
        // trimmed. Example: typing a seventh digit into 123456 gives 1234567, which has no dot and
        // is cut back to 123456 with the cursor at the end.
        faceValueInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                hideErrorIfFilled(faceValueInput);
                updateResetVisibility();

                // A dot typed into the empty field is removed, so the value cannot start with a
                // dot.
                if (start == 0 && s.toString().equals(".") && count == 1) {
                    faceValueInput.setText("");
                } else {
                    if (s.length() >= 7 && count != 0) {
                        if (s.toString().contains(".")) {
                            String[] splits = s.toString().split("\\.");
                            if (splits.length >= 2) {
                                if (splits[1].length() > 6) {
                                    faceValueInput.setText(s.subSequence(0, s.toString().length() - 1));
                                    faceValueInput.setSelection(s.toString().length() - 1);
                                }
                            }
                        } else {
                            faceValueInput.setText(s.subSequence(0, s.toString().length() - 1));
                            faceValueInput.setSelection(s.toString().length() - 1);
                        }
                    }
                }

                return;
            }
        });

        faceValueUnit = (TextView) findViewById(R.id.tv_facevalue_million);
        // The unit label beside the face value shows while the field has focus. After focus
        // leaves, it stays only if a value was entered.
        faceValueInput.setOnFocusChangeListener(new FocusHintListener(faceValueUnit));


        annualRateLayout = (RelativeLayout) findViewById(R.id.rv_annual_interest_rate);
        annualRateLayout.setOnClickListener(this);
        annualRateInput = (EditText) findViewById(R.id.edt_annual_interest_rate);
        // Caps the annual rate at six decimal places; the monthly value this field produces is
        // also limited to six decimals, by formatDecimal.
        annualRateInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6)});
        annualRateValue = (TextView) findViewById(R.id.tv_annual_interest_rate_value);
        // Subclassed so that the shared label behaviour still runs through super, after which
        // annualRateFocused records focus for the watcher below.
        annualRateInput.setOnFocusChangeListener(new FocusHintListener(annualRateValue) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    annualRateFocused = true;
                } else {
                    annualRateFocused = false;
                }
            }

        });
        // While the annual field has focus, each edit rewrites the monthly field as annual / 12 *
        // 10, which turns a yearly percentage into a monthly per-mille figure. Example: 6 becomes
        // 6 / 12 * 10 = 5, and 7 becomes 5.833333 after formatDecimal. Text that does not parse,
        // including an emptied field, throws inside the focused branch; the catch then clears the
        // monthly field and hides its label.
        annualRateInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (annualRateFocused) {
                        hideErrorIfFilled(annualRateInput);
                        updateResetVisibility();
                        double value = Double.parseDouble(annualRateInput.getText().toString()) / 12 * 10;
                        monthlyRateInput.setText("" + formatDecimal(value));
                        monthlyRateValue.setVisibility(View.VISIBLE);
                        // The derived monthly value is checked against 100, the same monthly cap
                        // calculate() enforces, and updateRateColors recolours both rate fields at
                        // once.
                        updateRateColors(value, 100);
                    }
                } catch (Exception e) {
                    monthlyRateInput.setText("");
                    monthlyRateValue.setVisibility(View.INVISIBLE);

                }
            }
        });


        monthlyRateLayout = (RelativeLayout) findViewById(R.id.rv_monthly_interest_rate);
        monthlyRateLayout.setOnClickListener(this);
        monthlyRateInput = (EditText) findViewById(R.id.edt_monthly_interest_rate);
        monthlyRateInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6)});
        monthlyRateValue = (TextView) findViewById(R.id.tv_monthly_interest_rate_value);

        monthlyRateInput.setOnFocusChangeListener(new FocusHintListener(monthlyRateValue) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    monthlyRateFocused = true;
                } else {
                    monthlyRateFocused = false;
                }
            }

        });
        // The reverse conversion, monthly * 12 / 10: a monthly 5 gives an annual 6. It runs only
        // while the monthly field has focus, so the setText on the annual field below does not
        // re-enter the annual watcher's conversion, whose flag is false at that moment.
        monthlyRateInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (monthlyRateFocused) {
                        hideErrorIfFilled(monthlyRateInput);
                        updateResetVisibility();
                        double value = Double.parseDouble(monthlyRateInput.getText().toString()) * 12 / 10;
                        annualRateInput.setText("" + formatDecimal(value));
                        annualRateValue.setVisibility(View.VISIBLE);
                        // Here the derived value is annual, so it is checked against the annual
                        // cap of 120, which corresponds to a monthly 100.
                        updateRateColors(value, 120);
                    }
                } catch (Exception e) {
                    annualRateInput.setText("");
                    annualRateValue.setVisibility(View.INVISIBLE);
                }
            }
        });

        serviceChargeLayout = (RelativeLayout) findViewById(R.id.rv_serviceChargee);
        serviceChargeLayout.setOnClickListener(this);
        serviceChargeInput = (EditText) findViewById(R.id.edt_serviceChargee);
        // Drops the character just typed when more than two digits follow the dot, or when a
        // dot-free text reaches eleven characters. The two length bands below apply the decimal
        // check to texts shorter than ten characters and to texts of eleven or more. Deletions
        // (count == 0) pass untouched, and a lone leading dot is cleared. Example: 12.345 has
        // three digits after the dot, so it becomes 12.34.
        serviceChargeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                hideErrorIfFilled(serviceChargeInput);
                updateResetVisibility();

                if (start == 0 && s.toString().equals(".") && count == 1) {
                    serviceChargeInput.setText("");
                    return;
                } else {
                    if (s.length() >= 11 && count != 0) {
                        if (s.toString().contains(".")) {
                            String[] splits = s.toString().split("\\.");
                            if (splits.length >= 2) {
                                if (splits[1].length() > 2) {
                                    serviceChargeInput.setText(s.subSequence(0, s.toString().length() - 1));
                                    serviceChargeInput.setSelection(s.toString().length() - 1);
                                }
                            }
                        } else {
                            serviceChargeInput.setText(s.subSequence(0, s.toString().length() - 1));
                            serviceChargeInput.setSelection(s.toString().length() - 1);
                        }
                    } else if (s.length() < 10 && count != 0) {
                        if (s.toString().contains(".")) {
                            String[] splits = s.toString().split("\\.");
                            if (splits.length >= 2) {
                                if (splits[1].length() > 2) {
                                    serviceChargeInput.setText(s.subSequence(0, s.toString().length() - 1));
                                    serviceChargeInput.setSelection(s.toString().length() - 1);
                                }
                            }
                        }
                    }

                }


            }
        });
        serviceChargeValue = (TextView) findViewById(R.id.tv_serviceChargee_value);
        // The value label next to the service charge follows the same focus rule as the face value
        // unit.
        serviceChargeInput.setOnFocusChangeListener(new FocusHintListener(serviceChargeValue));

        // Switching the radio group moves both day counts by dayOffset. Selecting the second
        // option sets dayOffset to 3 and adds it; selecting the ticket option subtracts it and
        // returns dayOffset to 0. Example: adjustment 2 and interest 92 in ticket mode become 5
        // and 95, and switching back restores 2 and 92. pagerMode records which mode the counts
        // currently reflect.
        pagerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.radio_electrice_ticket) {
                    // 1.调整天数
                    if (adjustmentDaysInput != null) {
                        String adjustmentDays = adjustmentDaysInput.getText().toString();
                        // Adjustment days are lowered only when the previous mode was 1, i.e. when
                        // they hold a +3 added earlier. A value below the offset would go negative
                        // and is clamped to 0, so 2 - 3 is stored as 0.
                        if (!"".equals(adjustmentDays) && pagerMode == 1) {
                            Integer adjustDays = Integer.valueOf(Integer.parseInt(adjustmentDaysInput.getText().toString())) - dayOffset;
                            if (adjustDays < 0) {
                                adjustmentDaysInput.setText("" + 0);
                            } else {
                                adjustmentDaysInput.setText("" + adjustDays);
                                adjustmentDaysInput.setSelection(adjustmentDaysInput.length());
                            }
                        }
                    }

                    // 2.计息天数
                    if (dueDateValue != null) {
                        String dueDate = dueDateValue.getText().toString();
                        if (!"".equals(dueDate)) {
                            String interestDays = interestDaysInput.getText().toString();
                            // Interest days are lowered whenever a due date is set, with an empty
                            // field counting as 0 and a negative result becoming 0. dayOffset must
                            // still hold the previous mode's value at this point, which is why it
                            // is reset only afterwards.
                            int days = Integer.parseInt(TextUtils.isEmpty(interestDays) ? "0" : interestDays) - dayOffset;
                            if (days < 0) {
                                days = 0;
                            }
                            interestDaysInput.setText(days + "");
                            interestDaysInput.setSelection(interestDaysInput.length());
                            interestDaysUnit.setVisibility(View.VISIBLE);
                        }
                    }

                    // Both mode fields are updated last, after the arithmetic above has used the
                    // previous dayOffset.
                    pagerMode = 0;
                    dayOffset = 0;// 4.更新天数偏移量
                } else {
                    // dayOffset is set before the additions below because they add the new offset
                    // of 3.
                    dayOffset = 3;// 4.更新天数偏移量
                    // 1.调整天数
                    if (adjustmentDaysInput != null) {
                        String adjustmentDays = adjustmentDaysInput.getText().toString();
                        // Added only when coming from mode 0. The interest-day step that follows
                        // does not consult pagerMode, so it shifts whenever a due date exists.
                        if (!"".equals(adjustmentDays) && pagerMode == 0) {
                            Integer adjustDays = Integer.valueOf(Integer.parseInt(adjustmentDaysInput.getText().toString())) + dayOffset;
                            adjustmentDaysInput.setText("" + adjustDays);
                            adjustmentDaysInput.setSelection(adjustmentDaysInput.length());
                        }
                    }

                    pagerMode = 1;
                    // 2.计息天数
                    if (dueDateValue != null) {
                        String dueDate = dueDateValue.getText().toString();
                        if (!"".equals(dueDate)) {
                            String interestDays = interestDaysInput.getText().toString();
                            // An empty interest field counts as 0, so with a due date set it
                            // becomes 3 here.
                            int days = Integer.parseInt("".equals(interestDays) ? "0" : interestDays) + dayOffset;
                            interestDaysInput.setText(days + "");
                            interestDaysInput.setSelection(interestDaysInput.length());
                            interestDaysUnit.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        discountedDateLayout = (RelativeLayout) findViewById(R.id.rv_discounted_date);
        discountedDateLayout.setOnClickListener(this);
        discountedDateLabel = (TextView) findViewById(R.id.tv_discounted_date);
        discountedDateLabel.setOnClickListener(this);
        discountedDateValue = (TextView) findViewById(R.id.tv_discounted_date_value);
        discountedDateValue.setOnClickListener(this);

        dueDateLayout = (RelativeLayout) findViewById(R.id.rv_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateLabel = (TextView) findViewById(R.id.tv_due_date);
        dueDateLabel.setOnClickListener(this);
        dueDateValue = (TextView) findViewById(R.id.tv_due_date_value);
        dueDateValue.setOnClickListener(this);

        // The discount date starts as the current date in the picker's text format, so it is
        // filled from the start; the due date starts empty and stays so until a date is picked.
        String formatedDate = dateWheel.getCurrentDateString();
        discountedDateValue.setText(formatedDate);

        adjustmentDaysLayout = (RelativeLayout) findViewById(R.id.rv_adjustmentdays);
        adjustmentDaysLayout.setOnClickListener(this);
        adjustmentDaysLabel = (TextView) findViewById(R.id.tv_adjustmentdays);
        adjustmentDaysUnit = (TextView) findViewById(R.id.tv_adjustmentdays_day);
        adjustmentDaysInput = (EditText) findViewById(R.id.edt_adjustmentdays);
        // While the adjustment field has focus and a due date exists, interest days are recomputed
        // as the whole days from the discount date to the due date plus the adjustment, clamped at
        // 0. Example: a due date 90 days after the discount date with adjustment 3 gives 93
        // interest days. An emptied adjustment field leaves interest days unchanged and also skips
        // updateResetVisibility.
        adjustmentDaysInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (adjustmentFocused) {
                    hideErrorIfFilled(adjustmentDaysInput);
                    String dueDate = dueDateValue.getText().toString();
                    if (!TextUtils.isEmpty(dueDate)) {
                        String adjustmentDays = adjustmentDaysInput.getText().toString();
                        if (TextUtils.isEmpty(adjustmentDays)) {
                            return;
                        }

                        String discountedDate = discountedDateValue.getText().toString();
                        long firstTimeMillis = dateWheel.parseTimeMillis(discountedDate);
                        long secondTimeMillis = dateWheel.parseTimeMillis(dueDate);

                        // The millisecond difference divided by 1000/60/60/24 truncates toward
                        // zero to whole days before the adjustment is added; the cast to int
                        // applies to the sum.
                        int dayCount = (int) ((secondTimeMillis - firstTimeMillis) / 1000 / 60 / 60 / 24 + Integer.parseInt(adjustmentDays));
                        if (dayCount < 0) {
                            dayCount = 0;
                        }
                        interestDaysInput.setText("" + dayCount);
                        interestDaysUnit.setVisibility(View.VISIBLE);
                    }
                    updateResetVisibility();
                }
            }
        });
        // Day counts accept at most three digits before any dot.
        adjustmentDaysInput.setFilters(new InputFilter[]{new IntegerDigitsInputFilter(3)});
        adjustmentDaysInput.setOnFocusChangeListener(new FocusHintListener(adjustmentDaysUnit) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    adjustmentFocused = true;
                } else {
                    adjustmentFocused = false;
                }
            }

        });

        interestDaysLayout = (RelativeLayout) findViewById(R.id.rv_interest_days);
        interestDaysLayout.setOnClickListener(this);
        interestDaysLabel = (TextView) findViewById(R.id.tv_interest_days);
        interestDaysUnit = (TextView) findViewById(R.id.tv_interest_days_day);
        interestDaysInput = (EditText) findViewById(R.id.edt_interest_days);
        // The inverse of the adjustment watcher: while the interest field has focus, adjustment
        // days become interest days minus the date span, clamped at 0. Example: span 90 and
        // interest 93 give adjustment 3, while interest 80 gives -10, which is stored as 0.
        interestDaysInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                if (interestFocused) {
                    hideErrorIfFilled(interestDaysInput);
                    String dueDate = dueDateValue.getText().toString();
                    if (!TextUtils.isEmpty(dueDate)) {
                        String interestDays = interestDaysInput.getText().toString();
                        if (TextUtils.isEmpty(interestDays)) {
                            return;
                        }
                        String discountedDate = discountedDateValue.getText().toString();
                        long firstTimeMillis = dateWheel.parseTimeMillis(discountedDate);
                        long secondTimeMillis = dateWheel.parseTimeMillis(dueDate);

                        // The subtraction here runs discount minus due, so the span enters
                        // negatively.
                        int dayCount = (int) ((firstTimeMillis - secondTimeMillis) / 1000 / 60 / 60 / 24 + Integer.parseInt(interestDays));
                        if (dayCount < 0) {
                            dayCount = 0;
                        }
                        adjustmentDaysInput.setText("" + dayCount);
                        adjustmentDaysUnit.setVisibility(View.VISIBLE);

                    }
                    updateResetVisibility();
                }

            }
        });
        interestDaysInput.setFilters(new InputFilter[]{new IntegerDigitsInputFilter(3)});
        interestDaysInput.setOnFocusChangeListener(new FocusHintListener(interestDaysUnit) {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                super.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    interestFocused = true;
                } else {
                    interestFocused = false;
                }
            }

        });

        calculateButton = (Button) findViewById(R.id.button_calculator);
        calculateButton.setOnClickListener(this);

        resultLayout = (LinearLayout) findViewById(R.id.lv_calculator_result);
        everyThousandDiscountValue = (TextView) findViewById(R.id.tv_every_thousand_discount_value);
        discountInterestValue = (TextView) findViewById(R.id.tv_discount_interest_value);
        discountAmountValue = (TextView) findViewById(R.id.tv_discount_amount_value);
        convertedAnnualRateValue = (TextView) findViewById(R.id.tv_converted_annualinterest_rate_value);
        convertedMonthlyRateValue = (TextView) findViewById(R.id.tv_converted_monthly_rate_value);

    }

    /**
     * On KITKAT and later, grows the title bar by getStatusBarHeight(). The change is posted to
     * the bar so that getHeight() is read after layout, when it is no longer 0. The cast requires
     * the bar's LayoutParams to be LinearLayout.LayoutParams.
     */
    public void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            final int statusBarHeight = getStatusBarHeight();
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    int titleBarHeight = titleBar.getHeight();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
                    layoutParams.height = titleBarHeight + statusBarHeight;
                    titleBar.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // The label, value and row ids of a field share one case, so a tap anywhere on the row
        // focuses the input, puts the cursor at the end and toggles the keyboard.
        switch (v.getId()) {
            // 返回
            case R.id.tv_back:
                finish();
                break;
            // 重置按钮
            case R.id.img_calculators_icon_reset:
                reset();
                break;
            // 面值
            case R.id.rv_facevalue:
                faceValueInput.requestFocus();
                toggleKeyboard();
                break;
            // 年化利率
            case R.id.tv_annual_interest_rate:
            case R.id.edt_annual_interest_rate:
            case R.id.rv_annual_interest_rate:
                annualRateInput.requestFocus();
                annualRateInput.setSelection(annualRateInput.length());
                toggleKeyboard();
                break;
            // 月化利率
            case R.id.tv_monthly_interest_rate:
            case R.id.edt_monthly_interest_rate:
            case R.id.rv_monthly_interest_rate:
                monthlyRateInput.requestFocus();
                monthlyRateInput.setSelection(monthlyRateInput.length());
                toggleKeyboard();
                break;
            // 服务费(每千元)
            case R.id.rv_serviceChargee:
                serviceChargeInput.requestFocus();
                serviceChargeInput.setSelection(serviceChargeInput.length());
                toggleKeyboard();
                break;
            // 贴现日期
            case R.id.tv_discounted_date:
            case R.id.tv_discounted_date_value:
            case R.id.rv_discounted_date:
                // A discount date later than the due date is replaced by the due date, so the
                // discount date never comes after it. Without a due date, any choice is kept and
                // no server query is made.
                dateWheel.showDatePicker(new DateWheelView.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(String selectedDate) {
                        String dueDate = dueDateValue.getText().toString();

                        if (!TextUtils.isEmpty(dueDate)) {

                            String dueDateTemp = dueDate.split(" ")[0];
                            String selectedDateTemp = selectedDate.split(" ")[0];

                            // Only the first space-separated token, the year.month.day part, is
                            // compared, by its parsed milliseconds; equal dates are accepted.
                            if (dateWheel.parseTimeMillis(selectedDateTemp) <= dateWheel.parseTimeMillis(dueDateTemp)) {
                                discountedDateValue.setText(selectedDate);
                            } else {
                                discountedDateValue.setText(dueDate);
                            }
                            queryCalculatorData();
                        } else {
                            discountedDateValue.setText(selectedDate);
                        }


                    }

                    @Override
                    public synchronized DateWheelView.SelectedDate getSelectedDate() {
                        // Returns null for an empty field. Otherwise it splits year, month and day
                        // out of the text and writes them into the shared dateValue, which both
                        // date listeners reuse. If a part fails to parse, the catch leaves the
                        // earlier values in dateValue, and that object is still returned.
                        String text = discountedDateValue.getText().toString();
                        if ("".equals(text)) {
                            return null;
                        }
                        String[] splits = text.split(" ")[0].split("\\.");
                        try {
                            int year = Integer.parseInt(splits[0]);
                            int month = Integer.parseInt(splits[1]);
                            int day = Integer.parseInt(splits[2]);
                            dateValue.setYear(year);
                            dateValue.setMonth(month);
                            dateValue.setDay(day);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return dateValue;
                    }
                });
                break;
            // 到期日
            case R.id.tv_due_date:
            case R.id.tv_due_date_value:
            case R.id.rv_due_date:

                // The due date is clamped the other way: a choice before the discount date becomes
                // the discount date itself. A server query always follows a due date choice.
                dateWheel.showDatePicker(new DateWheelView.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(String selectedDate) {
                        String discountedDate = discountedDateValue.getText().toString();
                        String discountedDateTemp = discountedDate.split(" ")[0];
                        String selectedDateTemp = selectedDate.split(" ")[0];
                        if (dateWheel.parseTimeMillis(selectedDateTemp) >= dateWheel.parseTimeMillis(discountedDateTemp)) {
                            dueDateValue.setText(selectedDate);
                        } else {
                            dueDateValue.setText(discountedDate);
                        }
                        // Shown again after a reset hid it.
                        dueDateValue.setVisibility(View.VISIBLE);

                        // The error bar is cleared only when it shows the due-date prompt; any
                        // other error stays in place.
                        if (errorTipsText.getText().equals("请选择到期日")) {
                            errorTipsText.setText("");
                            errorLayout.setVisibility(View.GONE);
                        }

                        updateResetVisibility();
                        queryCalculatorData();
                    }

                    @Override
                    public synchronized DateWheelView.SelectedDate getSelectedDate() {
                        // Same parsing as the discount date listener, except that here the split
                        // sits inside the try.
                        String text = dueDateValue.getText().toString();
                        if ("".equals(text)) {
                            return null;
                        }
                        try {
                            String[] splits = text.split(" ")[0].split("\\.");
                            int year = Integer.parseInt(splits[0]);
                            int month = Integer.parseInt(splits[1]);
                            int day = Integer.parseInt(splits[2]);
                            dateValue.setYear(year);
                            dateValue.setMonth(month);
                            dateValue.setDay(day);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return dateValue;
                    }
                });
                break;
            // 调整天数
            case R.id.rv_adjustmentdays:
                adjustmentDaysInput.requestFocus();
                adjustmentDaysInput.setSelection(adjustmentDaysInput.length());
                toggleKeyboard();
                break;
            // 计息天数
            case R.id.rv_interest_days:
                interestDaysInput.requestFocus();
                interestDaysInput.setSelection(interestDaysInput.length());
                toggleKeyboard();
                break;
            // 计算
            case R.id.button_calculator:
                calculate();
                break;
        }

    }


    /**
     * toggleSoftInput flips the keyboard state, so tapping a row while the keyboard is already up
     * can hide it rather than show it.
     */
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 重置计算器
     */
    public void reset() {
        // Clearing the inputs fires their watchers. faceValueInput takes focus first, so the rate
        // and day focus flags are false while those fields are cleared, and no conversion or day
        // recalculation runs.
        faceValueInput.setText("");
        faceValueInput.requestFocus();
        annualRateInput.setText("");
        monthlyRateInput.setText("");
        serviceChargeInput.setText("");

        adjustmentDaysInput.setText("");
        interestDaysInput.setText("");
        dueDateValue.setText("");

        String formatedDate = dateWheel.getCurrentDateString();

        discountedDateValue.setText(formatedDate);

        adjustmentDaysInput.setText("");
        interestDaysInput.setText("");
        everyThousandDiscountValue.setText("");
        discountInterestValue.setText("");
        discountAmountValue.setText("");
        convertedAnnualRateValue.setText("");
        convertedMonthlyRateValue.setText("");

        annualRateValue.setVisibility(View.INVISIBLE);
        monthlyRateValue.setVisibility(View.INVISIBLE);
        serviceChargeValue.setVisibility(View.INVISIBLE);
        // Hidden here; the due date picker makes it visible again.
        dueDateValue.setVisibility(View.INVISIBLE);
        adjustmentDaysUnit.setVisibility(View.INVISIBLE);
        interestDaysUnit.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.GONE);
        resetIcon.setVisibility(View.INVISIBLE);
        // Checked last. If the other mode was active, the radio listener now runs with the day
        // fields and the due date already empty, so it shifts nothing and only sets pagerMode and
        // dayOffset back to 0.
        ticketRadioButton.setChecked(true);
    }

    /**
     * Adds the weekend adjustment from getRestDayCount to the current mode offset: in mode 1 on a
     * Saturday the result is 2 + 3 = 5.
     */
    private int getDayOffset(String weekday) {
        return getRestDayCount(weekday) + dayOffset;
    }

    /**
     * 根据星期返回休息日需要调整的天数
     */
    public int getRestDayCount(String weekday) {
        // Saturday maps to 2 and Sunday to 1, the number of days to the following Monday; any
        // other text maps to 0.
        if (weekday.equals("星期六")) {
            return 2;
        } else if (weekday.equals("星期日")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 从服务器获取调整天数
     */
    public void queryCalculatorData() {
        // projectTag is "0" for the ticket option and "1" for the other option.
        String projectTag = "";
        if (pagerRadioGroup.getCheckedRadioButtonId() == R.id.radio_electrice_ticket) {
            projectTag = "0";
        } else {
            projectTag = "1";
        }
        // Keeps only the year.month.day token and swaps its dots for dashes, so the server
        // receives year-month-day.
        String discountingDate = discountedDateValue.getText().toString().split(" ")[0].replaceAll("\\.", "-");
        String dueDate = dueDateValue.getText().toString().split(" ")[0].replaceAll("\\.", "-");

        Map<String, String> map = new HashMap<>();
        map.put("projectTag", projectTag);
        map.put("discountingDate", discountingDate);
        map.put("dueDate", dueDate);

        final Gson gson = new Gson();
        // The reply replaces both day fields only when it parses and carries code 0000 with a data
        // object. Malformed JSON is caught, printed, and the fields are left as they were.
        ApiClient.adjustDay(this, map, ApiConfig.apiBaseUrl, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                try {
                    HomeCalculatorBean homeCalculatorBean = gson.fromJson(response, HomeCalculatorBean.class);
                    if (null != homeCalculatorBean && "0000".equals(homeCalculatorBean.getCode())) {
                        HomeCalculatorBean.DataBean calculatorData = homeCalculatorBean.getData();
                        if (null != calculatorData) {
                            String adjustDays = calculatorData.getAdjustDays();
                            String valueDays = calculatorData.getValueDays();
                            // The server strings are written as received, with the cursor moved to
                            // the end and both day labels shown.
                            adjustmentDaysInput.setText("" + adjustDays);
                            adjustmentDaysInput.setSelection(adjustmentDaysInput.getText().length());
                            adjustmentDaysUnit.setVisibility(View.VISIBLE);
                            interestDaysInput.setText("" + valueDays);
                            interestDaysInput.setSelection(interestDaysInput.length());
                            interestDaysUnit.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JsonSyntaxException jsonSyntaxException) {
                    jsonSyntaxException.printStackTrace();
                }
            }
        });
    }

    /**
     * 将天数偏移量加到调整天数和计息天数上
     */
    public void applyDayOffset() {
        // Both fields must already hold integers; an empty or non-numeric field makes parseInt
        // throw.
        Integer adjustDays = Integer.parseInt(adjustmentDaysInput.getText().toString()) + dayOffset;
        adjustmentDaysInput.setText("" + adjustDays);
        adjustmentDaysInput.setSelection(adjustmentDaysInput.getText().length());
        adjustmentDaysUnit.setVisibility(View.VISIBLE);

        int interestDays = Integer.parseInt(interestDaysInput.getText().toString()) + dayOffset;
        interestDaysInput.setText("" + interestDays);
        interestDaysInput.setSelection(interestDaysInput.length());
        interestDaysUnit.setVisibility(View.VISIBLE);
    }

    /**
     * Validates in this order: face value, annual rate, monthly rate, the two rate caps, service
     * charge, due date, adjustment days and interest days, stopping at the first failure. Most
     * failures show an error, focus the field and toggle the keyboard. Only when every check
     * passes does it compute the five results and reveal the result layout.
     */
    public void calculate() {
        String faceValue = faceValueInput.getText().toString();
        String annualRate = annualRateInput.getText().toString();
        String monthlyRate = monthlyRateInput.getText().toString();
        String serviceCharge = serviceChargeInput.getText().toString();
        String discountedDate = discountedDateValue.getText().toString();
        String dueDate = dueDateValue.getText().toString();
        String adjustmentDays = adjustmentDaysInput.getText().toString();
        String interestDays = interestDaysInput.getText().toString();

        if (TextUtils.isEmpty(faceValue)) {
            // 必须输入贴现面额
            showError(R.string.home_please_input_facevalue_error, View.VISIBLE);
            faceValueInput.requestFocus();
            toggleKeyboard();
            return;
        }

        if (TextUtils.isEmpty(annualRate)) {
            // 必须输入年化利率
            showError(R.string.home_please_input_theannual_interest_rate_error, View.VISIBLE);
            annualRateInput.requestFocus();
            toggleKeyboard();
            return;
        }

        if (TextUtils.isEmpty(monthlyRate)) {
            // 必须输入月化利率
            showError(R.string.home_please_input_monthly_interest_rate_error, View.VISIBLE);
            monthlyRateInput.requestFocus();
            toggleKeyboard();
            return;
        }
        try {
            // A monthly rate above 100, or an annual rate above 120 below, returns without a
            // message of its own and moves focus to the other rate field. The same limits drive
            // the colour warning that updateRateColors applies while typing. A value that does not
            // parse is caught and printed, and the check is passed over.
            if (Double.parseDouble(monthlyRate) > 100) {
                annualRateInput.requestFocus();
                annualRateInput.setSelection(annualRateInput.length());
                toggleKeyboard();
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (Double.parseDouble(annualRate) > 120) {
                monthlyRateInput.requestFocus();
                monthlyRateInput.setSelection(monthlyRateInput.length());
                toggleKeyboard();
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(serviceCharge)) {
            // 必须输入服务费
            showError(R.string.home_please_input_theservice_fee_error, View.VISIBLE);
            serviceChargeInput.requestFocus();
            toggleKeyboard();
            return;
        }

        // The due date has no input to focus, so only the error is shown.
        if (TextUtils.isEmpty(dueDate)) {
            // 请选择到期日
            showError(R.string.home_please_selected_due_date_error, View.VISIBLE);
            return;
        }

        if (TextUtils.isEmpty(adjustmentDays)) {
            // 必须输入调整天数
            showError(R.string.home_please_input_adjustmentdays_error, View.VISIBLE);
            adjustmentDaysInput.requestFocus();
            toggleKeyboard();
            return;
        }
        if (TextUtils.isEmpty(interestDays)) {
            // 必须输入计息天数
            showError(R.string.home_please_input_thedaysofinterest_error, View.VISIBLE);
            interestDaysInput.requestFocus();
            toggleKeyboard();
            return;
        }

        // 每千元贴息
        double discountPerThousand = Double.parseDouble(monthlyRate) * 100000 / 1000 * Double.parseDouble(interestDays) / 30 + Double.parseDouble(serviceCharge);

        //贴现利息
        double discountInterest = discountPerThousand * Double.parseDouble(faceValue) * 10000 / 100000;

        //贴现金额
        double discountedCapital = Double.parseDouble(faceValue) * 10000 - discountInterest;

        //月化利率=计息利息/计息天数*30/面额/每千元等于多少
        double monthRate;
        // Worked through with monthly rate 5, 30 interest days, service charge 0 and face value
        // 100: the per-thousand discount is 5 * 100000 / 1000 * 30 / 30 + 0 = 500, the interest is
        // 500 * 100 * 10000 / 100000 = 5000, and the discounted amount is 100 * 10000 - 5000 =
        // 995000. Zero interest days would divide by zero in both rate conversions, so both rates
        // are set to 0 instead.
        if (Double.parseDouble(interestDays) == 0) {
            monthRate = 0;
        } else {
            // Turns the charge back into a monthly per-mille rate: 30 * 500 / 30 / 100000 * 1000 =
            // 5 in the example, which equals the entered rate when the service charge is 0.
            monthRate = 30 * discountPerThousand / Double.parseDouble(interestDays) / 100000 * 1000;
        }
        //年化利率=计息利息/计息天数*360/面额/每千元等于多少
        double yearRate;
        if (Double.parseDouble(interestDays) == 0) {
            yearRate = 0;
        } else {
            // The same figure scaled to 360 days and to percent: 360 * 500 / 30 / 100000 * 100 =
            // 6, the annual rate that converts to a monthly 5.
            yearRate = 360 * discountPerThousand / Double.parseDouble(interestDays) / 100000 * 100;
        }

        // Amounts show two decimals with a yuan suffix; the two rates show three decimals, as
        // percent and per-mille.
        everyThousandDiscountValue.setText(String.format("%.2f", discountPerThousand) + "元");
        discountInterestValue.setText(String.format("%.2f", discountInterest) + "元");
        discountAmountValue.setText(String.format("%.2f", discountedCapital) + "元");
        convertedAnnualRateValue.setText(String.format("%.3f", yearRate) + "%");
        convertedMonthlyRateValue.setText(String.format("%.3f", monthRate) + "‰");
        resultLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 利率超出上限时标红并提示格式错误，否则恢复正常颜色
     */
    public void updateRateColors(double value, int maxValue) {
        // Both rate fields and both labels switch together: dark and grey within the cap, orange
        // above it. The error bar is then hidden or shown with the matching message, so a value
        // that drops back under the cap also clears an error shown earlier.
        if (value <= maxValue) {
            annualRateInput.setTextColor(Color.parseColor("#3C3C3C"));
            annualRateValue.setTextColor(Color.parseColor("#BBBBBB"));
            monthlyRateInput.setTextColor(Color.parseColor("#3C3C3C"));
            monthlyRateValue.setTextColor(Color.parseColor("#BBBBBB"));
            showError(R.string.home_format_error_null, View.GONE);
        } else {
            annualRateInput.setTextColor(Color.parseColor("#FF6000"));
            annualRateValue.setTextColor(Color.parseColor("#FF6000"));
            monthlyRateInput.setTextColor(Color.parseColor("#FF6000"));
            monthlyRateValue.setTextColor(Color.parseColor("#FF6000"));
            showError(R.string.home_format_error, View.VISIBLE);
        }

    }

    /**
     * Sets the text even when hiding the bar, so errorTipsText always holds the last message
     * requested.
     */
    public void showError(int messageId, int visibility) {
        errorTipsText.setText(getString(messageId));
        errorLayout.setVisibility(visibility);
    }


    /**
     * No-op TextWatcher, so the anonymous watchers only need to override onTextChanged; their
     * super calls do nothing.
     */
    class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }


    }

    /**
     * Renders the window's decor view through its drawing cache and writes it as a PNG at quality
     * 100, named screenshot.png, at the external storage root, replacing any earlier file. Any
     * exception is caught and ignored.
     */
    private void takeScreenshot() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                // 获取内置SD卡路径
                String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                // 图片文件路径
                String filePath = sdCardPath + File.separator + "screenshot.png";
                File file = new File(filePath);
                FileOutputStream os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Formats with at most scale decimals and no trailing zeros, then strips comma grouping
     * separators. With scale 2, 1234.5 gives 1234.5 and 1234567.891 gives 1234567.89.
     */
    public static String formatNumber(double value, int scale) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(scale);
        String temp = decimalFormat.format(value);
        return temp.replaceAll(",", "");
    }

    /**
     * Slides the error bar down from 100 pixels above its place over 300 ms, making it visible as
     * the animation starts; fillAfter keeps it at the end position.
     */
    public void showErrorAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                Animation.ABSOLUTE, -100.0F, Animation.ABSOLUTE, 0.0F);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        errorLayout.startAnimation(translateAnimation);

    }

    /**
     * The reset icon shows if any of the seven editable values is non-empty and hides when all of
     * them are empty. The discount date is read but left out of the test; it is filled with the
     * current date from the start and would otherwise keep the icon visible.
     */
    public void updateResetVisibility() {
        String faceValue = faceValueInput.getText().toString();
        String annualRate = annualRateInput.getText().toString();
        String monthlyRate = monthlyRateInput.getText().toString();
        String serviceCharge = serviceChargeInput.getText().toString();
        String discountedDate = discountedDateValue.getText().toString();
        String dueDate = dueDateValue.getText().toString();
        String adjustmentDays = adjustmentDaysInput.getText().toString();
        String interestDays = interestDaysInput.getText().toString();

        if (!TextUtils.isEmpty(faceValue)) {
            resetIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(annualRate)) {
            resetIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(monthlyRate)) {
            resetIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(serviceCharge)) {
            resetIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(dueDate)) {
            resetIcon.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(adjustmentDays)) {
            resetIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(interestDays)) {
            resetIcon.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(faceValue) && TextUtils.isEmpty(annualRate) && TextUtils.isEmpty(monthlyRate) &&
                TextUtils.isEmpty(serviceCharge) && TextUtils.isEmpty(dueDate) && TextUtils.isEmpty(adjustmentDays) && TextUtils.isEmpty(interestDays)) {
            resetIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends the typed text to the part of dest before the first dot and rejects it if that
     * number is at least maxValue while dest has no decimal part. Example with 100: 10 plus 0
     * gives 100 and is refused, while 9 plus 9 gives 99 and passes. Returning null keeps the input
     * as typed, a dot into an empty field becomes 0., and text that does not parse is let through.
     */
    class MaxValueInputFilter implements InputFilter {
        int maxValue;

        public MaxValueInputFilter(int maxValue) {
            this.maxValue = maxValue;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            LogUtil.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString()
                    + ",dstart=" + dstart + ",dend=" + dend);
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            } else {
                try {
                    String[] splits = dest.toString().split("\\.");
                    double result;
                    if (splits.length > 0) {
                        result = Double.parseDouble(splits[0] + source);
                        // 整数部分已达到最大值，且还没有小数部分
                        if (result >= maxValue && splits.length <= 1) {
                            return "";
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * 限制整数个数
     */
    class IntegerDigitsInputFilter implements InputFilter {
        /**
         * Once the part of dest before its first dot has exactly maxDigits characters, every
         * further edit is replaced by an empty string. Because the check reads only dest, it
         * applies at any cursor position and also blocks a dot. With 3, the value 123 accepts no
         * further character. A dot typed into an empty field becomes 0.
         */
        int maxDigits;

        public IntegerDigitsInputFilter(int maxDigits) {
            this.maxDigits = maxDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            LogUtil.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString()
                    + ",dstart=" + dstart + ",dend=" + dend);
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            } else {
                String[] splits = dest.toString().split("\\.");
                // 整数位数已达上限
                if (splits.length > 0) {
                    if (splits[0].length() == maxDigits) {
                        return "";
                    }
                }
            }
            return null;
        }
    }

    /**
     * 只限制小数位
     */
    class DecimalDigitsInputFilter implements InputFilter {
        /**
         * The decimal-side counterpart of the integer filter: once dest has maxDigits characters
         * after its first dot, further input is refused wherever the cursor is. With 6, the value
         * 1.123456 accepts no further character.
         */
        int maxDigits;

        public DecimalDigitsInputFilter(int maxDigits) {
            this.maxDigits = maxDigits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            LogUtil.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString()
                    + ",dstart=" + dstart + ",dend=" + dend);
            if (dest.length() == 0 && source.equals(".")) {
                return "0.";
            } else {
                String[] splits = dest.toString().split("\\.");
                // 小数位数已达上限
                if (splits.length > 1) {
                    if (splits[1].length() == maxDigits) {
                        return "";
                    }
                }
            }
            return null;
        }
    }

    /**
     * 获焦时输入框显示单位，失去焦点时根据输入框内是否有值决定是否需要显示
     */
    class FocusHintListener implements View.OnFocusChangeListener {
        /**
         * hintView is the unit or value label shown next to the input.
         */
        TextView hintView;
        boolean focused = false;

        public FocusHintListener(TextView hintView) {
            this.hintView = hintView;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus the label always shows. On blur it stays only if the EditText holds text,
            // and views that are not EditTexts leave it unchanged.
            if (hasFocus) {
                hintView.setVisibility(View.VISIBLE);
            } else {
                if (v instanceof EditText) {
                    if (!TextUtils.isEmpty(((EditText) v).getText())) {
                        hintView.setVisibility(View.VISIBLE);
                    } else {
                        hintView.setVisibility(View.INVISIBLE);
                    }

                }

            }
        }
    }

    /**
     * Uses the default NumberFormat with up to six decimals and no trailing zeros: 5.0 gives 5,
     * and 7 / 12 * 10 gives 5.833333.
     */
    public String formatDecimal(Double input) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(6);
        return numberFormat.format(input);
    }

    /**
     * 只要输入框有内容时，就隐藏提示语layout
     */
    public void hideErrorIfFilled(EditText editText) {
        // Hides the error bar as soon as the given field holds any text; a null field or empty
        // text leaves the bar as it is.
        if (null != editText && !"".equals(editText.getText().toString())) {
            errorLayout.setVisibility(View.GONE);
        }
    }
}
