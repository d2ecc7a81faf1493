/*
 * Keeps one Cassandra where clause and one relational where clause in step, so a caller can build
 * a single chain of conditions and later read either form back. Each condition method passes its
 * field name and value to the Cassandra clause first, then to the relational clause, and returns
 * this so calls can chain. The where* methods of the base class reach the same code, because they
 * delegate to the and* methods. Not-equal is the exception: it reaches only the relational clause.
 * Both wrapped clauses come from the constructor, so conditions added here also appear in the
 * caller's own clause objects.
 */
package com.pelmevel.ysc.util;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Collection;

/**
 * Where clause that applies each condition to both a Cassandra and a relational where clause.
 * 
 * @param <DBI> Entity object
 */
public class CassandraAndRelationalWhereClause <DBI extends YFCEntity<? super DBI>> extends
        AbstractWhereClause<DBI> {
    /**
     * Target of every forwarded condition except not-equal; if the constructor is given null here,
     * every and* method except andNotEqualTo throws NullPointerException when first called.
     */
    CassandraWhereClause<DBI> cassandraWhereClause = null;
    /**
     * Target of every forwarded condition, including not-equal, so it can hold more conditions
     * than the Cassandra clause; a null here makes every and* method throw NullPointerException.
     */
    RelationalWhereClause<DBI> relationalWhereClause = null;
    
    /**
     * Constructor specifying {@link CassandraWhereClause} and {@link RelationalWhereClause}
     * 
     * @param cassandraWhereClause {@link CassandraWhereClause} 
     * @param relationalWhereClause {@link RelationalWhereClause} 
     */
    public CassandraAndRelationalWhereClause(CassandraWhereClause<DBI> cassandraWhereClause,
            RelationalWhereClause<DBI> relationalWhereClause) {
        // Marks the clause as BOTH, so code that branches on getDBType can tell that it carries
        // both a Cassandra and a relational form.
        super(DBType.BOTH);
        
        // The references are stored as given, not copied: conditions added through this object
        // change the caller's clause objects, and conditions added directly on those objects also
        // show up through the getters.
        this.cassandraWhereClause = cassandraWhereClause;
        this.relationalWhereClause = relationalWhereClause;
    }

    @Override
    public CassandraWhereClause<DBI> getCassandraWhereClause() {
        // Returns the instance passed to the constructor, which holds every condition forwarded so
        // far except not-equal ones.
        return cassandraWhereClause;
    }
    
    @Override
    public RelationalWhereClause<DBI> getRelationalWhereClause() {
        // Returns the constructor's relational clause, which holds all forwarded conditions,
        // not-equal ones included.
        return relationalWhereClause;
    }

    @Override
    public AbstractWhereClause<DBI> andNotEqualTo(String commonName, String value) {
        // Cassandra takes no not-equal condition; the relational clause gets it.
        relationalWhereClause.andNotEqualTo(commonName, value);
        // Returning this rather than the relational clause's result keeps the chain on the
        // combined clause, so the next condition again goes to both.
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andEquals(String commonName, String value) {
        // Forwards in a fixed order, Cassandra then relational; if the Cassandra call throws, the
        // relational clause never gets the condition and the two clauses no longer match. The
        // return values of both calls are dropped, so a condition only counts if the wrapped
        // clause records it on itself. Example: whereEquals("A", "x").andGreaterThan("B", 5)
        // leaves one equal and one greater-than condition in each wrapped clause.
        cassandraWhereClause.andEquals(commonName, value);
        relationalWhereClause.andEquals(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andEquals(String commonName, int value) {
        // The int, double and long overloads keep the primitive type all the way down, so each
        // wrapped clause resolves to its own matching overload rather than a widened one.
        cassandraWhereClause.andEquals(commonName, value);
        relationalWhereClause.andEquals(commonName, value);
        return this;
    }
    
    @Override
    public AbstractWhereClause<DBI> andEquals(String commonName, double value) {
        cassandraWhereClause.andEquals(commonName, value);
        relationalWhereClause.andEquals(commonName, value);
        return this;
    }
    
    @Override
    public AbstractWhereClause<DBI> andEquals(String commonName, long value) {
        cassandraWhereClause.andEquals(commonName, value);
        relationalWhereClause.andEquals(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andEquals(String commonName, YTimestamp value) {
        // YTimestamp and YDate values are handed to both clauses as the same object.
        cassandraWhereClause.andEquals(commonName, value);
        relationalWhereClause.andEquals(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andEquals(String commonName, YDate value) {
        cassandraWhereClause.andEquals(commonName, value);
        relationalWhereClause.andEquals(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThan(String commonName, String value) {
        // Range conditions follow the same Cassandra-then-relational order as equality; unlike
        // not-equal, none of the greater-than or less-than forms is withheld from Cassandra.
        cassandraWhereClause.andGreaterThan(commonName, value);
        relationalWhereClause.andGreaterThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThan(String commonName, int value) {
        cassandraWhereClause.andGreaterThan(commonName, value);
        relationalWhereClause.andGreaterThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThan(String commonName, double value) {
        cassandraWhereClause.andGreaterThan(commonName, value);
        relationalWhereClause.andGreaterThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThan(String commonName, long value) {
        cassandraWhereClause.andGreaterThan(commonName, value);
        relationalWhereClause.andGreaterThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThan(String commonName, YTimestamp value) {
        cassandraWhereClause.andGreaterThan(commonName, value);
        relationalWhereClause.andGreaterThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThan(String commonName, YDate value) {
        cassandraWhereClause.andGreaterThan(commonName, value);
        relationalWhereClause.andGreaterThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, String value) {
        cassandraWhereClause.andGreaterThanEqual(commonName, value);
        relationalWhereClause.andGreaterThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, int value) {
        cassandraWhereClause.andGreaterThanEqual(commonName, value);
        relationalWhereClause.andGreaterThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, double value) {
        cassandraWhereClause.andGreaterThanEqual(commonName, value);
        relationalWhereClause.andGreaterThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, long value) {
        cassandraWhereClause.andGreaterThanEqual(commonName, value);
        relationalWhereClause.andGreaterThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, YTimestamp value) {
        cassandraWhereClause.andGreaterThanEqual(commonName, value);
        relationalWhereClause.andGreaterThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, YDate value) {
        cassandraWhereClause.andGreaterThanEqual(commonName, value);
        relationalWhereClause.andGreaterThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThan(String commonName, String value) {
        cassandraWhereClause.andLessThan(commonName, value);
        relationalWhereClause.andLessThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThan(String commonName, int value) {
        cassandraWhereClause.andLessThan(commonName, value);
        relationalWhereClause.andLessThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThan(String commonName, double value) {
        cassandraWhereClause.andLessThan(commonName, value);
        relationalWhereClause.andLessThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThan(String commonName, long value) {
        cassandraWhereClause.andLessThan(commonName, value);
        relationalWhereClause.andLessThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThan(String commonName, YTimestamp value) {
        cassandraWhereClause.andLessThan(commonName, value);
        relationalWhereClause.andLessThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThan(String commonName, YDate value) {
        cassandraWhereClause.andLessThan(commonName, value);
        relationalWhereClause.andLessThan(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThanEqual(String commonName, String value) {
        // The less-than-or-equal overloads mirror the others: same order, results discarded, and
        // this returned.
        cassandraWhereClause.andLessThanEqual(commonName, value);
        relationalWhereClause.andLessThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThanEqual(String commonName, int value) {
        cassandraWhereClause.andLessThanEqual(commonName, value);
        relationalWhereClause.andLessThanEqual(commonName, value); 
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThanEqual(String commonName, double value) {
        cassandraWhereClause.andLessThanEqual(commonName, value);
        relationalWhereClause.andLessThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThanEqual(String commonName, long value) {
        cassandraWhereClause.andLessThanEqual(commonName, value);
        relationalWhereClause.andLessThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThanEqual(String commonName, YTimestamp value) {
        cassandraWhereClause.andLessThanEqual(commonName, value);
        relationalWhereClause.andLessThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andLessThanEqual(String commonName, YDate value) {
        cassandraWhereClause.andLessThanEqual(commonName, value);
        relationalWhereClause.andLessThanEqual(commonName, value);
        return this;
    }

    @Override
    public AbstractWhereClause<DBI> andIn(String commonName, Collection<String> colValues) {
        // The same Collection instance goes to both clauses; an empty collection is forwarded
        // unchanged, and what it matches is up to each wrapped clause.
        cassandraWhereClause.andIn(commonName, colValues);
        relationalWhereClause.andIn(commonName, colValues);
        return this;
    }

}
