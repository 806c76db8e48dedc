/*
 * Stock levels that a store entry's inventoryCode parses into by exact name.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum StoreStockType {
    IN_STOCK,
    LIMITED_STOCK,
    OUT_OF_STOCK
}
