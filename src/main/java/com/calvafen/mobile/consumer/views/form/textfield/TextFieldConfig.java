/*
 * Holds an immutable, parcelable description of one text input field: its form key, required flag,
 * data and input types, hint, default text, length cap, layout options and quiz answer settings.
 * The nested builder fills it in, mapping free-form type strings onto the two nested enums, and
 * `build` calls the all-arguments constructor. The form element view reads it while building its
 * EditText and stores it in its saved instance state. The Parcel constructor and `writeToParcel`
 * must handle the fields in exactly the same sequence, because a Parcel carries no field names.
 * Both enums parcel themselves as their string value and are rebuilt with `valueOf`.
 */
package com.calvafen.mobile.consumer.views.form.textfield;

import android.os.Parcel;
import android.os.Parcelable;

public class TextFieldConfig implements Parcelable {

	private final String field;
	private final boolean required;
	private final DataType dataType;
	private final InputType inputType;
	private final boolean password;
	private final boolean passwordToggle;
	private final boolean usernameField;
	private final boolean passwordField;
	private final boolean phoneField;
	private final String hint;
	private final String defaultValue;
	private final boolean alphabetOnly;
	private final boolean bordered;
	/**
	 * Boxed so that null can mean no limit; the form element applies a counter and a length filter
	 * only when this is non-null and greater than zero.
	 */
	private final Integer maxLength;
	private final boolean multiline;
	/**
	 * Only the value "TEXT", matched ignoring case, changes the form element's output: the entered
	 * text is then paired with `qAnswerKey` instead of being stored alone.
	 */
	private final String qAnswerType;
	private final String qAnswerKey;

	/**
	 * Stores every argument as given, with no checks. The parameter order differs from the field
	 * order: `alphabetOnly` comes before `hint`, and `bordered` comes before `maxLength`.
	 */
	public TextFieldConfig(final String field, final boolean required,
						   final DataType dataType,
						   final InputType inputType,
						   final boolean password,
						   final boolean passwordToggle,
						   final boolean usernameField,
						   final boolean passwordField,
						   final boolean phoneField,
						   final boolean alphabetOnly,
						   final String hint,
						   final String defaultValue,
						   final boolean bordered,
						   final Integer maxLength,
						   final boolean multiline,
						   final String qAnswerType,
						   final String qAnswerKey) {
		this.field = field;
		this.required = required;
		this.dataType = dataType;
		this.inputType = inputType;
		this.password = password;
		this.passwordToggle = passwordToggle;
		this.usernameField = usernameField;
		this.passwordField = passwordField;
		this.phoneField = phoneField;
		this.alphabetOnly = alphabetOnly;
		this.hint = hint;
		this.defaultValue = defaultValue;
		this.bordered = bordered;
		this.maxLength = maxLength;
		this.multiline = multiline;
		this.qAnswerType = qAnswerType;
		this.qAnswerKey = qAnswerKey;
	}

	public String getField() {
		return field;
	}

	public boolean isRequired() {
		return required;
	}

	public DataType getDataType() {
		return dataType;
	}

	public InputType getInputType() {
		return inputType;
	}

	public boolean isPassword() {
		return password;
	}

	public boolean isPasswordToggle() {
		return passwordToggle;
	}

	public boolean isUsernameField() {
		return usernameField;
	}

	public boolean isPasswordField() {
		return passwordField;
	}

	public boolean isPhoneField() {
		return phoneField;
	}

	public String getHint() {
		return hint;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isBordered() {
		return bordered;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public String getQAnswerType() {
		return qAnswerType;
	}

	public String getQAnswerKey() {
		return qAnswerKey;
	}

	/**
	 * Reads back the fields in the sequence `writeToParcel` wrote them. Each boolean occupies one
	 * byte, and any nonzero byte means true. The enums come back through `readParcelable` using
	 * their own class loader.
	 */
	protected TextFieldConfig(Parcel in) {
		field = in.readString();
		required = in.readByte() != 0;
		dataType = in.readParcelable(DataType.class.getClassLoader());
		inputType = in.readParcelable(InputType.class.getClassLoader());
		password = in.readByte() != 0;
		passwordToggle = in.readByte() != 0;
		usernameField = in.readByte() != 0;
		passwordField = in.readByte() != 0;
		phoneField = in.readByte() != 0;
		alphabetOnly = in.readByte() != 0;
		hint = in.readString();
		defaultValue = in.readString();
		bordered = in.readByte() != 0;
		// A flag byte says whether an int follows. A cap of 50 is written as byte 1 and then int
		// 50, while no cap is a single byte 0 with nothing after it.
		if (in.readByte() == 0) {
			maxLength = null;
		} else {
			maxLength = in.readInt();
		}
		multiline = in.readByte() != 0;
		qAnswerType = in.readString();
		qAnswerKey = in.readString();
	}

	/**
	 * This must mirror the Parcel constructor step for step. A field added or moved in only one of
	 * the two would make every later value be read from the wrong position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(field);
		dest.writeByte((byte) (required ? 1 : 0));
		dest.writeParcelable(dataType, flags);
		dest.writeParcelable(inputType, flags);
		dest.writeByte((byte) (password ? 1 : 0));
		dest.writeByte((byte) (passwordToggle ? 1 : 0));
		dest.writeByte((byte) (usernameField ? 1 : 0));
		dest.writeByte((byte) (passwordField ? 1 : 0));
		dest.writeByte((byte) (phoneField ? 1 : 0));
		dest.writeByte((byte) (alphabetOnly ? 1 : 0));
		dest.writeString(hint);
		dest.writeString(defaultValue);
		dest.writeByte((byte) (bordered ? 1 : 0));
		if (maxLength == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(maxLength);
		}
		dest.writeByte((byte) (multiline ? 1 : 0));
		dest.writeString(qAnswerType);
		dest.writeString(qAnswerKey);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This is the static CREATOR field that the Android Parcelable contract requires. It rebuilds
	 * an instance through the protected Parcel constructor.
	 */
	public static final Creator<TextFieldConfig> CREATOR = new Creator<TextFieldConfig>() {
		@Override
		public TextFieldConfig createFromParcel(Parcel in) {
			return new TextFieldConfig(in);
		}

		@Override
		public TextFieldConfig[] newArray(int size) {
			return new TextFieldConfig[size];
		}
	};

	/**
	 * Decides how the form element converts the entered text: NUMBER becomes an Integer, DECIMAL a
	 * Double, and anything else the trimmed string.
	 */
	public enum DataType implements Parcelable {
		TEXT("TEXT"),
		NUMBER("NUMBER"),
		DECIMAL("DECIMAL");

		private String value;

		DataType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes only the value string. The Creator below turns it back with `valueOf`, which
		 * works because each value equals its constant's name. If a value ever differed from the
		 * name, `valueOf` would throw IllegalArgumentException.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.value);
		}

		public static final Creator<DataType> CREATOR = new Creator<DataType>() {
			@Override
			public DataType createFromParcel(Parcel in) {
				return DataType.valueOf(in.readString());
			}

			@Override
			public DataType[] newArray(int size) {
				return new DataType[size];
			}
		};
	}

	/**
	 * Picks the keyboard class and the format validation in the form element. ALPHABET has no
	 * keyboard setting of its own and is enforced only by validation.
	 */
	public enum InputType implements Parcelable {
		DEFAULT("DEFAULT"),
		EMAIL("EMAIL"),
		PHONE("PHONE"),
		NUMBER("NUMBER"),
		DECIMAL("DECIMAL"),
		ALPHABET("ALPHABET");

		private String value;

		InputType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.value);
		}

		public static final Creator<InputType> CREATOR = new Creator<InputType>() {
			@Override
			public InputType createFromParcel(Parcel in) {
				// Like DataType, this relies on each value string matching its constant name.
				return InputType.valueOf(in.readString());
			}

			@Override
			public InputType[] newArray(int size) {
				return new InputType[size];
			}
		};
	}

	/**
	 * Every field starts at its Java default (false or null) except `multiline`, which starts
	 * true. A config built without `setMultiline(false)` therefore gets a field with at least
	 * three lines. If `setDataType` or `setInputType` is never called, that field stays null.
	 */
	public static class TextFieldConfigBuilder {

		private String field;
		private boolean required;
		private DataType dataType;
		private InputType inputType;
		private boolean password;
		private boolean passwordToggle;
		private boolean usernameField;
		private boolean passwordField;
		private boolean phoneField;
		private boolean alphabetOnly;
		private String hint;
		private String defaultValue;
		private Integer maxLength;
		private boolean bordered;
		private String qAnswerType;
		private String qAnswerKey;
		private boolean multiline = true;

		public TextFieldConfigBuilder() {

		}

		public TextFieldConfigBuilder setField(String field) {
			this.field = field;
			return this;
		}

		public TextFieldConfigBuilder setRequired(boolean required) {
			this.required = required;
			return this;
		}

		/**
		 * Matches case-insensitively and falls back to TEXT for anything unrecognised, including
		 * null, because `equalsIgnoreCase(null)` returns false. For example, "decimal" gives
		 * DECIMAL and "float" gives TEXT.
		 */
		public TextFieldConfigBuilder setDataType(String dataType) {
			if (DataType.NUMBER.getValue().equalsIgnoreCase(dataType)) {
				this.dataType =  DataType.NUMBER;
			} else if (DataType.DECIMAL.getValue().equalsIgnoreCase(dataType)) {
				this.dataType =  DataType.DECIMAL;
			} else {
				this.dataType = DataType.TEXT;
			}
			return this;
		}

		/**
		 * Uses the same case-insensitive matching: "Email" gives EMAIL, while null or an unknown
		 * string such as "url" gives DEFAULT.
		 */
		public TextFieldConfigBuilder setInputType(String inputType) {

			if (InputType.EMAIL.getValue().equalsIgnoreCase(inputType)) {
				this.inputType =  InputType.EMAIL;
			} else if (InputType.PHONE.getValue().equalsIgnoreCase(inputType)) {
				this.inputType = InputType.PHONE;
			} else if (InputType.NUMBER.getValue().equalsIgnoreCase(inputType)) {
				this.inputType = InputType.NUMBER;
			} else if (InputType.DECIMAL.getValue().equalsIgnoreCase(inputType)) {
				this.inputType = InputType.DECIMAL;
			} else if (InputType.ALPHABET.getValue().equalsIgnoreCase(inputType)) {
				this.inputType = InputType.ALPHABET;
			} else {
				this.inputType = InputType.DEFAULT;
			}
			return this;
		}

		public TextFieldConfigBuilder setPassword(boolean password) {
			this.password = password;
			return this;
		}

		public TextFieldConfigBuilder setPasswordToggle(boolean passwordToggle) {
			this.passwordToggle= passwordToggle;
			return this;
		}

		public TextFieldConfigBuilder setUsernameField(boolean usernameField) {
			this.usernameField = usernameField;
			return this;
		}

		public TextFieldConfigBuilder setPasswordField(boolean passwordField) {
			this.passwordField = passwordField;
			return this;
		}

		public TextFieldConfigBuilder setPhoneField(boolean phoneField) {
			this.phoneField = phoneField;
			return this;
		}

		public TextFieldConfigBuilder setAlphabetOnly(boolean alphabetOnly) {
			this.alphabetOnly = alphabetOnly;
			return this;
		}

		public TextFieldConfigBuilder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		public TextFieldConfigBuilder setDefaultValue(String defaultValue) {
			this.defaultValue= defaultValue;
			return this;
		}

		public TextFieldConfigBuilder setBordered(boolean bordered) {
			this.bordered = bordered;
			return this;
		}

		public TextFieldConfigBuilder setMultiline(boolean multiline) {
			this.multiline = multiline;
			return this;
		}

		public TextFieldConfigBuilder setMaxLength(Integer maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public TextFieldConfigBuilder setQAnswerType(String qAnswerType) {
			this.qAnswerType = qAnswerType;
			return this;
		}

		public TextFieldConfigBuilder setQAnswerKey(String qAnswerKey) {
			this.qAnswerKey = qAnswerKey;
			return this;
		}

		/**
		 * Arguments follow the constructor's parameter order, not the field order. Several
		 * neighbours share a type (`hint` and `defaultValue` are both Strings, and most flags are
		 * booleans), so a reordering would compile and silently swap values.
		 */
		public TextFieldConfig build() {
			return new TextFieldConfig(field, required, dataType, inputType, password, passwordToggle, usernameField, passwordField, phoneField, alphabetOnly, hint, defaultValue, bordered, maxLength, multiline, qAnswerType, qAnswerKey);
		}

	}
}
