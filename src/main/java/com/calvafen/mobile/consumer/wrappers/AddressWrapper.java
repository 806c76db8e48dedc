/*
 * Wraps a saved customer address model, exposing getters that turn null fields into empty strings
 * or Optionals, and inflates a list row that shows the address. createView fills in the name, the
 * first line, an optional second line and a locale-dependent city/state/postal line. It shows the
 * selection arrow and the delete button only when both the caller's arguments and the remote
 * mobile config allow them. toBundle and fromBundle carry the model between screens as Gson JSON
 * under one bundle key, and equality and hash code follow the wrapped model.
 */
package com.calvafen.mobile.consumer.wrappers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.util.AppLogger;

/**
 * Helper class to deal with saved address data.
 */
@Deprecated
public class AddressWrapper {

    public final static AppLogger LOG = new AppLogger(AddressWrapper.class);

    private final CustomerAddressModel model;
    /**
     * Set by each createView call, so it refers only to the arrow of the row built most recently.
     */
    private ImageView arrowView;

    public AddressWrapper(CustomerAddressModel customerAddress) {
        model = customerAddress;
    }

    public CustomerAddressModel getModel() {
        return model;
    }

    /**
     * The delete button appears only when deleteOnClickListener is non-null and the config allows
     * deletion. The arrow appears only when selectable is true and the config enables preferred
     * address selection. Passing false for border clears the row background.
     */
    public View createView(Activity activity, boolean border, View.OnClickListener deleteOnClickListener, boolean selectable) {
        final AddressWrapper address = this;
        // Inflated with a null parent, so the caller must attach the returned view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.list_item_address, null);

        ((TextView) view.findViewById(R.id.name)).setText(address.getFullName());
        ((TextView) view.findViewById(R.id.address)).setText(address.getAddressLine1());

        arrowView = (ImageView) view.findViewById(R.id.select_arrow_two);
        if(selectable && MobileConfigManager.getInstance().getConfig().hasPreferredAddressSelection()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.INVISIBLE);
        }

        // The apartment/suite line is hidden when the second line is absent or empty, and get() in
        // the else branch cannot throw because presence was checked first.
        if (!address.getAddressLine2().isPresent() || address.getAddressLine2().get().isEmpty()) {
            view.findViewById(R.id.apt_or_suite).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.apt_or_suite)).setText(Strings.nullToEmpty(address.getAddressLine2().get()));
        }

        String cityStateZipString;
        // For ja_JP the postal code comes first after a postal mark, with no separators. For
        // example, city Springfield, state IL and postal code 62701 give 〒62701ILSpringfield;
        // other locales give Springfield, IL 62701.
        if ( "ja_JP".equals(CalvaFenApplication.getInstance().getLocale())) {
            cityStateZipString = String.format("〒%s%s%s", address.getPostalCode(), address.getState(), address.getCity());
        } else {
            cityStateZipString = String.format("%s, %s %s", address.getCity(), address.getState(), address.getPostalCode());
        }

        ((TextView) view.findViewById(R.id.city_state_zip)).setText(cityStateZipString);


        if(MobileConfigManager.getInstance().getConfig().isAddressDeletionShown() && deleteOnClickListener!=null) {
            view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            View delete = view.findViewById(R.id.delete);
            delete.setOnClickListener(deleteOnClickListener);
        } else {
            view.findViewById(R.id.delete).setVisibility(View.GONE);
        }

        if (!border) {
            // Resource id 0 removes the row's background drawable.
            view.setBackgroundResource(0);
        }
        return view;
    }

    /**
     * With no delete listener and selectable false, neither the delete button nor the arrow is
     * shown.
     */
    public View createView(Activity activity, boolean border) {
       return createView(activity, border, null, false);
    }


    public View createView(Activity activity) {
        return createView(activity, false);
    }

    public Bundle toBundle() {
       Gson gson = new Gson();

        Bundle res = new Bundle();

        // The model is stored as JSON under the key addressModel, which is the same key fromBundle
        // reads.
        String addressModelJson = gson.toJson(model);

        res.putString("addressModel", addressModelJson);

        return res;
    }

    /**
     * Returns null when the bundle is null or has no addressModel string, so callers must check
     * the result.
     */
    public static AddressWrapper fromBundle(Bundle bundle) {
        AddressWrapper wrapper = null;
        if (bundle != null) {
            Gson gson = new Gson();

            if (bundle.getString("addressModel") != null) {
                CustomerAddressModel model = gson.fromJson(bundle.getString("addressModel"), CustomerAddressModel.class);
                wrapper = new AddressWrapper(model);
            }
        }
        return wrapper;
    }

    public String getAddressId() {
        return Strings.nullToEmpty(model.getAddressId());
    }

    public String getFullName() {
        // For ja_JP the last name comes first, as in Tanaka Taro; otherwise the order is Taro
        // Tanaka. Because both getters map null to an empty string, a missing last name yields the
        // first name followed by a space.
        if (getFirstName() != null && getLastName() != null) {
            if ( "ja_JP".equals(CalvaFenApplication.getInstance().getLocale())) {
                return getLastName() + " " + getFirstName();
            } else {
                return getFirstName() + " " + getLastName();
            }
        }
        return "";
    }

    public String getFirstName() {
        return Strings.nullToEmpty(model.getFirstName());
    }

    public String getLastName() {
        return Strings.nullToEmpty(model.getLastName());
    }

    public String getAddressLine1() {
        return Strings.nullToEmpty(model.getAddressLine1());
    }

    /**
     * Returns an Optional instead of mapping null to an empty string, so createView can tell a
     * missing second line apart from an empty one.
     */
    public Optional<String> getAddressLine2() {
        return Optional.fromNullable(model.getAddressLine2());
    }

    public String getCity() {
        return Strings.nullToEmpty(model.getCity());
    }

    public String getState() {
        return Strings.nullToEmpty(model.getState());
    }

    public String getPostalCode() {
        return Strings.nullToEmpty(model.getPostalCode());
    }

    public String getCountryCode() {
        return Strings.nullToEmpty(model.getCountryCode());
    }

    public Optional<String> getPhone() {
        return Optional.fromNullable(model.getPhone());
    }

    public boolean isLocallySaved() {
        return model.isLocallySaved();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddressWrapper that = (AddressWrapper) o;

        // Two wrappers are equal when both models are null or when the models are equal, which
        // matches hashCode using the model's hash or 0.
        return !(model != null ? !model.equals(that.model) : that.model != null);

    }

    @Override
    public int hashCode() {
        return model != null ? model.hashCode() : 0;
    }
}
