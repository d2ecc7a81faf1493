/*
 * Validates an attribute's allowed value before it is saved, expands numeric ranges into discrete
 * values, and tests whether a number is allowed. Before insert or update, validateInput checks the
 * mandatory fields and then runs the checks that match the parent attribute's data type: length
 * for TEXT, Y/N for BOOLEAN, step and range syntax for INTEGER and DECIMAL, and pattern for DATE.
 * The same semicolon-separated range syntax, with bracketed values meaning negatives, is read in
 * two places. getComputedValueListForRange uses it to expand ranges by the numeric step, and
 * validateValue uses it to decide whether a number lands on a step inside any range. Validation
 * failures are raised as YFCException with the record's keys attached.
 */
package com.pelmevel.ysc.customdb;

import com.ibm.icu.text.DecimalFormat;
import com.pelmevel.shared.ysc.struct.YSCComputedAttributeAllowedValueStruct;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YFS_Attr_Allowed_ValueImpl extends
		com.pelmevel.shared.dbi.YFS_Attr_Allowed_Value {

	private static final YFCLogCategory cat = YFCLogCategory
			.instance(YFS_Attr_Allowed_ValueImpl.class);

	// Manual check of validateValue against a few ranges and numeric steps.
	public static void main(String[] args) {
		YFS_Attr_Allowed_ValueImpl obj = new YFS_Attr_Allowed_ValueImpl();
		obj.setValue("2-20");
		obj.setNumeric_Step(1.123);
		// 3.123 is 2 plus one step of 1.123, so the step test in validateValue finds a whole
		// quotient of 1.
		boolean val = obj.validateValue(3.123);
		System.out.println("return : " + val);
		obj.setValue("1-20");
		obj.setNumeric_Step(0.123);
		val = obj.validateValue(1.123);
		System.out.println("return : " + val);
		obj.setValue("0-20");
		obj.setNumeric_Step(1.123);
		val = obj.validateValue(1.123);
		System.out.println("return : " + val);
		obj.setValue("0-20");
		obj.setNumeric_Step(0.123);
		// 0.246 is two steps of 0.123 above 0, so the quotient rounds to 2.00000000 at scale 8.
		val = obj.validateValue(0.246);
		System.out.println("return : " + val);
	}

	@Override
	public void insertNoKeyGen() {
		validateInput();
		super.insertNoKeyGen();
	}

	@Override
	public void update() {
		validateInput();
		super.update();
	}

	private void validateInput() {
		// With no attribute the type is empty, so none of the type-specific branches below run and
		// later calls to getAttribute() are only reached when it is non-null.
		String dataType = getAttribute() == null ? "" : getAttribute()
				.getData_Type();
		// Built but not thrown here; only the missing Value and missing Attribute_Key cases throw
		// it, each after adding its own detail.
		YFCException ex = throwMandatoryException("YFS10364", dataType);

		if (YFCCommon.isVoid(getValue())) {
			ex.setAttribute("Value", "");
			throw ex;
		}
		if (getAttribute_Key() == null) {
			ex.setAttribute("AttributeKey", getAttribute_Key());
			ex
					.setAttribute(
							"SequenceNo",
							YFCCommon.isVoid(getSeq_No()) ? ""
									: Long.toString(getSeq_No()));
			throw ex;
		}
		if ("TEXT".equals(dataType)) {
			validateAllowedValueLength(dataType);
		}

		if ("BOOLEAN".equals(dataType)) {
			if ((!"Y".equalsIgnoreCase(getValue()) && (!"N"
					.equalsIgnoreCase(getValue())))) {
				throwValidationException("YSC84_0008");
			}
		}

		// An INTEGER attribute must have a whole step: 2.5 leaves remainder 0.5 and fails with
		// YSC84_0014, while 2.0 passes.
		if ("INTEGER".equals(dataType))
			validateNumericStep(dataType);

		if ("DECIMAL".equals(dataType)
				|| "INTEGER".equals(dataType)) {
			validateMultipleValues();
			validateNumericStep();
			// With doCompute false this only parses and range-checks every token without expanding
			// it, so a malformed value fails at save time.
			getComputedValueListForRange(dataType, false);
		}

		if ("DATE".equals(dataType))
			validateDate();

	}

	private void validateDate() {
		try {
			// Parsing only checks the yyyy-MM-dd pattern; the library's exception is enriched with
			// the record keys and rethrown.
			new YFCDate(getValue(), "yyyy-MM-dd", false);
		} catch (YFCException ex) {
			ex.setAttribute("AttributeAllowedValueKey",
					getAttr_Allowed_Value_Key());
			ex.setAttribute("AttributeKey", getAttribute_Key());
			throw ex;
		}
	}

	private void validateMultipleValues() {
		// When the attribute allows a single value, a default must not be a list or range: "5" and
		// "(5)" pass, while "5;6" and "1-3" fail with YSC84_0017.
		if (YFCCommon.equals(getAttribute().getAllow_Multiple_Values(),
				"N")) {
			if (YFCCommon.equals(getIs_Default_Value(), "Y")) {
				if (getValue().contains(";")
						|| getValue().contains("-")) {
					YFCException newex = new YFCException("YSC84_0017");
					newex.setAttribute("AttributeAllowedValueKey",
							getAttr_Allowed_Value_Key());
					newex.setAttribute("AttributeKey", getAttribute_Key());
					newex.setAttribute("Value", getValue());
					throw newex;
				}
			}
		}

	}

	private void validateAllowedValueLength(String dataType) {

		if (getAttribute().getAllowed_Value_Length() != null) {
			if (getValue().length() > getAttribute()
					.getAllowed_Value_Length()) {
				YFCException ex = new YFCException("YSC84_0012");
				ex.setAttribute("AttributeAllowedValueKey",
						getAttr_Allowed_Value_Key());
				ex.setAttribute("AttributeKey", getAttribute_Key());
				ex.setAttribute("Value", getValue());
				ex.setAttribute("DataType", dataType);
				ex
						.setAttribute("AllowedValueLength", getAttribute()
								.getAllowed_Value_Length().toString());
				throw ex;
			}
		}

	}

	private void validateNumericStep() {

		Double step = getNumeric_Step();

		if (!YFCCommon.isVoid(step)) {
			// A zero or negative step is rejected because the expansion loop in
			// getComputedValueList only ends when the running value passes the maximum.
			if (step <= 0) {
				throwValidationException("YSC84_0016");
			}
		}
	}

	private void validateNumericStep(String dataType) {
		Double step = getNumeric_Step();

		if (!YFCCommon.isVoid(step)) {

			long integerPart = step.longValue();
			double remainder = step - integerPart;
			if (remainder > 0)
				throwValidationException("YSC84_0014");

		}

	}

	private YFCException throwMandatoryException(String errorCode,
			String dataType) {
		YFCException ex = new YFCException(errorCode);
		ex.setAttribute("AttributeAllowedValueKey",
				getAttr_Allowed_Value_Key());
		ex.setAttribute("AttributeKey", getAttribute_Key());
		ex.setAttribute("DataType", dataType);
		return ex;
	}

	private void throwValidationException(String errorCode) {
		throwValidationException(errorCode, null);
	}

	/**
	 * Always throws; ValueInError is added only when a specific offending token is known.
	 */
	private void throwValidationException(String errorCode, String value) {
		YFCException ex = new YFCException(errorCode);
		ex.setAttribute("AttributeAllowedValueKey",
				getAttr_Allowed_Value_Key());
		ex.setAttribute("AttributeKey", getAttribute_Key());
		ex.setAttribute("Value", getValue());
		if (value != null) {
			ex.setAttribute("ValueInError", value);
		}

		ex
				.setAttribute(
						"NumericStep",
						getNumeric_Step() == null ? "" : getNumeric_Step()
								.toString());
		throw ex;
	}

	private List<String> getComputedValueListForRange(String dataType) {
		return getComputedValueListForRange(dataType, true);
	}

	/**
	 * This method divides the Allowed Value set into its corresponding range
	 * values and validates it. Tokens are separated by semicolons and each
	 * token consists of a single value or a pair of values separated by a
	 * dash. Valid ranges are "2;3;5", "10-50", "2;(5)". A combination of both
	 * is also allowed such as "10-20;25-30"
	 */
	private List<String> getComputedValueListForRange(String dataType,
			boolean doCompute) {
		List<String> computedValues = new ArrayList<String>();

		// Spaces are stripped first, so "10 - 20" reads as "10-20"; empty tokens from input such
		// as ";5" are skipped below.
		String sTokens[] = getValue().replaceAll(" ", "").split(";");

		// Validate each token separately. A token consists of a single value or
		// a pair of values as explain above
		for (int i = 0; i < sTokens.length; i++) {

			// Ignore the null or void values
			if (YFCCommon.isVoid(sTokens[i])) {
				continue;
			}

			// A dash marks a range, so a plain "-5" splits into an empty first part and fails to
			// parse; negatives must be written in brackets.
			String sSubTokens[] = sTokens[i].split("-");
			// More than one divider present. So, throw error
			if (sTokens[i].contains("-")
					&& (sSubTokens.length != 2 || sTokens[i]
							.indexOf("-") != sTokens[i]
							.lastIndexOf("-"))) {
				// Examples that fail: "1-2-3" splits into three parts, and "5-" splits into one.
				throwValidationException("YSC84_0007", sTokens[i]);
			}

			// Validate each value separately
			for (int j = 0; j < sSubTokens.length; j++) {
				String sSubToken = sSubTokens[j];
				cat.verbose("SubToken before modifiying = " + sSubToken);

				// Allowed value seems to be a negative number. Example "(5)"
				if (sSubToken.startsWith("(")
						&& sSubToken.endsWith(")")) {
					// Remove the brackets to test the numeric value present.
					String negative = sSubToken.replaceAll("[()]", "");

					String errorCode = ("DECIMAL".equals(dataType)) ? "YSC84_0010"
							: "YSC84_0018";
					// "()" leaves nothing after the brackets are removed, so it is reported with
					// the type-specific error code.
					if (negative.trim().isEmpty()) {
						throwValidationException(errorCode, sSubToken);

					}
					sSubToken = "-" + negative;
					validateToken("-" + negative, dataType);

					continue;
				}
				// Not a negative number. Validate is performed.
				validateToken(sSubToken, dataType);
			}

			// Token could be a single value or a pair of values

			String min = sSubTokens[0];

			if (min.contains("(")) {
				min = min.replaceAll("[()]", "");
				min = "-" + min;
			}

			// A single value acts as both ends, so "7" gives min 7 and max 7.
			String max = (sSubTokens.length > 1) ? sSubTokens[1] : min;

			if (max.contains("(")) {
				max = max.replaceAll("[()]", "");
				max = "-" + max;
			}

			// Perform a final validation to check the ranges if applicable
			if (Double.parseDouble(min) > Double.parseDouble(max)) {
				// "20-10" fails here; "(2)-(5)" also fails because -2 is greater than -5, so
				// negative ranges are written low end first, as "(5)-(2)".
				throwValidationException("YSC84_0002", sTokens[i]);
			}
			if (doCompute) {
				// Derived attributes keep each token as written, such as "10-20", instead of
				// expanding it.
				if (!YFCCommon.isVoid(getAttribute().getDerived_From_Attr_Key()))
					computedValues.add(sTokens[i]);
				else
					computedValues.addAll(getComputedValueList(min, max,dataType));

			}
		}

		return computedValues;
	}

	private void validateToken(String value, String dataType) {
		if ("DECIMAL".equals(dataType)) {
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException nfe) {
				throwValidationException("YSC84_0010", value);
			}
		} else if ("INTEGER".equals(dataType)) {
			try {
				Long.parseLong(value);
			} catch (NumberFormatException nfe) {
				throwValidationException("YSC84_0018", value);
			}
		}
	}

	private List<String> getComputedValueList(String min, String max, String dataType) {
		List<String> computedValues = new ArrayList<String>();
		double dMin = Double.parseDouble(min);
		double dMax = Double.parseDouble(max);

		while (dMin <= dMax) {
			// The first entry is the min text exactly as written, and later entries are
			// reformatted.
			computedValues.add(min);
			// BigDecimal.valueOf adds the decimal forms of the doubles, so repeated steps such as
			// 0.1 do not drift, and a missing step counts as 1.
			dMin = BigDecimal.valueOf(dMin).add(BigDecimal.valueOf(
					(getNumeric_Step() == null) ? 1 : getNumeric_Step())).doubleValue();
			if (YFCCommon.equals(dataType, "DECIMAL")) {
				DecimalFormat nf = new DecimalFormat("0.00");
				// Example DECIMAL expansion of 1.5 to 2 with step 0.25 gives "1.5", "1.75",
				// "2.00".
				min = nf.format(YFCDoubleUtils.roundOff(dMin));

			} else if (YFCCommon.equals(dataType, "INTEGER")) {
				// INTEGER values are truncated to a long, so "2" to "5" with no step gives "2",
				// "3", "4", "5".
				min = Long.toString((long) dMin);
			}
		}

		return computedValues;
	}

	@Override
	public List<YSCComputedAttributeAllowedValueStruct> getComputedAllowedValueList(
			String dataType, YFCDate requestedDate) {

		List<YSCComputedAttributeAllowedValueStruct> structList = new ArrayList<YSCComputedAttributeAllowedValueStruct>();

		if (requestedDate == null) {
			requestedDate = YFCDateUtils.getCurrentDate(false);

		}
		// Only numeric types are expanded into one struct per value; any other type yields one
		// struct holding the raw value.
		if (YFCCommon.equals("DECIMAL", dataType)
				|| YFCCommon.equals("INTEGER", dataType)) {
			List<String> valueList = getComputedValueListForRange(dataType);
			Iterator<String> iter = valueList.iterator();
			while (iter.hasNext()) {
				String computedValue = iter.next();
				structList.add(getComputedValueStruct(computedValue));
			}
		} else {
			structList.add(getComputedValueStruct(getValue()));
		}

		return structList;
	}

	private YSCComputedAttributeAllowedValueStruct getComputedValueStruct(
			String value) {

		YSCComputedAttributeAllowedValueStruct oStruct = new YSCComputedAttributeAllowedValueStruct();
		// Every struct copies the record's key, default flag and sequence number; only sValue
		// differs.
		oStruct.sAttrAllowedValueKey = getAttr_Allowed_Value_Key();
		oStruct.sIsDefaultValue = getIs_Default_Value();
		oStruct.sSequenceNo = getSeq_No();
		oStruct.sValue = value;
		return oStruct;
	}

	@Override
	public boolean validateValue(Double doubleValue) {
		String sTokens[] = getValue().replaceAll(" ", "").split(";");
		// Check each token separately. A token consists of a single value or
		// a pair of values separated by a dash
		for (int i = 0; i < sTokens.length; i++) {

			// Ignore the null or void values
			if (YFCCommon.isVoid(sTokens[i])) {
				continue;
			}

			String sSubTokens[] = sTokens[i].split("-");
			// More than one divider present. So, skip this token
			if (sTokens[i].contains("-")
					&& (sSubTokens.length != 2 || sTokens[i]
							.indexOf("-") != sTokens[i]
							.lastIndexOf("-"))) {
				// Unlike save-time validation, a malformed token is skipped here rather than
				// raising an error.
				continue;
			}

			if (sSubTokens[0].startsWith("(")) {
				sSubTokens[0] = sSubTokens[0].replaceAll("[()]", "");
				sSubTokens[0] = "-" + sSubTokens[0];
			}
			double min = Double.parseDouble(sSubTokens[0]);

			if (sSubTokens.length > 1
					&& sSubTokens[1].startsWith("(")) {
				sSubTokens[1] = sSubTokens[1].replaceAll("[()]", "");
				sSubTokens[1] = "-" + sSubTokens[1];
			}
			double max = (sSubTokens.length > 1) ? Double
					.parseDouble(sSubTokens[1]) : min;
			// A value outside this token's range falls through to try the next token.
			if (doubleValue < min || doubleValue > max) {
			} else if ((doubleValue.doubleValue() == min)
					|| (doubleValue.doubleValue() == max)) {
				// Hitting either end counts as allowed whatever the step: 20 in "0-20" with step 3
				// returns true.
				return true;

			} else {
				double divisor = getNumeric_Step() == null ? 1
						: getNumeric_Step();

				BigDecimal bd1 = new BigDecimal(doubleValue.doubleValue());
				BigDecimal bd2 = new BigDecimal(min);
				// Both operands are rounded to 8 decimals so that the binary error in the doubles
				// does not spoil the whole-step test.
				bd1 = bd1.setScale(8, BigDecimal.ROUND_HALF_UP);
				bd2 = bd2.setScale(8, BigDecimal.ROUND_HALF_UP);
				bd1 = bd1.subtract(bd2);
				
				

				// Rounding mode 4 is ROUND_HALF_UP, and the quotient keeps scale 8. Example: 3.5
				// in "2-20" with step 1 gives 1.5 with remainder 0.5, so this token does not
				// accept it.
				double result = bd1.divide(new BigDecimal(
						divisor), 4).doubleValue();

				double remainder = result - Math.floor(result);
				if (YFCDoubleUtils.equals(remainder, 0))
					return true;
			}
		}
		// No token contained the value on a step.
		return false;
	}
}
