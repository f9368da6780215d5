/*
 * Holds the element names and command strings shared by the request builders and response parsers
 * of this package. The verify-code parser compares node names with String.equals, so each value
 * must match the server's spelling exactly, including case. Values such as VERIFY_CODE are also
 * sent as the text of the command element.
 */
package com.ralneza.carwashconnector.xml;

public class XMLTags {
	public static final String MOBILE_ROOT = "mobile";
	
	public static final String BODY = "body";
	/**
	 * The verify-code parser treats this element under the reply's root as a failed request; its
	 * text becomes the error message.
	 */
	public static final String ERROR = "error";
	public static final String CODE = "code";
	public static final String SIGN_IN = "signIn";
	public static final String SIGN_UP = "signUp";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String TITLE = "title";
	public static final String FRIENDLY_NAME = "friendlyName";
	public static final String ADDRESS = "address";
	public static final String ADDRESS1 = "address1";
	public static final String COMMAND = "command";
	public static final String WEBCODE = "webcode";
	public static final String CODE_TYPE = "codeType";
	public static final String CODE_NUMBER = "codeNumber";
	public static final String CODE_TYPE_ID = "codeTypeId";
	/**
	 * Reused under bonus, site and peakInfo elements alike, so each lookup passes the parent node
	 * it belongs to.
	 */
	public static final String DESCRIPTION = "description";
	public static final String ACTIVE_BONUSES = "activeBonuses";
	public static final String CODE_HISTORY = "codeHistory";
	public static final String PERMITTED_PRODUCTS = "permittedProducts";
	public static final String ALLOWED_PRODUCTS = "allowedProducts";
	public static final String PRODUCT = "product";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String UNIT = "unit";
	public static final String MOBILE_PROMOTION_LIST = "mobilePromotionList";
	public static final String MOBILE_PROMOTION = "mobilePromotion";
	public static final String NOTES = "notes";
	public static final String CODE_NOT_ACTIVE = "codeNotActive";
	public static final String CODE_MAX_FREQUENCY = "codeHasReachedMaxFrequency";
	public static final String CODE_LENGTH = "codeLength";
	public static final String CHECK_CODE = "checkCode";
	public static final String OK = "OK";
	public static final String USER_MESSAGE = "userMessage";
	public static final String BONUS = "bonus";
	/**
	 * Read as an integer with -1 as the fallback for both bonuses and sites.
	 */
	public static final String ID = "id";
	public static final String ACTION = "action";
	public static final String ACTION_DESCRIPTION = "actionDescription";
	public static final String SITE = "site";
	/**
	 * Capital D is the name the parser looks for. It differs from FORMATTED_DATE below.
	 */
	public static final String DATE = "Date";
	/**
	 * These six children of the date element are read as integers; year must be positive and the
	 * rest non-negative for a date to be built.
	 */
	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY = "day";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String SECOND = "second";
	public static final String PEAK_INFO = "peakInfo";
	/**
	 * Only the presence of these elements is tested, not their text.
	 */
	public static final String OFF_PEAK = "offPeak";
	public static final String ON_PEAK = "onPeak";
	public static final String RECORD = "record";
	public static final String PARAMETERS = "parameters";
	/**
	 * Ends in a capital ID, unlike ID above.
	 */
	public static final String PRODUCT_ID = "productID";
	public static final String QUANTITY = "quantity";
	public static final String UPDATE_PERMITTED_PRODUCTS = "updatePermittedProducts";
	public static final String SITE_LIST = "siteList";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String REGISTER_CARD = "registerCard";
	public static final String DEREGISTER_CARD = "deregisterCard";
	public static final String SUCCESS = "success";
	public static final String CARD_NUMBER = "cardNumber";
	public static final String VERIFY_CODE = "verifyCode";
	/**
	 * Element carrying the request timestamp: formatted local time, a literal GMT and a numeric
	 * offset.
	 */
	public static final String FORMATTED_DATE = "date";
	public static final String BALANCE = "balance";
	public static final String REMAINING = "remaining";
	public static final String STATUS = "status";
	public static final String PROGRESS = "progress";
	public static final String GET_CODE_TYPE_LIST = "getCodeTypeList";
	/**
	 * The constant name is shorter than the value, which spells out the mobile promotion list.
	 */
	public static final String GET_PROMOTIONS = "getMobilePromotionList";
	public static final String GET_REPLACEMENT_CODE = "getReplacementCode";
	public static final String GET_SITE_LIST = "getSiteList";
	public static final String CORTEX = "cortex";
}
