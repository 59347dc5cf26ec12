/*
 * Builds the home screen, which shows weather text fetched over HTTP and opens a room's device
 * screen when one of six room tiles is tapped. onCreateView inflates the layout and registers with
 * the event bus. onActivityCreated then binds the views and starts the requests, and onDestroy
 * unregisters. Because initView runs before getWeather, the text views exist by the time
 * weatherData fills them. Toolbar icon events reach this fragment along with the other main
 * fragments, and this one reacts only to position 0.
 */
package com.belredor.smart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.RoomDeviceActivity;
import com.belredor.smart.entity.RightIconEvent;
import com.belredor.smart.entity.SoJsonWeather;
import com.belredor.smart.util.EventBusUtil;
import com.belredor.smart.util.HttpUtil;
import com.belredor.smart.util.JsonUtil;
import com.belredor.smart.util.LogUtil;
import com.belredor.smart.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view set in onCreateView; initView looks up every child from it, so it must be assigned
     * first.
     */
    private View view;
    private TextView tvWendu;
    private TextView tvSheshidu;
    private TextView tvTianqi;
    private TextView tvShidu;
    private TextView tvKongqi;
    private TextView tvZhiliang;
    private RelativeLayout rlRoom0;
    private RelativeLayout rlRoom1;
    private RelativeLayout rlRoom2;
    private RelativeLayout rlRoom3;
    private RelativeLayout rlRoom4;
    private RelativeLayout rlRoom5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout's own layout_* attributes are not resolved against a parent,
        // and the view is not attached here; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.fragment_home, null);
        // Paired with the unregister in onDestroy; between the two the bus delivers RightIconEvent
        // to this instance.
        EventBusUtil.register(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come before getWeather so the text views are bound before weatherData
        // writes to them.
        initView();
        getWeather();
    }

    private void initView() {
        tvWendu = view.findViewById(R.id.tvWendu);
        tvSheshidu = view.findViewById(R.id.tvSheshidu);
        tvTianqi = view.findViewById(R.id.tvTianqi);
        tvShidu = view.findViewById(R.id.tvShidu);
        tvKongqi = view.findViewById(R.id.tvKongqi);
        tvZhiliang = view.findViewById(R.id.tvZhiliang);
        rlRoom0 = view.findViewById(R.id.rlRoom0);
        rlRoom1 = view.findViewById(R.id.rlRoom1);
        rlRoom2 = view.findViewById(R.id.rlRoom2);
        rlRoom3 = view.findViewById(R.id.rlRoom3);
        rlRoom4 = view.findViewById(R.id.rlRoom4);
        rlRoom5 = view.findViewById(R.id.rlRoom5);
        rlRoom0.setOnClickListener(this);
        rlRoom1.setOnClickListener(this);
        rlRoom2.setOnClickListener(this);
        rlRoom3.setOnClickListener(this);
        rlRoom4.setOnClickListener(this);
        rlRoom5.setOnClickListener(this);
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the toast is shown from there. The same
     * event also reaches the mine and scene fragments when they are registered, and each handles
     * its own position: 0 here, 2 scene, 3 mine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RightIconEvent(RightIconEvent event) {
        switch (event.getPosition()) {
            case 0:
                ToastUtil.showSuccess("开发中");
                break;
            default:
                break;
        }
    }

    private void getWeather() {
        // The city code is fixed in the path; weatherData parses the JSON response into
        // SoJsonWeather.
        String url = "http://t.weather.sojson.com/api/weather/city/101280601";
        HttpUtil.get(getActivity(), url, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(String json) {
                weatherData(json);
            }

            @Override
            public void onFailed() {
                LogUtil.i("获取天气失败");
            }
        });
        // This chain runs in sequence: the weather query below is sent only after the IP lookup
        // succeeds. Both responses are written to the log and not shown on screen.
        String url2 = "https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY";
        HttpUtil.get(getActivity(), url2, new HttpUtil.CallBack() {
            @Override
            public void onSuccess(String json) {
                LogUtil.i("高德IP定位：" + json);
                String url = "https://restapi.amap.com/v3/weather/weatherInfo?key=YOUR_AMAP_KEY&city=440300";
                HttpUtil.get(getActivity(), url, new HttpUtil.CallBack() {
                    @Override
                    public void onSuccess(String json) {
                        LogUtil.i("高德天气查询：" + json);
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.i("高德天气查询失败");
                    }
                });
            }

            @Override
            public void onFailed() {
                LogUtil.i("高德IP定位失败");
            }
        });
    }

    private void weatherData(String json) {
        // Expects the parsed object to have a data part with a forecast list. get(0) treats the
        // first forecast entry as today and throws IndexOutOfBoundsException if the list is empty.
        SoJsonWeather soJsonWeather = JsonUtil.getBean(json, SoJsonWeather.class);
        SoJsonWeather.DataBean dataBean = soJsonWeather.getData();
        SoJsonWeather.DataBean.ForecastBean forecastTodayBean = dataBean.getForecast().get(0);
        // Temperature, humidity and quality come from the data object, while weather type and air
        // index come from today's forecast entry.
        tvWendu.setText(dataBean.getWendu());
        tvTianqi.setText(forecastTodayBean.getType());
        tvShidu.setText("湿度 " + dataBean.getShidu());
        tvKongqi.setText("空气质量 " + forecastTodayBean.getAqi());
        tvZhiliang.setText(dataBean.getQuality());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreateView, so the bus stops holding and calling this fragment
        // once it is destroyed.
        EventBusUtil.unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Each room tile passes its own fixed room name to RoomDeviceActivity; ids not listed fall
        // through and are ignored.
        switch (view.getId()) {
            case R.id.rlRoom0:
                RoomDeviceActivity.gotoActivity(getContext(),"客厅");
                break;
            case R.id.rlRoom1:
                RoomDeviceActivity.gotoActivity(getContext(),"卧室");
                break;
            case R.id.rlRoom2:
                RoomDeviceActivity.gotoActivity(getContext(),"餐厅");
                break;
            case R.id.rlRoom3:
                RoomDeviceActivity.gotoActivity(getContext(),"书房");
                break;
            case R.id.rlRoom4:
                RoomDeviceActivity.gotoActivity(getContext(),"厨房");
                break;
            case R.id.rlRoom5:
                RoomDeviceActivity.gotoActivity(getContext(),"浴室");
                break;
            default:
                break;
        }
    }
}
