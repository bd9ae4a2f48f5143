/*
 * Holds the enum that turns the chosen settings file into the suffix that AdcConfig inserts into
 * the assets file name. Classes that implement the interface use the enum without qualifying it.
 */
package net.talterel.sdk;

/**
 * Constants shared by the SDK classes.
 */
public interface AdcConstants {

	/**
	 * The SDK settings files. Each value names the suffix of its file name in assets:
	 * DEFAULT is adcsdk.properties, OPTIONAL_FILE1 is adcsdk_1.properties, and so on.
	 */
	enum PropertiesNumberEnum {
		/**
		 * AdcController maps OptionalPropertiesType onto these values by ordinal, so both enums
		 * must keep the same order and count.
		 */
		DEFAULT(""),
		OPTIONAL_FILE1("_1"),
		OPTIONAL_FILE2("_2"),
		OPTIONAL_FILE3("_3"),
		OPTIONAL_FILE4("_4"),
		OPTIONAL_FILE5("_5"),
		OPTIONAL_FILE6("_6"),
		OPTIONAL_FILE7("_7"),
		OPTIONAL_FILE8("_8"),
		OPTIONAL_FILE9("_9"),
		OPTIONAL_FILE10("_10"),
		OPTIONAL_FILE11("_11"),
		OPTIONAL_FILE12("_12"),
		OPTIONAL_FILE13("_13"),
		OPTIONAL_FILE14("_14"),
		OPTIONAL_FILE15("_15"),
		OPTIONAL_FILE16("_16"),
		OPTIONAL_FILE17("_17"),
		OPTIONAL_FILE18("_18"),
		OPTIONAL_FILE19("_19");

		private final String suffix;

		PropertiesNumberEnum(String suffix) {
			this.suffix = suffix;
		}

		public String getSuffix() {
			return suffix;
		}
	}
}
