/*
 * Sets up the wallet-based ads and loyalty screen. onCreateView inflates the layout and reads the
 * current mobile config. Without a config it logs an error and shows the blank view with an
 * initialization message. With a config it hands the config's ads settings to the injected
 * WalletSupport, and the boolean it returns is kept in adsConfigured. onStart later shows the
 * blank view whenever that flag is false.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.AppLogger;
import com.calvafen.mobile.consumer.v2.WalletSupport;

import dagger.android.support.DaggerFragment;

import javax.inject.Inject;

public class AdsLoyaltyFragment extends DaggerFragment {

    private static final AppLogger logger = new AppLogger(AdsLoyaltyFragment.class);
    private View blankView;
    private MobileConfig mobileConfig;
    /**
     * Stays false when the mobile config was missing, so onStart logs and shows the blank view a
     * second time for that case too.
     */
    private boolean adsConfigured;
    @Inject public WalletSupport adsWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mobileConfig = MobileConfigManager.getInstance().getConfig();
        View fragmentView = inflater.inflate(R.layout.fragment_ads_loyalty, container, false);
        blankView = fragmentView.findViewById(R.id.alliance_blank_view);
        TextView blankViewDetail = (TextView)fragmentView.findViewById(R.id.alliance_blank_view_details);
        if(mobileConfig==null){
            logger.error("started to launch ads plugin without mobileconfig");
            blankView.setVisibility(View.VISIBLE);
            blankViewDetail.setText(R.string.nyco_initialization);
        } else {
            // The activity and the alliance_fragment container id are passed along with the ads
            // settings. The result decides in onStart whether the blank view covers the screen.
            adsConfigured = adsWrapper.isWalletSupported(mobileConfig.getAdsEnvType(),
                    mobileConfig.getAdsRetailerName(),
                    mobileConfig.getAdsAndroidRetailerKey(),
                    getActivity(),
                    R.id.alliance_fragment);
        }
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after onCreateView, so blankView is already bound here.
        if(!adsConfigured){
            logger.error("account center failed to configure ads");
            blankView.setVisibility(View.VISIBLE);
        }
    }

    public static AdsLoyaltyFragment newInstance() {
        return new AdsLoyaltyFragment();
    }
}
