/*
 * Builds a reward checklist in code from the loyalty profile's rewards, two checkboxes per row,
 * and applies the checked rewards through CheckoutManager. onCreateView lays out the rows and an
 * apply button at the bottom. addRewardCheckbox records each reward's checked state in selections
 * at that reward's own index. applySelectedRewards turns the true entries into DollarReward
 * objects. appliedRewards and profileOptional are read once, when the fragment is constructed.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.common.base.Optional;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DollarReward;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.session.CheckoutManager;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RewardSelectionFragment extends AbstractBaseFragment {
    private static final AppLogger logger = new AppLogger(RewardSelectionFragment.class);

    @Override
    protected AppLogger getLogger() {
        return logger;
    }

    /**
     * Set in onCreateView only when a profile is present. addRewardCheckbox and
     * applySelectedRewards both index into it.
     */
    private List<LoyaltyRewardsModel> rewards;
    private View rootView;
    private Context context;

    /**
     * Snapshot of the cart's rewards taken at construction, passed to applyRewards alongside the
     * new list.
     */
    private List<DollarReward> appliedRewards = ShoppingCart.getDollarRewards();
    Optional<LoyaltyProfileModel> profileOptional = CalvaFenApplication.getInstance().getLoyaltyProfile();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is built in code rather than inflated: the reward rows are pinned to the top
        // and the apply button to the bottom.
        rootView = new RelativeLayout(getActivity());
        context = getContext();

        LinearLayout rewardRows = new LinearLayout(context);
        rewardRows.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rewardRows.setLayoutParams(clp);
        ((RelativeLayout) this.rootView).addView(rewardRows);

        if (profileOptional != null && profileOptional.isPresent()) {
            rewards = CalvaFenApplication.getInstance().getLoyaltyProfile().get().getRewardsList();
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.setMargins(10, 10, 10, 10);
            // (n + 1) / 2 rounds up. For example, 5 rewards give 3 rows covering indexes 0 to 5.
            // Index 5 is past the end, so addRewardCheckbox skips it and the last row holds a
            // single box.
            for (int i = 0; i < (rewards.size() + 1) / 2; i++) {
                LinearLayout ll = new LinearLayout(context);
                ll.setLayoutParams(rlp);
                // Each box takes weight 0.5 of a sum of 1, so two boxes split the width evenly and
                // a lone box takes half.
                ll.setWeightSum(1f);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                addRewardCheckbox(ll, 2 * i);
                addRewardCheckbox(ll, 2 * i + 1);
                rewardRows.addView(ll);
            }
        } else {
            // Without a profile no rows are built and rewards stays null. The apply button is
            // still added below.
            getActivity().getFragmentManager().popBackStack();
        }

        FrameLayout applyButtonFrame = new FrameLayout(context);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        applyButtonFrame.setPadding(15, 15, 15, 15);
        applyButtonFrame.setLayoutParams(flp);
        ((RelativeLayout) this.rootView).addView(applyButtonFrame);

        Button applyButton = new Button(context);
        applyButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        applyButton.setText(getResources().getString(R.string.ui_checkout_reward_apply_text));
        applyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        applyButton.setBackgroundColor(MobileConfigManager.getInstance().getConfig().getPrimaryButtonColor());
        applyButton.setTextColor(MobileConfigManager.getInstance().getConfig().getPrimaryButtonTextColor());
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySelectedRewards();
            }
        });
        applyButtonFrame.addView(applyButton);
        return this.rootView;
    }

    /**
     * Holds one entry per shown reward, at the same index as in rewards. addRewardCheckbox runs
     * with i rising from 0 and skips only indexes past the end, so the entry for reward i is
     * appended at position i. The listener's set(i, ...) and applySelectedRewards both rely on
     * that.
     */
    private List<Boolean> selections = new ArrayList<>();

    private void addRewardCheckbox(final LinearLayout ll, final int i) {
        if (i < rewards.size()) {
            LoyaltyRewardsModel r = rewards.get(i);
            AppCompatCheckBox cb = new AppCompatCheckBox(context);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
            clp.setMargins(20, 20, 20, 20);
            cb.setLayoutParams(clp);
            cb.setText(r.getLabelText());
            cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            ll.addView(cb);
            // A reward starts checked when its code is already in the cart, so the list reflects
            // the current choice.
            if (ShoppingCart.indexOfReward(r.getCode()) == -1) {
                selections.add(false);
            } else {
                selections.add(true);
                // The box is checked before the listener is attached, so this initial state does
                // not pass through the listener.
                cb.setChecked(true);
            }

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    selections.set(i, b);
                }
            });
        }
    }

    public void applySelectedRewards() {
        List<DollarReward> newRewards = new ArrayList<>();
        // Without a profile selections is empty, so the loop adds nothing.
        for (int i = 0; i < selections.size(); i++) {
            if (selections.get(i)) {
                LoyaltyRewardsModel r = rewards.get(i);
                DollarReward dr = new DollarReward();
                dr.setValue(r.getAmount());
                dr.setRewardId(r.getCode());
                dr.setName(r.getLabelText());
                // Every reward gets the profile's single redemption type rather than a type of its
                // own.
                dr.setRewardType(profileOptional.get().getRewardRedemptionType());
                newRewards.add(dr);
            }
        }

        // Sends the complete set of checked rewards rather than only the changes, together with
        // the cart snapshot taken at construction.
        CheckoutManager.applyRewards((AbstractStyledActivity) getActivity(), newRewards, true, appliedRewards, null);
    }
}
