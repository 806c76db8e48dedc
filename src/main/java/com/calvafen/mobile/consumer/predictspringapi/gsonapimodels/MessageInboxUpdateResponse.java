/*
 * Gson target for an inbox update reply, exposing only the server's status string.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class MessageInboxUpdateResponse {

	@SerializedName("status")
	private String status;

	public String getStatus() {
		return status;
	}
}
