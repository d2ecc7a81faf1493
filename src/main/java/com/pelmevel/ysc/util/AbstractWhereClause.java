package com.pelmevel.ysc.util;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Collection;

/**
 * The super class of the where clauses. 
 * It hides the differences in naming and type of the entity objects in the different DBs.
 *
 * @param <DBI> Entity object
 */
public abstract class AbstractWhereClause<DBI extends YFCEntity<? super DBI>> {
    
    /**
     * DB type the where clause is built for.
     *
     */
    public enum DBType {
        /**
         * Clauses of this type answer getCassandraWhereClause.
         */
        CASSANDRA,
        /**
         * Clauses of this type answer getRelationalWhereClause.
         */
        RELATIONAL,
        /**
         * Used by CassandraAndRelationalWhereClause, which forwards every condition to both
         * clauses.
         */
        BOTH;
    }
    
    /**
     * Set once in the constructor and never changed by the code here.
     */
    protected DBType dbType;
    
    /**
     * abstract constructor 
     * @param dbType {@link DBType}
     */
    protected AbstractWhereClause(DBType dbType) {
        // Subclasses pass a fixed type; a null here is stored as is and returned from getDBType.
        this.dbType = dbType;
    }
    
    /**
     * Get the db type 
     * @return {@link DBType}
     */
    public DBType getDBType() {
        // Callers can check this to see which of the two getters below carries the conditions.
        return dbType;
    }
    
    /**
     * Get the Cassandra where clause 
     * @return {@link CassandraWhereClause}
     */
    public abstract CassandraWhereClause<DBI> getCassandraWhereClause();
    
    /**
     * Get the relational where clause 
     * @return {@link RelationalWhereClause}
     */
    public abstract RelationalWhereClause<DBI> getRelationalWhereClause();
    
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereEquals(String commonName, String value){
        // The where methods only delegate to the and methods, so a call chain reads whereEquals(a,
        // x).andEquals(b, y) and every condition is combined with AND.
        return andEquals(commonName, value);
    }
    
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereEquals(String commonName, int value){
        // Each numeric overload delegates to the andEquals of the same type, keeping int, long and
        // double distinct for the store.
        return andEquals(commonName, value);
    }
    
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereEquals(String commonName, double value){
        // A double is compared by exact equality in the underlying clause, so rounded values may
        // match nothing.
        return andEquals(commonName, value);
    }
    
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereEquals(String commonName, long value){
        // long is kept separate from int so large values are not narrowed.
        return andEquals(commonName, value);
    }
   
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereEquals(String commonName, YTimestamp value){
        // Timestamp and date overloads stay separate so each store can bind its own column type.
        return andEquals(commonName, value);
    }
   
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereEquals(String commonName, YDate value){
        // Same delegation as the other whereEquals overloads; a null YDate still picks this
        // overload only when cast.
        return andEquals(commonName, value);
    }

    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThan(String commonName, String value){
        // A String comparison orders by the store's string ordering, not by numeric value.
        return andGreaterThan(commonName, value);
    }
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThan(String commonName, int value){
        // Delegates to andGreaterThan; the where prefix adds no behavior.
        return andGreaterThan(commonName, value);
    }
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThan(String commonName, double value){
        // Delegates to andGreaterThan with the double kept unconverted.
        return andGreaterThan(commonName, value);
    }
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThan(String commonName, long value){
        // Delegates to andGreaterThan with the long kept unconverted.
        return andGreaterThan(commonName, value);
    }
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThan(String commonName, YTimestamp value){
        // Delegates to andGreaterThan for timestamp columns.
        return andGreaterThan(commonName, value);
    }
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThan(String commonName, YDate value){
        // Delegates to andGreaterThan for date columns.
        return andGreaterThan(commonName, value);
    }

    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThanEqual(String commonName, String value){
        // Inclusive lower bound; pair with whereLessThan or whereLessThanEqual to form a range.
        return andGreaterThanEqual(commonName, value);
    }
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThanEqual(String commonName, int value){
        // Delegates to andGreaterThanEqual.
        return andGreaterThanEqual(commonName, value);
    }
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThanEqual(String commonName, double value){
        // Delegates to andGreaterThanEqual.
        return andGreaterThanEqual(commonName, value);
    }

    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThanEqual(String commonName, long value){
        // Delegates to andGreaterThanEqual.
        return andGreaterThanEqual(commonName, value);
    }

    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThanEqual(String commonName, YTimestamp value){
        // Delegates to andGreaterThanEqual.
        return andGreaterThanEqual(commonName, value);
    }

    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereGreaterThanEqual(String commonName, YDate value){
        // Delegates to andGreaterThanEqual.
        return andGreaterThanEqual(commonName, value);
    }
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThan(String commonName, String value){
        // Exclusive upper bound; with whereGreaterThanEqual this gives a half-open range.
        return andLessThan(commonName, value);
    }
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThan(String commonName, int value){
        // Delegates to andLessThan.
        return andLessThan(commonName, value);
    }
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThan(String commonName, double value){
        // Delegates to andLessThan.
        return andLessThan(commonName, value);
    }
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThan(String commonName, long value){
        // Delegates to andLessThan.
        return andLessThan(commonName, value);
    }
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThan(String commonName, YTimestamp value){
        // Delegates to andLessThan.
        return andLessThan(commonName, value);
    }
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThan(String commonName , YDate value){
        // Delegates to andLessThan.
        return andLessThan(commonName, value);
    }

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThanEqual(String commonName, String value){
        // Inclusive upper bound; delegates to andLessThanEqual.
        return andLessThanEqual(commonName, value);
    }
    
    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThanEqual(String commonName, int value){
        // Delegates to andLessThanEqual.
        return andLessThanEqual(commonName, value);
    }
    
    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThanEqual(String commonName, double value){
        // Delegates to andLessThanEqual.
        return andLessThanEqual(commonName, value);
    }

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThanEqual(String commonName, long value){
        // Delegates to andLessThanEqual.
        return andLessThanEqual(commonName, value);
    }

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThanEqual(String commonName, YTimestamp value){
        // Delegates to andLessThanEqual.
        return andLessThanEqual(commonName, value);
    }

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public AbstractWhereClause<DBI> whereLessThanEqual(String commonName, YDate value){
        // Delegates to andLessThanEqual.
        return andLessThanEqual(commonName, value);
    }
        
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andEquals(String commonName, String value);
    
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andEquals(String commonName, int value);
        
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andEquals(String commonName, double value);
    
    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andEquals(String commonName, long value);

    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andEquals(String commonName, YTimestamp value);

    /**
     * where(expr = 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andEquals(String commonName, YDate value);
    


    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThan(String commonName, String value);
        
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThan(String commonName, int value);
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThan(String commonName, double value);
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThan(String commonName, long value);
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThan(String commonName, YTimestamp value);
    
    /**
     * where(expr > 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThan(String commonName, YDate value);

    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, String value);
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, int value);
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, double value);
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, long value);
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, YTimestamp value);
    
    /**
     * where(expr >= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andGreaterThanEqual(String commonName, YDate value);

    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThan(String commonName, String value);
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThan(String commonName, int value);
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThan(String commonName, double value);
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThan(String commonName, long value);
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThan(String commonName, YTimestamp value);
    
    /**
     * where(expr < 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThan(String commonName , YDate value);

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThanEqual(String commonName, String value);
    
    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThanEqual(String commonName, int value);
    
    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThanEqual(String commonName, double value);

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThanEqual(String commonName, long value);

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThanEqual(String commonName, YTimestamp value);

    /**
     * where(expr <= 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andLessThanEqual(String commonName, YDate value);
    
    /**
     * where(expr in ('x', 'y')) equivalent method
     * 
     * @param  commonName common field name
     * @param colValues values
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andIn(String commonName, Collection<String> colValues);

    /**
     * where(expr <> 'x') equivalent method
     * 
     * @param  commonName common field name
     * @param value value
     * @return {@link AbstractWhereClause}
     */
    public abstract AbstractWhereClause<DBI> andNotEqualTo(String commonName, String value);
}
