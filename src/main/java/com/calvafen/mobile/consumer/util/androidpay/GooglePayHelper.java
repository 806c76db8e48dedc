/*
 * Builds a Google Pay payment request from a list of cart products and starts it on an activity.
 * requestPayment takes the tokenization parameters and card networks from the application
 * instance, and buildPaymentDataRequest assembles the request. buildTransactionInfo sums the
 * product prices into the total string the request carries.
 */
package com.calvafen.mobile.consumer.util.androidpay;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;

public class GooglePayHelper {

    /**
     * Asks the payer for a shipping address, phone, email and billing address. The card networks
     * passed in limit which cards are offered.
     */
    public static PaymentDataRequest buildPaymentDataRequest(List<Product2> products,
                                                       PaymentMethodTokenizationParameters tokenizationParameters,
                                                       Collection<Integer> allowedCardNetworks) {
        PaymentDataRequest paymentRequest = PaymentDataRequest.newBuilder()
                .setShippingAddressRequired(true)
                .setPhoneNumberRequired(true)
                .setEmailRequired(true)
                .addAllowedPaymentMethod(1)
                .addAllowedPaymentMethod(2)
                .setPaymentMethodTokenizationParameters(tokenizationParameters)
                .setTransactionInfo(buildTransactionInfo(products))
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(allowedCardNetworks)
                                .setBillingAddressRequired(true)
                                .setBillingAddressFormat(1)
                                .build())
                .build();
        return paymentRequest;
    }

    /**
     * context must be an Activity because it is cast for AutoResolveHelper. The outcome comes back
     * to that activity's result callback under request code 991.
     */
    public static void requestPayment(PaymentsClient client, Context context, List<Product2> products) {
        PaymentDataRequest request = buildPaymentDataRequest(products,
                CalvaFenApplication.getInstance().tokenizationParams,
                CalvaFenApplication.getInstance().supportedCardTypes);
        AutoResolveHelper.resolveTask(
                client.loadPaymentData(request), (Activity) context, 991);
    }

    /**
     * Rounds each product's cart price to two places with HALF_EVEN before adding. For example,
     * 10.005 and 2.015 become 10.00 and 2.02, giving "12.02". An empty list gives "0.00".
     */
    private static TransactionInfo buildTransactionInfo(List<Product2> products) {
        BigDecimal total = (new BigDecimal(0)).setScale(2, RoundingMode.HALF_EVEN);
        for(Product2 p : products) {
            // Changes the caller's products: a zero quantity is set to 1 before the price is read.
            if (p.getQuantity() == 0) {
                p.setQuantity(1);
            }
            total = total.add(p.getCartPriceBigDecimal().setScale(2, RoundingMode.HALF_EVEN)).setScale(2, RoundingMode.HALF_EVEN);
        }
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(3)
                .setTotalPrice(total.toPlainString())
                .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                .build();
    }
}
