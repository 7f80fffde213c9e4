/*
 * Builds a password-login screen in code: an account field, a password field with a show/hide eye,
 * a forgot-password link, a login button, an optional row of alternative login icons and an
 * agreement section. The constructor calls init, which stacks each block under the previous one
 * with RelativeLayout BELOW rules, so each block's id must be set before the next block refers to
 * it. Agreement state is held in isChecked; in the Korea layout, three sub-flags combine into it.
 * Each toggle writes isChecked back to the SDK-wide isCheckPrivacyAgree and restyles the login
 * button. User actions leave through OnPwdLoginListener as onNext, toLogin or onToolbarClosed.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPDialog;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Root container of the login screen; all children are created and added in init, and nothing is
 * inflated from XML.
 */
public class PwdLoginView extends RelativeLayout {

    /**
     * Single agreement gate read by the login button and the type-11 icon; in the Korea layout it
     * is derived from the three isKr flags rather than toggled directly.
     */
    private boolean isChecked = false;
    /**
     * True while the password is shown in plain text; starts false to match the closed-eye image
     * set in createEye.
     */
    private boolean isEye = false;
    /**
     * Korea layout only: the three agreement boxes start unchecked, and isChecked becomes true
     * only once all three are set.
     */
    private boolean isKrCheckedPrivacy = false;
    private boolean isKrCheckedUser = false;
    private boolean isKrCheckedAge = false;
    private EditText etUser;
    private EditText etPass;

    private ButtonView nextView;
    private OnPwdLoginListener onPwdLoginListener;

    /**
     * Shared by every helper that sizes views, so it must be assigned before init runs.
     */
    FunSizeAdapter funSizeAdapter;

    public PwdLoginView(Context context, List<Integer> params) {
        super(context);
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        init(context, params);
    }

    public void init(Context context, List<Integer> params) {
        // Resets the SDK-wide agreement flag on every build, so the screen always opens unchecked
        // even if the user agreed earlier; the next line therefore always reads false.
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = false;
        isChecked = FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree;

        // container
        ViewGroup.LayoutParams containerLp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(containerLp);

        View viewFill = new View(context);
        viewFill.setId(FunResUtil.generateViewId());
        viewFill.setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        // Added first, so this full-size grey background is drawn behind every later child.
        this.addView(viewFill, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // toolbar
        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__login_pwd"), funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing is only forwarded; this view does not remove itself.
        toolbarView.setOnClosedListener(v -> {
            if (onPwdLoginListener != null) onPwdLoginListener.onToolbarClosed();
        });
        this.addView(toolbarView);

        // account input panel
        ShadowViewCard viewPanel = new ShadowViewCard(context, funSizeAdapter.realSize(10), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        viewPanel.setId(FunResUtil.generateViewId());
        LayoutParams panelLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        panelLp.addRule(RelativeLayout.BELOW, toolbarView.getId());
        panelLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        this.addView(viewPanel, panelLp);

        // input user
        etUser = createInput(context);
        etUser.setId(FunResUtil.generateViewId());
        LayoutParams userLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        // The account field sits inside the card, and later blocks are placed relative to the
        // card, not the field.
        viewPanel.addView(etUser, userLp);

        // password input panel
        ShadowViewCard viewPanelPass = new ShadowViewCard(context, funSizeAdapter.realSize(10), funSizeAdapter.realSize(0), funSizeAdapter.realSize(6), Color.parseColor("#05000000"));
        viewPanelPass.setId(FunResUtil.generateViewId());
        LayoutParams panelPassLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(110));
        panelPassLp.addRule(RelativeLayout.BELOW, viewPanel.getId());
        panelPassLp.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);
        this.addView(viewPanelPass, panelPassLp);

        // input pass
        etPass = createPassword(context);
        etPass.setId(FunResUtil.generateViewId());
        LayoutParams passLp = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        viewPanelPass.addView(etPass, passLp);

        // eye
        ImageView imageEye = createEye();
        LayoutParams eyeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        eyeLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Pins the eye to the end edge of the password card; createPassword's larger end padding
        // keeps typed text from running under it.
        eyeLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        viewPanelPass.addView(imageEye, eyeLp);

        // Changing the input type moves the cursor, so the selection is reset to the end of the
        // text after each toggle. Example: with "abc" typed, the cursor returns to index 3.
        imageEye.setOnClickListener(v -> {
            isEye = !isEye;
            if (isEye) {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_true.png").into(imageEye);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(imageEye);
                etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            etPass.setSelection(etPass.getText().toString().length());
        });

        // Holds the icon and the forgot text in one row; the login button is placed BELOW this
        // row, so its id must exist first.
        LinearLayout forgetParent = new LinearLayout(getContext());
        forgetParent.setId(FunResUtil.generateViewId());
        forgetParent.setOrientation(LinearLayout.HORIZONTAL);
        forgetParent.setGravity(Gravity.END);
        LayoutParams forgetParentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetParentParams.addRule(RelativeLayout.BELOW, viewPanelPass.getId());
        forgetParentParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        forgetParentParams.topMargin = funSizeAdapter.realSize(15);
        this.addView(forgetParent, forgetParentParams);

        // forget icon
        ImageView forgetImageView = new ImageView(getContext());
        LinearLayout.LayoutParams forgetIconParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(27), funSizeAdapter.realSize(27));
        ImgLoader.load("android_asset://fp_res/fp__forget_pwd.png").into(forgetImageView);
        forgetIconParams.setMarginEnd(funSizeAdapter.realSize(12));
        forgetParent.addView(forgetImageView, forgetIconParams);

        // forget word
        TextView forgetTextView = new TextView(getContext());
        forgetTextView.setId(FunResUtil.generateViewId());
        LinearLayout.LayoutParams forgetWordParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetWordParams.setMarginEnd(funSizeAdapter.realSize(65));
        forgetTextView.setGravity(Gravity.CENTER_VERTICAL);
        forgetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(22));
        forgetTextView.setTextColor(Color.parseColor("#FFFE6918"));
        forgetTextView.setText(FunResUtil.getString("fp_account_ui__forget"));
        forgetTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetTextView.getPaint().setAntiAlias(true);
        forgetParent.addView(forgetTextView, forgetWordParams);

        // Only shows a tips dialog; no listener callback is made for a forgotten password.
        forgetTextView.setOnClickListener(v -> {
            FPDialog.showView(FunResUtil.getString("fp_account_ui__forget_tips"));
        });

        // next btn
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__login"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(99));
        btnParams.addRule(BELOW, forgetParent.getId());
        btnParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(15), funSizeAdapter.realSize(60), 0);
        this.addView(nextView, btnParams);

        // next btn click
        nextView.setOnButtonClickListener(v -> {
            if (!isChecked) {
                FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                nextView.stop();
                return;
            }
            if (FPClickUtils.isFastClick()) {
                nextView.stop();
                FunLog.d("[EmailLoginView|getCode] fast click");
                return;
            }
            // Empty fields are not rejected here, because refreshNextOnClick only restyles the
            // button. With the agreement checked, onNext can receive empty strings.
            if (onPwdLoginListener != null && etUser != null && etPass != null) {
                onPwdLoginListener.onNext(etUser.getText().toString(), etPass.getText().toString());
            }
        });


        // Both watchers restyle the login button after every edit, so its colour tracks whether
        // both fields are non-empty.
        etUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });
        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextOnClick();
            }
        });

        // "or" divider
        LinearLayout orLayout = new LinearLayout(context);
        orLayout.setId(FunResUtil.generateViewId());
        orLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams orLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        orLayoutParams.addRule(RelativeLayout.BELOW, nextView.getId());
        orLayoutParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(12), funSizeAdapter.realSize(60), 0);
        this.addView(orLayout, orLayoutParams);
        View line1 = new View(context);
        line1.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(1));
        // Both lines get weight 1, so they split the width left by the text equally and the text
        // stays centred.
        line1Params.weight = 1;
        line1Params.setMarginEnd(funSizeAdapter.realSize(34));
        orLayout.addView(line1, line1Params);
        TextView orText = new TextView(context);
        orText.setText(FunResUtil.getString("fp_account_ui__or"));
        orText.setTextColor(Color.parseColor("#FFC3C3C5"));
        orLayout.addView(orText);
        View line2 = new View(context);
        line2.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                funSizeAdapter.realSize(1));
        line2Params.weight = 1;
        line2Params.setMarginStart(funSizeAdapter.realSize(34));
        orLayout.addView(line2, line2Params);

        // ThirdView
        ThirdView thirdView = new ThirdView();
        LinearLayout thirdLayout = thirdView.createView(context);
        thirdLayout.setId(FunResUtil.generateViewId());
        LayoutParams thirdLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdLayoutParams.addRule(RelativeLayout.BELOW, orLayout.getId());
        thirdLayoutParams.topMargin = funSizeAdapter.realSize(10);
        thirdLayoutParams.setMarginStart(funSizeAdapter.realSize(60));
        thirdLayoutParams.setMarginEnd(funSizeAdapter.realSize(60));
        this.addView(thirdLayout, thirdLayoutParams);
        // A null list is treated as an empty one, so the divider is hidden and no icons are added.
        if (params == null) {
            params = new ArrayList<>();
        }
        // INVISIBLE rather than GONE keeps the divider's height. That way thirdLayout, which is placed
        // BELOW it, stays in the same position whether or not any login types were passed.
        if (params.isEmpty()) {
            orLayout.setVisibility(View.INVISIBLE);
        } else {
            orLayout.setVisibility(View.VISIBLE);
        }
        // Each list entry is matched against six fixed codes; any other code is only logged and
        // adds no icon.
        for (Integer type : params) {
            FunLog.d("PwdLoginView.init.bindSupportTypeList.type: {0}", type);
            // Only this code's icon checks the agreement and shows the toast; the other five call
            // toLogin without checking isChecked.
            if (type == 11) {
                // 微信登录
                thirdView.addThird(
                        "android_asset://fp_res/fp__login_type_wx.png",
                        Gravity.CENTER,
                        v -> {
                            // If no listener is set, the tap does nothing at all, not even the
                            // agreement toast.
                            if (onPwdLoginListener != null) {
                                if (!isChecked) {
                                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
                                    return;
                                } else {
                                    onPwdLoginListener.toLogin(11);
                                }
                            }
                        });
            } else if (type == 101) {
                // 手机登录
                thirdView.addThird(
                        "android_asset://fp_res/fp__login_type_phone.png",
                        Gravity.CENTER,
                        v -> {
                            if (onPwdLoginListener != null) {
                                onPwdLoginListener.toLogin(101);
                            }
                        });
            } else if (type == 10) {
                // Facebook 登录
                thirdView.addThird(
                        "android_asset://fp_res/fp__login_type_facebook.png",
                        Gravity.CENTER,
                        v -> {
                            if (onPwdLoginListener != null) onPwdLoginListener.toLogin(10);
                        });
            } else if (type == 102) {
                // 邮箱登录
                thirdView.addThird(
                        "android_asset://fp_res/fp__login_type_email.png",
                        Gravity.CENTER,
                        v -> {
                            if (onPwdLoginListener != null) onPwdLoginListener.toLogin(102);
                        });
            } else if (type == 13) {
                thirdView.addThird(
                        "android_asset://fp_res/fp__login_type_google.png",
                        Gravity.CENTER,
                        v -> {
                            if (onPwdLoginListener != null) onPwdLoginListener.toLogin(13);
                        });
            } else if (type == 16) {
                thirdView.addThird(
                        "android_asset://fp_res/fp__login_type_tw.png",
                        Gravity.CENTER,
                        v -> {
                            if (onPwdLoginListener != null) onPwdLoginListener.toLogin(16);
                        });
            }
        }
        // The Korea layout replaces the single checkbox with three boxes, each of which must be
        // ticked before isChecked becomes true.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout koreaPrivacyLayout = drawKoreaPrivacy();
            LayoutParams koreaPrivacyLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            koreaPrivacyLp.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            koreaPrivacyLp.topMargin = funSizeAdapter.realSize(10);
            koreaPrivacyLp.setMarginStart(funSizeAdapter.realSize(80));
            this.addView(koreaPrivacyLayout, koreaPrivacyLp);
        } else {
            // 协议
            RelativeLayout privacyLayout = new RelativeLayout(context);
            LayoutParams privacyLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            privacyLp.addRule(RelativeLayout.BELOW, thirdLayout.getId());
            privacyLp.topMargin = funSizeAdapter.realSize(30);
            privacyLp.setMarginStart(funSizeAdapter.realSize(80));
            this.addView(privacyLayout, privacyLp);

            ImageView imgCheck = new ImageView(context);
            imgCheck.setId(FunResUtil.generateViewId());
            imgCheck.setScaleType(ImageView.ScaleType.FIT_XY);
            // isChecked was reset in the first lines of init, so this always loads the unchecked
            // image when the view is built.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgCheck);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgCheck);
            }
            LayoutParams imgCheckLp = new LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
            privacyLayout.addView(imgCheck, imgCheckLp);
            // The image view is passed in so the toggle can swap its picture without keeping a
            // field for it.
            imgCheck.setOnClickListener(v -> refreshCheckedView(imgCheck));

            TextView tvPrivacy = new TextView(context);
            tvPrivacy.setTextColor(Color.parseColor("#FF999999"));
            setPrivacyText(tvPrivacy, FunResUtil.getString("fp_account_ui__user_agreement_note"), false);
            tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
            tvPrivacy.setIncludeFontPadding(false);
            tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams tvPrivacyLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvPrivacyLp.setMarginStart(funSizeAdapter.realSize(18));
            tvPrivacyLp.topMargin = funSizeAdapter.realSize(2);
            // Places the note after the box on the start side, so the row also mirrors in
            // right-to-left layouts.
            tvPrivacyLp.addRule(RelativeLayout.END_OF, imgCheck.getId());
            privacyLayout.addView(tvPrivacy, tvPrivacyLp);
        }
    }

    /**
     * Builds two rows of checkbox-and-text pairs: privacy and user terms on the first, and the
     * third box on the second. Each box flips its own flag through its own refresh method. The
     * images come from the isKr flags, which are false on first build.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout firstRow = new LinearLayout(getContext());
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(firstRow);

        ImageView imgPrivacy = new ImageView(getContext());
        imgPrivacy.setId(FunResUtil.generateViewId());
        imgPrivacy.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imgPrivacyLp =
                new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        firstRow.addView(imgPrivacy, imgPrivacyLp);
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgPrivacy);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgPrivacy);
        }
        imgPrivacy.setOnClickListener(v -> refreshPrivacyCheckedView(imgPrivacy));

        TextView tvPrivacy = new TextView(getContext());
        tvPrivacy.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvPrivacy, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
        tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        tvPrivacy.setIncludeFontPadding(false);
        tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvPrivacyLp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvPrivacyLp.setMarginStart(funSizeAdapter.realSize(18));
        tvPrivacyLp.topMargin = funSizeAdapter.realSize(2);
        firstRow.addView(tvPrivacy, tvPrivacyLp);


        ImageView imgUser = new ImageView(getContext());
        imgUser.setId(FunResUtil.generateViewId());
        imgUser.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imgUserLp =
                new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        imgUserLp.setMarginStart(funSizeAdapter.realSize(18));
        firstRow.addView(imgUser, imgUserLp);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgUser);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgUser);
        }
        imgUser.setOnClickListener(v -> refreshUserCheckedView(imgUser));

        TextView tvUser = new TextView(getContext());
        tvUser.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvUser, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
        tvUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        tvUser.setIncludeFontPadding(false);
        tvUser.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvUserLp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvUserLp.setMarginStart(funSizeAdapter.realSize(18));
        tvUserLp.topMargin = funSizeAdapter.realSize(2);
        firstRow.addView(tvUser, tvUserLp);


        LinearLayout secondRow = new LinearLayout(getContext());
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        // Top padding separates the second row from the first without adding a margin to the outer
        // layout.
        secondRow.setPadding(0, funSizeAdapter.realSize(10), 0, 0);
        secondRow.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(secondRow);

        ImageView imgAge = new ImageView(getContext());
        imgAge.setId(FunResUtil.generateViewId());
        imgAge.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imgAgeLp =
                new LinearLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
        secondRow.addView(imgAge, imgAgeLp);
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgAge);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgAge);
        }
        imgAge.setOnClickListener(v -> refreshAgeCheckedView(imgAge));

        TextView tvAge = new TextView(getContext());
        tvAge.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvAge, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
        tvAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(22));
        tvAge.setIncludeFontPadding(false);
        tvAge.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tvAgeLp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvAgeLp.setMarginStart(funSizeAdapter.realSize(18));
        tvAgeLp.topMargin = funSizeAdapter.realSize(2);
        secondRow.addView(tvAge, tvAgeLp);

        return layout;
    }

    /**
     * Turns the first occurrence of each link phrase inside note into a clickable, recoloured
     * span; a phrase not found in note stays plain text. With isKr set, fixed Korean phrases
     * replace the resource strings, so a Korean note must contain them exactly to get links.
     */
    private void setPrivacyText(TextView textView, String note, boolean isKr) {
        String privacy = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyUser = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKr) {
            privacy = "개인정보 처리방침";
            privacyUser = "사용자 이용약관";
        }
        SpannableString ss = new SpannableString(note); //你需要显示的字符
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openPrivacyAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));    //设置字体颜色
                ds.setUnderlineText(false);      //设置是否有下划线
            }
        };
        // Any failure while setting a span is logged and skipped, so the text still shows, only
        // without that link.
        try {
            int i = note.indexOf(privacy);
            if (i > -1) {
                ss.setSpan(privacySpan, i, i + privacy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            Log.w("F+Sdk", "PwdLoginView.setPrivacyText error", e);
        }

        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FPHelper.openUserAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));    //设置字体颜色
                ds.setUnderlineText(false);      //设置是否有下划线
            }
        };
        try {
            int i = note.indexOf(privacyUser);
            if (i > -1) {
                // The privacy and user links are searched for independently, so either may be
                // present without the other.
                ss.setSpan(userSpan, i, i + privacyUser.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            Log.w("F+Sdk", "PwdLoginView.setPrivacyText error", e);
        }

        // ClickableSpan clicks are only delivered when LinkMovementMethod is set; without it, the
        // spans would be coloured but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);
    }

    /**
     * Flips the privacy flag and recomputes isChecked from all three flags. Example: with privacy
     * and user ticked but age not, isChecked stays false and the button keeps its idle colour.
     */
    private void refreshPrivacyCheckedView(ImageView imageView) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        // refreshNextOnClick reads the field just updated here, so this recompute must come before
        // the restyle.
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Same flow as refreshPrivacyCheckedView, applied to the user-terms flag.
     */
    private void refreshUserCheckedView(ImageView imageView) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Same flow as refreshPrivacyCheckedView, applied to the flag of the second-row box.
     */
    private void refreshAgeCheckedView(ImageView imageView) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }

    /**
     * Single-box layout: flips isChecked directly, then restyles the button and stores the result
     * in the SDK-wide flag.
     */
    private void refreshCheckedView(ImageView imageView) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imageView);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imageView);
        }
        refreshNextOnClick();
        FPAccountSDK.getInstance().getFpInfo().isCheckPrivacyAgree = isChecked;
    }


    /**
     * Builds the account field: a white rounded background, one line, and plain text input.
     */
    private EditText createInput(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(gradientDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_account_hint"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_FLAG_NO_FULLSCREEN keeps the form visible in landscape instead of switching to a
        // full-screen editor.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        return editText;
    }

    /**
     * Builds the password field with masked input by default; the eye toggle switches it to the
     * visible-password variation.
     */
    private EditText createPassword(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(funSizeAdapter.realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(gradientDrawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        // Relative padding puts the wider gap on the end side, where the eye icon sits, including
        // in right-to-left layouts.
        editText.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(80), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHint(FunResUtil.getString("fp_account_ui__input_pwd_hint"));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        return editText;
    }

    /**
     * Starts with the closed-eye image, matching isEye being false.
     */
    private ImageView createEye() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        int padding = funSizeAdapter.realSize(16);
        imageView.setPadding(padding, padding, padding, padding);
        ImgLoader.load("android_asset://fp_res/fp__login_eye_false.png").into(imageView);
        return imageView;
    }

    /**
     * Builds a TextView button with an image background and the login label; init uses ButtonView
     * for nextView instead.
     */
    private TextView createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.parseColor("#FFFFAD80"));
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__login"));
        return textView;
    }

    /**
     * Only changes the button's text colour and press animation; it does not disable clicks.
     * Example: isChecked true, account "a" and password empty take the else branch, giving the
     * idle colour and no scale on press.
     */
    private void refreshNextOnClick() {
        // Guards against being called before nextView exists; the agreement toggles and text
        // watchers call it as well.
        if (nextView == null) return;
        if (isChecked && !etUser.getText().toString().isEmpty() && !etPass.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1f, 0);
        }
    }

    /**
     * Each call replaces the view's touch listener, so only the most recent scale and duration
     * apply.
     */
    private void addClickScale(final View view, final float scaleValue, final long time) {
        if (view == null) return;
        view.setOnTouchListener(
                (v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(time).start();
                            break;
                        // CANCEL is handled like UP, so the button springs back when a finger
                        // slides off it.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            view.animate().scaleX(1).scaleY(1).setDuration(time).start();
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the button's own click
                    // handling still runs.
                    return false;
                });
    }


    /**
     * Lets the host end the button's pressed state once it finishes handling onNext, in the same
     * way the click handler's early returns call stop().
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * May be set after init, because every callback checks for null; taps made before a listener
     * is set are ignored.
     */
    public void setOnPwdLoginListener(OnPwdLoginListener onPwdLoginListener) {
        this.onPwdLoginListener = onPwdLoginListener;
    }

    /**
     * Adds the login callbacks to OnToolbarListener, which also supplies onToolbarClosed for the
     * close button.
     */
    public interface OnPwdLoginListener extends OnToolbarListener {
        /**
         * Receives the raw text from both fields, without trimming, and it may be empty.
         */
        void onNext(String userId, String pwd);

        /**
         * Receives the code of the tapped icon, which is one of the six codes matched in init.
         */
        void toLogin(int type);
    }

}
