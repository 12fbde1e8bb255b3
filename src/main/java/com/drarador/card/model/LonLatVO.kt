package com.drarador.card.model

/**
 * 上海市中心的经纬度："121.478488", "31.231666" # 经纬度
 */
data class LonLatVO(
    val userLon: String = "121.478488",
    val userLat: String = "31.231666",
)
