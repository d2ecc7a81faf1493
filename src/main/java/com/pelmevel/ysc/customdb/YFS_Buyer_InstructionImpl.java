package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Buyer_Instruction;

/**
 * Buyer instruction record with no behavior beyond its parent class.
 */
public class YFS_Buyer_InstructionImpl
    extends YFS_Buyer_Instruction
{
}
