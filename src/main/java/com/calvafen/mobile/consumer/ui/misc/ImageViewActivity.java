/*
 * Full-screen, swipeable image gallery. createIntent and createSingleImageIntent pack a URL array
 * and a start index as extras. onCreate reads them back and finishes at once if either is missing.
 * Otherwise it builds a pager whose pages each load one URL into a zoomable NetworkImageView. If a
 * product string was passed, opening the gallery also sends one analytics event.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.layout.ViewUtils;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.analytics.EventType;
import com.calvafen.mobile.consumer.util.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsEvent;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsParam;
import com.calvafen.mobile.consumer.util.analytics2.AnalyticsVariable;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.PsViewPager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends AbstractStyledActivity {

    /**
     * Both keys get the package prefix, while the product-string key is a plain literal shared by
     * the two factories and onCreate.
     */
    private static final String urlListExtra = withPackagePrefix("UrlList");
    private static final String itemPositionExtra = withPackagePrefix("ItemPosition");

    private List<String> imageUrls;

    private int startPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras end the activity before setContentView, so no layout or tracking work
        // happens.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_misc_image_view);
        setupPager();

        // Both factories always put this extra, so passing a null productString is what skips
        // tracking.
        if(getIntent().getStringExtra("EXTRA_PRODUCT_STRING")!=null) {
            Map<Object,Object> variables=new HashMap<>();
            variables.put(AnalyticsVariable.IMAGE_VIEW,"Zoom Image");
			variables.put(AnalyticsVariable.PAGENAME_VAR,"");
			variables.put(AnalyticsParam.CATEGORY_PROP1,"");
			variables.put(AnalyticsParam.CATEGORY_PROP2,"");
			variables.put(AnalyticsParam.CATEGORY_PROP3,"");
			variables.put(AnalyticsParam.PRODUCTS_TAG,getIntent().getStringExtra("EXTRA_PRODUCT_STRING"));
            CalvaFenApplication.getInstance().getAdobeAnalytics().trackEventWithParams(new TrackingEvent("FULL_IMAGE", EventType.NAVIGATION, AnalyticsEvent.FULL_IMAGE,null,0),variables);

        }
    }

    private boolean readIntentExtras() {
        if (!getIntent().hasExtra(urlListExtra) || !getIntent().hasExtra(itemPositionExtra)) {
            return false;
        }

        // The array is wrapped as a fixed-size list, which getCount and instantiateItem read by
        // position.
        imageUrls = Arrays.asList(getIntent().getStringArrayExtra(urlListExtra));
        // The default 0 never applies here, because the extra's presence was checked above.
        startPosition = getIntent().getIntExtra(itemPositionExtra, 0);
        return true;
    }

    private void setupPager() {

        PsViewPager pager = (PsViewPager)findViewById(R.id.pager);
        // A 12 dp gap between pages, converted to pixels for this screen's density.
        pager.setPageMargin(ViewUtils.dpToPx(12, this));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final NetworkImageView imageView = (NetworkImageView)getLayoutInflater().inflate(R.layout.list_item_full_screen_image, null);
                // Pages start invisible and appear only when the load listener fires, so no
                // half-loaded image is shown.
                imageView.setVisibility(View.INVISIBLE);
                imageView.setImageUrl(imageUrls.get(position), ApiClient.getImageLoader());


                container.addView(imageView);

                // The attacher is created after addView, and update() is called again on load so
                // the zoom matrix matches the drawable actually shown.
                final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

                attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
                attacher.update();

                // On load the view becomes visible, and FIT_CENTER is recomputed for the real
                // image size.
                imageView.setOnImageLoadListener(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                        attacher.update();
                    }
                });

                attacher.update();

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem returned, which isViewFromObject
                // matches by reference.
                container.removeView(((View)object));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == (View)object;
            }

            @Override
            public int getCount() {
                return imageUrls.size();
            }
        });

        // Set after the adapter. For example, clickedIndex 2 with five URLs opens on the third
        // image.
        pager.setCurrentItem(startPosition);
    }

    public static Intent createIntent(Context context, List<String> urls, int clickedIndex,String productString) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("EXTRA_PRODUCT_STRING",productString);
        // The list travels as a String array, which readIntentExtras turns back into a list.
        intent.putExtra(urlListExtra, urls.toArray(new String[urls.size()]));
        intent.putExtra(ImageViewActivity.itemPositionExtra, clickedIndex);
        return intent;
    }

    public static Intent createSingleImageIntent(Context context, String url,String productString) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("EXTRA_PRODUCT_STRING",productString);
        // A one-element array with index 0, so the pager has exactly one page.
        intent.putExtra(urlListExtra, new String[]{url});
        intent.putExtra(itemPositionExtra, 0);
        return intent;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "FULL_IMAGE";
    }

    @Override
    protected boolean usesDarkTheme() {
        return true;
    }
}
