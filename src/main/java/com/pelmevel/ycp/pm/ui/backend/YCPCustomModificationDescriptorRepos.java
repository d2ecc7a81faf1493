package com.pelmevel.ycp.pm.ui.backend;

import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The modification levels (ORDER, SHIPMENT, ...) custom modification types can be defined at:
 * each with its process type and a prototype of its entity.
 */
public class YCPCustomModificationDescriptorRepos {

	/**
	 * Copy-on-write, with no duplicate check: registering a level twice lists it twice.
	 */
	private static final List<ModLevelDescriptor> descriptors = new CopyOnWriteArrayList<ModLevelDescriptor>();

	/**
	 * One modification level.
	 */
	public static class ModLevelDescriptor {

		private final String modLevel;
		private final String processType;
		private final YFCEntity<?> entity;

		/**
		 * The level, its base process type and a prototype of its entity.
		 */
		public ModLevelDescriptor(String modLevel, String processType, YFCEntity<?> entity) {
			this.modLevel = modLevel;
			this.processType = processType;
			this.entity = entity;
		}

		/** The modification level. */
		public String getModLevel() {
			return modLevel;
		}

		/** The base process type. */
		public String getProcessType() {
			return processType;
		}

		/** The prototype of the level's entity. */
		public YFCEntity<?> getEntity() {
			return entity;
		}
	}

	/**
	 * Registers a modification level.
	 */
	public static void addModLevelDescriptor(ModLevelDescriptor descriptor) {
		descriptors.add(descriptor);
	}

	/**
	 * The levels of a process type, in the order registered.
	 */
	public static List<ModLevelDescriptor> getModLevelDescriptors(String processType) {
		List<ModLevelDescriptor> l = new ArrayList<ModLevelDescriptor>();
		for (ModLevelDescriptor d : descriptors) {
			// A descriptor with a null process type throws NullPointerException here. A null
			// argument matches nothing. The result is a new list, empty when no level matches.
			if (d.getProcessType().equals(processType)) {
				l.add(d);
			}
		}
		return l;
	}
}
