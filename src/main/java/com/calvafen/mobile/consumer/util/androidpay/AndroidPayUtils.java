/*
 * Builds the Android Pay wallet requests for a checkout and turns what the wallet returns into the
 * app's address and payment models. The masked request uses an estimated cart with flat shipping
 * and a fixed tax rate. The full request uses the chosen shipping method's real price and tax.
 * When the app is configured for Braintree, the caller's tokenization parameters and the
 * application's stored nonce are used. Otherwise a network token is requested against the merchant
 * public key from the mobile config, and that token is wrapped together with a hash of the same
 * key. The wallet environment also comes from the mobile config.
 */
package com.calvafen.mobile.consumer.util.androidpay;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentMethodTokenizationType;
import com.google.android.gms.wallet.WalletConstants;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.Product2;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;

import fm.feed.android.playersdk.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class AndroidPayUtils
{
    private static final AppLogger LOG = new AppLogger(AndroidPayUtils.class);
    /**
     * Flat shipping is used only for estimates: the masked request and the limit check add it
     * before tax, while the full request uses the shipping method's own price.
     */
    private static final BigDecimal SHIPPING_FEE = new BigDecimal("15.00");
    /**
     * Tax is estimated on items plus flat shipping, e.g. (50.00 + 15.00) × 0.08 = 5.20.
     */
    private static final BigDecimal TAX_RATE = new BigDecimal("0.08");

    /**
     * Only static helpers; no instances are created.
     */
    private AndroidPayUtils()
    {

    }

    /**
     * Builds the estimated cart for the masked request. Returns null when Braintree is off and the
     * merchant public key cannot be resolved, so callers must handle null.
     */
    public static MaskedWalletRequest buildMaskedWalletRequest(Context context, List<Product2> items, PaymentMethodTokenizationParameters params)
    {
        Cart.Builder cartBuilder = Cart.newBuilder();

        BigDecimal totalPrice = new BigDecimal(0).setScale(2, RoundingMode.HALF_EVEN);
        for (Product2 item : items)
        {
            // A quantity of 0 is rewritten to 1 on the caller's own item object, so the line item
            // shows one unit and the change persists after the call.
            if (item.getQuantity() == 0)
            {
                item.setQuantity(1);
            }
            BigDecimal singlePrice = item.getCartPriceBigDecimal().setScale(2, RoundingMode.HALF_EVEN);
            // The running total adds each unit price once, rounded to cents with banker's rounding
            // (HALF_EVEN).
            totalPrice = totalPrice.add(singlePrice).setScale(2, RoundingMode.HALF_EVEN);
            // The line total is the unit price times the quantity, computed through double and
            // then rounded to cents, e.g. 20.00 × 3 gives 60.00.
            BigDecimal itemTotalPrice = new BigDecimal(singlePrice.doubleValue() * item.getQuantity()).setScale(2, RoundingMode.HALF_EVEN);
            cartBuilder.addLineItem(LineItem.newBuilder()
                    .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                    .setDescription(item.getName())
                    .setQuantity(Integer.toString(item.getQuantity()))
                    .setUnitPrice(singlePrice.toString())
                    .setTotalPrice(itemTotalPrice.toString())
                    .build());
        }

        BigDecimal totalPlusFlatShipping = totalPrice.add(SHIPPING_FEE).setScale(2, RoundingMode.HALF_EVEN);
        // Example: items totalling 50.00 give 65.00 with shipping and 5.20 tax, so the estimated
        // total sent below is 50.00 + 15.00 + 5.20 = 70.20.
        BigDecimal estimatedTax = totalPlusFlatShipping.multiply(TAX_RATE).setScale(2, RoundingMode.HALF_EVEN);

        // The cart total holds only the items; shipping and tax appear as separate line items
        // tagged with their roles.
        cartBuilder
                .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                .setTotalPrice(totalPrice.toPlainString())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                        .setDescription("Estimated Shipping")
                        .setRole(LineItem.Role.SHIPPING)
                        .setTotalPrice(SHIPPING_FEE.toPlainString())
                        .build())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                        .setDescription("Estimated Tax")
                        .setRole(LineItem.Role.TAX)
                        .setTotalPrice(estimatedTax.toPlainString())
                        .build());

        MaskedWalletRequest maskedWalletRequest;
        // With Braintree, the caller's tokenization parameters are passed through as given.
        if (AppConfig.hasBraintree())
        {
            maskedWalletRequest = MaskedWalletRequest.newBuilder()
                    .setMerchantName(context.getString(R.string.app_name))
                    .setPhoneNumberRequired(true)
                    .setShippingAddressRequired(true)
                    .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                    .setCart(cartBuilder.build())
                    .setEstimatedTotalPrice(totalPrice.add(SHIPPING_FEE).add(estimatedTax).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .setPaymentMethodTokenizationParameters(params)
                    .build();
        }
        else
        {
            // Other path: it asks for a network token whose publicKey parameter is the resolved
            // merchant key, and a null key makes the whole method return null.
            String mapi_encoded_publicKey = resolveEncodedPublicKey();
            maskedWalletRequest = (mapi_encoded_publicKey == null)
                    ? null
                    : MaskedWalletRequest.newBuilder()
                    .setMerchantName(context.getString(R.string.app_name))
                    .setPhoneNumberRequired(true)
                    .setShippingAddressRequired(true)
                    .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                    .setCart(cartBuilder.build())
                    .setEstimatedTotalPrice(totalPrice.add(SHIPPING_FEE).add(estimatedTax).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
                            .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.NETWORK_TOKEN)
                            .addParameter("publicKey", mapi_encoded_publicKey)
                            .build())
                    .build();
        }

        return maskedWalletRequest;
    }

    /**
     * Wraps the single item in a list so it goes through the same limit test as a whole cart.
     */
    public static boolean isItemOverLimit(Product2 item)
    {
        List<Product2> items = Lists.newArrayListWithCapacity(1);
        items.add(item);
        return isOverLimit(items);
    }

    /**
     * True when the items plus flat shipping plus estimated tax exceed 1800.00. Each item counts
     * once at its cart price, and rounding happens only on the final total. Example: 1700.00 gives
     * 1715.00 + 137.20 = 1852.20, which is over; 1650.00 gives 1798.20, which is not.
     */
    public static boolean isOverLimit(List<Product2> items)
    {
        BigDecimal totalPrice = new BigDecimal(0);
        for (Product2 item : items)
        {
            totalPrice = totalPrice.add(item.getCartPriceBigDecimal());
        }

        BigDecimal totalTax = totalPrice.add(SHIPPING_FEE).multiply(TAX_RATE);
        totalPrice = totalPrice.add(SHIPPING_FEE).add(totalTax).setScale(2, RoundingMode.HALF_EVEN);
        // The comparison is strict, so a total of exactly 1800.00 is not over the limit.
        if (totalPrice.doubleValue() > 1800.00)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the final cart for the given wallet transaction id. Shipping and tax come from the
     * chosen method, and the cart total is the sum of item cart prices plus the method's price and
     * tax, rounded to cents.
     */
    public static FullWalletRequest buildFullWalletRequest(String googleTransactionId, ShippingMethodModel method, List<Product2> items)
    {
        Cart.Builder cartBuilder = Cart.newBuilder();

        BigDecimal totalPrice = new BigDecimal(0);
        for (Product2 item : items)
        {
            BigDecimal unitPrice = item.getCartPriceBigDecimal();
            totalPrice = totalPrice.add(unitPrice);
            // Each line's unit price comes from the cart price, while its total price comes from
            // getPriceBigDecimal; both are rounded to two decimals.
            cartBuilder.addLineItem(LineItem.newBuilder()
                    .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                    .setDescription(item.getName())
                    .setQuantity(Integer.toString(item.getQuantity()))
                    .setUnitPrice(item.getCartPriceBigDecimal().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .setTotalPrice(item.getPriceBigDecimal().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .build());
        }

        cartBuilder
                .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                .setTotalPrice(totalPrice.add(method.getPrice()).add(method.getTax()).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                        .setDescription(method.getName())
                        .setRole(LineItem.Role.SHIPPING)
                        .setTotalPrice(method.getPrice().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                        .build())
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode(CalvaFenApplication.getCurrencyCode())
                        .setDescription("Tax")
                        .setRole(LineItem.Role.TAX)
                        .setTotalPrice(method.getTax().setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                        .build());

        return FullWalletRequest
                .newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setCart(cartBuilder.build())
                .build();
    }

    /**
     * Maps a wallet address onto the app's address model; a null address gives an empty model.
     * Empty wallet fields are stored as null rather than as empty strings.
     */
    public static CustomerAddressModel toCustomerAddressModel(UserAddress address)
    {
        CustomerAddressModel model = new CustomerAddressModel();
        if (address != null)
        {
            // The name is split on single spaces. One word becomes the first name; two become
            // first and last; three add a second name; four or more put every word after the
            // second into the last name, e.g. "A B C D" becomes A / B / "C D".
            String[] names = address.getName().trim().split(" ");
            if (names.length == 1)
            {
                model.setFirstName(names[0]);
            }
            else if (names.length == 2)
            {
                model.setFirstName(names[0]);
                model.setLastName(names[1]);
            }
            else if (names.length == 3)
            {
                model.setFirstName(names[0]);
                model.setSecondName(names[1]);
                model.setLastName(names[2]);
            }
            else if (names.length >= 4)
            {
                model.setFirstName(names[0]);
                model.setSecondName(names[1]);
                // The remaining words are rejoined with single spaces, and the trailing space is
                // trimmed.
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < names.length; i++)
                {
                    sb.append(names[i]).append(" ");
                }
                model.setLastName(sb.toString().trim());
            }
            model.setAddressLine1(Strings.emptyToNull(address.getAddress1()));
            model.setAddressLine2(Strings.emptyToNull(address.getAddress2()));
            model.setState(Strings.emptyToNull(address.getAdministrativeArea()));
            model.setCompany(Strings.emptyToNull(address.getCompanyName()));
            model.setCountryCode(Strings.emptyToNull(address.getCountryCode()));
            model.setCity(Strings.emptyToNull(address.getLocality()));
            model.setPhone(Strings.emptyToNull(address.getPhoneNumber()));
            model.setPostalCode(Strings.emptyToNull(address.getPostalCode()));
        }
        return model;
    }

    /**
     * Builds the payment model for an Android Pay checkout. Card owner, details and network come
     * from PaymentData when present, otherwise from the FullWallet's billing address and first
     * instrument; with neither, the card model stays empty. Returns null when building the token
     * JSON fails.
     */
    public static PaymentDataModel toPaymentDataModel(FullWallet fullWallet, PaymentData paymentData)
    {
        CustomerCardModel cardModel = new CustomerCardModel();
        PaymentDataModel paymentModel = new PaymentDataModel();
        if (paymentData != null)
        {
            cardModel.setOwner(paymentData.getCardInfo().getBillingAddress().getName());
            cardModel.setNumber(paymentData.getCardInfo().getCardDetails());
            cardModel.setType(paymentData.getCardInfo().getCardNetwork());
        }
        else if (fullWallet != null)
        {
            cardModel.setOwner(fullWallet.getBuyerBillingAddress().getName());
            cardModel.setNumber(fullWallet.getInstrumentInfos()[0].getInstrumentDetails());
            cardModel.setType(fullWallet.getInstrumentInfos()[0].getInstrumentType());
        }
        paymentModel.setPaymentCard(cardModel);
        paymentModel.setPaymentType(PaymentType.ANDROID_PAY);
        // Braintree sends the nonce held by the application. The other path wraps the FullWallet
        // token, or the PaymentData token when there is no FullWallet.
        if (AppConfig.hasBraintree())
        {
            paymentModel.setToken(CalvaFenApplication.getInstance().paymentMethodNonce.getNonce());
            LOG.debug("Nonce set on payment model");
        }
        else
        {
            try
            {
                // The wallet token string is Base64-encoded and placed in JSON as publicKeyHash,
                // version "1.0" and data, and the whole JSON is then Base64-encoded again. NO_WRAP
                // keeps both layers free of line breaks.
                String base64Token = Base64.encodeToString((fullWallet != null ? fullWallet.getPaymentMethodToken() : paymentData.getPaymentMethodToken()).getToken().getBytes(), Base64.NO_WRAP);
                JSONObject paymentTokenJson = new JSONObject();
                paymentTokenJson.put("publicKeyHash", computePublicKeyHash());
                paymentTokenJson.put("version", "1.0");
                paymentTokenJson.put("data", base64Token);
                String json = paymentTokenJson.toString();
                paymentModel.setToken(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
            }
            catch (JSONException e)
            {
                // On a JSON failure the user sees a transient error, and the caller gets null
                // instead of a partly built model.
                Toaster.showToastResource(com.gpshopper.charlotterusse.R.string.ui_misc_transient_err);
                paymentModel = null;
            }
        }
        return paymentModel;
    }

    /**
     * Returns the Base64 SHA-256 of the decoded resolved key bytes. Any failure is logged and
     * yields null.
     */
    private static String computePublicKeyHash()
    {
        String publicKeyHash;
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The hash covers the same key bytes that resolveEncodedPublicKey returns and sends.
            byte[] digest = messageDigest.digest(Base64.decode(resolveEncodedPublicKey(), Base64.NO_WRAP));
            // The digest's Base64 text becomes the publicKeyHash field of the token JSON.
            publicKeyHash = new String(Base64.encode(digest, Base64.NO_WRAP));
        }
        catch (Exception e)
        {
            LOG.errorWithException("error generating Android pay public key hash", e);
            publicKeyHash = null;
        }
        return publicKeyHash;
    }

    /**
     * Returns the merchant public key as Base64 text, or null if it cannot be derived. A config
     * value starting with "HASH::" is used as-is after that six-character prefix. Any other value
     * is read as a Base64 X.509 EC public key and re-encoded as its raw curve point.
     */
    private static String resolveEncodedPublicKey()
    {
        String encoded_publicKey;
        String publicKeyRemoteConfig = MobileConfigManager.getInstance().getConfig().getAndroidPayKey();
        if (publicKeyRemoteConfig != null && publicKeyRemoteConfig.startsWith("HASH::"))
        {
            encoded_publicKey = publicKeyRemoteConfig.substring(6);
        }
        else
        {
            // Puts the SpongyCastle provider first so the "SC" lookup below finds it.
            // insertProviderAt returns -1 and changes nothing if the provider is already
            // installed, so repeat calls do not add it again.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            try
            {
                byte[] pub = org.spongycastle.util.encoders.Base64.decode(publicKeyRemoteConfig);
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pub);
                KeyFactory kf = KeyFactory.getInstance("EC", "SC");
                ECPublicKey pk = (ECPublicKey)kf.generatePublic(x509KeySpec);
                org.spongycastle.math.ec.ECPoint point = pk.getQ();
                // uncompressed point encoding
                byte[] publicKey = point.getEncoded(false);
                // An uncompressed point is 0x04 followed by the X and Y coordinates, e.g. 65 bytes
                // on a 256-bit curve.
                encoded_publicKey = org.spongycastle.util.encoders.Base64.toBase64String(publicKey);
            }
            catch (Exception e)
            {
                // Any decode, parse or cast failure is logged and gives null, which makes the
                // masked request null and the key hash fail.
                LOG.errorWithException("error generating Android pay public key ", e);
                encoded_publicKey = null;
            }
        }
        return encoded_publicKey;
    }

    /**
     * Maps the config's environment string to a wallet constant. Only an exact, case-sensitive
     * "Prod" selects production; "Test" and every other value select test.
     */
    public static int getWalletEnvironment()
    {
        int retVal = WalletConstants.ENVIRONMENT_TEST;
        switch (MobileConfigManager.getInstance().getConfig().getAndroidPayEnvironment())
        {
            case "Test":
                LOG.info("Starting Android pay in Test Environment");
                retVal = WalletConstants.ENVIRONMENT_TEST;
                break;
            case "Prod":
                LOG.info("Starting Android pay in Production Environment");
                retVal = WalletConstants.ENVIRONMENT_PRODUCTION;
                break;
            default:
                LOG.info("Starting Android pay in Test Environment");
                retVal =  WalletConstants.ENVIRONMENT_TEST;
        }
        return retVal;
    }
}
