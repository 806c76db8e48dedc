/*
 * Shows a loyalty reward passed in the intent as a redeemable card. It draws the reward code as a
 * barcode, copies the code to the clipboard, and fills the title, amount, card number, PIN, redeem
 * label, expiry and disclaimer views, styled from the loyalty layout config. When the config
 * allows it and checkout is native or native-hybrid, a button adds the reward to the shopping cart
 * as a gift card. It then stores whether the cart holds items and invalidates the options menu, so
 * both menu callbacks show or hide the cart action from that flag. Barcodes come from looking up
 * the reward type's display name in a static table of ZXing formats and painting the encoded bit
 * matrix pixel by pixel.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Maps;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.CartMenu;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.PlatformType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CurrencyFormatter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

import org.json.JSONObject;

public class LoyaltyCouponActivity extends AbstractStyledActivity {

    /**
     * Keyed by the display names the reward type carries and filled once by the static block
     * below. A type not in this table gets no barcode image.
     */
    private static final Map<String, BarcodeFormat> barcodeFormatsByName = Maps.newHashMap();

    private ImageView barcodeImage;

    private LoyaltyLayoutModel loyaltyLayout;
    /**
     * Read by both menu callbacks. It stays false until the apply button is tapped, so the cart
     * action starts hidden on this screen.
     */
    private boolean cartHasItems = false;

    static {
        barcodeFormatsByName.put("Code 128", BarcodeFormat.CODE_128);
        barcodeFormatsByName.put("Code 39", BarcodeFormat.CODE_39);
        barcodeFormatsByName.put("EAN-13", BarcodeFormat.EAN_13);
        barcodeFormatsByName.put("QR", BarcodeFormat.QR_CODE);
        barcodeFormatsByName.put("UPC-A", BarcodeFormat.UPC_A);
        barcodeFormatsByName.put("ITF-14", BarcodeFormat.ITF);
        barcodeFormatsByName.put("EAN-8", BarcodeFormat.EAN_8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every piece of setup lives inside this null check. Without the extra, no content view is
        // set and the screen stays empty.
        final LoyaltyRewardsModel reward = (LoyaltyRewardsModel) this.getIntent().getSerializableExtra("loyalty_reward");
        if(reward != null) {
            setContentView(R.layout.popup_loyalty_rewards);
            loyaltyLayout = MobileConfigManager.getInstance().getConfig().getLoyaltyLayout();
            boolean gifRedeemed = false;

            // Null when the type has no entry in the format table or when encoding throws. Either
            // case hides the image view instead of showing a blank image.
            Bitmap barcode = encodeBarcode(reward.getType(), reward.getCode());
            barcodeImage = (ImageView) findViewById(R.id.barcode_image);
            if (barcode != null) {
                barcodeImage.setImageBitmap(barcode);
            } else {
                barcodeImage.setVisibility(View.GONE);
            }

            // The code goes to the clipboard each time the screen is created, with an empty label,
            // before the user taps anything.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", reward.getCode());
            clipboard.setPrimaryClip(clip);

            TextView title = (TextView) findViewById(R.id.title);
            TextView amount = (TextView) findViewById(R.id.amount);
            TextView barcodeText = (TextView) findViewById(R.id.barcode_text);
            TextView barcodePinText = (TextView) findViewById(R.id.barcode_pin);
            LinearLayout cardLinearLayout = (LinearLayout) findViewById(R.id.cardInfo);

            TextView presentBarcode = (TextView) findViewById(R.id.tv_present_barcode);
            TextView disclaimerText = (TextView) findViewById(R.id.disclaimer);
            TextView expires = (TextView) findViewById(R.id.expires);

            Button applyButton = (Button) findViewById(R.id.btn_copy);

            // A missing or empty reward label falls back to the gift title from the config. If
            // both are empty, the title view is hidden.
            String labelText = reward.getLabelText();
            if(labelText == null || labelText.isEmpty()) {
                labelText = loyaltyLayout.getGift().getTitle();
            }

            if (labelText != null && !labelText.isEmpty()) {
                title.setText(labelText);
                ViewUtils.applyTextStyles(this.getAssets(), title, loyaltyLayout.getGift().getTitleLabelFont());
            } else {
                title.setVisibility(View.GONE);
            }

            String amountText = loyaltyLayout.getGift().getAmountLabel();
            // && binds tighter than ||, so the amount shows when the config label is non-empty or
            // the reward amount is non-zero. With an empty label and an amount of 0 the view is
            // hidden. With a label set and an amount of 0 it shows a formatted zero. Only the
            // formatted amount is written, never the label text.
            if ( amountText != null && !amountText.isEmpty() || reward.getAmount() != 0){
                Currency currency = CalvaFenApplication.getInstance().getCurrency((JSONObject) null);
                amount.setText(CurrencyFormatter.formatPrice(BigDecimal.valueOf(reward.getAmount()), currency));
                ViewUtils.applyTextStyles(this.getAssets(), amount, loyaltyLayout.getGift().getAmountLabelFont());
            } else {
                amount.setVisibility(View.GONE);
            }

            // These params are changed in the PIN branch below and only take effect when written
            // back with setLayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardLinearLayout.getLayoutParams();

            barcodeText.setText(reward.getCode());
            ViewUtils.applyTextStyles(this.getAssets(), barcodeText, loyaltyLayout.getGift().getCardNumFont());

            if(loyaltyLayout.getGift().getShowPin() && reward.getPin() != null && !reward.getPin().isEmpty()) {
                String pinLabelText = this.getResources().getString(R.string.ui_promotion_use_now_pin_label);
                barcodePinText.setText(pinLabelText + reward.getPin());
                ViewUtils.applyTextStyles(this.getAssets(), barcodePinText, loyaltyLayout.getGift().getCardPinFont());

                // When the PIN is shown, the card-info block is aligned to match the card-number
                // font's alignment. Any value not listed here leaves the gravity as inflated.
                switch( loyaltyLayout.getGift().getCardNumFont().getAlignment() ) {
                    case LEFT:
                        params.gravity = Gravity.LEFT;
                        break;
                    case RIGHT:
                        params.gravity = Gravity.RIGHT;
                        break;
                    case CENTER:
                        params.gravity = Gravity.CENTER;
                        break;
                }
            } else {
                barcodePinText.setVisibility(View.GONE);
                // Without a visible PIN, the card-info block is always centered, whatever the font
                // alignment is.
                params.gravity = Gravity.CENTER;
            }

            cardLinearLayout.setLayoutParams(params);

            presentBarcode.setText(loyaltyLayout.getGift().getRedeemLabel());
            ViewUtils.applyTextStyles(this.getAssets(), presentBarcode, loyaltyLayout.getGift().getRedeemLabelFont());

            // An expiry of 0 means no expiry text is set. The view then keeps whatever its layout
            // gives it.
            if (reward.getExpiryDate() != 0) {
                String localisedExpiryDate = CalvaFenApplication.getInstance().formatTimestamp(reward.getExpiryDate());
                expires.setText(loyaltyLayout.getGift().getRedeemExpiryLabel() + " " + localisedExpiryDate);
                ViewUtils.applyTextStyles(this.getAssets(), expires, loyaltyLayout.getGift().getRedeemExpiryFont());
            }

            if (reward.getDisclaimerText() != null && !reward.getDisclaimerText().isEmpty()) {
                disclaimerText.setText(reward.getDisclaimerText());
            } else {
                disclaimerText.setVisibility(View.GONE);
            }
            if (loyaltyLayout.getGift() != null) {
                gifRedeemed = loyaltyLayout.getGift().getShowApplyBtn();
            }
            // Offer applying the reward to the cart when configured and the platform is native.
            if (gifRedeemed && reward.getPin() != null && (getMobileConfig().getCheckoutType() == PlatformType.NATIVE || getMobileConfig().getCheckoutType() == PlatformType.NATIVEHYBRID)) {
                // Each tap builds a gift card from the reward code and PIN and adds it to the
                // cart. It then recomputes the cart flag from the total quantity. Invalidating the
                // menu makes onPrepareOptionsMenu apply the new flag.
                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final GiftCard giftCard = new GiftCard();
                        giftCard.setCardNum(reward.getCode());
                        giftCard.setCardPin(reward.getPin());
                        ShoppingCart.addGiftCard(giftCard);
                        Toast.makeText(LoyaltyCouponActivity.this, R.string.loyalty_rewards_success_applied, Toast.LENGTH_LONG).show();
                        cartHasItems = ShoppingCart.getTotalQuantity() > 0;
                        invalidateOptionsMenu();
                    }
                });
            } else {
                applyButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns null for an unknown type. It also returns null when the writer rejects the value for
     * the chosen format, because the exception is caught and dropped.
     */
    private static Bitmap encodeBarcode(final String barcodeType, final String value) {
        Bitmap result = null;

        final Writer writer = new MultiFormatWriter();

        if (barcodeFormatsByName.containsKey(barcodeType)) {
            final BarcodeFormat barcodeFormat = barcodeFormatsByName.get(barcodeType);


            try {
                // Requests a 1000 by 500 matrix with no encoding hints. The bitmap's size follows
                // the matrix that is returned.
                final BitMatrix encoded = writer.encode(value, barcodeFormat, 1000, 500);
                result = toBitmap(encoded);
            }catch(Exception ex) {

            }
        }

        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.loyalty_menu, menu);
        // Only the first inflated item's icon is tinted. mutate() gives this drawable its own
        // state, so the color filter does not spread to other users of the same resource.
        Drawable drawable = menu.getItem(0).getIcon();
        drawable.mutate();
        drawable.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

        MenuItem cartItem = menu.findItem(R.id.action_cart);
        // Set here as well as in onPrepareOptionsMenu, so the first display already respects the
        // flag before any invalidation.
        cartItem.setVisible(cartHasItems);
        CartMenu.updateCartMenuItem(this, cartItem);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Runs before each menu display and after invalidateOptionsMenu, keeping the cart action's
        // visibility in step with cartHasItems.
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setVisible(cartHasItems);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps each matrix cell to one pixel, black when set and white otherwise, column by column. A
     * 1000 by 500 matrix costs 500,000 setPixel calls.
     */
    private static Bitmap toBitmap(BitMatrix bitmatrix) {
        Bitmap bitmap = Bitmap.createBitmap(bitmatrix.getWidth(), bitmatrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmatrix.getWidth(); x++) {
            for (int y = 0; y < bitmatrix.getHeight(); y++) {
                bitmap.setPixel(x, y, bitmatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Override
    protected String getScreenName() {
        // Fixed name this screen reports to the base activity.
        return "LOYALTY";
    }
}
