package com.pelmevel.shared.ysc.struct;

import com.pelmevel.yfc.date.YTimestamp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What one export run (an enterprise at a start time) has already marked as exported, so that
 * each marking is done once per run: the enterprise's configuration changes, and the deletes of
 * each master table.
 */
public class YSCChangeDataExportStruct {

	private static final Map<String, YSCChangeDataExportStruct> STRUCTS = new ConcurrentHashMap<String, YSCChangeDataExportStruct>();

	private boolean configMarked;
	private final Set<String> masterDeleteMarked = new HashSet<String>();

	/**
	 * The struct of the enterprise's run started at the time, made on first use.
	 */
	public static YSCChangeDataExportStruct getStruct(String sEnterpriseCode, YTimestamp startTime) {
		// The key is the enterprise and the start time in milliseconds, for example "ENT1|1000".
		// Every run with a null start time shares the key "ENT1|".
		return STRUCTS.computeIfAbsent(sEnterpriseCode + "|" + (startTime == null ? "" : startTime.getTime()),
				k -> new YSCChangeDataExportStruct());
	}

	/**
	 * Tells whether the configuration changes were already marked in this run, and records that
	 * they now are.
	 */
	public synchronized boolean getAndSetConfigMarked() {
		// The method is synchronized so that two threads of one run cannot both get false.
		boolean was = configMarked;
		configMarked = true;
		return was;
	}

	/**
	 * Tells whether the deletes of the master table were already marked in this run, and
	 * records that they now are.
	 */
	public synchronized boolean getAndSetMasterDeleteMarked(String sTableName) {
		// Set.add returns false for a table already present, so only the first call per table
		// returns false.
		return !masterDeleteMarked.add(sTableName);
	}
}
