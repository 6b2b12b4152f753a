/*
 * Shows a paged appointment-booking list that can be narrowed by city, department and position
 * filters. onCreateView builds the view once and starts two requests: the first list page and the
 * filter lists. The fields page, cityStr, departmentStr and positionStr are state that
 * getAppointmentList reads on every request. Pull-to-refresh, load-more and each filter choice
 * change that state and then re-run the request. The department and position popups are built
 * lazily from filterData, which getFilterData fills, so a popup can open only after that data has
 * arrived.
 */
package com.oblatra.xwjk.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.oblatra.xwjk.R;
import com.oblatra.xwjk.activity.BaseFragment;
import com.oblatra.xwjk.activity.BaseFragmentActivity;
import com.oblatra.xwjk.activity.LoginActivity;
import com.oblatra.xwjk.adapter.AdapterAppointment;
import com.oblatra.xwjk.net.AsynHttpRequest;
import com.oblatra.xwjk.net.JsonHttpRepFailListener;
import com.oblatra.xwjk.net.JsonHttpRepSuccessListener;
import com.oblatra.xwjk.response.AppointmentListResponse;
import com.oblatra.xwjk.response.CityDepartmentPositionListResponse;
import com.oblatra.xwjk.tools.StatusBarUtil;
import com.oblatra.xwjk.tools.Utils;
import com.oblatra.xwjk.view.LineBreakLayout;
import com.oblatra.xwjk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView xListView;
    /**
     * Backing list handed to the adapter in initView; replies are added into this same instance,
     * so the adapter sees them after notifyDataSetChanged.
     */
    private List<AppointmentListResponse.AppointmentList> list;
    private AdapterAppointment adapterAppointment;
    /**
     * One-based page number sent as currentPage; when it is 1, the next successful reply replaces
     * the list instead of appending to it.
     */
    public int page = 1;

    /**
     * Filter lists from the last successful getFilterData call; null until then, which is why the
     * department and position taps fetch first.
     */
    private CityDepartmentPositionListResponse filterData;
    private PopupWindow pwDepartment, pwPosition;
    private View vLine;
    public TextView tvCity, tvDepartment, tvPosition;
    /**
     * Filter codes sent with each list request; the "all" buttons set an empty string to drop a
     * filter.
     */
    public String cityStr = "", departmentStr = "", positionStr = "";
    private LoadDataLayout loadDataLayout;
    /**
     * Root view kept across onCreateView calls so the list, popups and filter state survive view
     * recreation.
     */
    private View view;
    /**
     * Controls whether a request shows the LOADING state; onRefresh and onLoadMore clear it, and
     * nothing here sets it back to true, so later requests, including filter changes, keep the
     * current screen instead of the loading overlay.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the status bar is switched back to light
        // mode.
        if (!hidden) {
            StatusBarUtil.setLightMode(activity);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first requests happen only on the first call; later calls return the
        // cached view without reloading.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_appointment, null);
            initView(view);
            getAppointmentList();
            // Type 0 only stores the filter data; no popup opens.
            getFilterData(0);
        }
        return view;
    }

    private void initView(View view) {
        setBackHidden(view);
        setTitles(view, "预约挂号");
        setRightMenu(view, "我的预约");
        vLine = view.findViewById(R.id.v_appointment_line);
        xListView = (XListView) view.findViewById(R.id.xlv_appointment_list);
        list = new ArrayList<>();
        adapterAppointment = new AdapterAppointment(activity, list);
        xListView.setAdapter(adapterAppointment);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        tvCity = (TextView) view.findViewById(R.id.tv_appointment_area);
        tvDepartment = (TextView) view.findViewById(R.id.tv_appointment_department);
        tvPosition = (TextView) view.findViewById(R.id.tv_appointment_position);
        view.findViewById(R.id.tv_appointment_search).setOnClickListener(this);
        view.findViewById(R.id.layout_appointment_area).setOnClickListener(this);
        view.findViewById(R.id.layout_appointment_department).setOnClickListener(this);
        view.findViewById(R.id.layout_appointment_position).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        // Reload from the error or no-network state re-sends the request with the current page and
        // filters.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getAppointmentList();
            }
        });
        // Tapping the empty view retries the same request.
        view.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppointmentList();
            }
        });
    }

    /**
     * Posts the current page, a fixed page size of 20 and the three filters, then updates the list
     * and load state from the reply. Example: after onRefresh page is 1, so a reply with 20 rows
     * clears the list and fills it with those 20; a following onLoadMore sets page to 2 and
     * appends the next reply behind them.
     */
    public void getAppointmentList() {
        // status codes: 10 loading, 11 success, 13 request failed, 14 network error
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", String.valueOf(page));
        map.put("showCount", "20");
        map.put("keyword", "");
        map.put("region", cityStr);
        map.put("jobtitle", positionStr);
        map.put("department", departmentStr);
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "7001", map, AppointmentListResponse.class, new JsonHttpRepSuccessListener<AppointmentListResponse>() {
            @Override
            public void onRequestSuccess(AppointmentListResponse response, String message) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Only page 1 replaces the list; every later page appends.
                    if (page == 1) {
                        list.clear();
                    }
                    // Receives the row count of this reply before the rows are added.
                    Utils.onLoad(true, response.list.size(), xListView);
                    list.addAll(response.list);
                    adapterAppointment.notifyDataSetChanged();
                    // The empty view is attached only after a successful reply, so it does not
                    // appear while the first request is pending or after it has failed.
                    xListView.setEmptyView(view.findViewById(R.id.empty));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String errorMessage) {
                // A server-reported failure shows its message in the error state.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(errorMessage);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {

            @Override
            public void onError(boolean isNetWorkException, int errorNo, byte[] errorHtml, Map<String, String> responseHeaders) {
                // Transport failures switch to the no-network state whatever isNetWorkException
                // says.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getAppointmentList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page++;
        getAppointmentList();
    }

    /**
     * Loads the filter lists; type 1 then opens the department popup, type 2 the position popup.
     */
    public void getFilterData(final int type) {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "6001");
        AsynHttpRequest.httpPost(false, activity, "https://api.example/base/version1.0/app", "7002", map, CityDepartmentPositionListResponse.class, new JsonHttpRepSuccessListener<CityDepartmentPositionListResponse>() {
            @Override
            public void onRequestSuccess(CityDepartmentPositionListResponse response, String message) {
                try {
                    // Stored before any popup opens, because both popups read their options from
                    // filterData.
                    filterData = response;
                    // onCreateView calls this with type 0; types 1 and 2 come from the filter taps
                    // in onClick.
                    if (type == 1) {
                        showDepartmentPopupWindow();
                    } else if (type == 2) {
                        showPositionPopupWindow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String code, String errorMessage) {
                // Failures only show a toast and leave filterData unchanged, so a later tap
                // fetches again while it is still null.
                Utils.showToast(activity, errorMessage);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNetWorkException, int errorNo, byte[] errorHtml, Map<String, String> responseHeaders) {
                Utils.showToast(activity, "网络开小差啦");
            }
        });
    }

    /**
     * Builds the department popup once, then anchors it under vLine on every call. Options are
     * read from filterData only when the popup is first built, so later changes to filterData do
     * not reach an existing popup.
     */
    private void showDepartmentPopupWindow() {
        if (pwDepartment == null) {
            View popWindow = LayoutInflater.from(activity).inflate(R.layout.view_department_filter, null);
            // The popup is MATCH_PARENT wide and WRAP_CONTENT high. true makes the popup
            // focusable so it takes key and touch input.
            pwDepartment = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwDepartment.setTouchable(true);
            // Returning false passes every touch on to the popup's normal handling.
            pwDepartment.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            pwDepartment.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
            LineBreakLayout lbl_department_filter_other = (LineBreakLayout) popWindow.findViewById(R.id.lbl_department_filter_other);
            lbl_department_filter_other.setFilters(filterData.department_list);
            lbl_department_filter_other.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
                @Override
                public void onClick(int position, boolean isChecked, CompoundButton buttonView) {
                    // Choosing a department stores its code for the request, shows its name on the
                    // filter bar, and resets to page 1 so the filtered reply replaces the list.
                    departmentStr = filterData.department_list.get(position).code;
                    tvDepartment.setText(filterData.department_list.get(position).name);
                    pwDepartment.dismiss();
                    page = 1;
                    getAppointmentList();
                }
            });
            popWindow.findViewById(R.id.btn_department_filter_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the department filter and restores the default label before reloading
                    // from page 1.
                    departmentStr = "";
                    tvDepartment.setText("科室");
                    pwDepartment.dismiss();
                    page = 1;
                    getAppointmentList();
                }
            });

            // A tap on the area outside the options closes the popup without changing the filter.
            popWindow.findViewById(R.id.v_department_filter_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwDepartment.dismiss();
                }
            });

            pwDepartment.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        pwDepartment.showAsDropDown(vLine, 0, 0);
    }

    /**
     * Same one-time build and anchoring as the department popup, using jobtitle_list and
     * positionStr.
     */
    private void showPositionPopupWindow() {
        if (pwPosition == null) {
            View popWindow = LayoutInflater.from(activity).inflate(R.layout.view_position_filter, null);
            pwPosition = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pwPosition.setTouchable(true);
            pwPosition.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            pwPosition.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
            LineBreakLayout lbl_position_filter_other = (LineBreakLayout) popWindow.findViewById(R.id.lbl_position_filter_other);
            lbl_position_filter_other.setFilters(filterData.jobtitle_list);
            lbl_position_filter_other.setTextOnClickListener(new LineBreakLayout.OnTextClickListener() {
                @Override
                public void onClick(int position, boolean isChecked, CompoundButton buttonView) {
                    // The chosen position's code filters the list and its name replaces the bar
                    // label; page resets to 1 so the list is replaced.
                    positionStr = filterData.jobtitle_list.get(position).code;
                    tvPosition.setText(filterData.jobtitle_list.get(position).name);
                    pwPosition.dismiss();
                    page = 1;
                    getAppointmentList();
                }
            });
            popWindow.findViewById(R.id.btn_position_filter_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the position filter and restores the default label before reloading
                    // from page 1.
                    positionStr = "";
                    tvPosition.setText("职称");
                    pwPosition.dismiss();
                    page = 1;
                    getAppointmentList();
                }
            });

            // A tap outside the options only closes the popup.
            popWindow.findViewById(R.id.v_position_filter_out).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwPosition.dismiss();
                }
            });

            pwPosition.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        pwPosition.showAsDropDown(vLine, 0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle;
        switch (v.getId()) {
            // The title's right menu opens the user's appointment records when a user id is
            // stored, otherwise the login screen.
            case R.id.flayout_view_title:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(
                        !Utils.isEmpty(preferences.getUserId()) ? AppointmentRecordActivity.class : LoginActivity.class);
                break;
            case R.id.layout_appointment_area:
                // The current filterData goes to the city screen, which is opened with request
                // code 200.
                bundle = new Bundle();
                bundle.putSerializable("filterData", filterData);
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(new Intent(activity, CityActivity.class).putExtras(bundle), 200);
                break;
            case R.id.layout_appointment_department:
                // Without filter data, the popup opens only after getFilterData(1) succeeds.
                if (filterData == null) {
                    getFilterData(1);
                } else {
                    showDepartmentPopupWindow();
                }
                break;
            case R.id.layout_appointment_position:
                // Same deferral for positions, through getFilterData(2).
                if (filterData == null) {
                    getFilterData(2);
                } else {
                    showPositionPopupWindow();
                }
                break;
            case R.id.tv_appointment_search:
                ((BaseFragmentActivity) activity).mSwipeBackHelper.forward(AppointmentSearchActivity.class);
                break;
        }
    }
}
