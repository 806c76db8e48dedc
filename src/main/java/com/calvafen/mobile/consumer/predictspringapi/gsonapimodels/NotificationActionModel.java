package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

/**
 * This class is used as the model for gson to serialize and deserialize the
 * notification actions, which pertains to this app, sent by the server.
 */
public class NotificationActionModel extends BaseModel {

	@SerializedName("text")
	private String text;
	@SerializedName("icon")
	private String icon;
	@SerializedName("deepLink")
	private String deepLink;

	/**
	 * Valid only when icon, text and deepLink are all present, so getDeepLink is not asked to
	 * parse a null link.
	 */
	@Override
	public boolean isValid() {
		return notNull(icon, text, deepLink);
	}

	public String getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	/**
	 * Parses the stored string on every call; check isValid first, as deepLink may be null.
	 */
	public Uri getDeepLink() {
		return Uri.parse(deepLink);
	}
}
