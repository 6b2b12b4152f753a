package com.oblatra.xwjk.home

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.ganxin.library.LoadDataLayout
import com.oblatra.xwjk.R
import com.oblatra.xwjk.activity.BaseFragmentActivity
import com.oblatra.xwjk.activity.WebAc
import com.oblatra.xwjk.adapter.AdapterSysMsg
import com.oblatra.xwjk.adapter.MsgListAdapter
import com.oblatra.xwjk.mine.MsgCommentAtAc
import com.oblatra.xwjk.mine.MsgFunsAc
import com.oblatra.xwjk.mine.MsgPraiseRecommendAc
import com.oblatra.xwjk.net.AsynHttpRequest
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener
import com.oblatra.xwjk.response.MsgListResponse
import com.oblatra.xwjk.response.SysMsgResponse
import com.oblatra.xwjk.response.UnReadNumResponse
import com.oblatra.xwjk.tools.Utils
import com.oblatra.xwjk.view.XListView

class MsgListActivity : BaseFragmentActivity(), XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private var loadDataLayout: LoadDataLayout? = null
    var xListView: XListView? = null
    var showLoadDataLayout = true
    private var tvEmpty: TextView? = null
    private var tvPL: TextView? = null
    private var tvFS: TextView? = null
    private var tvZan: TextView? = null
    private var systemList = ArrayList<SysMsgResponse.SysMsg>()
    private val adapterSysMsg by lazy {
        AdapterSysMsg(this, systemList)
    }

    private var drinkList = ArrayList<MsgListResponse.DataBean>()
    private val adapter by lazy {
        MsgListAdapter(this, preferences)
    }
    var page: Int = 1
    private val logType by lazy {
        intent.getStringExtra("log")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        instance = this
        val ivImage = findViewById<ImageView>(R.id.ivImage)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)

        if (logType == "system") {//系统
            ivImage.setImageResource(R.drawable.item_system)
            tvTitle.text = "系统消息"
        } else if (logType == "drink") {
            ivImage.setImageResource(R.drawable.item_drink)
            tvTitle.text = "用餐提醒"
            val systemLL = findViewById<View>(R.id.systemLL)
            systemLL.visibility = View.GONE
        }

        xListView = findViewById(R.id.xlv_list) as XListView?
        xListView?.setDivider(ColorDrawable(0xFF999999.toInt()))
        xListView?.setDividerHeight(2)
        if (logType == "system") {
            xListView?.adapter = adapterSysMsg
        } else if (logType == "drink") {
            xListView?.adapter = adapter
        }

        xListView?.setXListViewListener(this)
        xListView?.setPullRefreshEnable(true)
        xListView?.setPullLoadEnable(false)
        xListView?.setOnItemClickListener(this)


        tvPL = findViewById(R.id.tv_notice_pl)
        tvFS = findViewById(R.id.tv_notice_fs)
        tvZan = findViewById(R.id.tv_notice_zan)
        findViewById<View>(R.id.layout_notice_pl).setOnClickListener(this)
        findViewById<View>(R.id.layout_notice_fs).setOnClickListener(this)
        findViewById<View>(R.id.layout_notice_zan).setOnClickListener(this)

        tvEmpty = findViewById(R.id.empty) as TextView?
        tvEmpty?.setOnClickListener {
            page = 1
            if (logType == "system") {
                getSysMsg()
            } else if (logType == "drink") {
                getHaveMeals()
            }
        }
        loadDataLayout = findViewById(R.id.loadDataLayout) as LoadDataLayout?
        loadDataLayout?.setOnReloadListener(object : LoadDataLayout.OnReloadListener {
            override fun onReload(v: View?, status: Int) {
                page = 1
                if (logType == "system") {
                    getSysMsg()
                } else if (logType == "drink") {
                    getHaveMeals()
                }
            }
        })

    }

    fun setSelection() {
        xListView?.setSelection(0)
    }

    fun getSysMsg() {

        if (showLoadDataLayout) {
            loadDataLayout?.setStatus(LoadDataLayout.LOADING)
        }
        val params = HashMap<String, String>()
        params["type"] = "1"
        params["pageSize"] = "20"
        params["currentPage"] = page.toString()

        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/message/notice/list", params,
                SysMsgResponse::class.java, object : JsonHttpRepSuccessListener<SysMsgResponse>() {
            override fun onRequestSuccess(obj: SysMsgResponse?, describe: String?) {

                try {
                    if (obj != null) {
                        loadDataLayout?.setStatus(LoadDataLayout.SUCCESS)
                        if (page == 1) {
                            systemList.clear()
                        }
                        systemList.addAll(obj.data)
                        adapterSysMsg.notifyDataSetChanged()
                        Utils.onLoad(true, obj.data.size, xListView)
                        xListView?.setEmptyView(tvEmpty)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onRequestFail(code: String, describe: String) {
                loadDataLayout?.setStatus(LoadDataLayout.ERROR)
                loadDataLayout?.setErrorText(describe)
                Utils.onLoad(false, 0, xListView)
            }
        }, { _, _, _, _ ->
            loadDataLayout?.setStatus(LoadDataLayout.NO_NETWORK)
            Utils.onLoad(false, 0, xListView)
        })
    }

    /**
     * 查看自己的用餐提醒
     */
    private fun getHaveMeals() {
        if (showLoadDataLayout) {
            loadDataLayout?.setStatus(LoadDataLayout.LOADING)
        }
        val params = HashMap<String, String>()
        params["userid"] = preferences.userId
        params["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        params["pageSize"] = "20"
        params["currentPage"] = page.toString()
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/v1/member/myHaveMeals", params,
                MsgListResponse::class.java, object : JsonHttpRepSuccessListener<MsgListResponse>() {
            override fun onRequestSuccess(obj: MsgListResponse?, describe: String?) {
                try {
                    loadDataLayout?.setStatus(LoadDataLayout.SUCCESS)
                    if (page == 1) {
                        drinkList.clear()
                    }
                    if (obj != null) {
                        drinkList.addAll(obj.data)
                    }
                    adapter.setList(drinkList)
                    val size = obj?.data?.size ?: 0
                    Utils.onLoad(true, size, xListView)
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
        }, { _, _, _, _ ->
            loadDataLayout?.setStatus(LoadDataLayout.NO_NETWORK)
            Utils.onLoad(false, 0, xListView)
        })
    }

    override fun onResume() {
        super.onResume()
        if (logType == "system") {
            getSysMsg()
            getUnReadNum()
        } else if (logType == "drink") {
            getHaveMeals()
        }
    }

    override fun onRefresh() {
        showLoadDataLayout = false
        page = 1
        if (logType == "system") {
            getSysMsg()
        } else if (logType == "drink") {
            getHaveMeals()
        }
    }

    override fun onLoadMore() {
        showLoadDataLayout = false
        page++
        if (logType == "system") {
            getSysMsg()
        } else if (logType == "drink") {
            getHaveMeals()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (logType == "system") {
            if (systemList[position - 1].linkUrl != null) {
                mSwipeBackHelper.forward(Intent(this@MsgListActivity, WebAc::class.java)
                        .putExtra("title", systemList[position - 1].title)
                        .putExtra("url", systemList[position - 1].linkUrl), 0)
            }
        } else if (logType == "drink") {
            // position 0 is the list header, items start at 1
            if (position < 1 || position > drinkList.size) {
                return
            }
            if (drinkList[position - 1].redicturl != null) {
                mSwipeBackHelper.forward(Intent(this@MsgListActivity, WebAc::class.java)
                        .putExtra("title", drinkList[position - 1].title)
                        .putExtra("url", drinkList[position - 1].redicturl), 0)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.layout_notice_pl -> mSwipeBackHelper.forward(Intent(this@MsgListActivity, MsgCommentAtAc::class.java).putExtra("type", "2,6,7"))
            R.id.layout_notice_fs -> mSwipeBackHelper.forward(Intent(this@MsgListActivity, MsgFunsAc::class.java).putExtra("type", "5"))
            R.id.layout_notice_zan -> mSwipeBackHelper.forward(Intent(this@MsgListActivity, MsgPraiseRecommendAc::class.java).putExtra("type", "3"))
        }
    }

    fun getUnReadNum() {
        val params = HashMap<String, String>()
        AsynHttpRequest.httpGet(false, this, "https://api.example/xwjk-member/api/member/message/notice/unread", params, UnReadNumResponse::class.java,
                object : JsonHttpRepSuccessListener<UnReadNumResponse>() {
                    override fun onRequestSuccess(obj: UnReadNumResponse, describe: String) {
                        try {
                            val pl = obj.postComment + obj.articleAt + obj.postAt
                            if (pl > 0) {
                                tvPL?.visibility = View.VISIBLE
                                tvPL?.text = pl.toString()
                            } else {
                                tvPL?.visibility = View.GONE
                            }
                            val fs = obj.postFollow
                            if (fs > 0) {
                                tvFS?.visibility = View.VISIBLE
                                tvFS?.text = fs.toString()
                            } else {
                                tvFS?.visibility = View.GONE
                            }
                            val dz = obj.postPraise
                            if (dz > 0) {
                                tvZan?.visibility = View.VISIBLE
                                tvZan?.text = dz.toString()
                            } else {
                                tvZan?.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onRequestFail(code: String, describe: String) {

                    }
                }, { _, _, _, _ -> })
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    companion object {
        @JvmStatic
        var instance: MsgListActivity? = null
    }

}
