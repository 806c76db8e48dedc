/*
 * Gson fills the fields from the server's notification JSON, and most getters turn missing strings
 * into defaults (empty text, a "Show" label, SENT status) so callers see fewer nulls. The status
 * string can change after parsing: setStatus writes the enum's string form back, so it serialises
 * in the same form it was read. The action list is also filled in lazily on first access.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.BaseModel;

import java.util.List;

/**
 * This class is used as model for gson to serialise and deserialise the
 * notifications sent by the server.
 */
public class NotificationModel extends BaseModel {
	/**
	 * Each constant's string equals its own name, so MessageStatus.valueOf on a stored status and
	 * getStatus on the result convert back and forth without loss.
	 */
	public enum MessageStatus {
		SENT("SENT"), UNREAD("UNREAD"), READ("READ");

		private final String messageStatus;

		MessageStatus(String messageStatus) {
			this.messageStatus = messageStatus;
		}

		public String getStatus() {
			return messageStatus;
		}
	}

	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;
	@SerializedName("message")
	private String message;
	@SerializedName("smallImageIcon")
	private String icon;
	@SerializedName("deepLink")
	private String deepLink;
	@SerializedName("campaignId")
	private String campaignId;
	@SerializedName("subTitle")
	private String subTitle;
	@SerializedName("attachmentUrl") // image
	private String attachmentUrl;
	@SerializedName("largeImageUrl") //picture
	private String largeImageUrl;

	@SerializedName("actions")
	private List<NotificationActionModel> actions;
	@SerializedName("deepLinkLabel")
	private String deeplinkLabel;
	@SerializedName("status")
	private String status;
	@SerializedName("notificationId")
	private String notificationId;

	@Override
	public boolean isValid() {
		return notNull(id, campaignId, title, deepLink);
	}

	public String getId() {
		return id;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return Strings.nullToEmpty(message);
	}

	public String getIcon() {
		return icon;
	}

	public String getDeeplinkString() {
		return deepLink == null ? "" : deepLink;
	}

	public Uri getDeepLink() {
		return Uri.parse(deepLink);
	}

	public String getSubTitle() {
		return subTitle == null ? "" : subTitle;
	}

	public String getAttachmentUrl() {
		return attachmentUrl == null ? "" : attachmentUrl;
	}

	public Optional<String> getLargeImageUrl() {
		return Optional.fromNullable(largeImageUrl);
	}

	/**
	 * Unlike the closet wrapper, the empty list is stored in the field, so actions added through
	 * the returned list stay with this object.
	 */
	public List<NotificationActionModel> getActions() {
		if (actions == null) {
			actions = Lists.newArrayList();
		}

		return actions;
	}

	/**
	 * A notification whose JSON has no label gets "Show" as its link label.
	 */
	public String getDeeplinkLabel() {
		return (deeplinkLabel == null ? "Show" : deeplinkLabel);
	}

	/**
	 * A missing status reads as SENT, and "READ" reads as READ. A string that names no constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	public MessageStatus getMessageStatus() {
		return status == null ? MessageStatus.SENT : MessageStatus.valueOf(status);
	}

	public void setStatus(final MessageStatus status) {
		this.status = status.getStatus();
	}

	/**
	 * SENT and UNREAD both count as unread, as does a missing status, so only READ makes this
	 * false. valueOf throws IllegalArgumentException here too for a status that names no constant.
	 */
	public boolean isUnread() {
		return (status == null)
				|| (MessageStatus.valueOf(status) == MessageStatus.UNREAD)
				|| (MessageStatus.valueOf(status) == MessageStatus.SENT);
	}

	public String getNotificationId() {
		return notificationId;
	}
}
