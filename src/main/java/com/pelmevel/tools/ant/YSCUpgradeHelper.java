/*
 * Loads, once per JVM, a picture of how colonies, table types and database pools map to
 * connections. The constructor takes colonies and table types from YSCColonyDbHelper and sorts
 * table types into colony-independent and colony-dependent lists. It also builds a map from colony
 * id plus table type to connection parameters. Finally it reads plt_db_pool through the metadata
 * connection, folding pools that share the same user, schema and URL into one DBPool. The getters
 * return these collections as they are, so callers share and can change this state.
 */
package com.pelmevel.tools.ant;

import com.pelmevel.shared.ysc.util.YSCColonyDbHelper;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YSCUpgradeHelper {
	
	/**
	 * Created eagerly during class initialization. An exception from the constructor therefore
	 * shows up as a class-initialization error the first time this class is used.
	 */
	private static YSCUpgradeHelper _instance = new YSCUpgradeHelper();
	
	private List<String> _tableTypes  = new ArrayList<String>();
	private List<YSCColonyDbHelper.Colony> _colonies = new ArrayList<YSCColonyDbHelper.Colony>();
	private List<String> colIndTableTypes = new ArrayList<String>();
	private List<String> colDepTableTypes = new ArrayList<String>();
	private Map<String, YSCColonyDbHelper.ConnectionParams> colonyPoolconfig = new HashMap<String, YSCColonyDbHelper.ConnectionParams>(); 
	private Connection metadataConnection = null; 
	private List<DBPool> dbPoolList;
	
	public static YSCUpgradeHelper getInstance() {
		return _instance;
	}

	public static void main(String[] args) throws Exception {
		getInstance();
	}
	
	/**
	 * loadPoolData must run last among these calls because it sets metadataConnection, which its
	 * helper queries use. Any failure is wrapped in a YFCException.
	 */
	protected YSCUpgradeHelper() {
		try {			
			YSCColonyDbHelper dbHelper = YSCColonyDbHelper.getInstance();
			_tableTypes = dbHelper.getTableTypeList();
			_colonies = dbHelper.getColonyList();
			prepareColonyIndTabTypes(dbHelper);
			prepareColonyPoolConfigParams(dbHelper);
			loadPoolData(dbHelper);
			
		} catch (SQLException sqex) {
			// SQL failures abort construction, as does any other exception.
			throw new YFCException(sqex); 
	
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}
	
	/**
	 * Each pool row becomes a DBPool whose table types and colonies are filled before the
	 * duplicate check, so a duplicate's data can be merged into the pool kept earlier. dbPoolList
	 * is replaced on every call.
	 */
	private void loadPoolData(YSCColonyDbHelper dbHelper) throws SQLException {
		metadataConnection = dbHelper.getMetadataConnection();
		Statement stmt = metadataConnection.createStatement();
		ResultSet rs = null;
		dbPoolList = new ArrayList<DBPool>();
		try {
			StringBuffer sql = new StringBuffer("select pool_id, pool_config from plt_db_pool");
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				String poolId = rs.getString(1);
				String poolConfig = rs.getString(2);
				DBPool dbPool = new DBPool(poolId, poolConfig);
				loadPoolTableTypes(dbPool);
				// For example, if P1 and P2 both summarize to "u@s@U", P2's table types and
				// colonies are added to P1 and P2 is dropped, so getDbPool("P2") later returns
				// null.
				if (!existsPoolWithSameConnectionParams(dbPool)) {
					dbPoolList.add(dbPool);
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	/**
	 * Scans the kept pools in insertion order and merges into the first one with an equal summary.
	 * Because of this side effect, the caller must discard dbPool when the result is true.
	 */
	private boolean existsPoolWithSameConnectionParams(DBPool dbPool) {
		if (dbPoolList.size() > 0) {
			Iterator i = dbPoolList.iterator();
			while (i.hasNext()) {
				DBPool pool1 = (DBPool)i.next();
				if (YFCCommon.equals(pool1.getPoolConfig(), dbPool.getPoolConfig())) {
					Iterator tableType = dbPool.getTableTypes().iterator();
					while (tableType.hasNext()) {
						pool1.addTableType((String)tableType.next());
					}
					Iterator colony = dbPool.getColonies().iterator();
					while (colony.hasNext()) {
						pool1.addColony((String)colony.next());
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs one query per pool, plus one colony lookup for each colony-pool row returned. Repeated
	 * table types or colonies are ignored by the add methods.
	 */
	private void loadPoolTableTypes(DBPool dbPool) throws SQLException {
		PreparedStatement stmt = metadataConnection.prepareStatement("select colony_key, table_type from plt_db_colony_pool where pool_id=?");
		ResultSet rs = null;
		try {
			stmt.setString(1, dbPool.getPooldId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				String sTableType = rs.getString(2);
				String sColonyKey = rs.getString(1);
				dbPool.addTableType(sTableType);
				loadPoolColony(dbPool, sColonyKey);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	private void loadPoolColony(DBPool dbPool, String colonyKey) throws SQLException {
		PreparedStatement stmt = metadataConnection.prepareStatement("select colony_id from plt_db_colony where db_colony_key=?");
		ResultSet rs = null;
		try {
			stmt.setString(1, colonyKey);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String colonyId = rs.getString(1);
				dbPool.addColony(colonyId);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}
	
	/**
	 * A table type of a colony is independent only if every other colony that has the same table
	 * type has connection params with the same toString. For example, if type T is on A and B with
	 * connection x and on C with connection y, T goes to the dependent list. If only one colony
	 * has T, T is independent.
	 */
	private void prepareColonyIndTabTypes(YSCColonyDbHelper dbHelper){
		for( YSCColonyDbHelper.Colony colony1 : dbHelper.getColonyList()){
			boolean colonyInd = true;
			for(YSCColonyDbHelper.TableType tt1 : colony1.getTableTypes()){
				YSCColonyDbHelper.ConnectionParams cp1 = tt1.getConnectionParam();
		    	for( YSCColonyDbHelper.Colony colony2 : dbHelper.getColonyList()){
		    		for(YSCColonyDbHelper.TableType tt2 : colony2.getTableTypes()){
		    			if(!YFCCommon.equals(colony1.getColonyId(),colony2.getColonyId())){
		    			    if(YFCCommon.equals(tt2.getTableType(),tt1.getTableType())){
		    			    	YSCColonyDbHelper.ConnectionParams cp2 = tt2.getConnectionParam();
		    			    	if(!YFCCommon.equals(cp1.toString(),cp2.toString()))
		    			    		colonyInd = false;
		    			    }
		    			}
		    		}
		    	}
		    	if(colonyInd){
		    		if(!colIndTableTypes.contains(tt1.getTableType()))
		    			colIndTableTypes.add(tt1.getTableType());
		    	}
		    	else{
		    		if(!colDepTableTypes.contains(tt1.getTableType()))
		    		    colDepTableTypes.add(tt1.getTableType());
		    	}
		    	// The flag is shared across all table types of colony1, so it must be reset before
		    	// the next one.
		    	colonyInd = true;
	    	}
	    }
	}
	
	/**
	 * Keys join colony id and table type with no separator; if two pairs produce the same key, the
	 * later one overwrites the earlier.
	 */
	private void prepareColonyPoolConfigParams(YSCColonyDbHelper dbHelper){
		List oColonies = dbHelper.getColonyList();
	    Iterator iter = oColonies.iterator();
	    while (iter.hasNext()) {						
	    	YSCColonyDbHelper.Colony oColony = (YSCColonyDbHelper.Colony) iter.next();
	    	List<YSCColonyDbHelper.TableType> tableTypes = oColony.getTableTypes();
	    	for(YSCColonyDbHelper.TableType tt : tableTypes){
	    		YSCColonyDbHelper.ConnectionParams cp = tt.getConnectionParam();
	    		colonyPoolconfig.put(oColony.getColonyId()+tt.getTableType(),cp);
	    	}
	    }
	}
	
	public static class DBPool {
		String poolId;
		String poolConfig;
		List<String> tableTypes = new ArrayList<String>();
		List<String> colonies = new ArrayList<String>();
		
		/**
		 * Reads the param children of the pool_config XML as name and value pairs. Driver and
		 * password are read but are not used in the summary.
		 */
		public DBPool(String poolId, String poolconfig) {
			this.poolId = poolId;
			YFCDocument ydoc = YFCDocument.getDocumentFor(poolconfig);
			String driver = null;
			String url = null;
			String user = null;
			String password = null;
			String schema = null;
			for (YFCElement paramElem: ydoc.getDocumentElement().getChildren("param")) {
				if(YFCObject.equals(paramElem.getAttribute("name"), "url")) {
					url = paramElem.getAttribute("value");
					continue;
				}
				if(YFCObject.equals(paramElem.getAttribute("name"), "user")) {
					user = paramElem.getAttribute("value");
					continue;
				}
				if(YFCObject.equals(paramElem.getAttribute("name"), "password")) {
					password = paramElem.getAttribute("value");
					continue;
				}
				if(YFCObject.equals(paramElem.getAttribute("name"), "driver")) {
					driver = paramElem.getAttribute("value");
					continue;
				}
				if(YFCObject.equals(paramElem.getAttribute("name"), "schema")) {
					schema = paramElem.getAttribute("value");
					continue;
				}
			}
			// The summary joins user, schema and URL with "@", so pools that differ only in driver
			// or password count as equal. A missing param appears as the text "null", for example
			// "null@S@U".
			this.poolConfig = user + "@" + schema + "@" + url;
		}
		
		public String getPooldId() {
			return poolId;
		}
		
		public String getPoolConfig() {
			return poolConfig;
		}
		
		public List<String> getTableTypes() {
			return tableTypes;
		}
		
		/**
		 * List-based checks keep insertion order and cost a linear scan on each add.
		 */
		public void addTableType(String tableType) {
			if (!tableTypes.contains(tableType)) {
				tableTypes.add(tableType);
			}
		}
		
		public List<String> getColonies() {
			return colonies;
		}
		
		public void addColony(String colony) {
			if (!colonies.contains(colony)) {
				colonies.add(colony);
			}
		}
	}
	
	public List<YSCColonyDbHelper.Colony> getColonyList(){
		return _colonies;
	}

	public List<String> getTableTypes() {
		return _tableTypes;
	}
	
	public List<String> getColonyIndTableTypes() {
		return colIndTableTypes;
	}
	
	public List<String> getColonyDepTableTypes() {
		return colDepTableTypes;
	}
	
	public Map<String, YSCColonyDbHelper.ConnectionParams> getColonyConfigParams(){
		return colonyPoolconfig;
	}
	
	public List<DBPool> getDbPoolList() {
		return dbPoolList;
	}
	
	/**
	 * Returns the first pool with an equal id, or null if none matches, including a pool that was
	 * merged into another during loading.
	 */
	public DBPool getDbPool(String poolId) {
		for (DBPool dbPool: dbPoolList) {
			if (YFCCommon.equals(dbPool.getPooldId(), poolId)) {
				return dbPool;
			}
		}
		return null;
	}
	
}
