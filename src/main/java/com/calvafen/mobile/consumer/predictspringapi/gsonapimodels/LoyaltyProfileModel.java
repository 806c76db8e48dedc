/*
 * Gson binding for a member's loyalty profile: name, account, point balances, rewards,
 * transactions, tier data and raw JSON attribute blocks. Most getters substitute "" or a new
 * default object for missing values. getAccountNumber also reads and writes a value held on the
 * application instance, and getRewardsList stores the empty list it creates. Two derived getters
 * return -1 when their source is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;

import java.util.List;

@SuppressWarnings("unused")
public class LoyaltyProfileModel {

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("accountNumber")
    private String accountNumber;

    @SerializedName("currentPoints")
    private int currentPoints;

    @SerializedName("lifetimePoints")
    private int lifetimePoints;

    /**
     * Boxed so a missing key stays null and can be told apart from an explicit 0.
     */
    @SerializedName("nextRewardPoints")
    private Integer nextRewardPoints;

    @SerializedName("rewards")
    private List<LoyaltyRewardsModel> rewardsList;

    @SerializedName("transactions")
    private TransactionModel transactions;

    /**
     * The JSON key starts with a capital L, unlike the other keys here.
     */
    @SerializedName("LoyaltyIdBarCodeType")
    private String loyaltyIdBardCodeType;

    @SerializedName("loyaltyId")
    private String loyaltyId;

    @SerializedName("tierLevelLabel")
    private String tierLevelLabel;

    @SerializedName("tierLevelValue")
    private String tierLevelValue;

    /**
     * Kept as an unparsed JsonObject; getCustomAttributes returns it as is, null when absent.
     */
    @SerializedName("customAttributes")
    private JsonObject customAttributes;

    /**
     * Bound from "activeMobileConfig" and returned without a fallback.
     */
    @SerializedName("activeMobileConfig")
    private JsonObject mobileConfig;

    @SerializedName("redemptionType")
    private String rewardRedemptionType;

    @SerializedName("currentTier")
    private LoyaltyTierModel currentTier;

    @SerializedName("nextTier")
    private LoyaltyTierModel nextTier;

    /**
     * No fallback: may return null.
     */
    public JsonObject getCustomAttributes() {
        return customAttributes;
    }

    public JsonObject getMobileConfig() { return mobileConfig; }

    public String getFirstName() {
        return firstName != null ? firstName : "";
    }

    public String getLastName() {
        return lastName != null ? lastName : "";
    }


    /**
     * Side effect: a non-empty account number is stored in the application's loyaltyAccountNumber
     * field. An empty or missing value returns that stored value, which may be null, so the last
     * seen number persists across responses.
     */
    public String getAccountNumber() {
        String account;
        if (accountNumber != null && !accountNumber.isEmpty()) {
            CalvaFenApplication.getInstance().loyaltyAccountNumber = accountNumber;
            account = accountNumber;
        } else {
            account = CalvaFenApplication.getInstance().loyaltyAccountNumber;
        }

        return account;
    }


    public int getCurrentPoints() {
        return currentPoints;
    }
    public int getLifetimePoints() { return lifetimePoints; }
    /**
     * Returns -1 when "nextRewardPoints" is missing, and the sent value otherwise, including 0.
     */
    public int getNextRewardPoints() { return (nextRewardPoints == null) ? -1 : nextRewardPoints; }
    /**
     * Reads the nextTier field directly, since getNextTier never returns null. Example: tier
     * points 500 and lifetime points 320 give 180. When lifetime points exceed the tier threshold
     * the result is negative, and a difference of exactly one point also yields -1, the same value
     * as the no-tier case.
     */
    public int getRemainingNextTierPoints() { return (nextTier == null) ? -1  : nextTier.getPoints() - getLifetimePoints(); }

    /**
     * Creates an empty list on first access when none was parsed and stores it, so later calls
     * return the same mutable list.
     */
    public List<LoyaltyRewardsModel> getRewardsList() {
        if(rewardsList == null)
            rewardsList = Lists.newArrayList();

        return rewardsList;
    }

    /**
     * Replaces the list outright; passing null makes the next getRewardsList call create a new
     * empty list.
     */
    public void setRewardsList(List<LoyaltyRewardsModel> rewards) {
        rewardsList = rewards;
    }

    /**
     * Unlike getRewardsList, the fallback TransactionModel is not stored, so each call returns a
     * new one.
     */
    public TransactionModel getTransactions() {
        return (transactions != null) ? transactions : new TransactionModel();
    }

    public String getTierLevelLabel() {
        return (tierLevelLabel != null) ? tierLevelLabel : "";
    }

    public String getTierLevelValue() {
        return (tierLevelValue != null) ? tierLevelValue : "";
    }

    public String getLoyaltyId() {
        return (loyaltyId != null) ? loyaltyId : "";
    }

    /**
     * The getter keeps the field's spelling; it returns "" when no barcode type was sent.
     */
    public String getLoyaltyIdBardCodeType() {
        return (loyaltyIdBardCodeType != null) ? loyaltyIdBardCodeType : "";
    }

    public String getRewardRedemptionType() { return (rewardRedemptionType != null) ? rewardRedemptionType: ""; }

    /**
     * A missing tier becomes a new LoyaltyTierModel with empty strings and 0 points.
     */
    public LoyaltyTierModel getCurrentTier() { return (currentTier != null) ? currentTier : new LoyaltyTierModel(); }

    public LoyaltyTierModel getNextTier() { return (nextTier != null) ? nextTier : new LoyaltyTierModel(); }
}
