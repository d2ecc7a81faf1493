/*
 * Builds a Cassandra query filter from conditions written against relational column names. Each
 * condition method looks up the matching Cassandra column name in the table's attribute
 * collection, adds the condition with that name and the unchanged value to a wrapped WhereClause,
 * and returns this so calls can be chained. The accessor passed to the constructor supplies both
 * the column mapping and the table the wrapped clause is built for. Callers then take the finished
 * clause from getWhereClause. Asking this object for a relational clause always throws.
 */
package com.pelmevel.ysc.util;

import com.ibm.sterling.afc.cassandra.TableAccessor;
import com.ibm.sterling.afc.cassandra.WhereClause;
import com.ibm.sterling.afc.cassandra.meta.AttributeCollection;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;

/**
 * Similar to RelationalWhereClause, but intended to represent a WhereClause
 * destined for Cassandra. Relational column names passed in are mapped to the
 * corresponding Cassandra column names before being added to the wrapped
 * WhereClause.
 */
public class CassandraWhereClause<DBI extends YFCEntity<? super DBI>> extends AbstractWhereClause<DBI> {
    /**
     * Collects every mapped condition added through the methods below, and getWhereClause hands it
     * out as is, so each condition call here changes what that getter returns.
     */
    private WhereClause<DBI> whereClause;
    private TableAccessor<DBI> accessor;
    /**
     * Read once from the accessor's table definition and shared by every condition method to turn
     * a relational column name into its Cassandra column name.
     */
    private AttributeCollection attrs;

    public CassandraWhereClause(TableAccessor<DBI> accessor) {
        // Tags the clause with DBType.CASSANDRA, so endpoint selection that reads the clause's
        // type, as in Endpoints.getEndpoint, picks the Cassandra endpoint.
        super(DBType.CASSANDRA);
        this.accessor = accessor;
        this.attrs = accessor.getTableDef().getAttrs();
        // Bound to the same accessor as the column mapping and starts with no conditions, so the
        // relational names given later must belong to that table.
        this.whereClause = new WhereClause<DBI>(accessor);
    }

    @Override
    public CassandraWhereClause<DBI> andEquals(String commonName, String value) {
        // Mapping happens on every call, for example a relational name passed as commonName
        // becomes whatever column getColNameForRelationalCol reports for this table; the int,
        // double, long, YTimestamp and YDate overloads below do the same and pass the value
        // through untouched.
        whereClause.andEquals(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andEquals(String commonName, int value) {
        whereClause.andEquals(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andEquals(String commonName, double value) {
        whereClause.andEquals(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andEquals(String commonName, long value) {
        whereClause.andEquals(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andEquals(String commonName, YTimestamp value) {
        whereClause.andEquals(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andEquals(String commonName, YDate value) {
        whereClause.andEquals(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andNotEqualTo(String commonName, String value) {
        // Not-equal conditions are ignored for Cassandra.
        return this;
    }
    /**
     * The greater-than overloads translate the name and delegate exactly like andEquals, one per
     * value type.
     */
    @Override
    public CassandraWhereClause<DBI> andGreaterThan(String commonName, String value) {
        whereClause.andGreaterThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThan(String commonName, int value) {
        whereClause.andGreaterThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThan(String commonName, double value) {
        whereClause.andGreaterThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThan(String commonName, long value) {
        whereClause.andGreaterThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThan(String commonName, YTimestamp value) {
        whereClause.andGreaterThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThan(String commonName, YDate value) {
        whereClause.andGreaterThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    /**
     * The greater-than-or-equal overloads use the same translate-then-delegate pattern.
     */
    @Override
    public CassandraWhereClause<DBI> andGreaterThanEqual(String commonName, String value) {
        whereClause.andGreaterThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThanEqual(String commonName, int value) {
        whereClause.andGreaterThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThanEqual(String commonName, double value) {
        whereClause.andGreaterThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThanEqual(String commonName, long value) {
        whereClause.andGreaterThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThanEqual(String commonName, YTimestamp value) {
        whereClause.andGreaterThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andGreaterThanEqual(String commonName, YDate value) {
        whereClause.andGreaterThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    /**
     * The less-than overloads use the same translate-then-delegate pattern, so a range such as
     * greater-than-equal 10 and less-than 20 on one column becomes two conditions on the same
     * mapped column.
     */
    @Override
    public CassandraWhereClause<DBI> andLessThan(String commonName, String value) {
        whereClause.andLessThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThan(String commonName, int value) {
        whereClause.andLessThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThan(String commonName, double value) {
        whereClause.andLessThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThan(String commonName, long value) {
        whereClause.andLessThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThan(String commonName, YTimestamp value) {
        whereClause.andLessThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThan(String commonName, YDate value) {
        whereClause.andLessThan(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    /**
     * The less-than-or-equal overloads use the same translate-then-delegate pattern.
     */
    @Override
    public CassandraWhereClause<DBI> andLessThanEqual(String commonName, String value) {
        whereClause.andLessThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThanEqual(String commonName, int value) {
        whereClause.andLessThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThanEqual(String commonName, double value) {
        whereClause.andLessThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThanEqual(String commonName, long value) {
        whereClause.andLessThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThanEqual(String commonName, YTimestamp value) {
        whereClause.andLessThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    @Override
    public CassandraWhereClause<DBI> andLessThanEqual(String commonName, YDate value) {
        whereClause.andLessThanEqual(attrs.getColNameForRelationalCol(commonName), value);
        return this;
    }

    /**
     * Gives callers the accessor that fixed both the column mapping and the table of the wrapped
     * clause.
     */
    public TableAccessor<DBI> getTableAccessor() {
        return accessor;
    }

    @Override
    public CassandraWhereClause<DBI> getCassandraWhereClause() {
        return this;
    }

    @Override
    public RelationalWhereClause<DBI> getRelationalWhereClause() {
        throw new YFCException("Can't get a RelationalWhereClause from a CassandraWhereClause.");
    }

    public WhereClause<DBI> getWhereClause() {
        return whereClause;
    }
    
    /**
     * The name is passed through the column mapping like the other conditions. The values are
     * copied into an array.
     */
    @Override
    public AbstractWhereClause<DBI> andIn(String commonName, Collection<String> colValues) {
        // An empty collection gives a zero-length array, while a null collection throws a
        // NullPointerException at toArray before anything is added.
        whereClause.andIn(attrs.getColNameForRelationalCol(commonName), colValues.toArray(new String[] {}));
        return this;
    }
}
