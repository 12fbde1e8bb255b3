/*
 * Declares the app's HTTP endpoints as a Retrofit service and builds an implementation of it. Each
 * method returns LiveData<ApiResponse<…>>, so a request goes out only once that LiveData gets an
 * active observer, and its result arrives as one posted value through LiveDataCallAdapter.
 * Form-encoded methods send their Field values in the request body, GET methods put Query values
 * in the URL, and Multipart methods take parts the caller builds. Payloads typed Any are decoded
 * by Gson into its generic maps, lists and primitives rather than into a model class.
 */
package com.drarador.card.network

import androidx.lifecycle.LiveData

import com.drarador.card.model.BenefitVO
import com.drarador.card.model.CheckVersionVO
import com.drarador.card.model.CityListVO
import com.drarador.card.model.GiftCheckVO
import com.drarador.card.model.GoodPriceVO
import com.drarador.card.model.GoodsAttr
import com.drarador.card.model.HappyVO
import com.drarador.card.model.HomeIconVO
import com.drarador.card.model.HomePageInfoVO
import com.drarador.card.model.InitializationVO
import com.drarador.card.model.InsuranceInfoVO
import com.drarador.card.model.InviteHistoryVO
import com.drarador.card.model.LoginVO
import com.drarador.card.model.LonLatGetVO
import com.drarador.card.model.LotteryDrawVO
import com.drarador.card.model.MyFundVO
import com.drarador.card.model.MyHappyVO
import com.drarador.card.model.MyOrderItemVO
import com.drarador.card.model.OrderInfoVO
import com.drarador.card.model.OrderReduceLeZiVO
import com.drarador.card.model.RegisterVO
import com.drarador.card.model.UnionPayTestInfoVO
import com.drarador.card.model.UserAlertVO
import com.drarador.card.model.UserInfoVO
import com.drarador.card.model.VipCardVO
import com.drarador.card.model.WelfareInfoVO
import com.drarador.card.model.WelfareStoreVO

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface MyApi {

    companion object {
        /**
         * Builds a fresh OkHttpClient and Retrofit on each call, so callers that keep one MyApi
         * instance share one connection pool. The base URL comes from the JVM property
         * api.base.url, with a fallback. Without the LiveData call adapter factory, Retrofit would
         * reject these return types when a method is first invoked.
         */
        fun get(): MyApi {
            // Only the connect timeout is raised, to 60 seconds; read and write timeouts keep
            // OkHttp's defaults.
            val builder = OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
            // Added as an application interceptor, so it runs once per call, before the request
            // reaches the network.
            builder.addInterceptor(HttpBaseParamsLoggingInterceptor.Builder().build())

            // Retrofit's baseUrl throws IllegalArgumentException unless the URL ends in a slash;
            // the relative paths below, such as api/Frontend/..., resolve against it.
            val retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.url", "https://api.example/"))
                    .client(builder.build())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            // create returns a dynamic proxy; each method's annotations are parsed the first time
            // that method is called.
            return retrofit.create(MyApi::class.java)
        }
    }


    /**
     * POST with no parameters, so Retrofit sends an empty request body.
     */
    @POST("api/Frontend/Index/appDownload")
    fun versionCheckDownload() : LiveData<ApiResponse<CheckVersionVO>>

    /**
     * The data is typed Any, so callers get Gson's generic map or list form, or null.
     */
    @GET("api/Frontend/AppIndex/startUp")
    fun startUp() : LiveData<ApiResponse<Any>>

    /**
     * Each value is URL-encoded into the query string; coordinates travel as text, so their number
     * format is up to the caller.
     */
    @GET("api/Frontend/AppIndex/index")
    fun getMainPageInfo(@Query("user_id") user_id: String,
                        @Query("longitude") longitude:String,
                        @Query("latitude") latitude:String,
                        @Query("city") city:String) : LiveData<ApiResponse<HomePageInfoVO>>

    /**
     * Each Field becomes a name=value pair in an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Login/checkAndSendVerCode")
    fun checkAndSendVerCode(@Field("phone") phone:String) : LiveData<ApiResponse<Any>>

    /**
     * All four parameters are non-null Strings, so each field is always present in the form body.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Login/userRegister")
    fun register(@Field("phone") phone:String, @Field("check_code") check_code:String,
                 @Field("exchange_code") exchangeCode:String, @Field("inviter") inviter:String) : LiveData<ApiResponse<RegisterVO>>

    /**
     * Same phone and check_code fields as register, without inviter; the result decodes into
     * LoginVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Login/userLogin")
    fun login( @Field("phone") phone:String, @Field("check_code") check_code:String,
               @Field("exchange_code") exchangeCode:String) : LiveData<ApiResponse<LoginVO>>

    /**
     * user_id is the only field; the result decodes into UserInfoVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/UserCenter/userInfo")
    fun getUserInfo(@Field("user_id") user_id:String) : LiveData<ApiResponse<UserInfoVO>>
    /**
     * Same single user_id field as getUserInfo; the result decodes into MyFundVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/UserCenter/getUserConsumptionFund")
    fun getUserConsumptionFund(@Field("user_id") user_id:String) : LiveData<ApiResponse<MyFundVO>>

    /**
     * A Part with no name must be a ready-built MultipartBody.Part that carries its own field
     * name, including user_id.
     */
    @Multipart
    @POST("api/Frontend/UserCenter/uploadAvatar")
    fun uploadAvatar(@Part user_id : MultipartBody.Part, @Part file: MultipartBody.Part) : LiveData<ApiResponse<Any>>

    /**
     * All six profile fields are required, so every call sends them together.
     */
    @FormUrlEncoded
    @POST("api/Frontend/UserCenter/modifyUserInfo")
    fun modifyUserInfo(@Field("user_id") user_id:String,
                       @Field("gender") gender:String,
                       @Field("email") email:String,
                       @Field("nickname") nickname:String,
                       @Field("location") location:String,
                       @Field("birthday") birthday:String) : LiveData<ApiResponse<Any>>
    
    /**
     * type is an Int, sent in the form as its decimal text.
     */
    @FormUrlEncoded
    @POST("api/Frontend/UserCenter/userUnifiedAlert")
    fun getUserAlert(@Field("user_id") user_id:String, @Field("type") type:Int) : LiveData<ApiResponse<UserAlertVO>>

    /**
     * Paging travels in the query string because a GET request cannot carry Field values.
     */
    @GET("api/Frontend/Invite/history")
    fun inviteHistory(@Query("user_id") user_id:String,
                      @Query("page") page:Int,
                      @Query("page_count") page_count:Int) : LiveData<ApiResponse<InviteHistoryVO>>
    

    /**
     * POST with no parameters; the result decodes into VipCardVO.
     */
    @POST("api/Frontend/MemberCard/memberCardList")
    fun vipCardList() : LiveData<ApiResponse<VipCardVO>>

    /**
     * Checks an exchange code through the query string, while exchangeVip below sends the same
     * pair as form fields.
     */
    @GET("api/Frontend/Member/getExchangeCode")
    fun exchangeCodeCheck(@Query("user_id") user_id: String, @Query("exchange_code") exchange_code:String): LiveData<ApiResponse<Any>>

    @FormUrlEncoded
    @POST("api/Frontend/Member/exchange")
    fun exchangeVip(@Field("user_id")user_id:String, @Field("exchange_code") exchange_code:String) : LiveData<ApiResponse<Any>>

    /**
     * num is a String here, whereas goodsOrder takes num as an Int; both end up as text in the
     * form.
     */
    @FormUrlEncoded
    @POST("api/Frontend/GoodsOrder/getCombinePayForMemberAndGoodsPrice")
    fun getCombinePayForMemberAndGoodsPrice(@Field("goods_id") goods_id:String,
                                            @Field("num") num:String,
                                            @Field("sku_id") sku_id:String): LiveData<ApiResponse<GoodPriceVO>>

    /**
     * is_group_buy is an Int flag, while price and num are sent as caller-formatted strings.
     */
    @FormUrlEncoded
    @POST("api/Frontend/GoodsOrder/userOrderCanDeductionLeziAmount")
    fun userOrderCanDeductionLeziAmount(@Field("user_id") user_id:String,
                                        @Field("price") price:String,
                                        @Field("goods_id") goods_id:String,
                                        @Field("num") num:String,
                                        @Field("is_group_buy") is_group_buy:Int) : LiveData<ApiResponse<OrderReduceLeZiVO>>

    /**
     * Twelve required form fields; the Int fields num, pay_method, is_pay_for_member, group_buy
     * and use_consumption_fund are sent as decimal text.
     */
    @FormUrlEncoded
    @POST("api/Frontend/GoodsOrder/order")
    fun goodsOrder(@Field("goods_id") goods_id:String,
                                        @Field("user_id") user_id:String,
                                        @Field("num") num:Int,
                                        @Field("pay_method") pay_method:Int,
                                        @Field("phone") phone:String,
                                        @Field("user_name") user_name:String,
                                        @Field("channel") channel:String,
                                        @Field("is_pay_for_member") is_pay_for_member:Int,
                                        @Field("group_buy") group_buy:Int,
                                        @Field("sku_id") sku_id:String,
                                        @Field("ziwoyou_extend_params") ziwoyou_extend_params:String,
                                        @Field("use_consumption_fund") use_consumption_fund:Int) : LiveData<ApiResponse<Any>>

    /**
     * Looks up one welfare entry by id for the given user; the result decodes into WelfareInfoVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Welfare/info")
    fun welfareInfo(@Field("user_id") user_id:String,
                    @Field("id") id:String) : LiveData<ApiResponse<WelfareInfoVO>>

    /**
     * The result is typed Any, so only the code and description are typed.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Welfare/buy")
    fun welfareCoffeeBuy(@Field("user_id") user_id:String,
        @Field("gift_id") gift_id:String) : LiveData<ApiResponse<Any>>
    /**
     * welfare_id is the same field that welfareStoreList sends, and welfare_stores_id picks the
     * store.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Welfare/appointmentStore")
    fun welfareStoreAppointment(@Field("user_id") user_id:String,
                       @Field("welfare_id") welfare_id:String,
                                @Field("welfare_stores_id") welfare_stores_id:String) : LiveData<ApiResponse<Any>>

    /**
     * Paging travels as form fields here, unlike the query parameters in inviteHistory.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Integral/integralInfo")
    fun happyList(@Field("user_id") user_id:String,
                  @Field("page") page:Int,
                  @Field("page_count") page_count:Int) : LiveData<ApiResponse<HappyVO>>

    /**
     * Single user_id field; the result decodes into MyHappyVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Integral/userLeZiInfo")
    fun getHappyInfo(@Field("user_id") user_id:String) : LiveData<ApiResponse<MyHappyVO>>

    /**
     * The result is typed Any, so callers read only returnCode and returnDesc.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Integral/hasReadIntegralFirstConsumeAlert")
    fun hasReadIntegralFirstConsumeAlert(@Field("user_id") user_id:String) : LiveData<ApiResponse<Any>>

    /**
     * integral_amount is a String, so the amount's format is up to the caller.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Integral/withdrawlApply")
    fun happyCashOut(@Field("user_id") user_id:String,
                     @Field("integral_amount") integral_amount:String,
                     @Field("alipay_account") alipay_account:String,
                     @Field("real_name") real_name:String) : LiveData<ApiResponse<Any>>

    /**
     * category is a String filter sent along with page and page_count.
     */
    @FormUrlEncoded
    @POST("api/Frontend/UserOrder/getOrderList")
    fun myOrder(@Field("user_id") user_id:String,
                @Field("category") category:String,
                @Field("page") page: Int,
                @Field("page_count") page_count:Int) : LiveData<ApiResponse<MyOrderItemVO>>

    /**
     * Returns OrderInfoVO, as payForInstitution and vipPurchase also do.
     */
    @FormUrlEncoded
    @POST("api/Frontend/HaiweiOrder/pay")
    fun coffeePay(@Field("user_id") user_id:String,
                  @Field("goods_no") goods_no:String,
                  @Field("count") count:String) : LiveData<ApiResponse<OrderInfoVO>>

    /**
     * The page-size field here is named page_size, not page_count as in the other paged calls.
     */
    @FormUrlEncoded
    @POST("api/Frontend/HomeIcon/list")
    fun getHomeIcon(@Field("page_size") page_size:Int, @Field("page") page: Int) : LiveData<ApiResponse<HomeIconVO>>

    /**
     * Three required form fields; the result decodes into InsuranceInfoVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Insurance/add")
    fun insuranceOrder(@Field("user_id") user_id:String,
                       @Field("name") name:String,
                         @Field("insured_no") insured_no:String,
                     ) : LiveData<ApiResponse<InsuranceInfoVO>>

    /**
     * Single user_id field; the result decodes into BenefitVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Welfare/list")
    fun getBenefitList(@Field("user_id") user_id:String) : LiveData<ApiResponse<BenefitVO>>

    /**
     * Single user_id field; the result decodes into GiftCheckVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Welfare/checkGiftIsGet")
    fun checkGiftIsGet(@Field("user_id") user_id:String) : LiveData<ApiResponse<GiftCheckVO>>

    /**
     * Sends the welfare_id that welfareStoreAppointment also takes; the result decodes into
     * WelfareStoreVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Welfare/storeList")
    fun welfareStoreList(@Field("user_id") user_id:String, @Field("welfare_id") welfare_id:String) : LiveData<ApiResponse<WelfareStoreVO>>

    /**
     * POST with no parameters and an empty body; the result decodes into UnionPayTestInfoVO.
     */
    @POST("api/Frontend/UnionPay/consume")
    fun getUnionPayTestInfo() : LiveData<ApiResponse<UnionPayTestInfoVO>>

    /**
     * No parameters, and the result is typed Any, leaving it in Gson's generic form.
     */
    @POST("api/Frontend/PaymentHandler/paymentSettingList")
    fun paymentSettingList(): LiveData<ApiResponse<Any>>

    /**
     * POST with no parameters; the result decodes into CityListVO.
     */
    @POST("api/Frontend/Goods/getGoodsCityWhereGoodsNumMoreThan20")
    fun getCityList(): LiveData<ApiResponse<CityListVO>>

    /**
     * Four required fields, so order_no and user_authoration_id are sent even when the content
     * stands alone.
     */
    @FormUrlEncoded
    @POST("api/Frontend/FeedBack/create")
    fun feedBack(@Field("user_id")user_id:String, @Field("content")content:String,
    @Field("order_no") order_no:String,
                     @Field("user_authoration_id") user_authoration_id:String) : LiveData<ApiResponse<Any>>

    /**
     * The goods_id and attr_name pair selects the attributes returned as GoodsAttr.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Goods/getGoodsAttr")
    fun getGoodsAttr(@Field("goods_id")goods_id:String,
                     @Field("attr_name") attr_name:String) : LiveData<ApiResponse<GoodsAttr>>

    /**
     * address and city go as plain form text; the result decodes into LonLatGetVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Map/getLatLngByAddress")
    fun getLatLngByAddress(@Field("address") address:String,
                           @Field("city") city:String) : LiveData<ApiResponse<LonLatGetVO>>

    /**
     * Six single parts plus a list: Retrofit adds each element of parts to the multipart body, so
     * an empty list adds nothing.
     */
    @Multipart
    @POST("api/Frontend/Information/add")
    fun publishInfo(@Part user_id: MultipartBody.Part,
                    @Part title: MultipartBody.Part,
                    @Part content: MultipartBody.Part,
                    @Part location: MultipartBody.Part,
                    @Part longitude: MultipartBody.Part,
                    @Part latitude: MultipartBody.Part,
                    @Part parts: List<MultipartBody.Part>) : LiveData<ApiResponse<Any>>

    /**
     * Sends the config id with the user; the result decodes into LotteryDrawVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/LotteryDraw/receiveLotteryDraw")
    fun receiveLotteryDraw(@Field("lottery_draw_config_id") lottery_draw_config_id:String,
                           @Field("user_id") user_id:String) : LiveData<ApiResponse<LotteryDrawVO>>


    /**
     * pay_price and period are Strings, so their format is up to the caller.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Institution/payForInstitution")
    fun payForInstitution(@Field("institution_id") institution_id:String,
                           @Field("store_id") store_id:String,
                            @Field("pay_price") pay_price:String,
                            @Field("user_id") user_id:String,
                          @Field("period") period:String) : LiveData<ApiResponse<OrderInfoVO>>

    /**
     * Single user_id field; the result decodes into InitializationVO.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Member/initializationCheck")
    fun initializationCheck(@Field("user_id") user_id:String) : LiveData<ApiResponse<InitializationVO>>

    /**
     * pay_type is an Int sent as decimal text; the result decodes into OrderInfoVO, as in
     * coffeePay.
     */
    @FormUrlEncoded
    @POST("api/Frontend/Member/payForMemberInApp")
    fun vipPurchase(@Field("user_id") user_id:String,
                    @Field("card_id") card_id:String,
                    @Field("pay_type") pay_type:Int) : LiveData<ApiResponse<OrderInfoVO>>

}
