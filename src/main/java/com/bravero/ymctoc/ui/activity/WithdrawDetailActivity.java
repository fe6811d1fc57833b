/*
 * Shows the details of one withdrawal record. startActivity puts a record id in the launch intent;
 * onCreate reads it and calls loadDetail, whose network callback hands a successful
 * WithdrawDetailResult to init. init fills the fixed text views, then buildTimeline draws a
 * vertical progress timeline into statePicLayout by creating circles, connector lines and labels
 * in code. Every generated view is positioned with RelativeLayout rules that refer to other views
 * by hard-coded ids, so ids must be unique within statePicLayout and an anchor view must exist
 * before a rule points at it. The final step is drawn by addDoneStep or addFailedStep, which share
 * one id range because at most one of them runs.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.liequnet.api.AccountApis;
import com.bravero.ymctoc.net.http.response.WithdrawDetailResult;
import com.bravero.ymctoc.net.model.WithdrawAccount;
import com.bravero.ymctoc.net.model.WithdrawState;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.widget.Circle;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.DialogUtils;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.utils.PriceUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

import java.util.List;

/**
 * 提现详情页面
 */
public class WithdrawDetailActivity extends BaseActivity {
    @From(R.id.withdraw_detail_title_bar)
    private YmTitleBar titleBar42;
    @From(R.id.withdraw_price_tv)
    private TextView priceView;
    @From(R.id.withdraw_account_type_tv)
    private TextView accountTypeView;
    @From(R.id.withdraw_account_name_tv)
    private TextView accountNameView;
    @From(R.id.withdraw_account_no_or_mail)
    private TextView accountNoView;
    @From(R.id.withdraw_account_create_date_tv)
    private TextView createDateView;
    @From(R.id.withdraw_state_tv)
    private TextView stateView;
    /**
     * Container for the generated timeline. buildTimeline adds every step view here and finally
     * replaces its layout params with LinearLayout params.
     */
    @From(R.id.withdraw_state_pic_layout)
    private RelativeLayout statePicLayout;
    @From(R.id.withdraw_info)
    private TextView infoView;
    /**
     * Hidden unless the overall state code is 3 or 5; for 5, init swaps its image to the failure
     * drawable.
     */
    @From(R.id.withdraw_success_image)
    private ImageView successImage;

    /**
     * The extra key "recordId" must match the key onCreate reads back; with a different key,
     * loadDetail receives null.
     */
    public static void startActivity(Context context, String recordId) {
        Intent detailIntent = new Intent(context, WithdrawDetailActivity.class);
        Bundle detailBundle = new Bundle();
        detailBundle.putString("recordId", recordId);
        detailIntent.putExtras(detailBundle);
        context.startActivity(detailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);
        // Runs after setContentView so the ids named in the @From annotations can be resolved
        // against the inflated layout.
        Injector.inject(this);
        titleBar42.setBackgroundColor(getResources().getColor(R.color.white));
        Intent intent = getIntent();
        // The request is sent only when the intent carries extras; with no extras the page keeps
        // its layout defaults.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String recordId = bundle.getString("recordId");
                loadDetail(recordId);
            }
        }
        // The title bar's left button closes the page through onNoDoubleClick.
        titleBar42.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                WithdrawDetailActivity.this.finish();
            }
        });
    }

    /**
     * 加载提现详情
     */
    private void loadDetail(String recordId) {
        // Requests the record detail. The callback is given WithdrawDetailResult.class, and
        // onSuccess casts the response to that type before passing it on.
        AccountApis.getWithdrawDetail(recordId, new ResponseCallbackImpl(WithdrawDetailResult.class) {
            // Only a non-null result whose isSucceeded is true reaches init; anything else leaves
            // the page unfilled.
            public void handleResult(WithdrawDetailResult result) {
                if (result != null && result.isSucceeded()) {
                    WithdrawDetailActivity.this.init(result);
                }
            }

            // Returns this activity as the context the callback library works with.
            @Override
            public Object getContextOrFragment() {
                return WithdrawDetailActivity.this;
            }

            // Failures are ignored: no message is shown and the views keep their layout values.
            @Override
            public void onFailed(Throwable e, int code) {}

            @Override
            public void onSuccess(Object response) {
                handleResult((WithdrawDetailResult) response);
            }
        });
    }

    /**
     * Fills the static fields, then builds the timeline. item.withdrawAccount and
     * item.withdrawState are dereferenced without checks, so the result must carry both.
     */
    protected void init(WithdrawDetailResult item) {
        // Shown as a yen sign, a space, then PriceUtils' formatting of getWithdrawPrice.
        priceView.setText("¥ " + PriceUtils.formatPrice(item.getWithdrawPrice()));
        WithdrawAccount account = item.withdrawAccount;
        // Type 0 shows a fixed account type label; any other type shows the account's bank name.
        // Name and number are set the same way in both branches.
        if (account.type == 0) {
            accountTypeView.setText("支付宝");
            accountNameView.setText(account.accountName);
            accountNoView.setText(account.account);
        } else  {
            accountTypeView.setText(account.bankName);
            accountNameView.setText(account.accountName);
            accountNoView.setText(account.account);
        }
        createDateView.setText(item.createDate);
        stateView.setText(item.withdrawState.state);
        // Codes 3 and 5 are the ones buildTimeline files as done and failed. Only they show the
        // result image, and only 5 replaces it with the failure drawable, so 3 keeps the image set
        // in the layout.
        if (item.withdrawState.typeState == 3 || item.withdrawState.typeState==5) {
            successImage.setVisibility(View.VISIBLE);
            if(item.withdrawState.typeState==5){
                successImage.setImageResource(R.drawable.withdraw_fail);
            }
        } else {
            successImage.setVisibility(View.GONE);
        }
        buildTimeline( item);
        infoView.setText(item.withdrawInfo);
    }
    /**
     * Sorts stateList into one slot per typeState code (1 apply, 2 apply_done, 4 pending, 3 done,
     * 5 failed). It then draws, top to bottom, the apply step, the apply_done step, an optional
     * pending step and at most one final step. The list is expected to hold a type 1 and a type 2
     * entry, because both are dereferenced below without a null check. Codes outside 1 to 5 are
     * skipped.
     */
    private void buildTimeline(  WithdrawDetailResult item){
        List<WithdrawState> list=item.stateList;
        WithdrawState apply=null,apply_done=null,pending=null,done=null,failed=null;
        // the last state of each type wins
        for (int i=0;i<list.size();i++){
            WithdrawState state=list.get(i);
            if(state.typeState== 1) apply=state;
            else if(state.typeState== 2) apply_done=state;
            else if(state.typeState== 3) done=state;
            else if(state.typeState== 4) pending=state;
            else if(state.typeState== 5) failed=state;
        }


        // First marker. In every use here the second Circle argument is half the side of its
        // square box: 15 for 30x30, 20 for 40x40. Left margin space_f plus half of 30 gives the
        // center x that the connector margins space_f + 15 reuse. For example, with space_f at
        // 20px the circle spans x 20 to 50 and the line starts at x 35.
        Circle applyCircle=new Circle(getResources().getColor(R.color.red_ff3939),15,this);
        // Fixed ids let later RelativeLayout rules (RIGHT_OF, BELOW, ABOVE, ALIGN_LEFT) point at
        // these views. Ids 17 to 39 and 256 must not collide inside statePicLayout.
        applyCircle.setId(17);
        RelativeLayout.LayoutParams applyCircleParams=new RelativeLayout.LayoutParams(30,30);
        // getDimension returns float pixels and the cast truncates them, while other margins use
        // getDimensionPixelSize, which rounds. Bare numbers such as 30 and 15 are raw pixels.
        applyCircleParams.setMargins((int)getResources().getDimension(R.dimen.space_f),(int)getResources().getDimension(R.dimen.space_c),0,0);
        applyCircle.setLayoutParams(applyCircleParams);
        statePicLayout.addView(applyCircle);

        // The apply label sits right of the first circle. Every later label is chained BELOW the
        // previous one and ALIGN_LEFT with it, so all of them share this label's left edge.
        TextView apply_tip=new TextView(this);
        apply_tip.setText(apply.state);
        apply_tip.setTextSize(15f);
        apply_tip.setId(18);
        apply_tip.setTextColor(getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams alayoutParams1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        alayoutParams1.addRule(RelativeLayout.RIGHT_OF,applyCircle.getId());
        alayoutParams1.leftMargin=getResources().getDimensionPixelSize(R.dimen.space_f);
        alayoutParams1.topMargin=getResources().getDimensionPixelSize(R.dimen.px6);

        apply_tip.setLayoutParams(alayoutParams1);
        statePicLayout.addView(apply_tip);

        TextView applyTime=new TextView(this);
        applyTime.setId(19);
        // Date and time are joined with two spaces here and for apply_done, but with one space in
        // the pending, done and failed steps.
        applyTime.setText(apply.StateActionDate + "  " + apply.StateActionTime);
        RelativeLayout.LayoutParams layoutParams2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0,getResources().getDimensionPixelSize(R.dimen.space_e),0,0);
        layoutParams2.addRule(RelativeLayout.BELOW,apply_tip.getId());
        layoutParams2.addRule(RelativeLayout.ALIGN_LEFT,apply_tip.getId());

        applyTime.setTextSize(12f);
        applyTime.setTextColor(getResources().getColor(R.color.gray_999999));
        applyTime.setLayoutParams(layoutParams2);
        statePicLayout.addView(applyTime);

        TextView applyState=new TextView(this);
        applyState.setId(20);
        applyState.setText(apply_done.state);
        // The apply_done label is red only while the overall state code is 2, marking it as the
        // current step; otherwise it is black.
        if(item.withdrawState.typeState== 2){
            applyState.setTextColor(getResources().getColor(R.color.red_ff3939));
        }else{
            applyState.setTextColor(getResources().getColor(R.color.black));
        }
        applyState.setTextSize(15f);
        RelativeLayout.LayoutParams applyStateParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        applyStateParams.addRule(RelativeLayout.BELOW,applyTime.getId());
        applyStateParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.space_f),0,0);
        applyStateParams.addRule(RelativeLayout.ALIGN_LEFT,applyTime.getId());
        applyState.setLayoutParams(applyStateParams);
        statePicLayout.addView(applyState);

        TextView applyStateTime=new TextView(this);
        applyStateTime.setId(21);
        applyStateTime.setText(apply_done.StateActionDate + "  " + apply_done.StateActionTime);
        applyStateTime.setTextColor(getResources().getColor(R.color.gray_999999));
        applyStateTime.setTextSize(12f);
        RelativeLayout.LayoutParams applyStateTimeParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        applyStateTimeParams.addRule(RelativeLayout.ALIGN_LEFT,applyState.getId());
        applyStateTimeParams.addRule(RelativeLayout.BELOW,applyState.getId());
        applyStateTimeParams.topMargin= (int) getResources().getDimension(R.dimen.space_e);
        applyStateTime.setLayoutParams(applyStateTimeParams);
        statePicLayout.addView(applyStateTime);

        // Invisible spacer at the parent's left edge, top-aligned with the apply_done label. The
        // second circle is placed BELOW it, so the spacer's height sets how far that circle drops
        // below the label's top: 20px for the 40x40 circle drawn in state 2, 15px for the 30x30
        // one.
        View topLine=new View(this);
        int heightTop= item.withdrawState.typeState== 2?20:15;
        RelativeLayout.LayoutParams  topLineParams=new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.space_f)-5,heightTop);
        topLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        topLineParams.addRule(RelativeLayout.ALIGN_TOP,applyState.getId());

        topLine.setLayoutParams(topLineParams);
        topLine.setId(32);
        statePicLayout.addView(topLine);

        Circle applyFinishCircle;
        // State 2 enlarges the current step's circle to 40x40 and moves its left margin 5px left,
        // so its center stays on the line: (space_f - 5) + 20 = space_f + 15, the same as space_f
        // + 15 for the 30x30 circle. Both branches use id 22, which the connector lines refer to.
        if(item.withdrawState.typeState== 2){
            applyFinishCircle=new Circle(getResources().getColor(R.color.red_ff3939),20,this);
            applyFinishCircle.setId(22);
            RelativeLayout.LayoutParams applyFinishCircleParams=new RelativeLayout.LayoutParams(40,40);
            applyFinishCircleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            applyFinishCircleParams.addRule(RelativeLayout.BELOW,topLine.getId());
            applyFinishCircleParams.addRule(RelativeLayout.ALIGN_LEFT,applyState.getId());
            applyFinishCircleParams.setMargins((int)getResources().getDimension(R.dimen.space_f)-5,0,0,0);
            applyFinishCircle.setLayoutParams(applyFinishCircleParams);
            statePicLayout.addView(applyFinishCircle);
        }else{
            applyFinishCircle=new Circle(getResources().getColor(R.color.red_ff3939),15,this);
            applyFinishCircle.setId(22);
            RelativeLayout.LayoutParams applyFinishCircleParams=new RelativeLayout.LayoutParams(30,30);
            applyFinishCircleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            applyFinishCircleParams.addRule(RelativeLayout.BELOW,topLine.getId());
            applyFinishCircleParams.addRule(RelativeLayout.ALIGN_LEFT,applyState.getId());
            applyFinishCircleParams.setMargins(getResources().getDimensionPixelSize(R.dimen.space_f),0,0,0);
            applyFinishCircle.setLayoutParams(applyFinishCircleParams);
            statePicLayout.addView(applyFinishCircle);
        }

        // Solid 2px connector. Its MATCH_PARENT height is bounded by the BELOW and ABOVE rules, so
        // it spans from the first circle's bottom to the second circle's top. The left margin
        // space_f + 15 is the shared circle center.
        View redLine=new View(this);
        redLine.setId(23);
        redLine.setBackgroundColor(getResources().getColor(R.color.red_ff3939));

        RelativeLayout.LayoutParams  lineParams=new RelativeLayout.LayoutParams(2,RelativeLayout.LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.BELOW,applyCircle.getId());
        lineParams.addRule(RelativeLayout.ABOVE,applyFinishCircle.getId());
        lineParams.setMargins((int)(getResources().getDimension(R.dimen.space_f)+15),0,0,0);
        redLine.setLayoutParams(lineParams);
        statePicLayout.addView(redLine);

        // The final step is anchored below lastTime: the apply_done time, or the pending time once
        // that step is added.
        TextView lastTime=applyStateTime;
        // The pending step is optional and drawn in gray (c_99 text, c_b2 circle). It is linked to
        // the apply_done circle by a dashed line instead of a solid one.
        if(pending!=null){
            TextView pendingState=new TextView(this);
            pendingState.setId(24);
            pendingState.setText(pending.state);
            pendingState.setTextSize(15f);
            pendingState.setTextColor(getResources().getColor(R.color.c_99));
            RelativeLayout.LayoutParams pendingStateParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pendingStateParams.addRule(RelativeLayout.BELOW,applyStateTime.getId());
            pendingStateParams.addRule(RelativeLayout.ALIGN_LEFT,applyStateTime.getId());
            pendingStateParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.space_f),0,0);
            pendingState.setLayoutParams(pendingStateParams);
            statePicLayout.addView(pendingState);

            TextView pendingTime=new TextView(this);
            pendingTime.setId(25);
            pendingTime.setTextSize(12f);
            pendingTime.setTextColor(getResources().getColor(R.color.c_99));
            pendingTime.setText(pending.StateActionDate+" "+pending.StateActionTime);
            RelativeLayout.LayoutParams pendingTimeParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pendingTimeParams.addRule(RelativeLayout.BELOW,pendingState.getId());
            pendingTimeParams.addRule(RelativeLayout.ALIGN_LEFT,pendingState.getId());
            pendingTimeParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.space_e),0,0);
            pendingTime.setLayoutParams(pendingTimeParams);
            statePicLayout.addView(pendingTime);
            lastTime=pendingTime;

            // Same spacer approach as topLine: the pending circle starts 15px below the top of the
            // pending label.
            View pendingVertical=new View(this);
            RelativeLayout.LayoutParams pendingVerticalParams=new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.space_f)-5,15);
            pendingVerticalParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            pendingVerticalParams.addRule(RelativeLayout.ALIGN_TOP,pendingState.getId());
            pendingVertical.setLayoutParams(pendingVerticalParams);
            pendingVertical.setId(26);
            statePicLayout.addView(pendingVertical);

            Circle pendingCircle=new Circle(getResources().getColor(R.color.c_b2),15,this);
            pendingCircle.setId(34);
            RelativeLayout.LayoutParams pendingCircleParams=new RelativeLayout.LayoutParams(30,30);
            pendingCircleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            pendingCircleParams.addRule(RelativeLayout.BELOW,pendingVertical.getId());
            pendingCircleParams.addRule(RelativeLayout.ALIGN_LEFT,pendingState.getId());
            pendingCircleParams.setMargins((int)getResources().getDimension(R.dimen.space_f),0,0,0);
            pendingCircle.setLayoutParams(pendingCircleParams);
            statePicLayout.addView(pendingCircle);

            // Dashed connector from the apply_done circle (id 22) down to the pending circle, at
            // the same x as the solid lines.
            View dashedLine=new View(this);
            dashedLine.setId(33);
            // dashed drawables need software rendering
            dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            dashedLine.setBackgroundResource(R.drawable.dashed_vertical);
            RelativeLayout.LayoutParams dashedLineParams=new RelativeLayout.LayoutParams(2,RelativeLayout.LayoutParams.MATCH_PARENT);
            dashedLineParams.addRule(RelativeLayout.BELOW,applyFinishCircle.getId());
            dashedLineParams.addRule(RelativeLayout.ABOVE,pendingCircle.getId());
            dashedLineParams.setMargins((int)(getResources().getDimension(R.dimen.space_f)+15),0,0,0);
            dashedLine.setLayoutParams(dashedLineParams);
            statePicLayout.addView(dashedLine);
        }

        // If both codes are present, done wins and no failed step is drawn. With neither code, the
        // timeline ends at apply_done or pending. Both helpers reuse ids 35 to 39, which works
        // because at most one of them runs.
        if(done!=null){
            addDoneStep(done,lastTime,applyFinishCircle);
        }else if(failed!=null){
            addFailedStep(failed,lastTime,applyFinishCircle);
        }

        // The WRAP_CONTENT constants come from ViewGroup.LayoutParams, so the RelativeLayout names
        // carry the same values. The 16 top margin is in raw pixels.
        LinearLayout.LayoutParams outerParams=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        outerParams.setMargins(0,16,0,0);
        statePicLayout.setLayoutParams(outerParams);
    }

    /**
     * Appends the success step below the last time label. Its red 40x40 circle is joined to the
     * apply-done circle by a solid line.
     */
    private void addDoneStep(WithdrawState done,TextView applyStateTime ,Circle applyFinishCircle){
        // Label and time follow the same BELOW/ALIGN_LEFT chain as the earlier steps. They start
        // under the passed label, which is the caller's lastTime despite the parameter name.
        TextView withdrawState=new TextView(this);
        withdrawState.setId(35);
        withdrawState.setText(done.state);
        withdrawState.setTextSize(15f);
        withdrawState.setTextColor(getResources().getColor(R.color.red_ff3939));
        RelativeLayout.LayoutParams withdrawStateParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        withdrawStateParams.addRule(RelativeLayout.BELOW,applyStateTime.getId());
        withdrawStateParams.addRule(RelativeLayout.ALIGN_LEFT,applyStateTime.getId());
        withdrawStateParams.setMargins(0,(int)getResources().getDimension(R.dimen.space_f),0,0);
        withdrawState.setLayoutParams(withdrawStateParams);
        statePicLayout.addView(withdrawState);

        TextView withdrawStateTime=new TextView(this);
        withdrawStateTime.setId(36);
        withdrawStateTime.setTextSize(12f);
        withdrawStateTime.setTextColor(getResources().getColor(R.color.c_99));
        withdrawStateTime.setText(done.StateActionDate+" "+done.StateActionTime);
        RelativeLayout.LayoutParams withdrawStateTimeParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        withdrawStateTimeParams.addRule(RelativeLayout.BELOW,withdrawState.getId());
        withdrawStateTimeParams.addRule(RelativeLayout.ALIGN_LEFT,withdrawState.getId());
        withdrawStateTimeParams.setMargins(0,(int)getResources().getDimension(R.dimen.space_e),0,0);
        withdrawStateTime.setLayoutParams(withdrawStateTimeParams);
        statePicLayout.addView(withdrawStateTime);

        // A 15px spacer top-aligned with the label, so the 40x40 circle starts 15px below the
        // label's top. Its left margin space_f - 5 plus half of 40 puts its center at space_f +
        // 15, in line with the connectors.
        View leftVertical=new View(this);
        RelativeLayout.LayoutParams leftLineParams=new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.space_f)-5,15);
        leftLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        leftLineParams.addRule(RelativeLayout.ALIGN_TOP,withdrawState.getId());
        leftVertical.setLayoutParams(leftLineParams);
        leftVertical.setId(39);
        statePicLayout.addView(leftVertical);

        Circle withdrawDone=new Circle(getResources().getColor(R.color.red_ff3939),20,this);
        withdrawDone.setId(37);
        RelativeLayout.LayoutParams circleParams=new RelativeLayout.LayoutParams(40,40);
        circleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        circleParams.addRule(RelativeLayout.ALIGN_LEFT,withdrawState.getId());
        circleParams.addRule(RelativeLayout.BELOW,leftVertical.getId());
        circleParams.setMargins((int)getResources().getDimension(R.dimen.space_f)-5,0,0,0);
        withdrawDone.setLayoutParams(circleParams);
        statePicLayout.addView(withdrawDone);

        // Anchored to the apply_done circle that is passed in, so it spans the whole gap down to
        // this circle whether or not a pending step was drawn.
        View leftLine=new View(this);
        leftLine.setId(38);
        leftLine.setBackgroundColor(getResources().getColor(R.color.red_ff3939));
        RelativeLayout.LayoutParams leftLongLineParams=new RelativeLayout.LayoutParams(2,RelativeLayout.LayoutParams.MATCH_PARENT);
        leftLongLineParams.addRule(RelativeLayout.BELOW,applyFinishCircle.getId());
        leftLongLineParams.addRule(RelativeLayout.ABOVE,withdrawDone.getId());
        leftLongLineParams.setMargins((int)(getResources().getDimension(R.dimen.space_f)+15),0,0,0);
        leftLine.setLayoutParams(leftLongLineParams);
        statePicLayout.addView(leftLine);

    }
    /**
     * Appends the failure step below the passed label, as addDoneStep does, but inserts a tappable
     * reason line between the label and its time. failed is final because the click listener
     * captures it and reads getFailStateReason on each tap.
     */
    private void addFailedStep(final WithdrawState failed,TextView applyStateTime ,Circle applyFinishCircle){

        TextView withdrawState=new TextView(this);
        withdrawState.setId(35);
        withdrawState.setText(failed.state);
        withdrawState.setTextSize(15f);
        withdrawState.setTextColor(getResources().getColor(R.color.red_ff3939));
        RelativeLayout.LayoutParams withdrawStateParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        withdrawStateParams.addRule(RelativeLayout.BELOW,applyStateTime.getId());
        withdrawStateParams.addRule(RelativeLayout.ALIGN_LEFT,applyStateTime.getId());
        withdrawStateParams.setMargins(0,(int)getResources().getDimension(R.dimen.space_f),0,0);
        withdrawState.setLayoutParams(withdrawStateParams);
        statePicLayout.addView(withdrawState);

        // The reason text comes from a string resource rendered through Html.fromHtml. Its id,
        // 256, lies outside the 17 to 39 range used elsewhere.
        final TextView reasonTxt=new TextView(this);
        reasonTxt.setId(256);
        reasonTxt.setTextSize(12f);
        reasonTxt.setTextColor(getResources().getColor(R.color.c_66));
        reasonTxt.setText(Html.fromHtml(getResources().getString( R.string.withdraw_failed_reason)));
        RelativeLayout.LayoutParams reasonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        reasonParams.addRule(RelativeLayout.BELOW,withdrawState.getId());
        reasonParams.addRule(RelativeLayout.ALIGN_LEFT,withdrawState.getId());
        reasonParams.setMargins(0, (int) getResources().getDimension(R.dimen.space_c),0,0);
        reasonTxt.setLayoutParams(reasonParams);
        statePicLayout.addView(reasonTxt);
        // Tapping opens a dialog with a fixed title and button label, and the reason taken from
        // the failed state.
        reasonTxt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                DialogUtils.showDialog(WithdrawDetailActivity.this,"打款失败",failed.getFailStateReason(),"知道了",null);
            }
        });
        TextView withdrawStateTime=new TextView(this);
        withdrawStateTime.setId(36);
        withdrawStateTime.setTextSize(12f);
        withdrawStateTime.setTextColor(getResources().getColor(R.color.c_99));
        withdrawStateTime.setText(failed.StateActionDate+" "+failed.StateActionTime);
        RelativeLayout.LayoutParams withdrawStateTimeParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The time is anchored below the reason text rather than the label, with a space_d margin,
        // so it is the third line of this step.
        withdrawStateTimeParams.addRule(RelativeLayout.BELOW,reasonTxt.getId());
        withdrawStateTimeParams.addRule(RelativeLayout.ALIGN_LEFT,reasonTxt.getId());
        withdrawStateTimeParams.setMargins(0,(int)getResources().getDimension(R.dimen.space_d),0,0);
        withdrawStateTime.setLayoutParams(withdrawStateTimeParams);
        statePicLayout.addView(withdrawStateTime);


        // Spacer and 40x40 circle use the same geometry as in addDoneStep, so the failure circle's
        // center also lands at space_f + 15.
        View leftVertical=new View(this);
        RelativeLayout.LayoutParams leftLineParams=new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.space_f)-5,15);
        leftLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        leftLineParams.addRule(RelativeLayout.ALIGN_TOP,withdrawState.getId());
        leftVertical.setLayoutParams(leftLineParams);
        leftVertical.setId(39);
        statePicLayout.addView(leftVertical);

        Circle failedCircle=new Circle(getResources().getColor(R.color.red_ff3939),20,this);
        failedCircle.setId(37);
        RelativeLayout.LayoutParams circleParams=new RelativeLayout.LayoutParams(40,40);
        circleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        circleParams.addRule(RelativeLayout.ALIGN_LEFT,withdrawState.getId());
        circleParams.addRule(RelativeLayout.BELOW,leftVertical.getId());
        circleParams.setMargins((int)getResources().getDimension(R.dimen.space_f)-5,0,0,0);
        failedCircle.setLayoutParams(circleParams);
        statePicLayout.addView(failedCircle);

        // Solid red connector from the apply_done circle down to the failure circle, styled like
        // the one in the success step.
        View leftLine=new View(this);
        leftLine.setId(38);
        leftLine.setBackgroundColor(getResources().getColor(R.color.red_ff3939));
        RelativeLayout.LayoutParams leftLongLineParams=new RelativeLayout.LayoutParams(2,RelativeLayout.LayoutParams.MATCH_PARENT);
        leftLongLineParams.addRule(RelativeLayout.BELOW,applyFinishCircle.getId());
        leftLongLineParams.addRule(RelativeLayout.ABOVE,failedCircle.getId());
        leftLongLineParams.setMargins((int)(getResources().getDimension(R.dimen.space_f)+15),0,0,0);
        leftLine.setLayoutParams(leftLongLineParams);
        statePicLayout.addView(leftLine);

    }
}
