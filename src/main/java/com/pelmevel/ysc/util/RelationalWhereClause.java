/*
 * Builds a relational-database filter by appending column comparisons to one PLTQueryBuilder. Each
 * comparison method first calls maybeAppendAND, then appends the column, an operator and a typed
 * value, and returns this so calls can be chained. The builder and the firstClause flag are the
 * shared state, and conditions land in the query in the order the methods are called. getQuery
 * hands the accumulated builder to the caller, while asking this clause for a Cassandra form
 * always throws.
 */
package com.pelmevel.ysc.util;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;

public class RelationalWhereClause<DBI extends YFCEntity<? super DBI>> extends AbstractWhereClause<DBI>
{
  /**
   * The one builder that every condition accumulates into; getQuery returns this same instance, so
   * appends made after getQuery still change what the caller holds.
   */
  PLTQueryBuilder qb = null;

  /**
   * Stays true until the first condition is appended, so that no AND separator comes before it.
   */
  boolean firstClause = true;

  /**
   * Kept only so getRelationalDBHome can return it; the builder gets its own reference in the
   * constructor.
   */
  YFCEntityDBHome<? super DBI, DBI> dbHome = null;

  /**
   * Delegates with bAppendWhereStr set to true.
   */
  public RelationalWhereClause(YFCEntityDBHome<? super DBI, DBI> dbHome)
  {
    this(dbHome, true);
  }

  /**
   * bAppendWhereStr is passed straight to the PLTQueryBuilder constructor and is not used anywhere
   * else here.
   */
  public RelationalWhereClause(YFCEntityDBHome<? super DBI, DBI> dbHome, boolean bAppendWhereStr)
  {
    // Tags this clause as relational for the shared AbstractWhereClause type.
    super(DBType.RELATIONAL);
    this.qb = new PLTQueryBuilder(dbHome, bAppendWhereStr);
    this.dbHome = dbHome;
  }

  /**
   * Calling andEquals("A", "x") and then andGreaterThan("B", 5) appends a string condition, then
   * AND, then an integer condition, because only the second call finds firstClause false.
   */
  @Override
  public RelationalWhereClause<DBI> andEquals(String commonName, String value)
  {
    maybeAppendAND();
    qb.appendString(commonName, "=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andEquals(String commonName, int value)
  {
    maybeAppendAND();
    qb.appendInteger(commonName, "=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andEquals(String commonName, double value)
  {
    maybeAppendAND();
    qb.appendDouble(commonName, "=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andEquals(String commonName, long value)
  {
    maybeAppendAND();
    qb.appendLong(commonName, "=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andEquals(String commonName, YTimestamp value)
  {
    maybeAppendAND();
    qb.appendYTimestamp(commonName, "=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andEquals(String commonName, YDate value)
  {
    maybeAppendAND();
    qb.appendYDate(commonName, "=", value);
    return this;
  }

  /**
   * The greater-than, greater-or-equal, less-than and less-or-equal groups below repeat the equals
   * pattern, changing only the operator string passed to the builder.
   */
  @Override
  public RelationalWhereClause<DBI> andGreaterThan(String commonName, String value)
  {
    maybeAppendAND();
    qb.appendString(commonName, ">", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThan(String commonName, int value)
  {
    maybeAppendAND();
    qb.appendInteger(commonName, ">", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThan(String commonName, double value)
  {
    maybeAppendAND();
    qb.appendDouble(commonName, ">", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThan(String commonName, long value)
  {
    maybeAppendAND();
    qb.appendLong(commonName, ">", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThan(String commonName, YTimestamp value)
  {
    maybeAppendAND();
    qb.appendYTimestamp(commonName, ">", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThan(String commonName, YDate value)
  {
    maybeAppendAND();
    qb.appendYDate(commonName, ">", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThanEqual(String commonName, String value)
  {
    maybeAppendAND();
    qb.appendString(commonName, ">=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThanEqual(String commonName, int value)
  {
    maybeAppendAND();
    qb.appendInteger(commonName, ">=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThanEqual(String commonName, double value)
  {
    maybeAppendAND();
    qb.appendDouble(commonName, ">=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThanEqual(String commonName, long value)
  {
    maybeAppendAND();
    qb.appendLong(commonName, ">=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThanEqual(String commonName, YTimestamp value)
  {
    maybeAppendAND();
    qb.appendYTimestamp(commonName, ">=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andGreaterThanEqual(String commonName, YDate value)
  {
    maybeAppendAND();
    qb.appendYDate(commonName, ">=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThan(String commonName, String value)
  {
    maybeAppendAND();
    qb.appendString(commonName, "<", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThan(String commonName, int value)
  {
    maybeAppendAND();
    qb.appendInteger(commonName, "<", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThan(String commonName, double value)
  {
    maybeAppendAND();
    qb.appendDouble(commonName, "<", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThan(String commonName, long value)
  {
    maybeAppendAND();
    qb.appendLong(commonName, "<", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThan(String commonName, YTimestamp value)
  {
    maybeAppendAND();
    qb.appendYTimestamp(commonName, "<", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThan(String commonName, YDate value)
  {
    maybeAppendAND();
    qb.appendYDate(commonName, "<", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThanEqual(String commonName, String value)
  {
    maybeAppendAND();
    qb.appendString(commonName, "<=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThanEqual(String commonName, int value)
  {
    maybeAppendAND();
    qb.appendInteger(commonName, "<=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThanEqual(String commonName, double value)
  {
    maybeAppendAND();
    qb.appendDouble(commonName, "<=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThanEqual(String commonName, long value)
  {
    maybeAppendAND();
    qb.appendLong(commonName, "<=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThanEqual(String commonName, YTimestamp value)
  {
    maybeAppendAND();
    qb.appendYTimestamp(commonName, "<=", value);
    return this;
  }

  @Override
  public RelationalWhereClause<DBI> andLessThanEqual(String commonName, YDate value)
  {
    maybeAppendAND();
    qb.appendYDate(commonName, "<=", value);
    return this;
  }

  /**
   * On the first call firstClause is true, so nothing is appended and the flag flips to false.
   * Every later call appends AND. Each comparison method must call this before appending, or its
   * condition would follow the previous one with no separator.
   */
  private void maybeAppendAND()
  {
    if (!firstClause)
      qb.appendAND();

    firstClause = false;
  }

  /**
   * Returns the live builder rather than a snapshot.
   */
  public PLTQueryBuilder getQuery()
  {
    return qb;
  }

  public YFCEntityDBHome<? super DBI, DBI> getRelationalDBHome()
  {
    return dbHome;
  }

  /**
   * Always throws YFCException, because this clause has no Cassandra counterpart.
   */
  @Override
  public CassandraWhereClause<DBI> getCassandraWhereClause()
  {
    throw new YFCException("Can't get a CassandraWhereClause from a RelationalWhereClause.");
  }

  /**
   * Returns itself, since this clause already is the relational form.
   */
  @Override
  public RelationalWhereClause<DBI> getRelationalWhereClause()
  {
    return this;
  }

  /**
   * Converts the collection into a String[] for the builder, so an empty collection reaches the
   * builder as an empty array. The return type is declared as AbstractWhereClause, so chaining
   * relational-only methods after this call needs a cast.
   */
  @Override
  public AbstractWhereClause<DBI> andIn(String commonName, Collection<String> colValues)
  {
    maybeAppendAND();
    qb.appendStringForIN(commonName, colValues.toArray(new String[] {}));
    return this;
  }

  /**
   * Uses the SQL not-equal operator "<>".
   */
  @Override
  public AbstractWhereClause<DBI> andNotEqualTo(String commonName, String value)
  {
    maybeAppendAND();
    qb.appendString(commonName, "<>", value);
    return this;
  }
}
