/*
 * Reports how data-science tables are loaded and sorted to the IDE's feature usage statistics
 * under the "ds.tables" group. Shared fields are declared once and reused across three events, and
 * each public method pairs its arguments with those fields and logs one event. Callers only use
 * the three public methods. The group must exist before any event registers on it, which the
 * declaration order ensures.
 */
package com.intellij.scientific.tables.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.internal.statistic.utils.PluginInfo
import com.intellij.scientific.tables.api.DSTableDataType

object DSTableDataProviderLogger : CounterUsagesCollector() {
    /**
     * Hands the statistics framework the group that holds the three events registered below.
     */
    override fun getGroup(): EventLogGroup = GROUP

    /**
     * Declared first because object properties initialize in textual order and every event below
     * registers itself on this group. The second argument is the group's version.
     */
    @JvmStatic
    private val GROUP = EventLogGroup("ds.tables", 9)
    @JvmStatic
    private val TABLE_TYPE_FIELD = EventFields.Enum("table_type", DSTableDataType::class.java)
    /**
     * Records the accessor's class rather than an instance. Callers may pass null, since all three
     * methods accept a nullable class.
     */
    @JvmStatic
    private val DATA_ACCESSOR_FIELD = EventFields.Class("data_accessor")
    /**
     * RoundedInt fields log a rounded value rather than the exact count. The same field is shared
     * by the info-loaded and sorted events.
     */
    @JvmStatic
    private val ROWS_COUNT_FIELD = EventFields.RoundedInt("table_rows_count")
    @JvmStatic
    private val COLS_COUNT_FIELD = EventFields.RoundedInt("table_cols_count")
    /**
     * Used only by the data-loaded event. It records how many rows a load fetched, not the table's
     * total row count.
     */
    @JvmStatic
    private val LOADED_ROWS_COUNT_FIELD = EventFields.RoundedInt("loaded_rows_count")

    /**
     * Logged once the table's shape is known. It is the only event that carries both the full row
     * and column counts and a duration.
     */
    @JvmStatic
    private val TABLE_INFO_LOADED_EVENT = GROUP.registerVarargEvent(
        "table.info.loaded",
        EventFields.PluginInfo,
        TABLE_TYPE_FIELD,
        DATA_ACCESSOR_FIELD,
        ROWS_COUNT_FIELD,
        COLS_COUNT_FIELD,
        EventFields.DurationMs
    )

    /**
     * Covers a data load. It reports the fetched rows and elapsed time, but no column count.
     */
    @JvmStatic
    private val TABLE_DATA_LOADED_EVENT = GROUP.registerVarargEvent(
        "table.data.loaded",
        EventFields.PluginInfo,
        TABLE_TYPE_FIELD,
        DATA_ACCESSOR_FIELD,
        LOADED_ROWS_COUNT_FIELD,
        EventFields.DurationMs
    )

    /**
     * Has no duration field, so only the table's size at sort time is recorded.
     */
    @JvmStatic
    private val TABLE_DATA_SORTED_EVENT = GROUP.registerVarargEvent(
        "table.data.sorted",
        EventFields.PluginInfo,
        TABLE_TYPE_FIELD,
        DATA_ACCESSOR_FIELD,
        ROWS_COUNT_FIELD,
        COLS_COUNT_FIELD
    )

    fun tableInfoLoaded(tableType: DSTableDataType, pluginInfo: PluginInfo, dataAccessorClass: Class<*>?, tableRows: Int, tableColumns: Int, durationMs: Long) {
        // Each value is paired with the field registered for this event. A field left out of the
        // call is simply absent from the logged event.
        TABLE_INFO_LOADED_EVENT.log(
            EventFields.PluginInfo.with(pluginInfo),
            TABLE_TYPE_FIELD.with(tableType),
            DATA_ACCESSOR_FIELD.with(dataAccessorClass),
            ROWS_COUNT_FIELD.with(tableRows),
            COLS_COUNT_FIELD.with(tableColumns),
            EventFields.DurationMs.with(durationMs)
        )
    }

    fun tableDataLoaded(tableType: DSTableDataType, pluginInfo: PluginInfo, dataAccessorClass: Class<*>?, loadedRows: Int, durationMs: Long) {
        TABLE_DATA_LOADED_EVENT.log(
            EventFields.PluginInfo.with(pluginInfo),
            TABLE_TYPE_FIELD.with(tableType),
            DATA_ACCESSOR_FIELD.with(dataAccessorClass),
            LOADED_ROWS_COUNT_FIELD.with(loadedRows),
            EventFields.DurationMs.with(durationMs)
        )
    }

    /**
     * Takes no duration, matching the sorted event, which registers no DurationMs field.
     */
    fun tableDataSorted(tableType: DSTableDataType, pluginInfo: PluginInfo, dataAccessorClass: Class<*>?, tableRows: Int, tableColumns: Int) {
        TABLE_DATA_SORTED_EVENT.log(
            EventFields.PluginInfo.with(pluginInfo),
            TABLE_TYPE_FIELD.with(tableType),
            DATA_ACCESSOR_FIELD.with(dataAccessorClass),
            ROWS_COUNT_FIELD.with(tableRows),
            COLS_COUNT_FIELD.with(tableColumns)
        )
    }
}
