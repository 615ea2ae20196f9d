/*
 * Carries one filter condition as plain fields: an optional association name, an attribute key, an
 * operation string, a value and an isOr flag. Each constructor fills either value (the Object
 * overloads) or valueField (the String overloads), and getValue merges the two by preferring
 * value.
 */
package com.caltalix.apollo.core.hibernate;

public class HQuerySimpleCriteria {
	/**
	 * Null in the constructors that do not take it; HQueryJoinSpecification passes it to
	 * root.join, so there it must name an association of the root entity.
	 */
	private String keyOwner;

	private String key;

	/**
	 * Matched case-insensitively by HQueryJoinSpecification against =, LIKE, >, <, >=, <=, <>,
	 * ISNULL, ISNOTNULL, NOTIN and IN.
	 */
	private String operation;

	/**
	 * Only the valueField constructors set this. They leave value null, so getValue falls back to it.
	 */
	private String valueField;

	private Object value;

	/**
	 * Left null by every constructor that does not take it.
	 */
	private Boolean isOr;

	/**
	 * Chosen only when the third argument's static type is not String, for example an Integer 5 or
	 * a variable declared as Object.
	 */
	public HQuerySimpleCriteria(String key, String operation, Object value) {
		super();
		this.key = key;
		this.operation = operation;
		this.value = value;
	}

	public HQuerySimpleCriteria(String keyOwner, String key, String operation, Object value) {
		super();
		this.keyOwner = keyOwner;
		this.key = key;
		this.operation = operation;
		this.value = value;
	}

	/**
	 * HQuerySpecificationBuilder passes an Object-typed variable, so its criteria land here, in
	 * value, even when the map holds a String.
	 */
	public HQuerySimpleCriteria(String key, String operation, Object value, Boolean isOr) {
		this.key = key;
		this.operation = operation;
		this.value = value;
		this.isOr = isOr;
	}

	public HQuerySimpleCriteria(String keyOwner, String key, String operation, Object value, Boolean isOr) {
		this.keyOwner = keyOwner;
		this.key = key;
		this.operation = operation;
		this.value = value;
		this.isOr = isOr;
	}

	/**
	 * Java overload resolution picks this constructor whenever the third argument is a String. So
	 * ("a", "=", "x") stores "x" in valueField, which getValue returns while value is null.
	 */
	public HQuerySimpleCriteria(String key, String operation, String valueField) {
		super();
		this.key = key;
		this.operation = operation;
		this.valueField = valueField;
	}

	public HQuerySimpleCriteria(String keyOwner, String key, String operation, String valueField) {
		super();
		this.keyOwner = keyOwner;
		this.key = key;
		this.operation = operation;
		this.valueField = valueField;
	}

	public HQuerySimpleCriteria(String key, String operation, String valueField, Boolean isOr) {
		this.key = key;
		this.operation = operation;
		this.valueField = valueField;
		this.isOr = isOr;
	}

	public HQuerySimpleCriteria(String keyOwner, String key, String operation, String valueField, Boolean isOr) {
		this.keyOwner = keyOwner;
		this.key = key;
		this.operation = operation;
		this.valueField = valueField;
		this.isOr = isOr;
	}

	public String getKeyOwner() {
		return keyOwner;
	}

	public void setKeyOwner(String keyOwner) {
		this.keyOwner = keyOwner;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * With both fields null this returns null, and callers that call toString on the result then
	 * throw NullPointerException.
	 */
	public Object getValue() {
		return value != null ? value : valueField;
	}

	/**
	 * Setting value to null makes getValue fall back to valueField again.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public String getValueField() {
		return valueField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	public Boolean getIsOr() {
		return isOr;
	}

	public void setIsOr(Boolean isOr) {
		this.isOr = isOr;
	}
}
