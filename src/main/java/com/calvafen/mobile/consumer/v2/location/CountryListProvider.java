package com.calvafen.mobile.consumer.v2.location;

import android.content.res.Resources;

import com.gpshopper.charlotterusse.R;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class CountryListProvider {
    private final String countryListFileName;
    private final Resources resources;

    /**
     * A null languageCode falls back to English. Otherwise the code picks the asset name, e.g.
     * "fr" reads "countrylist_fr".
     */
    @Inject
    public CountryListProvider(Resources resources, String languageCode) {
        this.resources = resources;
        if (languageCode == null) {
            // couldn't figure out the locale, just default to English
            countryListFileName = "countrylist_en";
        }
        else {
            countryListFileName = "countrylist_" + languageCode;
        }
    }

    // Returns the list of countries, with the locale's country moved to the top.
    public List<String> getCountries() {
        // Sources are tried in order: the mobile config's allowed countries, then the
        // ship_to_array resource, then the asset file. The first non-empty source wins.
        List<String> result;
        MobileConfig mobileConfig = MobileConfigManager.getInstance().getConfig();
        List<String> mobileConfigCountries = mobileConfig == null ? new ArrayList<String>() : mobileConfig.getAllowedCountries();
        if (mobileConfigCountries.size() > 0) {
            result = moveLocaleCountryFirst(mobileConfigCountries);
        } else {
            String[] shipToCountries = resources.getStringArray(R.array.ship_to_array);
            if (shipToCountries.length > 0) {
                // Copied into an ArrayList because Arrays.asList is fixed-size, and
                // moveLocaleCountryFirst removes and inserts entries.
                result = moveLocaleCountryFirst(new ArrayList<String>(Arrays.asList(shipToCountries)));
            } else {
                result = new ArrayList<String>();
                // Without assets the result stays empty and is not reordered.
                if (resources.getAssets() != null) {
                    try { //Read the locale Country list
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(resources.getAssets().open(countryListFileName)));
                        if (bufferedReader.ready()) {
                            String strLine;
                            while ((strLine = bufferedReader.readLine()) != null) {
                                // Skips empty lines. Any other line is kept as is and must end in
                                // a "(XX)" token.
                                if (!extractCountryCode(strLine).isEmpty())
                                    result.add(strLine);
                            }
                        }
                        bufferedReader.close();
                    }
                    catch (IOException e) {
                        // ignore, we will just return what was read so far
                    }

                    // Also runs after an IOException, reordering whatever lines were read before
                    // it.
                    result = moveLocaleCountryFirst(result);
                }
            }
        }
        return result;
    }

    /**
     * Reorders the given list in place and returns it. Only the first entry whose code matches,
     * ignoring case, is moved; with no match the order is unchanged.
     */
    private List<String> moveLocaleCountryFirst(List<String> countryList) {
        //Move the matching locale country to top of the list
        final String localCountryCode = resources.getConfiguration().locale.getCountry();
        // A locale with no country is treated as "US".
        String countryToSearch = (localCountryCode == null || localCountryCode.isEmpty()) ? "US" : localCountryCode;
        //Pick a country from country list that have matching country code
        String pickedCountry = null;
        Iterator iterator = countryList.iterator();
        if (iterator                != null) {
            while (iterator.hasNext()) {
                String countryEntry = (String) iterator.next();
                String countryCode = extractCountryCode(countryEntry);
                // if country available then move it first
                if (countryCode.equalsIgnoreCase(countryToSearch)) {
                    iterator.remove();
                    pickedCountry = countryEntry;
                    break;
                }
            }
        }
        //If there is a match then add it first
        if(pickedCountry != null){
            countryList.add(0,pickedCountry);
        }

        return countryList;
    }

    /**
     * Given a country line entry pattern "XXXXXX (XX)" return just two country-code using substring
     *
     * @param countryEntry strings entry given as (Country Name (Two Letter Code))
     * @return String Return an empty string if the entry is null or empty
     */
    public static String extractCountryCode(String countryEntry) {
        // Takes characters 1 and 2 of the last space-separated token, e.g. "United States (US)"
        // gives "US". That token must be at least three characters long.
        if (countryEntry != null && !countryEntry.isEmpty()) {
            String[] parts = countryEntry.split(" ");
            return parts[parts.length - 1].substring(1, 3);
        }
        return "";
    }
}
