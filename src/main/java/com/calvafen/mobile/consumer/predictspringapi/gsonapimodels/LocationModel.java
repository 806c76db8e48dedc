package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * The location a store search was run for ("queryLocation"). No caller reads its contents.
 */
public class LocationModel {
}
