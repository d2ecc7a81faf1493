package com.pelmevel.ysc.customdb;

import com.pelmevel.shared.dbi.YFS_BarCode_Translation;

/**
 * Barcode translation record with no behavior beyond its parent class.
 */
public class YFS_BarCode_TranslationImpl
    extends YFS_BarCode_Translation
{
}
