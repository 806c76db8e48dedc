/*
 * Bundles a product list with two forms of variant data and an optional selection filter. The
 * variant data is a list of the gson-model VariantOption and a string-keyed multimap of the
 * variants-package VariantOption. SelectionFilter holds range settings plus optional product and
 * variant group ids. AddToCartClickListener uses those ids to retarget a gift card add.
 */
package com.calvafen.mobile.consumer.model;

import android.text.TextUtils;

import com.google.common.collect.ArrayListMultimap;

import java.util.List;

/**
 * Holds a list of products together with their variant options
 * and the selection filter that applies to them.
 */
public class ProductGroup {
    private List<Product2> products;
    private List<VariantOption> variantOptions;
    /**
     * The values here are the variants-package VariantOption type, not the model VariantOption
     * used in the list above.
     */
    private ArrayListMultimap<String, com.calvafen.mobile.consumer.variants.VariantOption> variantsByGroup;
    private final SelectionFilter selection;

    public ProductGroup(List<Product2> products, List<VariantOption> variantOptions, ArrayListMultimap<String, com.calvafen.mobile.consumer.variants.VariantOption> variantsByGroup, SelectionFilter selection) {
        this.products = products;
        this.variantOptions = variantOptions;
        this.variantsByGroup = variantsByGroup;
        this.selection = selection;
    }

    public List<Product2> getProducts() {
        return products;
    }

    public List<VariantOption> getVariantOptions() {
        return variantOptions;
    }

    public ArrayListMultimap<String, com.calvafen.mobile.consumer.variants.VariantOption> getVariantsByGroup() {
        return variantsByGroup;
    }

    public SelectionFilter getSelection() {
        return selection;
    }

    /**
     * Mutable holder filled through setters. The range values are boxed, so unset ones stay null.
     */
    public static class SelectionFilter {

        private Integer rangeStart;
        private Integer rangeEnd;
        private Integer rangeStep;
        private String productId;
        private String variantGroupId;

        public void setRangeStart(Integer rangeStart) {
            this.rangeStart = rangeStart;
        }

        public void setRangeEnd(Integer rangeEnd) {
            this.rangeEnd = rangeEnd;
        }

        public void setRangeStep(Integer rangeStep) {
            this.rangeStep = rangeStep;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setVariantGroupId(String variantGroupId) {
            this.variantGroupId = variantGroupId;
        }

        public String getProductId() {
            return productId;
        }

        public String getVariantGroupId() {
            return variantGroupId;
        }

        /**
         * False for both a null and an empty product id.
         */
        public boolean hasProductId() {
            return !TextUtils.isEmpty(productId);
        }
    }
}
