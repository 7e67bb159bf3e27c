/*
 * Models a coupon record whose JSON field names are mapped by Moshi's @Json annotations, with
 * dates converted by DateSerializer under kotlinx.serialization. It also derives display values
 * for the image and the expiry date.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.common72.toString
import com.norlelio.mall.trx.tools.DateSerializer
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Only the QR expiry date may be null. participatingStores is the one mutable property, so it can
 * be replaced after construction.
 */
@Serializable
data class Coupon (
  @Json(name = "coupon_serial_no") val id: String,
  val name: String,
  @Json(name = "coupon_qr") val couponQr: String?,
  @Json(name = "coupon_qr_expiry_datetime") @Serializable(with = DateSerializer::class) val couponQrExpiryDatetime: Date?,
  @Json(name = "coupon_download_datetime") @Serializable(with = DateSerializer::class) val couponDownloadDatetime: Date,
  @Json(name = "coupon_start_datetime") @Serializable(with = DateSerializer::class) val couponStartDatetime: Date,
  @Json(name = "coupon_expiry_datetime") @Serializable(with = DateSerializer::class) val couponExpiryDatetime: Date,
  @Json(name = "terms_and_conditions") val terms: String?,
  val images: List<CouponImage>?,
  var participatingStores: List<Store>?,
  @Json(name = "coupon_type") val couponType: String,
  @Json(name = "external_ref_id") val externalRefId: String?
) {
  /**
   * Null when images is null or empty; otherwise the first image's url.
   */
  val imageURL: String? get() = images?.firstOrNull()?.url
  /**
   * Formats through the imported toString extension, with a full month-name pattern here and an
   * abbreviated one below.
   */
  val expiryLongMonthDateText: String get() = couponExpiryDatetime.toString("d MMMM yyyy")
  val expiryShortMonthDateText: String get() = couponExpiryDatetime.toString("d MMM yyyy")
}
