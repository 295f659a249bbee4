/*
 * Request payload with no fields of its own beyond BaseData's timestamps.
 */
package com.solrovel.networkpackage;

public class GetRegistrationSettingData extends BaseData {
}
