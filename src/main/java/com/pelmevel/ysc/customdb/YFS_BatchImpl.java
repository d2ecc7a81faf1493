/*
 * Extends the generated batch record to add derived attributes when the batch is turned into XML,
 * and to build a printable count-sheet list from its tasks. getXML first lets the superclass build
 * the element, then fills in the node, activity group and status description. It optionally
 * reorders count tasks, and builds, sorts and re-emits PrintCountSheetList/PrintItem rows with
 * blank separator rows. The inner comparators set the row order, and a system property chooses
 * between location order and source sort sequence. Other members handle extension-point keys, task
 * lookup, reads at a relaxed isolation level and lazily computed remaining minutes.
 */
package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Batch;
import com.pelmevel.shared.dbi.YFS_Common_Code;
import com.pelmevel.shared.dbi.YFS_Task;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ysc.struct.YSCBatchKeyMapStruct;
import com.pelmevel.shared.ysc.struct.YSCEffortCalculationStruct;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.ycp.customdb.YFS_Ship_NodeCustomDBHome;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.common.YFSRuleManager;
import com.pelmevel.yfs.core.YFSSystem;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adds XML shaping, task lookup and extension hooks on top of YFS_Batch, using the database
 * context as a YFSContext throughout.
 */
public class YFS_BatchImpl extends YFS_Batch {

	/**
	 * Debug logger for the task-sorting, print-list and status-lookup steps.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YFS_TaskImpl.class);

	/**
	 * Set from a system property at the start of each getXML call. It is only ever set to true, so
	 * once set it stays true for the life of this instance.
	 */
	private boolean bIsBatchCountTaskSort = false;

	/**
	 * Turns on location-based sorting only when the property value equals "Y"; any other value, or
	 * none, leaves the flag as it was.
	 */
	private void setIsBatchCountTaskSort() {
		String svalue = YFSSystem.getProperty("yfs.printCountSheet.OrderByLocation");
		if (YFCObject.equals(svalue, "Y")) {
			bIsBatchCountTaskSort = true;
		}
	}

	/**
	 * Starts from four key attributes, then lets the registered extensions add to the map through
	 * the struct. The map returned is whatever the struct holds after the extensions run, so an
	 * extension may add entries or replace the map.
	 */
	public java.util.Map getKeyBuf() {
		java.util.Map oMap = new java.util.HashMap();
		oMap.put("TaskType", getTask_Type());
		oMap.put("OrganizationCode", getOrganization_Code());
		oMap.put("Status", getStatus());
		oMap.put("ActivityGroupId", getTaskType().getActivity_Group_Id());

		YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
		YSCBatchKeyMapStruct oStruct = new YSCBatchKeyMapStruct();
		oStruct.setKeyMap(oMap);
		oStruct.setBatch(this);
		epr.invokeExtensions(getContext(), "com.pelmevel.ysc.ep.addAttributeToBatchPkeyMapEP", oStruct);
		return oStruct.getKeyMap();
	}

	/**
	 * The template drives every optional step: Node and ActivityGroupId are added only when the
	 * template asks for them, and the print list only when it asks for both PrintCountSheetList
	 * and Tasks/Task/CurrentInventoryList.
	 */
	public YFCElement getXML(YFCDocument doc, YFCElement template, String sElementName) {

		boolean printListElementRequired = false;
		boolean currentInvListPassed = false;
		YFCElement root = super.getXML(doc, template, sElementName);

		// Must run before the sort checks below, because both the task sort and the print-list
		// sort read the flag it sets.
		setIsBatchCountTaskSort();

		if (template.hasAttribute("Node")) {
			root.setAttribute("Node", YFS_Ship_NodeCustomDBHome.getNodeFromOrganization((YFSContext) getDBContext(),
					getOrganization_Code()));
		}
		if (template.hasAttribute("ActivityGroupId")) {
			root.setAttribute("ActivityGroupId", getTaskType().getActivity_Group_Id());
		}
		setBatchStatusDesc(template, root);

		// Sort the task by SourceLocationId, LPN, ItemId
		if (bIsBatchCountTaskSort) {
			// Tasks are reordered only for batches whose task type is in the COUNT activity group,
			// and only when the property is on.
			if (YFCObject.equals(getTaskType().getActivity_Group_Id(), "COUNT")) {
				cat.debug("Sorting the count batch:");
				YFCElement tasksElem = root.getChildElement("Tasks");
				if (tasksElem != null) {
					YFCNodeList taskListElem = (YFCNodeList) tasksElem.getElementsByTagName("Task");
					if (taskListElem != null && taskListElem.getLength() > 0) {
						// first add everything into an ArrayList

						ArrayList tempNodeList = new ArrayList<>();
						for (int i = 0; i < taskListElem.getLength(); i++) {
							tempNodeList.add(taskListElem.item(i));
						}
						// We can't directly sort the NodeList because its
						// control is with the Element
						// So remove them all from the element
						for (int j = 0; j < taskListElem.getLength(); j++) {
							tasksElem.removeChild((YFCNode) taskListElem.item(j));
						}

						// sort the ArrayList using custom Comparator class
						Collections.sort(tempNodeList, new CountTaskComparator());

						// now add back to the Tasks element
						for (int k = 0; k < tempNodeList.size(); k++) {
							tasksElem.appendChild((YFCNode) tempNodeList.get(k));
						}
					}
				}
			}
		}

		// check if input has PrintCountSheList and if the Tasks is
		// also existing and if currentinvlist in Task is existing

	
		
		YFCElement printCountSheetListTemplate = (YFCElement) template.getChildElement("PrintCountSheetList");
		// Detects the template requesting PrintCountSheetList; together with the
		// CurrentInventoryList check below, this decides whether the print list is built.
		if (printCountSheetListTemplate != null) {
			printListElementRequired = true;
		}

		YFCElement tempTasksElem = (YFCElement) template.getChildElement("Tasks");
		if (tempTasksElem != null) {
			YFCElement tempTaskElem = (YFCElement) tempTasksElem.getChildElement("Task");
			if (tempTaskElem != null && tempTaskElem.getChildElement("CurrentInventoryList") != null) {
				currentInvListPassed = true;
			}

		}

		// check out if there is PrintCountSheetList
		if (currentInvListPassed && printListElementRequired) {
			cat.debug("Sorting the count batch and constructing PrintCountSheetList");

			// Appends one PrintItem per ItemInventoryDetail for each task. A task with no
			// LocationInventory still gets one row, built from its Inventory element.
			YFCElement printList = (YFCElement) root.createChild("PrintCountSheetList");
			YFCElement tasksElem = (YFCElement) root.getElementsByTagName("Tasks").item(0);
			YFCNodeList taskElems = (YFCNodeList) tasksElem.getElementsByTagName("Task");

			for (int i = 0; i < taskElems.getLength(); i++) {
				YFCElement taskElem = (YFCElement) taskElems.item(i);

				// Tasks/Task/CurrentInventoryList/NodeInventory/LocationInventoryList/LocationInventory
				YFCElement cilElem = (YFCElement) taskElem.getElementsByTagName("CurrentInventoryList").item(0);
				// These lookups take item(0) straight away, so each task is expected to hold the
				// full CurrentInventoryList/NodeInventory/LocationInventoryList chain.
				YFCElement nodeinvElem = (YFCElement) cilElem.getElementsByTagName("NodeInventory").item(0);
				YFCElement locinvlistElem = (YFCElement) nodeinvElem.getElementsByTagName("LocationInventoryList")
						.item(0);

				YFCNodeList locinvElems = locinvlistElem.getElementsByTagName("LocationInventory");

				for (int j = 0; j < locinvElems.getLength(); j++) {
					YFCElement locinvElem = (YFCElement) locinvElems.item(j);
					YFCElement invitemElem = (YFCElement) locinvElem.getElementsByTagName("InventoryItem").item(0);
					YFCElement itemElem = (YFCElement) invitemElem.getElementsByTagName("Item").item(0);
					YFCElement itemprininfoElem = (YFCElement) itemElem.getElementsByTagName("PrimaryInformation")
							.item(0);
					YFCElement iteminvdetlistElem = (YFCElement) locinvElem.getElementsByTagName("ItemInventoryDetailList")
							.item(0);
					YFCNodeList iteminvdetElems = iteminvdetlistElem.getElementsByTagName("ItemInventoryDetail");

					for (int k = 0; k < iteminvdetElems.getLength(); k++) {
						YFCElement iteminvdetElem = (YFCElement) iteminvdetElems.item(k);
						String CaseId = iteminvdetElem.getAttribute("CaseId");
						String PalletId = iteminvdetElem.getAttribute("PalletId");
						String LPN = "";
						// The case id wins over the pallet id. For CaseId "C1" and PalletId "P1"
						// the LPN is "C1"; for CaseId "" and PalletId "P1" it is "P1"; when both
						// are empty the LPN stays empty.
						if (CaseId.length() > 0) {
							LPN = CaseId;
						} else if (PalletId.length() > 0) {
							LPN = PalletId;
						}

						YFCElement printItem = (YFCElement) printList.createChild("PrintItem");
						printItem.setAttribute("SourceLocationId", taskElem.getAttribute("SourceLocationId"));
						printItem.setAttribute("SourceSortSequence", taskElem.getAttribute("SourceSortSequence"));
						printItem.setAttribute("TaskId", taskElem.getAttribute("TaskId"));
						printItem.setAttribute("ItemID", invitemElem.getAttribute("ItemID"));
						printItem.setAttribute("ProductClass", invitemElem.getAttribute("ProductClass"));
						printItem.setAttribute("Quantity", iteminvdetElem.getAttribute("Quantity"));
						printItem.setAttribute("ShortDescription", itemprininfoElem.getAttribute("ShortDescription"));
						printItem.setAttribute("Description", itemprininfoElem.getAttribute("Description"));
						printItem.setAttribute("LPN", LPN);

					}
				}
				// Fallback row for a task with no location inventory. Quantity and LPN are left
				// empty, and the descriptions stay empty unless Inventory/Item/PrimaryInformation
				// is present.
				if (locinvElems.getLength() == 0) {
					YFCElement invElem = (YFCElement) taskElem.getChildElement("Inventory");
					String ItemId = invElem.getAttribute("ItemId");
					String ProductClass = invElem.getAttribute("ProductClass");

					String Description = "";
					String ShortDescription = "";
					if (invElem.getChildElement("Item") != null) {
						YFCElement itemElem = (YFCElement) invElem.getChildElement("Item");
						if (itemElem.getChildElement("PrimaryInformation") != null) {
							YFCElement priInfoElem = (YFCElement) itemElem.getChildElement("PrimaryInformation");
							Description = priInfoElem.getAttribute("Description");
							ShortDescription = priInfoElem.getAttribute("ShortDescription");
						}
					}
					YFCElement printItem = (YFCElement) printList.createChild("PrintItem");
					printItem.setAttribute("SourceLocationId", taskElem.getAttribute("SourceLocationId"));
					printItem.setAttribute("SourceSortSequence", taskElem.getAttribute("SourceSortSequence"));
					printItem.setAttribute("TaskId", taskElem.getAttribute("TaskId"));
					printItem.setAttribute("ItemID", ItemId);
					printItem.setAttribute("ProductClass", ProductClass);
					printItem.setAttribute("Quantity", "");
					printItem.setAttribute("ShortDescription", ShortDescription);
					printItem.setAttribute("Description", Description);
					printItem.setAttribute("LPN", "");
				}
			}
			// Sort the PrintCountSheetList
			if (root != null) {
				YFCElement printCountSheetElem = (YFCElement) root.getChildElement("PrintCountSheetList");
				// Same detach, sort and reattach pattern as the task sort above. The property
				// decides the order: location, LPN and item when it is "Y", otherwise
				// SourceSortSequence.
				YFCNodeList printItemList = (YFCNodeList) printCountSheetElem.getElementsByTagName("PrintItem");
				if (printItemList != null && printItemList.getLength() > 0) {
					// first add everything into an ArrayList

					ArrayList tempNodeList = new ArrayList<>();
					for (int i = 0; i < printItemList.getLength(); i++) {
						tempNodeList.add(printItemList.item(i));
					}
					// We can't directly sort the NodeList because
					// they are owned by YFCDocument
					// So remove them all from the element
					for (int j = 0; j < printItemList.getLength(); j++) {
						printCountSheetElem.removeChild((YFCNode) printItemList.item(j));
					}
					// sort the ArrayList using custom Comparator class
					if (bIsBatchCountTaskSort)
						Collections.sort(tempNodeList, new CountTaskComparator());
					else
						// Sort based on SourceSortSequence
						Collections.sort(tempNodeList, new CountSourceSortTaskComparator());

					// now add back to the PrintCountSheetList element
					for (int k = 0; k < tempNodeList.size(); k++) {
						printCountSheetElem.appendChild((YFCNode) tempNodeList.get(k));
					}
				}
			}

			// Detaches the now-sorted rows a second time so that insertEmptyLines can re-append
			// them in the same order with separators between them.
			if (root != null) {
				ArrayList tempNodeList = new ArrayList<>();
				YFCElement printCountSheetElem = (YFCElement) root.getChildElement("PrintCountSheetList");
				YFCNodeList printItemNodeList = (YFCNodeList) printCountSheetElem.getElementsByTagName("PrintItem");
				if (printItemNodeList != null && printItemNodeList.getLength() > 0) {
					// first add everything into an ArrayList
					for (int i = 0; i < printItemNodeList.getLength(); i++) {
						tempNodeList.add(printItemNodeList.item(i));
					}
					// We can't directly sort the NodeList because
					// they are owned by YFCDocument
					// So remove them all from the element
					for (int j = 0; j < printItemNodeList.getLength(); j++) {
						printCountSheetElem.removeChild((YFCNode) printItemNodeList.item(j));
					}
				}
				// Called even when no rows were collected; an empty list simply appends nothing.
				insertEmptyLines(tempNodeList, printCountSheetElem);
			}

		}
		return root;

	}

	/**
	 * Re-appends the rows in list order and adds a blank PrintItem wherever SourceLocationId
	 * changes from the previous row. For locations A, A, B, the result is A, A, blank, B. It
	 * expects the list to be already grouped by location.
	 */
	private void insertEmptyLines(ArrayList tempNodeList, YFCElement printCountSheetElem) {
		String tempLocation = "";
		for (int j = 0; j < tempNodeList.size(); j++) {
			YFCElement printItemElem = (YFCElement) tempNodeList.get(j);
			if (j == 0) {
				// The first row has no predecessor, so it is appended without a separator and
				// seeds the location being tracked.
				printCountSheetElem.appendChild((YFCNode) tempNodeList.get(j));
				tempLocation = printItemElem.getAttribute("SourceLocationId");
			} else {
				if (!tempLocation.equals(printItemElem.getAttribute("SourceLocationId"))) {

					// The blank row is appended before the current row, which places it between
					// the two location groups. It has no TaskId or SourceSortSequence attributes.
					YFCElement emptyPrintItem = (YFCElement) printCountSheetElem.createChild("PrintItem");
					emptyPrintItem.setAttribute("SourceLocationId", "");
					emptyPrintItem.setAttribute("ItemID", "");
					emptyPrintItem.setAttribute("ProductClass", "");
					emptyPrintItem.setAttribute("Quantity", "");
					emptyPrintItem.setAttribute("ShortDescription", "");
					emptyPrintItem.setAttribute("Description", "");
					emptyPrintItem.setAttribute("LPN", "");

				}
				tempLocation = printItemElem.getAttribute("SourceLocationId");
				printCountSheetElem.appendChild((YFCNode) printItemElem);
			}
		}
	}

	/**
	 * Runs when there is no template or the template asks for BatchStatusDesc. The first
	 * BATCH_STATUS common code whose value equals the batch status supplies the short description.
	 * If no code matches, the attribute is not set.
	 */
	private void setBatchStatusDesc(YFCElement template, YFCElement root) {
		if ((template==null)|| (template.hasAttribute("BatchStatusDesc"))){
			List colCommonCode = YFSRuleManager.getCommonCodeList((YFSContext) getDBContext(), "BATCH_STATUS", null);
			if (colCommonCode.size() > 0) {
				java.util.Iterator i = colCommonCode.iterator();
				while (i.hasNext()) {
					YFS_Common_Code oCommonCode = (YFS_Common_Code) i.next();
					if (YFCCommon.equals(oCommonCode.getCode_Value(), getStatus())) {
						root.setAttribute("BatchStatusDesc", oCommonCode.getCode_Short_Description());
						// Stops at the first match, so if code values repeat, the earlier entry in
						// the list wins.
						return;
					} else {
						cat.debug("CodeValue:" + oCommonCode.getCode_Value() + ":DBValue:" + getStatus());
					}
				}
			}
		}
	}

	/**
	 * Orders elements by SourceLocationId, LPN and ItemID.
	 */
	class CountTaskComparator implements Comparator {
		/**
		 * Each of the three fields goes through YFCUtils.RPAD with width 40. The fields are then
		 * joined in the order location, LPN, item, and the joined key is compared with
		 * YFCUtils.compareStrings, so location is compared first.
		 */
		public int compare(Object first, Object second) {
			String sLoc1 = "";
			String sLPN1 = "";
			String sItem1 = "";
			String sortKey1 = "";

			String sLoc2 = "";
			String sLPN2 = "";
			String sItem2 = "";
			String sortKey2 = "";
			YFCElement inputElem1;
			YFCElement inputElem2;

			inputElem1 = (YFCElement) first;
			inputElem2 = (YFCElement) second;

			if (inputElem1 != null && inputElem2 != null) {
				sLoc1 = inputElem1.getAttribute("SourceLocationId");
				sLoc1 = YFCUtils.RPAD(sLoc1, 40);

				sLPN1 = inputElem1.getAttribute("LPN");
				sLPN1 = YFCUtils.RPAD(sLPN1, 40);

				sItem1 = inputElem1.getAttribute("ItemID");
				sItem1 = YFCUtils.RPAD(sItem1, 40);

				sortKey1 = sLoc1 + sLPN1 + sItem1;

				sLoc2 = inputElem2.getAttribute("SourceLocationId");
				sLoc2 = YFCUtils.RPAD(sLoc2, 40);

				sLPN2 = inputElem2.getAttribute("LPN");
				sLPN2 = YFCUtils.RPAD(sLPN2, 40);

				sItem2 = inputElem2.getAttribute("ItemID");
				sItem2 = YFCUtils.RPAD(sItem2, 40);

				sortKey2 = sLoc2 + sLPN2 + sItem2;

				if (YFCUtils.compareStrings(sortKey1, sortKey2) < 0) {
					return -1;
				} else if (YFCUtils.compareStrings(sortKey1, sortKey2) == 0) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}
	}

	/**
	 * Orders elements by their SourceSortSequence.
	 */
	class CountSourceSortTaskComparator implements Comparator {
		public int compare(Object first, Object second) {

			YFCElement inputElem1;
			YFCElement inputElem2;

			inputElem1 = (YFCElement) first;
			inputElem2 = (YFCElement) second;

			if (inputElem1 != null && inputElem2 != null) {

				// Compares the values as integers, so a sequence of 10 sorts after 9.
				// Collections.sort is stable, which keeps tied rows in their current order.
				int sort1 = inputElem1.getIntAttribute("SourceSortSequence");
				int sort2 = inputElem2.getIntAttribute("SourceSortSequence");

				// Equal sequences return 0, so the sort keeps their existing order.
				if (sort1 > sort2) {
					return 1;
				} else if (sort1 == sort2) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

	/**
	 * A non-empty task key takes precedence: when it is given, the task id is ignored even if no
	 * task matches the key. The id is used only when the key is void. If both are void, or nothing
	 * matches, the method returns null.
	 */
	public YFS_Task getTaskObject(String sTaskKey, String sTaskId) {
		List taskList = getTaskList();
		java.util.Iterator i = taskList.iterator();
		while (i.hasNext()) {
			YFS_Task o = (YFS_Task) i.next();
			if (!YFCCommon.isVoid(sTaskKey)) {
				if (YFCCommon.equals(o.getTask_Key(), sTaskKey)) {
					return o;
				}
			} else if (!YFCCommon.isVoid(sTaskId)) {
				if (YFCCommon.equals(o.getTask_Id(), sTaskId)) {
					return o;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the batch's tasks under READ_UNCOMMITTED. The previous isolation state is captured
	 * first and restored in the finally block, so the context is reset even if the read throws.
	 */
	public List getTaskListUnCommited() {
		YFSContext ctx = (YFSContext) getDBContext();
		Object level = null;
		try {
			level = ctx.getIsolationLevelState();
			// The constant transactionReadUncommitted is passed as the single element of the int
			// array argument.
			ctx.setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED, new int[] { transactionReadUncommitted });
			return super.getTaskList();
		} finally {
			ctx.resetIsolationLevelState(level);
		}
	}

	/**
	 * Orders elements by SourceSortSequence, SourceLocationId, TaskId, LPN and ItemID.
	 */
	class PrintItemComparator implements Comparator {
		/**
		 * Builds each key as SourceSortSequence, then location, task id, LPN and item. The
		 * sequence is used as read, while the other four fields go through YFCUtils.RPAD with
		 * width 40 before joining. The joined keys are compared with YFCUtils.compareStrings.
		 */
		public int compare(Object first, Object second) {
			String sLoc1 = "";
			String sLPN1 = "";
			String sItem1 = "";
			String sortKey1 = "";
			String sSort1 = "";
			String sTaskId1 = "";

			String sLoc2 = "";
			String sLPN2 = "";
			String sItem2 = "";
			String sortKey2 = "";
			String sSort2 = "";
			String sTaskId2 = "";

			YFCElement inputElem1;
			YFCElement inputElem2;

			inputElem1 = (YFCElement) first;
			inputElem2 = (YFCElement) second;

			if (inputElem1 != null && inputElem2 != null) {
				sLoc1 = inputElem1.getAttribute("SourceLocationId");
				sLoc1 = YFCUtils.RPAD(sLoc1, 40);

				sLPN1 = inputElem1.getAttribute("LPN");
				sLPN1 = YFCUtils.RPAD(sLPN1, 40);

				sItem1 = inputElem1.getAttribute("ItemID");
				sItem1 = YFCUtils.RPAD(sItem1, 40);

				sSort1 = inputElem1.getAttribute("SourceSortSequence");

				sTaskId1 = inputElem1.getAttribute("TaskId");
				sTaskId1 = YFCUtils.RPAD(sTaskId1, 40);

				sortKey1 = sSort1 + sLoc1 + sTaskId1 + sLPN1 + sItem1;

				sLoc2 = inputElem2.getAttribute("SourceLocationId");
				sLoc2 = YFCUtils.RPAD(sLoc2, 40);

				sLPN2 = inputElem2.getAttribute("LPN");
				sLPN2 = YFCUtils.RPAD(sLPN2, 40);

				sItem2 = inputElem2.getAttribute("ItemID");
				sItem2 = YFCUtils.RPAD(sItem2, 40);

				sSort2 = inputElem2.getAttribute("SourceSortSequence");

				sTaskId2 = inputElem2.getAttribute("TaskId");
				sTaskId2 = YFCUtils.RPAD(sTaskId2, 40);

				sortKey2 = sSort2 + sLoc2 + sTaskId2 + sLPN2 + sItem2;

				if (YFCUtils.compareStrings(sortKey1, sortKey2) < 0) {
					return -1;
				} else if (YFCUtils.compareStrings(sortKey1, sortKey2) == 0) {
					return 0;
				} else {
					return 1;
				}
			} else {
				return -1;
			}
		}
	}

	/**
	 * Computes the value lazily. When the stored value is null, the extensions compute an effort
	 * through the struct, and it is stored with the superclass setter. Later calls return the
	 * stored value without invoking the extensions again.
	 */
	public Long getRemaining_Minutes() {
		if (super.getRemaining_Minutes() == null) {
			YCPExtensionPointRegistry epr = YCPExtensionPointRegistry.getInstance();
			YSCEffortCalculationStruct oStruct = new YSCEffortCalculationStruct();
			oStruct.setBatch(this);
			epr.invokeExtensions(getContext(), "com.pelmevel.ysc.ep.beforeGetRemainingMinsComputeEffortEP",
					oStruct);
			long effort = oStruct.getEffort();
			// The long effort is boxed into the stored value, so after this call the getter no
			// longer returns null.
			super.setRemaining_Minutes(effort);
		}
		return super.getRemaining_Minutes();
	}

	/**
	 * Gives the extension-point calls in this class the database context, cast to YFSContext.
	 */
	public YFSContext getContext() {
		return (YFSContext) getDBContext();
	}

	/**
	 * Used only as the array argument when the isolation level is switched in
	 * getTaskListUnCommited.
	 */
	private static final int transactionReadUncommitted = -1;
}
