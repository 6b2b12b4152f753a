/*
 * Shows a paged list of recommendation items for the id and title passed in the launching Intent,
 * loading ten items at a time from a remote endpoint into an XListView. onCreate wires up the
 * adapter, pull-to-refresh, an empty view and a reload layout, then starts the first load.
 * Refresh, load-more, the empty view and the reload button each set page and then call
 * getRecommendList. Responses fill the shared list field that the adapter shows. A click goes to
 * login when no token is stored, and to jumpKpDetail otherwise.
 */
package com.oblatra.xwjk.home

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.ganxin.library.LoadDataLayout
import com.oblatra.xwjk.R
import com.oblatra.xwjk.activity.BaseFragmentActivity
import com.oblatra.xwjk.activity.LoginWayAc
import com.oblatra.xwjk.adapter.TuiChildAdapter2
import com.oblatra.xwjk.net.AsynHttpRequest
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener
import com.oblatra.xwjk.response.RecommendListParentResponse
import com.oblatra.xwjk.response.XwjkAppRecommendList
import com.oblatra.xwjk.tools.Utils
import com.oblatra.xwjk.tools.jumpKpDetail
import com.oblatra.xwjk.view.XListView

class RecommendListAct : BaseFragmentActivity(), XListView.IXListViewListener,
    AdapterView.OnItemClickListener {
    private var adapter: TuiChildAdapter2? = null
    private var loadDataLayout: LoadDataLayout? = null
    private var tvEmpty: TextView? = null
    private var xListView: XListView? = null
    /**
     * Read lazily on first use; the !! makes a missing "id" extra throw, so the launching Intent
     * must carry both "id" and "title".
     */
    private val id by lazy { intent.getStringExtra("id")!! }
    private val pageTitle by lazy { intent.getStringExtra("title")!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend_list)
        findViewById<TextView>(R.id.tvTitle).text = pageTitle
        // The adapter gets the same list instance that the response handler fills, and setList is
        // called again after each load.
        adapter = TuiChildAdapter2(this, preferences, list, pageTitle)
        xListView = findViewById(R.id.xlv_list)
        xListView?.setDivider(ColorDrawable(0xFF999999.toInt()))
        xListView?.dividerHeight = 2
        xListView?.setAdapter(adapter)
        xListView?.setXListViewListener(this)
        xListView?.setPullRefreshEnable(true)
        xListView?.setPullLoadEnable(false)
        xListView?.onItemClickListener = this
        tvEmpty = findViewById(R.id.empty)
        tvEmpty?.setOnClickListener {
            page = 1
            getRecommendList()
        }

        loadDataLayout = findViewById(R.id.loadDataLayout)
        loadDataLayout?.setOnReloadListener { v, status ->
            page = 1
            getRecommendList()
        }
        getRecommendList()
    }

    override fun onRefresh() {
        showLoadDataLayout = false
        page = 1
        getRecommendList()
    }

    override fun onLoadMore() {
        showLoadDataLayout = false
        page++
        getRecommendList()
    }

    private fun getRecommendList() {
        if (showLoadDataLayout) loadDataLayout?.setStatus(LoadDataLayout.LOADING)
        // Captures the page this request asked for, so that a late response can be checked against
        // the page that is current when it arrives.
        val requestPage = page
        val map: MutableMap<String, String> = HashMap()
        map["id"] = id
        map["currentPage"] = page.toString()
        map["pageSize"] = "10"
        AsynHttpRequest.httpGet(
            false,
            this,
            "https://api.service.example/xwjk-member/api/v1/member/appRecommendList",
            map,
            RecommendListParentResponse::class.java,
            object : JsonHttpRepSuccessListener<RecommendListParentResponse?>() {
                override fun onRequestSuccess(obj: RecommendListParentResponse?, describe: String) {
                    try {
                        // Drops a response that a newer request has replaced: if page 2 is
                        // requested and the user then refreshes to page 1, the page-2 reply
                        // arrives with requestPage 2 against page 1.
                        if (requestPage != page) return
                        loadDataLayout?.setStatus(LoadDataLayout.SUCCESS)
                        // Page 1 replaces the contents and later pages append, so page 2 adds its
                        // ten items after those of page 1.
                        if (page == 1) list.clear()
                        obj?.data?.let { list.addAll(it) }
                        adapter?.setList(list)
                        Utils.onLoad(true, obj?.data?.size ?: 0, xListView)
                        xListView?.setEmptyView(tvEmpty)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onRequestFail(code: String, describe: String) {
                    loadDataLayout?.setStatus(LoadDataLayout.ERROR)
                    loadDataLayout?.setErrorText(describe)
                    Utils.onLoad(false, 0, xListView)
                }
            }) { _, _, _, _ ->
            loadDataLayout?.setStatus(LoadDataLayout.NO_NETWORK)
            Utils.onLoad(false, 0, xListView)
        }
    }

    /**
     * Starts true so that only the first load shows the loading status; onRefresh and onLoadMore
     * turn it off, and nothing turns it back on.
     */
    private var showLoadDataLayout = true
    private var page = 1
    private val list = ArrayList<XwjkAppRecommendList>()


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        if (Utils.isEmpty(preferences.getToken())) {
            mSwipeBackHelper.forward(LoginWayAc::class.java)
        } else {
            // The click position is one ahead of the list index, so position 1 opens list[0].
            val bean = list[position - 1]
            jumpKpDetail(bean, preferences, pageTitle)
        }
    }
}
