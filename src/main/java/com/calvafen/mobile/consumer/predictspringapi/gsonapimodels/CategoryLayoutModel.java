/*
 * Holds category-list display settings read from JSON, each with a default used when its key is
 * missing. The arrow and the level-one-only hero shot default to on; the category image, hero shot
 * and hideAll default to off. The separator width, cell padding and cell margins default to
 * "NONE", and the two colors default to fixed ColorModel values. Only categoryLabelFont has no
 * default and can be null. All settings are read-only through getters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class CategoryLayoutModel{

    @SerializedName("categoryLabelFont")
    private LayoutTextModel categoryLabelFont;

    @SerializedName("showArrow")
    private Boolean showArrow = true;

    @SerializedName("showCategoryImage")
    private Boolean showCategoryImage = false;

    /**
     * The JSON key is "showCategoryHeroShot", which differs from this field's name; payloads must
     * use the key.
     */
    @SerializedName("showCategoryHeroShot")
    private Boolean showHeroShot = false;

    @SerializedName("showHeroShotL1Only")
    private Boolean showHeroShotL1Only = true;

    @SerializedName("hideAll")
    private Boolean hideAll = false;

    @SerializedName("cellBgColor")
    private ColorModel cellBgColorModel = new ColorModel(0.0, 0, 0, 0);

    @SerializedName("separatorWidth")
    private String separatorWidth = "NONE";

    @SerializedName("separatorColor")
    private ColorModel separatorColor = new ColorModel(1.0, 1, 1, 1);
    /**
     * Read from the singular "cellPadding" key, though the field and its getter are plural.
     */
    @SerializedName("cellPadding")
    private String cellPaddings = "NONE";

    @SerializedName("cellMargins")
    private String cellMargins =  "NONE";


    public LayoutTextModel getCategoryLabelFont() {
        return categoryLabelFont;
    }

    public Boolean getShowCategoryImage() { return showCategoryImage; }

    public Boolean getShowArrow() { return showArrow; }

    public Boolean getShowHeroShot() { return showHeroShot; }

    public Boolean getShowHeroShotL1Only() { return showHeroShotL1Only; }

    public String getSeparatorWidth() { return  separatorWidth; }

    public ColorModel getSeparatorColor() { return separatorColor; }

    public ColorModel getCellBgColorModel(){return cellBgColorModel;}
    public String getCellPaddings() {
        return cellPaddings;
    }
    public String getCellMargins() {
        return cellMargins;
    }
    public Boolean gethideAll() { return hideAll; };

}
