/*
 * Payload without fields, carrying only the construction timestamps inherited from BaseData.
 */
package com.solrovel.networkpackage;

public class GetShopRegionListData extends BaseData {
}
