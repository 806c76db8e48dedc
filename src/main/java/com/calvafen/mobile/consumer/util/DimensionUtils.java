/*
 * Collects independent static helpers for the UI layer. They cover dp-to-pixel conversion, soft
 * keyboard show and hide, padding text into a centered spannable, phone number checks, and date
 * and count formatting. They also handle bitmap orientation correction, JPEG Base64 encoding and
 * starting a device profiling request. correctImageOrientation hands rotation to rotateBitmap,
 * which recycles the bitmap it is given.
 */
package com.calvafen.mobile.consumer.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import com.calvafen.mobile.consumer.CalvaFenApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DimensionUtils {

    public static final AppLogger log = new AppLogger(DimensionUtils.class);

    /**
     * Converts DP to PX.
     *
     * @param res Resources.
     * @param dp The DP value.
     * @return The corresponding PX value.
     */
    public static int dpToPx(Resources res, int dp) {
        // applyDimension returns a float scaled by display density, and the cast truncates toward
        // zero: 3 dp at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state, so calling this while the keyboard is
        // shown hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so it does not depend on which view holds focus.
        inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public static SpannableString buildCenteredSpannable(String sourceText, String hyphen, int smsWidth) {
        if (sourceText != null) {
            String spacerCharacter = hyphen;
            int messageLength = sourceText.length() + 2;
            StringBuilder centeredWordBuffer = new StringBuilder(sourceText);
            // When the text length plus two already reaches smsWidth, no padding is added and the
            // text comes back without spans.
            if (messageLength < smsWidth) {
                // Each side gets hyphensNeeded pieces: hyphensNeeded minus one spaces nearest the
                // text and one hyphen string at the outer edge. For "HI", hyphen "-" and smsWidth
                // 10, messageLength is 4 and hyphensNeeded is (6 / 2) + 1 = 4. The result is "-
                // HI   -", ten characters. With smsWidth 9 the division truncates to 2, giving
                // three pieces per side and eight characters.
                int hyphensNeeded = ((smsWidth - messageLength) / 2) + 1;
                for (int i = 0; i < hyphensNeeded; i++) {
                    if (i < (hyphensNeeded - 1)) {
                        spacerCharacter = " ";
                    } else {
                        spacerCharacter = hyphen;
                    }
                    centeredWordBuffer.append(spacerCharacter);
                }
                for (int i = 0; i < hyphensNeeded; i++) {
                    if (i < (hyphensNeeded - 1)) {
                        spacerCharacter = " ";
                    } else {
                        spacerCharacter = hyphen;
                    }
                    centeredWordBuffer.insert(0, spacerCharacter);
                }
            }
            SpannableString centeredWordSpannable = new SpannableString(centeredWordBuffer.toString());
            int wordLength = centeredWordSpannable.length();
            // True only when padding was added; the two spans then cover exactly the hyphen string
            // at each end.
            if (wordLength > sourceText.length()) {
                centeredWordSpannable.setSpan(new ForegroundColorSpan(0xFFFFFF), 0, hyphen.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                centeredWordSpannable.setSpan(new ForegroundColorSpan(0xFFFFFF), wordLength - hyphen.length(), wordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return centeredWordSpannable;
        }
        // A null sourceText returns null rather than an empty spannable.
        return null;
    }

    public static boolean isValidPhoneNumber(String mobile) {
        // Accepts an optional leading plus followed by 8 to 15 digits and nothing else:
        // "+12345678" passes and "555-1234" fails.
        return mobile != null && mobile.matches("^[+]?[0-9]{8,15}$");
    }

    public static Date toLocalDate(Long timeInMillis) {
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        SimpleDateFormat formatter_gmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        formatter_gmt.setTimeZone(tz);
        // The millis are formatted and parsed back in the same default time zone with a pattern
        // that stops at seconds. The returned Date is therefore normally the input instant
        // truncated to whole seconds. If parsing fails, the current time from new Date() is
        // returned.
        String localDateString = formatter_gmt.format(timeInMillis);

        Date localDate = new Date();
        try {
            localDate = formatter_gmt.parse(localDateString);
        }catch(ParseException e) {

        }
        return localDate;
    }

    public static String formatCompactCount(int count) {
        String result;
        if (count < 1000) {
            result = "" + count;
        } else {
            // The power counts groups of a thousand. For 1500, log 1500 / log 1000 is about 1.06,
            // so the power is 1 and the output is "1.5 k". For 2,500,000 the power is 2 and the
            // output is "2.5 M". Counts below 1000, including zero and negatives, come back as
            // plain digits.
            int minifyNumberPower = (int) (Math.log(count) / Math.log(1000));
            result = String.format("%.1f %c", count / Math.pow(1000, minifyNumberPower),
                    "kMGTPE".charAt(minifyNumberPower - 1));
        }
        return result;
    }

    public static Bitmap correctImageOrientation(Context context, Bitmap bitmap, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // Above API 23 the EXIF data is read from the content stream; otherwise it is read
            // from uri.getPath() as a file path.
            ExifInterface ei = (Build.VERSION.SDK_INT > 23) ?
                    new ExifInterface(in) :
                    new ExifInterface(uri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Bitmap rotatedBitmap = null;
            // Only the three rotation values are handled. Mirrored and all other orientations fall
            // to the default and return the input bitmap unchanged.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateBitmap(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateBitmap(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateBitmap(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = bitmap;
                    break;

            }
            return rotatedBitmap;
        } catch (Exception e) {
            // Any failure, such as a URI that cannot be opened, is logged at debug level and the
            // original bitmap is returned.
            log.debug(e.getMessage());
        }
        return bitmap;
    }

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        String sBitmap = "";
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compressed as JPEG at quality 50 and encoded with NO_WRAP, so the result is a single
            // line; a null bitmap yields an empty string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] bytes = baos.toByteArray();
            sBitmap = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return sBitmap;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The rotation matrix swaps width and height for 90 and 270 degrees, and the true flag
        // turns on filtering.
        Bitmap retVal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        // The source bitmap is recycled here, so callers must use only the returned bitmap after
        // rotation.
        bitmap.recycle();
        return retVal;
    }

    /**
     * Runs only when all three strings are non-empty. The id passed to tmx.doProfileRequest is merchantId followed
     * directly by orderNumber, with no separator.
     */
    public static void profileDevice(String orderNumber, String merchantId, String organizationId) {
        if (TextUtils.isEmpty(orderNumber) || TextUtils.isEmpty(merchantId) || TextUtils.isEmpty(organizationId)) {
            return;
        }

        // Configures the profiling library with its fingerprint server, the application context
        // and organizationId. It then initializes the shared instance before sending the request.
        com.dalsalio.TrustDefender.Config config = new com.dalsalio.TrustDefender.Config();
        config.setFPServer("h.online-metrix.net");
        config.setContext((Context)CalvaFenApplication.getInstance());
        config.setOrgId(organizationId);
        com.dalsalio.TrustDefender.TrustDefender tmx = com.dalsalio.TrustDefender.TrustDefender.getInstance();
        tmx.init(config);
        tmx.doProfileRequest(merchantId + orderNumber, new com.dalsalio.TrustDefender.EndNotifier() {

            @Override
            public void complete(com.dalsalio.TrustDefender.ProfilingResult result) {
                if (result.getStatus() == com.dalsalio.TrustDefender.THMStatusCode.THM_OK) {
                }
            }
        });
    }

}
