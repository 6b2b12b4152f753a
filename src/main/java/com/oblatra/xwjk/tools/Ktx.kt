/*
 * Holds number formatting helpers and the navigation that opens a recommendation item. format
 * reuses one DecimalFormat per thread, with its decimal separator forced to '.' and grouping in
 * effect turned off, and it adjusts the digit limits on each call; formatPoint1 and formatPoint3
 * are shorthands for it. jumpKpDetail picks a destination from an item's isOutside value. It then
 * forwards through the activity's mSwipeBackHelper, passing title, url or id extras to the target
 * screen.
 */
package com.oblatra.xwjk.tools

import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.oblatra.xwjk.activity.BaseFragmentActivity
import com.oblatra.xwjk.activity.WebAc
import com.oblatra.xwjk.home.KCDetailsAc
import com.oblatra.xwjk.home.KPDetailsAc2
import com.oblatra.xwjk.response.XwjkAppRecommendList
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat

/**
 * Allows up to three decimals and forces none, so 1.23456 gives "1.235" and 1.5 gives "1.5".
 */
fun Double.formatPoint3() = format(this, fractionDigits = 3)

fun Double.formatPoint1() = format(this, fractionDigits = 1)

/**
 * One ThreadLocal is created on first use, and each thread then builds its own DecimalFormat in
 * initialValue, so callers on different threads get separate instances.
 */
private val DF_THREAD_LOCAL by lazy {
    object : ThreadLocal<DecimalFormat>() {
        override fun initialValue(): DecimalFormat {
            val format = NumberFormat.getInstance() as DecimalFormat
            // Starts from the default locale's symbols and overrides only the decimal separator.
            val symbols = DecimalFormatSymbols()
            // 重置小数点的符号为英文句号
            symbols.decimalSeparator = '.'
            format.decimalFormatSymbols = symbols
            // 分组位数设为20，避免出现千位分隔符
            format.groupingSize = 20
            return format
        }
    }
}

private val safeDecimalFormat: DecimalFormat
    get() = DF_THREAD_LOCAL.get()!!

/**
 * 格式化数字
 * @param minIntegerDigits 整数部分最小的位数，从右边开始算
 * @param fractionDigits 小数部分最大的位数
 * @param minFractionDigits 小数部分最小的位数
 * 最小位数不够就在最左边补0，最大位数超过了就不要了（四舍五入）
 */
fun format(
    value: Any,
    minIntegerDigits: Int = -1,
    fractionDigits: Int = -1,
    minFractionDigits: Int = 0
): String {
    // The instance is reused across calls on this thread, so digit limits set by an earlier call
    // stay in place for any setting that a later call's branches leave untouched.
    val df = safeDecimalFormat
    // Integer-padding mode drops all decimals, so format(7, minIntegerDigits = 2) gives "07". When
    // fractionDigits is also positive, the next block runs after this one and resets the minimum
    // integer digits to 1.
    if (minIntegerDigits > 0) {
        //最小整数位数
        df.minimumIntegerDigits = minIntegerDigits
        //最大小数位数
        df.maximumFractionDigits = 0
    }
    if (fractionDigits > 0) {
        //最小整数位数
        df.minimumIntegerDigits = 1
        //最小小数位数
        df.minimumFractionDigits = minFractionDigits
        //最大小数位数
        df.maximumFractionDigits = fractionDigits
    }
    return df.format(value)
}



fun BaseFragmentActivity.jumpKpDetail(bean: XwjkAppRecommendList, preferences: MyPreferences, title: String) {
    // Values other than 1, 2 and 3 open nothing.
    when (bean.isOutside) {
        1 -> {
            // A missing or empty link shows a toast and stops before any screen opens.
            if (bean.ancestors == null || TextUtils.isEmpty(bean.ancestors)) {
                ToastUtils.showShort("h5链接不能为空")
                return
            }
            val url = Utils.getJumpUrl(bean.ancestors, preferences)
            mSwipeBackHelper.forward(
                Intent(this, WebAc::class.java)
                    .putExtra("title", title)
                    .putExtra("url", url),
                0
            )
        }
        2 -> {
            // The mini program launch request is sent only when this check reports WeChat as
            // installed; otherwise a toast asks the user to install it.
            if (Utils.isWeixinAvilible(this)) {
                val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                req.userName = bean.appId // 填小程序原始id
                req.path = bean.pagePath //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                wxapi.sendReq(req)
            } else {
                Utils.showToast(this, "请先安装微信")
            }
        }
        3 -> {
            // An empty eventKey does nothing. Any key other than the three listed opens
            // KCDetailsAc.
            if (!Utils.isEmpty(bean.eventKey)) {
                when (bean.eventKey) {
                    "article" -> mSwipeBackHelper.forward(
                        Intent(
                            this,
                            KPDetailsAc2::class.java
                        ).putExtra("articleId", bean.eventValue)
                    )
                    "station" -> {
                        val url =
                            "https://h5.service.example/agyx/index.html#/pages/newDiscover/fm/fm_detail?from=app&SOURCE=APP&id=" + bean.eventValue
                        mSwipeBackHelper.forward(
                            Intent(this, WebAc::class.java)
                                .putExtra("title", "电台")
                                .putExtra("url", url)
                        )
                    }
                    "mall" -> {
                        // The mall page gets the stored token and both user ids from preferences
                        // in its query, followed by the item's eventValue as goodsId.
                        val url =
                            "https://api.service.example/hrjk/index.html#pages/mall/goodsDetail/goodsDetail?from=app&SOURCE=APP&token=" + preferences.getToken() +
                                    "&uid=" + preferences.getECSUserId() + "&zfg_id=" + preferences.getUserId() +
                                    "&goodsId=" + bean.eventValue
                        mSwipeBackHelper.forward(
                            Intent(this, WebAc::class.java)
                                .putExtra("title", "商城")
                                .putExtra("url", url)
                        )
                    }
                    else -> mSwipeBackHelper.forward(
                        Intent(
                            this,
                            KCDetailsAc::class.java
                        ).putExtra("kcId", bean.eventValue)
                    )
                }
            }
        }
    }
}

class ktx {

}
