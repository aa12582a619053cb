/*
 * Lets the user edit a location and an extra, looser description of it, both prefilled from the
 * intent extras "str_location" and "str_location_more". getLocation copies the application's
 * current location text into the first field and keeps its coordinates. tiJiao reads both fields
 * and refreshes the coordinates from the application when either field has text. It then posts all
 * four values in a GetLocationEvent on the default EventBus and finishes, so the result reaches
 * other screens through that event.
 */
package com.ixretor.phoneapp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretor.phoneapp.R;
import com.ixretor.phoneapp.base.AppApplication;
import com.ixretor.phoneapp.base.BaseActivity;
import com.ixretor.phoneapp.bean.GetLocationEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GetLocationActivity extends BaseActivity implements View.OnClickListener {

    private TextView btn_location;
    private EditText edit_location, edit_location_more;
    /**
     * Start empty, but initViews replaces them with the intent extras, which are null when the
     * caller did not pass them.
     */
    private String location = "", location_more = "";//地点、 更多不准确的地点
    private TextView back_tv;
    private TextView title;
    /**
     * Stay empty until getLocation or tiJiao copies coordinates from the application's location
     * map.
     */
    private String mapX = "", mapY = "";

    private void initViews() {
        edit_location = (EditText) findViewById(R.id.edit_location);
        btn_location = (TextView) findViewById(R.id.btn_location);
        edit_location_more = (EditText) findViewById(R.id.edit_location_more);
        title = (TextView) findViewById(R.id.title);
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);
        title.setText("定位地址");
        // 获取传入的定位信息
        Intent intent = getIntent();
        location = intent.getStringExtra("str_location");
        location_more = intent.getStringExtra("str_location_more");
        if(!TextUtils.isEmpty(location)){edit_location.setText(location);}
        if(!TextUtils.isEmpty(location_more)){edit_location_more.setText(location_more);}
    }

    public void getLocation(View v) {
        // Only the first field is overwritten; the extra description keeps whatever the user
        // typed.
        Map<String, String> map = ((AppApplication) this.getApplication()).getLocationParams();
        edit_location.setText(map.get("str_location"));// 定位地址
        location = map.get("str_location");
        mapX = map.get("str_mapX");
        mapY = map.get("str_mapY");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);
        initViews();
    }

    public void tiJiao(View v) {
        location = edit_location.getText().toString().trim();
        location_more = edit_location_more.getText().toString().trim();
        // The concatenation is empty only when both fields are empty: "" + "north gate" still
        // refreshes the coordinates. When both are empty, mapX and mapY keep their earlier values,
        // which are "" unless getLocation ran.
        if(!TextUtils.isEmpty(location + location_more)){//有可用的定位时，再次获取经纬度
            Map<String, String> locationParams = ((AppApplication) this.getApplication()).getLocationParams();
            mapX = locationParams.get("str_mapX");
            mapY = locationParams.get("str_mapY");
        }
        Map<String, String> map = new HashMap<>();
        map.put("str_location", location);
        map.put("str_location_more", location_more);
        map.put("str_mapX", mapX);
        map.put("str_mapY", mapY);// 定位的经纬度
        // The event is posted before finish, so subscribers get the values as this screen closes.
        EventBus.getDefault().post(new GetLocationEvent(map));
        finish();
    }
}
