/*
 * Payload with no fields of its own, carrying only the inherited construction timestamps.
 */
package com.solrovel.networkpackage;

public class GetReportLocationIntervalData extends BaseData {
}
