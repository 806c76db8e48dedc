/*
 * Shows how to redeem one promotion: it can render an in-store code as a barcode and apply an
 * online code to the shopping cart. The launching intent built by createIntent carries the
 * promotion as JSON and, for one-time promotions, three extra strings. onCreate resolves the
 * online code, barcode type and in-store code, first from those extras and then from the
 * promotion's own fields for any value still missing. createBarcodeBitmap turns the type label
 * into a ZXing format and encodes the code, and renderBitMatrix paints the result pixel by pixel.
 * The click listener reads the online code that onCreate resolved.
 */
package com.calvafen.mobile.consumer.ui.promotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.ShoppingCart;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OneTimePromoResponse;
import com.calvafen.mobile.consumer.promotions.Promotion;
import com.calvafen.mobile.consumer.session.LoginHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.util.Toaster;
import com.calvafen.mobile.consumer.util.analytics.AnalyticsKeys2;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.views.StyleableButtonView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UseNowActivity extends AbstractStyledActivity {
    private static final AppLogger logger = new AppLogger(UseNowActivity.class);
    /**
     * Maps a code-type label, matched exactly and case-sensitively, to a ZXing format. A label not
     * listed here yields no barcode. The static block below fills it once.
     */
    private static final Map<String, BarcodeFormat> barcodeFormats = Maps.newHashMap();

    private Promotion promotion;
    /**
     * onlineCode, codeType and storeCode are resolved once in onCreate; the click listener later
     * reads onlineCode.
     */
    private String onlineCode;
    private String codeType;
    private String storeCode;

    static {
        barcodeFormats.put("Code 128", BarcodeFormat.CODE_128);
        barcodeFormats.put("Code 39", BarcodeFormat.CODE_39);
        barcodeFormats.put("EAN-13", BarcodeFormat.EAN_13);
        barcodeFormats.put("QR", BarcodeFormat.QR_CODE);
        barcodeFormats.put("UPC-A", BarcodeFormat.UPC_A);
        barcodeFormats.put("ITF-14", BarcodeFormat.ITF);
        barcodeFormats.put("EAN-8", BarcodeFormat.EAN_8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_use_now);

        // Without the promotion JSON there is nothing to display, so the screen closes at once.
        if (!getIntent().hasExtra(PROMOTION_JSON_INTENT)) {
            logger.error("Should always be called with an item_id");
            finish();
            return;
        }

        try {
            promotion = Promotion.parse(getIntent().getStringExtra(PROMOTION_JSON_INTENT));
        } catch (JSONException e) {
            logger.wtf("Product JSON invalid");
            finish();
            return;
        }

        StyleableButtonView view = (StyleableButtonView) findViewById(R.id.btn_use_now);
        // The listener field is an instance initializer, so it is already set when onCreate runs
        // even though it is declared further down.
        findViewById(R.id.btn_use_now).setOnClickListener(useNowClickListener);
        
        // One-time promotions read their codes from the intent extras.
        if(promotion.hasOneTimeCodes()){
        	// createIntent puts these extras only when a non-empty one-time code was given;
        	// otherwise each read returns null and the fallbacks below apply.
        	onlineCode = getIntent().getStringExtra("OneTimePromo");
        	codeType = getIntent().getStringExtra("OneTimePromoType");
        	storeCode = getIntent().getStringExtra("OneTimePromoStore");
	        view.setText(R.string.ui_promotion_apply_code);	
        }
        
        // The fallbacks only fill values that are still unset. An empty online or store code from
        // the extras is kept, while an empty type is treated as missing.
        if(onlineCode == null && promotion.getOnlineCode().isPresent()){
        	onlineCode = promotion.getOnlineCode().get();
        }
        
        if((codeType == null || codeType.isEmpty()) && promotion.getInStoreCodeType().isPresent()){
        	codeType = promotion.getInStoreCodeType().get();
        }
        
        if(storeCode == null && promotion.getInStoreCode().isPresent()){
        	storeCode = promotion.getInStoreCode().get();
        }

        Bitmap bitmap = null;

        // A barcode is attempted only when there is a store code and a non-empty type to choose
        // the format.
        if (storeCode != null && codeType != null && !codeType.isEmpty()) {
            bitmap = createBarcodeBitmap(codeType, storeCode);
        } else {
            showNoCodeRequired();
        }

        // Also covers an unmapped type or an encoding failure, where createBarcodeBitmap returns
        // null although both values were present. Repeating showNoCodeRequired only sets
        // visibility again, so the double call has no extra effect.
        if (bitmap != null) {
            ImageView barcodeImage = (ImageView) findViewById(R.id.barcode_image);
            barcodeImage.setImageBitmap(bitmap);

            ((TextView) findViewById(R.id.barcode_text)).setText(storeCode);
        } else {
            showNoCodeRequired();
        }


        ((TextView) findViewById(R.id.title)).setText(promotion.getTitle());
        ((TextView) findViewById(R.id.expires)).setText(": " + promotion.getDateRangeText());
        ((TextView) findViewById(R.id.terms)).setText(": " + promotion.getTermsAndConditions());

        if (promotion.getPin().isPresent()) {
            ((TextView) findViewById(R.id.pin)).setText(promotion.getPin().get());
        } else {
            findViewById(R.id.pin_section).setVisibility(View.GONE);
        }
        
        // The online row is shown under the same non-empty test the click listener uses, so a
        // visible code is always one that a tap will apply.
        if(onlineCode != null && !onlineCode.isEmpty()){
	        ((TextView) findViewById(R.id.online_text)).setText(onlineCode);
	        findViewById(R.id.online_label).setVisibility(View.VISIBLE);
	        findViewById(R.id.online_text).setVisibility(View.VISIBLE);
        }else{
        	findViewById(R.id.online_label).setVisibility(View.GONE);
	        findViewById(R.id.online_text).setVisibility(View.GONE);
        }

    }

    private View.OnClickListener useNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(onlineCode != null && !onlineCode.isEmpty()){
            	ShoppingCart.addOneTimePromoCode(onlineCode);
            	Toaster.showToastResource(R.string.ui_promotion_use_now_message);
            	
            	// Logged-out users are reported as "Guest". The same id is used as the event's
            	// value and as the SUC_ASSIGNED parameter.
            	String customerId = "Guest";
                Map<Object, Object> params = new HashMap<Object, Object>();
            	if(!LoginHelper.getEmail().isEmpty()){
            		customerId = LoginHelper.getEmail();
            	}
            	
    			params.put(AnalyticsParam.PROMO_APPLIED, onlineCode);
    			// The applied code is sent twice: under the promo-applied parameter and under the
    			// prefixed "var18" key.
    			params.put(AnalyticsKeys2.eventKeyPrefix + "var18", onlineCode);
    			params.put(AnalyticsParam.SUC_ASSIGNED, customerId);
    			
                CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(
                		new TrackingEvent(
                				"PROMOTION_DETAIL",
        						EventType.PROMOTION,
        						AnalyticsEvent.PROMO_APPLIED, customerId, 0)
        				, params);
            }
            else{
            	Toaster.showToastResource(R.string.ui_promotion_use_now_no_code_label);
            }
        }
    };

    /**
     * Hides the barcode image, its label and its text, and shows the notice in their place.
     */
    private void showNoCodeRequired() {
        findViewById(R.id.barcode_image).setVisibility(View.GONE);
        findViewById(R.id.instore_label).setVisibility(View.GONE);
        findViewById(R.id.barcode_text).setVisibility(View.GONE);

        findViewById(R.id.no_code_required_text).setVisibility(View.VISIBLE);
    }

    /**
     * Returns null in two cases: the type label is not in barcodeFormats, or encoding throws. 1000
     * by 500 is the size requested from the writer, but renderBitMatrix sizes the bitmap from the
     * matrix that actually comes back.
     */
    private static Bitmap createBarcodeBitmap(String barcodeType, String text) {
        Bitmap barcodeImage = null;
        Writer formatWriter = new MultiFormatWriter();

        if (barcodeFormats.containsKey(barcodeType)) {
            BarcodeFormat format = barcodeFormats.get(barcodeType);

            try {
                barcodeImage = renderBitMatrix(
                        formatWriter.encode(text, format, 1000, 500));
            } catch (Exception e) {
                logger.errorWithException("Problem with barcode generation", e);
                return null;
            }
        }

        return barcodeImage;
    }

    /**
     * Writes one opaque ARGB pixel per matrix cell, black for set bits and white for clear ones. A
     * 1000 by 500 matrix therefore means 500,000 setPixel calls.
     */
    private static Bitmap renderBitMatrix(BitMatrix bitMatrix) {
        Bitmap bitMatrixBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);

        for (int x = 0; x < bitMatrix.getWidth(); ++x) {
            for (int y = 0; y < bitMatrix.getHeight(); ++y) {
                bitMatrixBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitMatrixBitmap;
    }

    @Override
    protected String getScreenName() {
        return "PROMOTION_USE_NOW";
    }

    /**
     * onCreate reads the promotion JSON under this key and createIntent writes it there.
     */
    private static final String PROMOTION_JSON_INTENT = "PROMOTION_JSON_INTENT_KEY";

    /**
     * resp is read only when oneTimeCode is non-empty, so callers without a one-time code may pass
     * null for it. The extra names written here must match the literals that onCreate reads.
     */
    public static Intent createIntent(Context context, Promotion promo, String oneTimeCode, OneTimePromoResponse resp) {
        Intent intent = new Intent(context, UseNowActivity.class);
        intent.putExtra(PROMOTION_JSON_INTENT, promo.getJson().toString());
        
        if(oneTimeCode != null && !oneTimeCode.isEmpty()){
	        intent.putExtra("OneTimePromo", oneTimeCode);
	        intent.putExtra("OneTimePromoType", resp.getCodeType());
	        intent.putExtra("OneTimePromoStore", resp.getStorePromotionCode());
        }
        return intent;
    }
}
