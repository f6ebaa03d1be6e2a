/*
 * Lists the kinds of table the viewer handles. Each has a short name for display and an optional
 * documentation link, paired by getTypeDataWithDocumentation.
 */
package com.intellij.scientific.tables.api

enum class DSTableDataType(private val shortName: String, private val documentationUrl: String?) {
  PANDAS_DATA_FRAME("DataFrame", "https://pandas.pydata.org/docs/reference/api/pandas.DataFrame.html"),
  PANDAS_SERIES("Series", "https://pandas.pydata.org/docs/reference/api/pandas.Series.html"),
  HF_DATASET("Dataset", "https://huggingface.co/docs/datasets/package_reference/main_classes#datasets.Dataset"),
  /**
   * This kind has no documentation link, so callers get a null URL.
   */
  EXTERNAL("Table", null);

  fun getTypeDataWithDocumentation(): DSTableTypeDataWithDocumentation = DSTableTypeDataWithDocumentation(shortName, documentationUrl)
}

data class DSTableTypeDataWithDocumentation(val shortName: String, val documentationUrl: String?)
