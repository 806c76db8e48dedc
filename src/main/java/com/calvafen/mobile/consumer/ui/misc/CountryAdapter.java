/*
 * Renders a list of CountryModel rows, each showing the country's region text and an image fetched
 * through ApiClient's shared image loader. The language line is filled only when the country
 * supports exactly one locale. Every row is built with its selection arrow hidden, and the public
 * show and hide helpers let a caller toggle that arrow on any row view it already holds.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LanguageModel;
import com.calvafen.mobile.consumer.views.NetworkImageView;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryModel> {
    private final Context context;
    private List<CountryModel> countries;

    public String countryCode;

    private Boolean selected = false;

    public CountryAdapter(Context context, List<CountryModel> countries) {
        super(context, R.layout.list_item_country, countries);
        this.context = context;
        this.countries = countries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated from list_item_country on every call; convertView is not used,
        // and parent is passed with attachToRoot false so the list can attach the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_country,
                parent, false);
        CountryModel country = countries.get(position);
        TextView countryText = (TextView) rowView.findViewById(R.id.country);
        TextView languageText = (TextView) rowView.findViewById(R.id.language);
        // With one supported locale its localeText fills the language line; with zero or several
        // locales the TextView keeps whatever the layout gives it.
        if(country.localesSupported.size() == 1) {
            languageText.setText(country.localesSupported.get(0).localeText);
        }
        NetworkImageView netImage = (NetworkImageView) rowView.findViewById(R.id.image);

        ImageView selectArrow = (ImageView)rowView.findViewById(R.id.select_arrow_two);
        // Arrows start hidden in each row, so a row shows one only after showSelectArrow is called
        // on it.
        selectArrow.setVisibility(View.GONE);

        CountryModel tmpCountry = countries.get(position);

        countryText.setText(tmpCountry.regionText);
        List<LanguageModel> languages = tmpCountry.localesSupported;
        String countryImageUrl= tmpCountry.imageUrl;
        // The image URL is used as the model gives it, with no base URL added.
        netImage.setImageUrl(countryImageUrl, ApiClient.getImageLoader());
        return rowView;
    }

    public void hideSelectArrow(View page)
    {
        // A null view makes this a no-op, as it does in showSelectArrow.
        if(page == null)
            return;

        ImageView selectArrow = (ImageView)page.findViewById(R.id.select_arrow_two);
        selectArrow.setVisibility(View.GONE);
    }

    public void showSelectArrow(View page)
    {
        if(page == null)
            return;

        ImageView selectArrow = (ImageView)page.findViewById(R.id.select_arrow_two);
        selectArrow.setVisibility(View.VISIBLE);
    }
}
