/*
 * Holds one endpoint for each data store and picks one by DBType, given either directly or read
 * from a where clause, so callers get the Cassandra, relational or dual-store endpoint to match
 * the clause.
 */
package com.pelmevel.ysc.util;

abstract public class Endpoints<ENDPOINT extends Endpoint> {

    private ENDPOINT CASSANDRA_ENDPOINT = null;
    private ENDPOINT RELATIONAL_ENDPOINT = null;
    private ENDPOINT BOTH_ENDPOINT = null;

    protected Endpoints(ENDPOINT cassandra, ENDPOINT relational, ENDPOINT both) {
        this.CASSANDRA_ENDPOINT = cassandra;
        this.RELATIONAL_ENDPOINT = relational;
        this.BOTH_ENDPOINT = both;
    }

    protected ENDPOINT getEndpoint(AbstractWhereClause<?> aqb) {
        return getEndpoint(aqb.getDBType());
    }

    protected ENDPOINT getEndpoint(AbstractWhereClause.DBType dbType) {
        switch (dbType) {
            case CASSANDRA:
                return CASSANDRA_ENDPOINT;
            case RELATIONAL:
                return RELATIONAL_ENDPOINT;
            case BOTH:
                return BOTH_ENDPOINT;
            // Any other DBType falls back to the relational endpoint, while a null dbType throws a
            // NullPointerException at the switch.
            default:
                return RELATIONAL_ENDPOINT;
        }
    }

}
