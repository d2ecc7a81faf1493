/*
 * Entity for one row of YFS_BUYER_INSTRUCTION, giving only the home link and no column accessors
 * of its own.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_Buyer_InstructionDBHome;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * A row of YFS_BUYER_INSTRUCTION.
 */
public class YFS_Buyer_Instruction extends YFCEntity<YFS_Buyer_Instruction> {

	public YFCEntityDBHome<YFS_Buyer_Instruction, ?> getDBHomeInstance() {
		return YFS_Buyer_InstructionDBHome.getInstance();
	}
}
