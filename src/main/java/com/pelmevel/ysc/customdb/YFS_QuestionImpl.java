package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_Question;

/**
 * Question record with no behavior beyond its parent class.
 */
public class YFS_QuestionImpl
    extends YFS_Question
{
}
