/*
 * Models a home-page payload as nested immutable data classes with no logic of their own. The
 * top-level value holds banners, category and index recommendation sections, slogans, a recommend
 * block and the user's free-goods info. Goods is the shared item type, reused by every goods_list
 * field in the file. Goods also implements BaseBannerInfo, so a list of goods can be handed
 * straight to an XBanner carousel without mapping.
 */
package com.drarador.card.model

import com.stx.xhb.androidx.entity.BaseBannerInfo

/**
 * The elements of module are typed Any, so anyone reading them must check or cast each element's
 * runtime type.
 */
data class HomePageInfoVO(
    val banner: List<Banner>,
    val category_recommend: List<CategoryRecommend>,
    val index_recommend: List<IndexRecommend>,
    val location: String,
    val module: List<Any>,
    val recommend: Recommend,
    val slogan: List<Slogan>,
    val user_free_goods_info: UserFreeGoodsInfo
) {
    /**
     * Each category section pairs a numeric category_id and a title with the goods shown under it.
     */
    data class CategoryRecommend(
        val goods_list: List<Goods>,
        val category_id: Int,
        val title: String
    )
    /**
     * position and img_show_pattern are Ints, while flags such as is_delete and the timestamps are
     * Strings, so those flags must be compared as text.
     */
    data class IndexRecommend(
        val create_time: String,
        val goods_list: List<Goods>,
        val id: String,
        val img_show_pattern: Int,
        val is_delete: String,
        val position: Int,
        val title: String,
        val type: String,
        val update_time: String
    )
    data class Banner(
        val img_url: String,
        val open_type: Int,
        val open_value: String
    )

    data class Recommend(
        val coffee: List<Coffee>,
        val foods: Foods,
        val free_goods: List<Any>,
        val no_appointment_goods: NoAppointmentGoods,
        val oil: List<Oil>,
        val parenting: Parenting
    ) {
        /**
         * id is typed Any, so equals and hashCode on a Coffee depend on whatever runtime type
         * fills it.
         */
        data class Coffee(
            val description: String,
            val favorable_price: String,
            val goods_no: String,
            val id: Any,
            val img_url: String,
            val original_cost: String,
            val show_type: Int,
            val title: String
        )

        // 推荐美食
        data class Foods(
            val list_recommend: List<Ad>,
            val goods_list: List<Goods>,
            val total: Int
        )
        /**
         * insert_pos is an Int, unlike the String-typed fields around it.
         */
        data class Ad(
            val link_url: String,
            val link_img: String,
            val title: String,
            val insert_pos: Int,
            val description: String
        )
        data class Oil(
            val description: String,
            val distance: String,
            val distanceDesc: String,
            val id: String,
            val img_url: String,
            val oil_type: String,
            val price: String,
            val show_type: Int,
            val title: String,
            val tuan_gas_id: String
        )

        /**
         * total is stored separately from goods_list, so it can differ from goods_list.size.
         */
        data class NoAppointmentGoods(
            val goods_list: List<Goods>,
            val total: Int
        )
        /**
         * Has the same shape as NoAppointmentGoods, but the two are distinct types and cannot be
         * assigned to each other.
         */
        data class Parenting(
            val goods_list: List<Goods>,
            val total: Int
        )
    }

    data class Slogan(
        val display_duration: String,
        val title: String
    )

    data class UserFreeGoodsInfo(
        val is_win_free_goods: Int,
        val win_free_goods_list: List<Lottery>
    ) {
        /**
         * status and is_receive are Ints, while the config id is kept as a String.
         */
        data class   Lottery(
            val lottery_draw_config_id: String,
            val status: Int,
            val is_receive: Int
        )
    }

    /**
     * Prices, stock, discount and most flags are Strings, so they must be parsed before any
     * arithmetic or numeric comparison. name, is_copy and valid_status_sku_valid_status are typed
     * Any.
     */
    data class Goods(
        val appointment_method: String,
        val bonus: String,
        val bonus_type: String,
        val brand: String,
        val buy_time_end: String,
        val buy_time_start: String,
        val category: String,
        val create_time: String,
        val desc: String,
        val discount: String,
        val distance: String,
        val distance_1: String,
        val exclusive_for_new_start_time: String,
        val expire_time: String,
        val extend_goods_id: String,
        val goods_id: String,
        val goods_no: String,
        val id: String,
        val img: String,
        val is_appointment: String,
        val is_channel_limit: String,
        val is_copy: Any,
        val is_delete: String,
        val is_exclusive_for_new: String,
        val is_expire: String,
        val is_group_buy: Int,
        val is_hidden: String,
        val is_judge_member_status: String,
        val is_out_stock: String,
        val is_purchase_limit: String,
        val is_reward: String,
        val judge_end_time: String,
        val judge_member_status_list: String,
        val judge_start_time: String,
        val locked_stock: String,
        val lx_price: String,
        val name: Any,
        val origin_price: String,
        val platform_limited: String,
        val purchase_limit_number: String,
        val reward: String,
        val sell_price: String,
        val settled_amount: String,
        val status: String,
        val stock: String,
        val supplier_id: String,
        val tag_url: String,
        val tags: List<Tag>,
        val title: String,
        val update_time: String,
        val valid_status: Int,
        val valid_status_name: String,
        val valid_status_sku_valid_status: Any
    ):BaseBannerInfo{
        data class Tag(
            val goods_id: String,
            val name: String,
            val tag_id: String
        )

        // Returns the img string, boxed as Any, as this item's banner image source.
        override fun getXBannerUrl(): Any {
            return img
        }

        // Supplies title as the banner caption for this item.
        override fun getXBannerTitle(): String {
            return title
        }
    }
}
