package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

/**
 * The reviewer sent with a review in the newer review API ("user"). No caller builds one yet.
 */
public class WriteReviewUserModel {
}
