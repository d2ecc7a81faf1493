package com.ibm.sterling.afc.cassandra;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.TypeCodec;
import com.datastax.driver.core.utils.UUIDs;
import com.ibm.sterling.afc.cassandra.meta.AttributeDef;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Conversions between relational values (as entities hold them: String, BigDecimal and other
 * numbers, Timestamp and other dates) and the Java values of CQL types, and their binding.
 * Empty key values are stored as Cassandra cannot store null keys: "" for text, the epoch for
 * timestamps, 0 for numbers.
 */
class CassandraValues {

	/**
	 * The value for a column of the given CQL type, or null.
	 */
	static Object toCql(Object value, DataType type) {
		if (value == null) {
			return null;
		}
		switch (type.getName()) {
		case TEXT:
		case VARCHAR:
		case ASCII:
			return toText(value);
		case DOUBLE:
			// A Number is converted directly. Blank text becomes null, and other text is parsed,
			// throwing NumberFormatException when it is not a number.
			return value instanceof Number ? ((Number) value).doubleValue() : isEmpty(value) ? null : Double.valueOf(value.toString().trim());
		case FLOAT:
			return value instanceof Number ? ((Number) value).floatValue() : isEmpty(value) ? null : Float.valueOf(value.toString().trim());
		case BIGINT:
		case COUNTER:
			// Text is parsed as a double first, so "12.0" is accepted, and the fraction is
			// dropped: "12.7" gives 12.
			return value instanceof Number ? ((Number) value).longValue() : isEmpty(value) ? null : Double.valueOf(value.toString().trim()).longValue();
		case INT:
			return value instanceof Number ? ((Number) value).intValue() : isEmpty(value) ? null : Double.valueOf(value.toString().trim()).intValue();
		case DECIMAL:
			return value instanceof BigDecimal ? value : isEmpty(value) ? null : new BigDecimal(value.toString().trim());
		case VARINT:
			// A Number goes through longValue, so a BigDecimal 1.9 becomes 1.
			return value instanceof Number ? BigInteger.valueOf(((Number) value).longValue()) : isEmpty(value) ? null : new BigInteger(value.toString().trim());
		case BOOLEAN:
			// Any text other than Y, true or 1 becomes false, including blank text.
			return value instanceof Boolean ? value : Boolean.valueOf(com.ibm.sterling.Utils.isTrue(value.toString()));
		case TIMESTAMP:
			// The value is copied into a plain Date holding milliseconds only, so a Timestamp
			// loses any precision below the millisecond.
			return value instanceof Date ? new Date(((Date) value).getTime()) : isEmpty(value) ? null : new Date(YFCEntity.parseTimestamp(value.toString().trim()).getTime());
		case DATE: {
			Date d = value instanceof Date ? (Date) value : isEmpty(value) ? null : YFCEntity.parseTimestamp(value.toString().trim());
			if (d == null) {
				return null;
			}
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// Calendar months run from 0 to 11, hence the +1. The day is taken in the default time
			// zone.
			return LocalDate.fromYearMonthDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		}
		case UUID:
		case TIMEUUID:
			return value instanceof UUID ? value : isEmpty(value) ? null : UUID.fromString(value.toString().trim());
		default:
			return value;
		}
	}

	/**
	 * The value of a primary key column: as toCql, with an empty value replaced as Cassandra
	 * cannot store null keys.
	 */
	static Object toCqlKey(Object value, DataType type) {
		Object v = toCql(value, type);
		if (v != null) {
			return v;
		}
		switch (type.getName()) {
		case TEXT:
		case VARCHAR:
		case ASCII:
			return "";
		case TIMESTAMP:
			// The epoch stands for an empty timestamp key, and toRelational reads a zero time back
			// as null.
			return new Date(0);
		case DOUBLE:
			return 0d;
		case FLOAT:
			return 0f;
		case BIGINT:
		case COUNTER:
			return 0L;
		case INT:
			return 0;
		case TIMEUUID:
			// Each empty TIMEUUID key gets a fresh time-based UUID, so two such writes never share
			// a key.
			return UUIDs.timeBased();
		default:
			// Other types, for example DECIMAL, DATE or UUID, have no empty form and stay null.
			return v;
		}
	}

	/**
	 * The text form of a relational value: numbers plain, dates as yyyy-MM-dd'T'HH:mm:ss.
	 */
	static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toString();
		}
		if (value instanceof Date) {
			return YTimestamp.newTimestamp((Date) value).getString();
		}
		return value.toString();
	}

	/**
	 * The relational value of a Cassandra value, as the relational column holds it (numbers as
	 * BigDecimal, timestamps as Timestamp); "" and the epoch, the stored forms of empty values,
	 * read back as null.
	 */
	static Object toRelational(Object value, Attribute relAttr) {
		if (value == null) {
			return null;
		}
		if (relAttr != null && relAttr.isTimestamp()) {
			if (value instanceof Date) {
				long t = ((Date) value).getTime();
				// A time of 0 is the stored form of an empty key, so it reads back as null.
				return t == 0 ? null : new Timestamp(t);
			}
			if (value instanceof LocalDate) {
				LocalDate d = (LocalDate) value;
				Calendar c = Calendar.getInstance();
				c.clear();
				// LocalDate months run from 1 to 12, while Calendar months run from 0 to 11.
				c.set(d.getYear(), d.getMonth() - 1, d.getDay());
				return new Timestamp(c.getTimeInMillis());
			}
			String s = value.toString();
			return s.length() == 0 ? null : YFCEntity.parseTimestamp(s);
		}
		if (relAttr != null && relAttr.isNumeric()) {
			if (value instanceof BigDecimal) {
				return value;
			}
			if (value instanceof Double || value instanceof Float) {
				// The double's text form is used, so a float 0.1 becomes 0.10000000149011612.
				return BigDecimal.valueOf(((Number) value).doubleValue());
			}
			if (value instanceof Number) {
				return BigDecimal.valueOf(((Number) value).longValue());
			}
			String s = value.toString();
			return s.length() == 0 ? null : new BigDecimal(s);
		}
		String s = value instanceof Date ? YTimestamp.newTimestamp((Date) value).getString() : value.toString();
		return s.length() == 0 ? null : s;
	}

	/**
	 * Binds a value at a position of a statement; a null value is bound as null.
	 */
	static void bind(BoundStatement st, int i, Object value) {
		if (value == null) {
			st.setToNull(i);
			return;
		}
		DataType type = st.preparedStatement().getVariables().getType(i);
		// The codec is chosen from the column's CQL type and the value's Java class. The driver
		// throws CodecNotFoundException when none matches.
		TypeCodec<Object> codec = st.preparedStatement().getCodecRegistry().codecFor(type, value);
		st.set(i, value, codec);
	}

	/**
	 * A column of a row, as its Java value.
	 */
	static Object get(Row row, String column) {
		return row.isNull(column) ? null : row.getObject(column);
	}

	static boolean isEmpty(Object value) {
		// Text of only whitespace counts as empty.
		return value == null || value.toString().trim().length() == 0;
	}
}
