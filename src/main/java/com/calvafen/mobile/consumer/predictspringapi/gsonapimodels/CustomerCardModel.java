/*
 * Holds one payment card as exchanged with the API and checks it before use. Calling setNumber
 * runs fillType, which infers the card type from the number's prefix and length, or uses the
 * configured PLCC label when CalvaFenApplication.matchesBarcodePrefix accepts the number.
 * isTypePLCC compares the type with that label, and the result decides which of billing address,
 * CVC and expiry the config lets a card skip. isValid checks the required fields, while
 * isValidNumber, isValidCvc and isValidExpiration check formats; isValidNumber may also overwrite
 * the type. The card moves between screens as Gson JSON inside a Bundle.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.os.Bundle;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomerCardModel extends BaseModel {

    /**
     * Type labels written by fillType. AMEX, AMEX2 and AMEX3 are all matched case-insensitively in
     * isValidCvc, so a type in any of those spellings counts as Amex there.
     */
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String MASTERCARD2 = "Master Card";
    public static final String DISCOVER = "Discover";
    public static final String AMEX = "Amex";
    public static final String AMEX2 = "AmericanExpress";
    public static final String AMEX3 = "American Express";
    public static final String JCB = "JCB";
    public static final String DINERS = "DINERS";
    public static final String UNKNOWN = "Unknown";

    @SerializedName("paymentId")
    private String paymentId;

    @SerializedName("cardOwner")
    private String owner;

    @SerializedName("cardType")
    private String type;

    @SerializedName("cardNumber")
    private String number;

    @SerializedName("preferred")
    private boolean isPreferredCard;

    @SerializedName("encryptedCardNumber")
    private String encryptedNumber;

    @SerializedName("cardCvc")
    private String cvc;

    @SerializedName("cardExpirationMonth")
    private Integer expirationMonth;

    @SerializedName("cardExpirationYear")
    private Integer expirationYear;

    @SerializedName("cardToken")
    private String cardToken;

    @SerializedName("encryptedCvv")
    private String encryptedCvc;

    @SerializedName("billingAddressId")
    private String billingAddressId;

    /**
     * Has no SerializedName, so Gson uses the field name itself as the key; the flag still travels
     * through toBundle and fromBundle.
     */
    private boolean locallySaved;

    public CustomerCardModel() {
    }

    /**
     * Copies the ten values read through these getters. It does not copy locallySaved,
     * encryptedNumber or encryptedCvc, which stay false and null. The type is assigned directly
     * rather than through setNumber, so fillType does not run and the type is not inferred again.
     */
    public CustomerCardModel(CustomerCardModel cardModel) {
        this.paymentId = cardModel.getPaymentId();
        this.owner = cardModel.getOwner();
        this.type = cardModel.getType();
        this.number = cardModel.getNumber();
        this.cardToken = cardModel.getCardToken();
        this.cvc = cardModel.getCvc();
        this.expirationMonth = cardModel.getExpirationMonth();
        this.expirationYear = cardModel.getExpirationYear();
        this.billingAddressId = cardModel.getBillingAddressId();
        this.isPreferredCard = cardModel.isPreferredCard();
    }

    public boolean isPreferredCard() {
        return isPreferredCard;
    }

    public void setPreferredCard(boolean preferredCard) {
        isPreferredCard = preferredCard;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getBillingAddressId() {
        return billingAddressId;
    }

    public boolean isLocallySaved() {
        return locallySaved;
    }

    public void setLocallySaved(boolean externalCard) {
        this.locallySaved = externalCard;
    }

    /**
     * Precedence matters here: && binds tighter than ||, so the expiry term reads
     * isExpirationOptional() || (notNull(month) && notNull(year)). Each optional check is true
     * only for a PLCC card whose config flag allows skipping. paymentId, owner and number are
     * passed to notNull on every call.
     */
    @Override
    public boolean isValid() {
        // Billing address or CVV or expirationDate can be optional if the card is PLCC and the config is set such that they are optional.
        return (isBillingOptional()
                || notNull(billingAddressId))
                && (isCvvOptional()
                || notNull(cvc))
                && (isExpirationOptional()
                || notNull(expirationMonth)
                && notNull(expirationYear))
                && notNull(
                paymentId,
                owner,
                number);
    }

    /**
     * Each of these three checks needs both a PLCC type and its own config flag. isTypePLCC may
     * fill in the type as a side effect. For a non-PLCC card, none of the three fields is
     * optional.
     */
    public boolean isBillingOptional() {
        return isTypePLCC() && MobileConfigManager.getInstance().getConfig().isPlccBillingOptional();
    }

    public boolean isCvvOptional() {
        return isTypePLCC() && MobileConfigManager.getInstance().getConfig().isPlccCvvOptional();
    }

    public boolean isExpirationOptional() {
        return isTypePLCC() && MobileConfigManager.getInstance().getConfig().isPlccExpiryOptional();
    }

    /**
     * The outer test mirrors isCvvOptional: a PLCC card whose config makes the CVV optional is
     * valid with no code at all. Otherwise a null or empty cvc fails, and a non-empty code passes
     * as soon as any one of the rules below matches.
     */
    public boolean isValidCvc() {

        boolean valid = true;
        if (!isTypePLCC()
                || !MobileConfigManager.getInstance().getConfig().isPlccCvvOptional()) {
            if (cvc == null || cvc.isEmpty()) {
                valid = false;
            } else {
                // The rules are OR-ed, so each one can accept the code on its own. Example: a
                // 15-digit number starting 37 with a 4-digit code passes the first rule. A
                // 16-digit number starting 4 with a 2-digit code fails every length rule, and with
                // type Visa the last rule needs 3 digits, so it is rejected. Because of the last
                // two rules, a 3-digit code on any non-Amex type passes whatever the number's
                // prefix or length.
                boolean isAmexType = AMEX3.equalsIgnoreCase(type)
                        || AMEX2.equalsIgnoreCase(type)
                        || AMEX.equalsIgnoreCase(type);
                // The code is accepted as soon as one of the card rules matches.
                valid = ((number.startsWith("37") || number.startsWith("34"))
                        && number.length() == 15 && cvc.length() == 4)
                        // Other 16 digit numbers take 3 digits
                        || (!number.startsWith("37") && !number.startsWith("34")
                        && number.length() == 16 && cvc.length() == 3)
                        || (number.startsWith("35") && number.length() == 19
                        && cvc.length() == 3)
                        // DINERS numbers accept any code
                        || number.startsWith("36") || number.startsWith("30")
                        || (number.startsWith("38")
                        && number.length() > 13 && number.length() < 20)
                        // Otherwise the length follows the stored card type
                        || (isAmexType && cvc.length() == 4)
                        || (!isAmexType && cvc.length() == 3);
            }
        }
        return valid;
    }

    /**
     * Returns true without checking for a PLCC card whose config makes expiry optional. Otherwise
     * the card fails when expirationYear is before the current year, or equals it with
     * expirationMonth before the current month. Example with current month 6 of year Y: Y with
     * month 5 fails, Y with month 6 passes, Y minus 1 fails for any month, and Y plus 1 passes for
     * any month.
     */
    public boolean isValidExpiration() {
        boolean valid = true;

        if (!isTypePLCC()
                || !MobileConfigManager.getInstance().getConfig().isPlccExpiryOptional()) {
            Calendar calendar = Calendar.getInstance();
            final int year = calendar.get(Calendar.YEAR);
            // The MM pattern formats the month as two digits from 01 to 12, which parseInt turns
            // into 1 to 12.
            final SimpleDateFormat simpleDateformat = new SimpleDateFormat(
                    "MM");
            final Date date = new Date();

            Integer currentMonth;

            try {
                currentMonth = Integer.parseInt(simpleDateformat.format(date));
            } catch (final NumberFormatException e) {
                // With the fallback of 1, no month is below the current month, so any month in the
                // current year passes.
                currentMonth = 1;
            }

            if ((expirationYear != year || expirationMonth < currentMonth) && expirationYear <= year) {
                // Expiration must be in a later year, or in the current year
                // from the current month on.
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Null or empty numbers fail. A number accepted by matchesBarcodePrefix passes at any length
     * and, as a side effect, has its type set to the configured PLCC label. Any other number needs
     * at least 13 characters, so a 12-character number fails.
     */
    public boolean isValidNumber() {
        boolean valid = true;
        if (number == null || number.isEmpty()) {
            valid = false;
        } else if (CalvaFenApplication.matchesBarcodePrefix(number)) {
            // PLCC obtains a string from config.
            type = MobileConfigManager.getInstance().getConfig().getPlccLabel();
        } else if (number.length() < 13) {
            valid = false;
        }
        return valid;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Setting the number also infers the type again through fillType and overwrites any type set
     * earlier; call setType afterwards to override it.
     */
    public void setNumber(String number) {
        this.number = number;
        fillType();
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(Integer expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public Integer getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(Integer expirationYear) {
        this.expirationYear = expirationYear;
    }

    /**
     * Returns the last four characters when there are at least five, returns shorter values whole,
     * and turns null into an empty string. Example: a 16-digit number gives its final 4 digits,
     * and a 4-digit value is returned as it is.
     */
    public String getCardNumberLastFour() {
        String number = Strings.nullToEmpty(getNumber());
        if (number.length() >= 5) {
            return number.substring(number.length() - 4);
        } else {
            return number;
        }
    }

    /**
     * When the type is null or empty it is first inferred from the number, then compared
     * case-sensitively with the configured PLCC label.
     */
    public boolean isTypePLCC() {
        if (type == null || type.isEmpty()) {
            fillType();
        }

        return type != null
                && type.equals(
                MobileConfigManager.getInstance().getConfig().getPlccLabel()
        );
    }

    /**
     * Checks run top to bottom and the first match wins, so a number accepted by
     * matchesBarcodePrefix outranks every digit rule. Example: a 16-digit number starting 4
     * becomes Visa, and a 15-digit number starting 34 becomes Amex. A 16-digit number starting 35
     * becomes JCB, since no earlier rule matches it. A 15-digit number starting 4 matches nothing
     * and becomes Unknown.
     */
    public void fillType() {
        if (CalvaFenApplication.matchesBarcodePrefix(number)) {
            setType(MobileConfigManager.getInstance().getConfig().getPlccLabel());
        } else if (number.startsWith("4") && number.length() == 16) {
            setType(VISA);
        } else if (number.startsWith("5") && number.length() == 16) {
            setType(MASTERCARD);
        } else if (number.startsWith("6") && number.length() == 16) {
            setType(DISCOVER);
        } else if ((number.startsWith("37") || number.startsWith("34"))
                && number.length() == 15) {
            setType(AMEX);
        } else if (number.startsWith("35")
                && (number.length() == 16 || number.length() == 19)) {
            setType(JCB);
        } else if (number.startsWith("36") || number.startsWith("30")
                || number.startsWith("38")) {
            setType(DINERS);
        } else {
            setType(UNKNOWN);
        }
    }

    public void setEncryptedNumber(String encryptedNumber) {
        this.encryptedNumber = encryptedNumber;
    }

    public void setEncryptedCvc(String encryptedCvc) {
        this.encryptedCvc = encryptedCvc;
    }

    /**
     * Compares the same eight fields that hashCode uses. isPreferredCard, cardToken, the encrypted
     * fields and locallySaved are ignored, so two cards that differ only in those are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomerCardModel cardModel = (CustomerCardModel) o;

        return (paymentId != null ? paymentId.equals(cardModel.paymentId) : cardModel.paymentId == null)
                && (owner != null ? owner.equals(cardModel.owner) : cardModel.owner == null)
                && (type != null ? type.equals(cardModel.type) : cardModel.type == null)
                && (number != null ? number.equals(cardModel.number) : cardModel.number == null)
                && (cvc != null ? cvc.equals(cardModel.cvc) : cardModel.cvc == null)
                && (expirationMonth != null ? expirationMonth.equals(cardModel.expirationMonth) : cardModel.expirationMonth == null)
                && (expirationYear != null ? expirationYear.equals(cardModel.expirationYear) : cardModel.expirationYear == null)
                && (billingAddressId != null ? billingAddressId.equals(cardModel.billingAddressId) : cardModel.billingAddressId == null);

    }

    /**
     * A 31-multiplier hash over the equals fields in the same order, with 0 for each null, so
     * equal cards always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = paymentId != null ? paymentId.hashCode() : 0;
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (cvc != null ? cvc.hashCode() : 0);
        result = 31 * result + (expirationMonth != null ? expirationMonth.hashCode() : 0);
        result = 31 * result + (expirationYear != null ? expirationYear.hashCode() : 0);
        result = 31 * result + (billingAddressId != null ? billingAddressId.hashCode() : 0);
        return result;
    }

    /**
     * Reverses toBundle: reads the JSON string under the key cardModel and lets Gson rebuild the
     * card. Gson sets the fields directly, so fillType does not run.
     */
    public static CustomerCardModel fromBundle(Bundle bundle) {
        Gson gson = new Gson();
        String responseString = bundle.getString("cardModel");
        CustomerCardModel responseModel = gson.fromJson(responseString, CustomerCardModel.class);
        return responseModel;
    }

    /**
     * A new Gson instance writes every non-transient field, locallySaved included, into a single
     * string entry keyed cardModel.
     */
    public Bundle toBundle() {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("cardModel", gson.toJson(this));
        return bundle;
    }

}
