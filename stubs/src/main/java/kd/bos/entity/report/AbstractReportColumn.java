/*
 * Stand-in for the host platform's report column base: one column of a report list.
 */
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
