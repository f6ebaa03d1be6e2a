/*
 * Pairs an expression text with mutable frame info and table data.
 */
package com.intellij.scientific.tables

import com.intellij.openapi.util.NlsSafe
import com.intellij.scientific.tables.api.DSDataFrameInfo

data class DSTableCommand(@NlsSafe val exprText: String, var frameInfo: DSDataFrameInfo?, var result: DSTableData)
