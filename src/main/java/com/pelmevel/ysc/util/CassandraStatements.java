/*
 * Offers a short static entry point that starts a Cassandra where clause bound to the store for an
 * entity class.
 */
package com.pelmevel.ysc.util;

import com.ibm.sterling.afc.cassandra.CassandraStore;
import com.pelmevel.yfc.dblayer.YFCEntity;

public class CassandraStatements {
    public static <DBI extends YFCEntity<? super DBI>> CassandraWhereClause<DBI> on(Class<DBI> clazz){
        return new CassandraWhereClause<DBI>(CassandraStore.access(clazz));
    }

}
