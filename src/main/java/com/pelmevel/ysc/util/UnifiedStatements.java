/*
 * Decides which data store a query on an entity class should target and returns the matching
 * where-clause builder. When CassandraInitializer.useCassandra() is false, both dbTypeForRead and
 * dbTypeForWrite return RELATIONAL. Otherwise DataStoreDeterminer decides, keyed by the relational
 * table name that SchemaUtils gives for the class.
 */
package com.pelmevel.ysc.util;

import com.ibm.sterling.afc.cassandra.CassandraInitializer;
import com.ibm.sterling.afc.cassandra.meta.SchemaUtils;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.ysc.util.AbstractWhereClause.DBType;

public class UnifiedStatements
{
  /**
   * Only a CASSANDRA result produces a Cassandra clause. Any other type, BOTH included, produces a
   * relational clause.
   */
  public static <DBI extends YFCEntity<? super DBI>> AbstractWhereClause<DBI> forReadFrom(YFSContext ctx, Class<DBI> clazz, boolean bEventuallyWrite)
  {
    return (dbTypeForRead(ctx, clazz, bEventuallyWrite) == DBType.CASSANDRA) ?
        (CassandraStatements.on(clazz)) :
        (new RelationalWhereClause<DBI>(YFCEntityDBHome.lookupDBHome(SchemaUtils.getTableDef(clazz).getRelationalTableName())));
  }

  public static <DBI extends YFCEntity<? super DBI>> AbstractWhereClause<DBI> forWriteTo(YFSContext ctx, Class<DBI> clazz)
  {
    return forWriteTo(ctx, clazz, true);
  }

  /**
   * BOTH wraps a Cassandra clause and a relational clause together, CASSANDRA returns the
   * Cassandra clause alone, and anything else returns a relational clause. bAppendWhere only
   * reaches the relational builder.
   */
  public static <DBI extends YFCEntity<? super DBI>> AbstractWhereClause<DBI> forWriteTo(YFSContext ctx, Class<DBI> clazz, boolean bAppendWhere)
  {
    DBType dbType = dbTypeForWrite(ctx, clazz);
    return (dbType == DBType.BOTH) ?
        (new CassandraAndRelationalWhereClause<DBI>(
            CassandraStatements.on(clazz),
            new RelationalWhereClause<DBI>(YFCEntityDBHome.lookupDBHome(SchemaUtils.getTableDef(clazz).getRelationalTableName()), bAppendWhere))) :
        ((dbType == DBType.CASSANDRA) ?
            (CassandraStatements.on(clazz)) :
            (new RelationalWhereClause<DBI>(YFCEntityDBHome.lookupDBHome(SchemaUtils.getTableDef(clazz).getRelationalTableName()), bAppendWhere)));
  }

  public static <DBI extends YFCEntity<? super DBI>> DBType dbTypeForWrite(YFSContext ctx, Class<DBI> clazz)
  {
    return CassandraInitializer.useCassandra() ?
        (DataStoreDeterminer.getDBTypeForWrite(ctx, SchemaUtils.getTableDef(clazz).getRelationalTableName())) :
        (DBType.RELATIONAL);
  }

  /**
   * bEventuallyWrite chooses the read-then-write determination over the read-only one.
   */
  public static <DBI extends YFCEntity<? super DBI>> DBType dbTypeForRead(YFSContext ctx, Class<DBI> clazz, boolean bEventuallyWrite)
  {
    return CassandraInitializer.useCassandra() ?
        (bEventuallyWrite ?
            DataStoreDeterminer.getDBTypeForReadThenWrite(ctx, SchemaUtils.getTableDef(clazz).getRelationalTableName()) :
            DataStoreDeterminer.getDBTypeForReadOnly(ctx, SchemaUtils.getTableDef(clazz).getRelationalTableName())) :
        (DBType.RELATIONAL);
  }
}
