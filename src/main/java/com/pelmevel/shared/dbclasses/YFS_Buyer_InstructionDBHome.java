/*
 * One home for YFS_BUYER_INSTRUCTION, tying the table to the YFS_Buyer_Instruction entity class.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Buyer_Instruction;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The home of YFS_BUYER_INSTRUCTION.
 */
public class YFS_Buyer_InstructionDBHome extends YFCEntityDBHome<YFS_Buyer_Instruction, YFS_Buyer_Instruction> {

	/**
	 * Created once at class initialization; getInstance gives every caller this same object.
	 */
	private static final YFS_Buyer_InstructionDBHome _instance = new YFS_Buyer_InstructionDBHome();

	protected YFS_Buyer_InstructionDBHome() {
		super("YFS_BUYER_INSTRUCTION", YFS_Buyer_Instruction.class);
	}

	/**
	 * The single instance.
	 */
	public static YFS_Buyer_InstructionDBHome getInstance() {
		return _instance;
	}
}
