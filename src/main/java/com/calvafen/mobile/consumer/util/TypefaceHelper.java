/*
 * Resolves font family names to Android typefaces built from files in the app's assets. A table
 * from family name to asset path is filled by loadFontPaths, which picks one fixed set of entries
 * by the prefix of the application's merchant ID, and preload, getTypeface and wrapHtml each run
 * that load first if it has not happened yet. Typefaces are built on demand and cached by family
 * name, so a name needs at most one successful asset load. wrapHtml turns the same table into CSS
 * font-face rules so web content can name the same families. All state is static and shared by
 * every caller.
 */
package com.calvafen.mobile.consumer.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.CalvaFenApplication;

import java.util.Map;

public class TypefaceHelper
{
    private static final AppLogger log = new AppLogger(TypefaceHelper.class);

    /**
     * Family name to asset path relative to the assets root. Only loadFontPaths writes it and
     * nothing removes entries; when the merchant ID matches no prefix it stays empty, and every
     * lookup then gets the platform default.
     */
    private static final Map<String, String> fontPaths = Maps.newHashMap();

    private TypefaceHelper() {}

    /**
     * Guards the lazy load in the other public methods. It is set after any run of loadFontPaths,
     * matched or not, so the prefix check happens once unless loadFontPaths is called directly.
     */
    private static boolean fontsLoaded = false;

    /**
     * Family name to typeface already created. Keys come only from the path table, and two names
     * sharing one file, such as an unsuffixed family name and its Regular name, get separate
     * entries built by separate createFromAsset calls. The platform default is never stored here.
     */
    private static final Map<String, Typeface> typefaceCache = Maps.newHashMap();

    /**
     * Builds and caches the typeface for one name ahead of use and reports whether it is
     * available. It returns false for a null name, a name missing from the table, or a build that
     * throws, and true for a name already cached without doing any work. For a name not in the
     * table getTypeface would quietly give the default, but here the caller learns of it.
     */
    public static boolean preload(AssetManager assets, String font)
    {
        boolean success = true;
        if (!fontsLoaded)
        {
            loadFontPaths();
        }
        // Gating on the table means getTypeface below always finds a path, so its default fallback
        // is never the outcome of a preload.
        if (font != null && fontPaths.containsKey(font))
        {
            // See if our font cache already has this typeface cached
            if (!typefaceCache.containsKey(font))
            {
                try
                {
                    // The returned typeface is discarded; the call is made only for its side
                    // effect of filling the cache.
                    getTypeface(assets, font);
                }
                catch (Exception e)
                {
                    // Any exception from building the typeface, for example one from a missing or
                    // unreadable asset file, is caught so a bad font only turns the result false;
                    // nothing is cached, so a later call tries again.
                    e.printStackTrace();
                    log.error("Unable to create typeface " + font + e);
                    success = false;
                }
            }
        }
        else
        {
            success = false;
        }
        return success;
    }

    /**
     * Returns the cached typeface for a name, or builds it from the table's asset path, caches it
     * and returns it. A null name or one missing from the table returns Typeface.DEFAULT and is
     * not cached, so each such call repeats both map lookups, and callers cannot tell this
     * fallback from a real match.
     */
    public static Typeface getTypeface(AssetManager assets, String font)
    {
        if (!fontsLoaded)
        {
            loadFontPaths();
        }
        if (!typefaceCache.containsKey(font))
        {
            if (fontPaths.get(font) == null)
            {
                return Typeface.DEFAULT;
            }
            else
            {
                // createFromAsset throws if the asset cannot be loaded; unlike preload this method
                // does not catch it, so the exception reaches the caller and nothing is cached for
                // the name.
                Typeface typeface = Typeface.createFromAsset(assets, fontPaths.get(font));
                typefaceCache.put(font, typeface);
            }
        }
        // Reached only after a cache hit or the put above, so this lookup finds an entry.
        return typefaceCache.get(font);
    }

    /**
     * Fills the path table with the entries for the first prefix that the merchant ID starts with;
     * the else-if chain runs at most one branch, so the order of the tests decides the winner if
     * an ID could match two prefixes. It can be rerun: puts only add or replace keys, so a rerun
     * with the same ID leaves the table as it was, while one with a different ID merges the new
     * entries into the old.
     */
    public static void loadFontPaths() {
        // Read from the application singleton at call time, so the ID must be set before the first
        // font lookup builds the table.
        String merchantId = CalvaFenApplication.getInstance().merchantId;
        // Twenty names: the twelve of the next branch plus eight more, among them a second pair
        // where the unsuffixed family key shares the Regular file.
        if (merchantId.startsWith("TORRID")) {
            fontPaths.put("Proxima Nova Light", "fonts/ProximaNovaLight.otf");
            fontPaths.put("Arial", "fonts/arial.ttf");
            fontPaths.put("Arial Bold", "fonts/arialbd.ttf");
            fontPaths.put("Arial Bold Italic", "fonts/arialbi.ttf");
            fontPaths.put("Arial Italic", "fonts/ariali.ttf");
            fontPaths.put("Arial Black", "fonts/arialblk.ttf");
            fontPaths.put("Roboto Bold", "fonts/RobotoCondensed-Bold.ttf");
            fontPaths.put("Roboto Bold Italic", "fonts/RobotoCondensed-BoldItalic.ttf");
            fontPaths.put("Roboto Italic", "fonts/RobotoCondensed-Italic.ttf");
            fontPaths.put("Roboto Light", "fonts/RobotoCondensed-Light.ttf");
            fontPaths.put("Roboto LightItalic", "fonts/RobotoCondensed-LightItalic.ttf");
            fontPaths.put("Roboto Regular", "fonts/RobotoCondensed-Regular.ttf");
            fontPaths.put("Roboto", "fonts/RobotoCondensed-Regular.ttf");
            fontPaths.put("Lato Black", "fonts/Lato-Black.ttf");
            fontPaths.put("Lato Bold", "fonts/Lato-Bold.ttf");
            fontPaths.put("Lato Light", "fonts/Lato-Light.ttf");
            fontPaths.put("Lato Regular", "fonts/Lato-Regular.ttf");
            fontPaths.put("Lato", "fonts/Lato-Regular.ttf");
            fontPaths.put("WildernessTypeface-Alt", "fonts/WildernessTypeface-Alt.ttf");
            fontPaths.put("WildernessTypeface-Regular", "fonts/WildernessTypeface-Regular.ttf");
        } else if (merchantId.startsWith("HOTTOPIC")) {
            fontPaths.put("Arial", "fonts/arial.ttf");
            fontPaths.put("Arial Bold", "fonts/arialbd.ttf");
            fontPaths.put("Arial Bold Italic", "fonts/arialbi.ttf");
            fontPaths.put("Arial Italic", "fonts/ariali.ttf");
            fontPaths.put("Arial Black", "fonts/arialblk.ttf");
            fontPaths.put("Roboto Bold", "fonts/RobotoCondensed-Bold.ttf");
            fontPaths.put("Roboto Bold Italic", "fonts/RobotoCondensed-BoldItalic.ttf");
            fontPaths.put("Roboto Italic", "fonts/RobotoCondensed-Italic.ttf");
            fontPaths.put("Roboto Light", "fonts/RobotoCondensed-Light.ttf");
            fontPaths.put("Roboto LightItalic", "fonts/RobotoCondensed-LightItalic.ttf");
            fontPaths.put("Roboto Regular", "fonts/RobotoCondensed-Regular.ttf");
            fontPaths.put("Roboto", "fonts/RobotoCondensed-Regular.ttf");
        } else if(merchantId.startsWith("TOMMY")) {
            fontPaths.put("Caslon540BT-Regular", "fonts/CSL55.otf");
            fontPaths.put("Caslon540BT-Italic", "fonts/Caslon540BT-Italic.ttf");
            fontPaths.put("GillSansStd-Bold", "fonts/GillSansStd-Bold.otf");
            fontPaths.put("GillSansStd-BoldCondensed", "fonts/GillSansStd-BoldCondensed.otf");
            fontPaths.put("GillSansStd-BoldExtraCond", "fonts/GillSansStd-BoldExtraCond.otf");
            fontPaths.put("GillSansStd-BoldItalic", "fonts/GillSansStd-BoldItalic.otf");
            fontPaths.put("GillSansStd-Condensed", "fonts/GillSansStd-Condensed.otf");
            fontPaths.put("GillSansStd-ExtraBold", "fonts/GillSansStd-ExtraBold.otf");
            fontPaths.put("GillSansStd-ExtraBoldDisp", "fonts/GillSansStd-ExtraBoldDisp.otf");
            fontPaths.put("GillSansStd-Italic", "fonts/GillSansStd-Italic.otf");
            fontPaths.put("GillSansStd-Light", "fonts/GillSansStd-Light.otf");
            fontPaths.put("GillSansStd-LightItalic", "fonts/GillSansStd-LightItalic.otf");
            fontPaths.put("GillSansStd-LightShadowed", "fonts/GillSansStd-LightShadowed.otf");
            fontPaths.put("GillSansStd-Shadowed", "fonts/GillSansStd-Shadowed.otf");
            fontPaths.put("GillSansStd-UltraBold", "fonts/GillSansStd-UltraBold.otf");
            fontPaths.put("GillSansStd-UltraBoldCond", "fonts/GillSansStd-UltraBoldCond.otf");
            fontPaths.put("GillSansStd", "fonts/GillSansStd.otf");
            fontPaths.put("HeroicCondensed-Black", "fonts/HeroicCondensed-Black.ttf");
            fontPaths.put("HeroicCondensed-BlackOblique", "fonts/HeroicCondensed-BlackOblique.ttf");
            fontPaths.put("HeroicCondensed-Bold", "fonts/HeroicCondensed-Bold.ttf");
            fontPaths.put("HeroicCondensed-BoldOblique", "fonts/HeroicCondensed-BoldOblique.ttf");
            fontPaths.put("HeroicCondensed-Book", "fonts/HeroicCondensed-Book.ttf");
            fontPaths.put("HeroicCondensed-BookOblique", "fonts/HeroicCondensed-BookOblique.ttf");
            fontPaths.put("HeroicCondensed-Heavy", "fonts/HeroicCondensed-Heavy.ttf");
            fontPaths.put("HeroicCondensed-HeavyOblique", "fonts/HeroicCondensed-HeavyOblique.ttf");
            fontPaths.put("HeroicCondensed-Light", "fonts/HeroicCondensed-Light.ttf");
            fontPaths.put("HeroicCondensed-LightOblique", "fonts/HeroicCondensed-LightOblique.ttf");
            fontPaths.put("HeroicCondensed-Medium", "fonts/HeroicCondensed-Medium.ttf");
            fontPaths.put("HeroicCondensed-MediumOblique", "fonts/HeroicCondensed-MediumOblique.ttf");
            fontPaths.put("HeroicCondensed-Regular", "fonts/HeroicCondensed-Regular.ttf");
            fontPaths.put("HeroicCondensed-RegularOblique", "fonts/HeroicCondensed-RegularOblique.ttf");
            fontPaths.put("HeroicCondensed-Thin", "fonts/HeroicCondensed-Thin.ttf");
            fontPaths.put("HeroicCondensed-ThinOblique", "fonts/HeroicCondensed-ThinOblique.ttf");
        } else if(merchantId.startsWith("CALVINKLEIN")) {
            fontPaths.put("HelveticaNeueLTPro-Roman", "fonts/HelveticaNeueLTPro-Roman.otf");
            fontPaths.put("FuturaStd-Medium", "fonts/FuturaStd-Medium.otf");
            fontPaths.put("FuturaStd-Bold", "fonts/FuturaStd-Bold.otf");
            fontPaths.put("FuturaStd-Book", "fonts/FuturaStd-Book.otf");
            fontPaths.put("FuturaStd-Light", "fonts/FuturaStd-Light.otf");
        } else if(merchantId.startsWith("CLAIRES")) {
            fontPaths.put("Sofia Pro", "fonts/sofiaproregular.otf");
        } else if(merchantId.startsWith("COLEHAAN")) {
            fontPaths.put("Sofia Pro", "fonts/sofiaproregular.otf");
        } else if(merchantId.startsWith("NYCOMPANY")) {
            fontPaths.put("HeroicCondensed-Thin", "fonts/MarkSimonson-ProximaNovaA-Thin.ttf");
            fontPaths.put("HeroicCondensed-ThinOblique", "fonts/MarkSimonson-ProximaNova.ttf");
            fontPaths.put("HeroicCondensed-ThinOblique", "fonts/MarkSimonson-MarkSimonson-ProximaNovaS.ttf");
        } else if(merchantId.startsWith("VINEYARDVINES")) {
            fontPaths.put("Sofia Pro", "fonts/sofiaproregular.otf");
            fontPaths.put("Burlingame Pro", "fonts/BurlingamePro.otf");
        } else if(merchantId.startsWith("BBR2750")) {
            fontPaths.put("FreightDispProBold-Regular", "fonts/FreigDisProBol.otf");
            fontPaths.put("FreightDispProBook-Regular", "fonts/FreigDisProBoo.otf");
            fontPaths.put("FreightDispProBook-Italic", "fonts/FreigDisProBooIta.otf");
            fontPaths.put("FreightDispProLight-Regular", "fonts/FreigDisProLig.otf");
            fontPaths.put("FreightDispProLight-Italic", "fonts/FreigDisProLigIta.otf");
            fontPaths.put("Proxima Nova Bold", "fonts/ProximaNovaBold.otf");
            fontPaths.put("Proxima Nova Light Italic", "fonts/ProximaNovaLightIt.otf");
            fontPaths.put("Proxima Nova Light", "fonts/ProximaNovaLight.otf");
            fontPaths.put("Proxima Nova Regular Italic", "fonts/ProximaNovaRegIt.otf");
            fontPaths.put("Proxima Nova Regular", "fonts/ProximaNovaReg.otf");
        } else if(merchantId.startsWith("DXL")) {
            fontPaths.put("Swiss721BlackCondensedBT", "fonts/Swiss721BlackCondensedBT.ttf");
            fontPaths.put("Swiss721BT-BlackCondensed", "fonts/Swiss721BT-BlackCondensed.ttf");
            fontPaths.put("Swiss721BT-BlackExtended", "fonts/Swiss721BT-BlackExtended.ttf");
            fontPaths.put("Swiss721BT-Bold", "fonts/Swiss721BT-Bold.ttf");
            fontPaths.put("Swiss721BT-BoldCondensed", "fonts/Swiss721BT-BoldCondensed.ttf");
            fontPaths.put("Swiss721BT-BoldExtended", "fonts/Swiss721BT-BoldExtended.ttf");
            fontPaths.put("fonts/Swiss721BT-Heavy", "fonts/Swiss721BT-Heavy.ttf");
            fontPaths.put("Swiss721BT-Light", "fonts/Swiss721BT-Light.ttf");
            fontPaths.put("Swiss721BT-LightCondensed", "fonts/Swiss721BT-LightCondensed.ttf");
            fontPaths.put("Swiss721BT-LightExtended", "fonts/Swiss721BT-LightExtended.ttf");
            fontPaths.put("Swiss721BT-RomanCondensed", "fonts/Swiss721BT-RomanCondensed.ttf");
            fontPaths.put("Swiss721BT-Thin", "fonts/Swiss721BT-Thin.ttf");
            fontPaths.put("Arial", "fonts/Arial.ttf");
        } else if(merchantId.startsWith("BOXLUNCH")) {
            fontPaths.put("AkzidenzGroteskBQ-Bold", "fonts/AkzidenzGrotesk-Bold.otf");
            fontPaths.put("AkzidenzGroteskBQ-Reg", "fonts/AkzidenzGrotesk-Regular.otf");
            fontPaths.put("AkzidenzGroteskBQ", "fonts/AkzidenzGrotesk-Regular.otf");
        } else if(merchantId.startsWith("CARTERS")) {
            fontPaths.put("Arial", "fonts/arial.ttf");
            fontPaths.put("FreightSansProBlack", "fonts/FreightSansProBlack.otf");
            fontPaths.put("FreightSansProMedium", "fonts/FreightSansProMedium.otf");
            fontPaths.put("FreightSansProSemibold", "fonts/FreightSansProSemibold.otf");
            fontPaths.put("HarborType-MalvaBold", "fonts/HarborType-MalvaBold.otf");
            fontPaths.put("HarborType-MalvaRegular", "fonts/HarborType-MalvaRegular.otf");
            fontPaths.put("NewsGothicStd-Bold", "fonts/NewsGothicStd-Bold.otf");
            fontPaths.put("NewsGothicStd-BoldOblique", "fonts/NewsGothicStd-BoldOblique.otf");
            fontPaths.put("NewsGothicStd-Oblique", "fonts/NewsGothicStd-Oblique.otf");
            fontPaths.put("NewsGothicStd", "fonts/NewsGothicStd.otf");
            fontPaths.put("OKBGBrit-PrintBold", "fonts/OKBGBrit-PrintBold.otf");
            fontPaths.put("OKBGBrit-PrintLight", "fonts/OKBGBrit-PrintLight.otf");
            fontPaths.put("OKBGBrit-PrintRegular", "fonts/OKBGBrit-PrintRegular.otf");
            fontPaths.put("OKBGBrit-SavvyBold", "fonts/OKBGBrit-SavvyBold.otf");
            fontPaths.put("Sentinel-MediumItalic", "fonts/Sentinel-MediumItalic.otf");
            fontPaths.put("Sentinel-SemiboldItalic", "fonts/Sentinel-SemiboldItalic.otf");
            fontPaths.put("Stawix-AmsiProBlack", "fonts/Stawix-AmsiProBlack.ttf");
            fontPaths.put("Stawix-AmsiProNarwSemiBold", "fonts/Stawix-AmsiProNarwSemiBold.ttf");
            fontPaths.put("Stawix-AmsiProNarwSemiBoldItalic", "fonts/Stawix-AmsiProNarwSemiBoldItalic.ttf");
            fontPaths.put("StawixAmsiProUltra", "fonts/StawixAmsiProUltra.ttf");
            fontPaths.put("Texta-Heavy", "fonts/Texta-Heavy.otf");
            fontPaths.put("Texta-Medium", "fonts/Texta-Medium.otf");
        } else if(merchantId.startsWith("TSI")) {
            fontPaths.put("Meiryo", "fonts/Meiryo-01.ttf");
            fontPaths.put("YuGothic", "fonts/YuGothic-Regular-01.ttf");
        } else if(merchantId.startsWith("MICHAELKORS")) {
            fontPaths.put("Gotham-Book", "fonts/Gotham-Book.ttf");
            fontPaths.put("Gotham-Medium", "fonts/Gotham-Medium.ttf");
            fontPaths.put("Gotham-Bold", "fonts/Gotham-Bold.ttf");
            fontPaths.put("Caslon540BT", "fonts/Caslon540BT-Italic.ttf");
            fontPaths.put("Didot", "fonts/didot.ttf");
            fontPaths.put("Gotham-Light", "fonts/Gotham-Light.ttf");
            fontPaths.put("Gotham", "fonts/Gotham-Medium.ttf");
        } else if(merchantId.startsWith("RALPH")) {
            fontPaths.put("DidotLTStd-Italic", "fonts/DidotLTStd-Italic.otf");
            fontPaths.put("DidotLTStd-Headline", "fonts/DidotLTStd-Headline.otf");
            fontPaths.put("DidotLTStd-Roman", "fonts/DidotLTStd-Roman.otf");
            fontPaths.put("DidotLTStd-Ornaments", "fonts/DidotLTStd-Ornaments.otf");
            fontPaths.put("DidotLTStd-Bold", "fonts/DidotLTStd-Bold.otf");
            fontPaths.put("FeniceStd-Bold", "fonts/FeniceStd-Bold.otf");
            fontPaths.put("FeniceStd-UltraOblique", "fonts/FeniceStd-UltraOblique.otf");
            fontPaths.put("FeniceStd-BoldOblique", "fonts/FeniceStd-BoldOblique.otf");
            fontPaths.put("FeniceStd-Regular", "fonts/FeniceStd-Regular.otf");
            fontPaths.put("FeniceStd-Light", "fonts/FeniceStd-Light.otf");
            fontPaths.put("FeniceStd-LightOblique", "fonts/FeniceStd-LightOblique.otf");
            fontPaths.put("FeniceStd-Oblique", "fonts/FeniceStd-Oblique.otf");
            fontPaths.put("FeniceStd-Ultra", "fonts/FeniceStd-Ultra.otf");
            fontPaths.put("Gotham-Black", "fonts/Gotham-Black.otf");
            fontPaths.put("Gotham-MediumItalic", "fonts/Gotham-MediumItalic.otf");
            fontPaths.put("Gotham-Thin", "fonts/Gotham-Thin.otf");
            fontPaths.put("Gotham-Light", "fonts/Gotham-Light.otf");
            fontPaths.put("Gotham-BookItalic", "fonts/Gotham-BookItalic.otf");
            fontPaths.put("Gotham-Ultra", "fonts/Gotham-Ultra.otf");
            fontPaths.put("Gotham-Bold", "fonts/Gotham-Bold.otf");
            fontPaths.put("Gotham-Medium", "fonts/Gotham-Medium.otf");
            fontPaths.put("Gotham-ThinItalic", "fonts/Gotham-ThinItalic.otf");
            fontPaths.put("Gotham-UltraItalic", "fonts/Gotham-UltraItalic.otf");
            fontPaths.put("Gotham-LightItalic", "fonts/Gotham-LightItalic.otf");
            fontPaths.put("Gotham-ExtraLight", "fonts/Gotham-ExtraLight.otf");
            fontPaths.put("Gotham-ExtraLightItalic", "fonts/Gotham-ExtraLightItalic.otf");
            fontPaths.put("Gotham-BlackItalic", "fonts/Gotham-BlackItalic.otf");
            fontPaths.put("Gotham-Book", "fonts/Gotham-Book.otf");
            fontPaths.put("Gotham-BoldItalic", "fonts/Gotham-BoldItalic.otf");
        }
        // Set even when no branch matched, so an unknown ID leaves an empty table that the lazy
        // checks never rebuild; typeface lookups then return the default and wrapHtml emits no
        // rules.
        fontsLoaded = true;
    }

    /**
     * Wraps an HTML fragment in a full document whose head holds one font-face rule per table
     * entry, so markup in the fragment can use the table's family names. The fragment is inserted
     * unchanged, and an empty table still gives a complete document with an empty style block.
     */
    public static String wrapHtml(String html)
    {
        log.info("adding header to webview");
        if (!fontsLoaded)
        {
            loadFontPaths();
        }
        String wrappedHtml = "<html><head><style type=\"text/css\">";
        // Rules come out in HashMap iteration order, which is unspecified; each family name
        // appears once, so the order does not change which file a name resolves to.
        for (Map.Entry<String, String> entry : fontPaths.entrySet())
        {
            if (entry.getValue() != null)
            {
                // An entry mapping Name to fonts/Name.ttf becomes
                // @font-face{font-family:Name;src:url("fonts/Name.ttf")}; the path is relative, so
                // it resolves against the base URL the page is loaded with.
                wrappedHtml += String.format("@font-face{font-family:%s;src:url(\"%s\")}", entry.getKey(), entry.getValue()) ;
            }
        }
        wrappedHtml += "</style></head><body>";
        wrappedHtml += html;
        wrappedHtml += "</body></html>";
        return wrappedHtml;
    }
}
