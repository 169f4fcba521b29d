/*
 * Shows a list of cities with a row of fixed popular-city buttons as the list header, an index
 * strip for jumping by letter, and a search box that opens SelectedCityActivity. Every way of
 * picking a city ends in finishWithCity, which returns the name to the caller in an Intent extra
 * under "city" with RESULT_OK and closes the screen. A name picked on the search screen comes back
 * through onActivityResult under request code 911 and takes the same path. onCreate loads the city
 * data into the CityDataLoader singleton before the list reads it.
 */
package com.fenrevio.citylist.hccitylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevio.citylist.R;
import com.fenrevio.citylist.hccitylist.adapter.CityAdapter;
import com.fenrevio.citylist.hccitylist.data.CityDataLoader;
import com.fenrevio.citylist.hccitylist.view.TouchView;

import java.util.ArrayList;

public class ChooseCityActivity extends Activity implements View.OnClickListener {

    private TextView centerTextView;
    private ListView cityListView;
    private CityAdapter cityAdapter;
    private ArrayList<String> cityNames;
    private View headerView;

    // list position of the first city for each index letter
    private int letterPositions[] = {0, 1, 13, 34, 51, 66, 70, 78, 90, 126, 149, 157, 186, 193, 206, 215, 230, 233,
            264, 282, 298, 322, 348};

    /**
     * Letter shown in the center overlay for each index; it shares indices with letterPositions,
     * so both arrays must keep the same length and order.
     */
    private String letters[] = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R",
            "S", "T", "W", "X", "Y", "Z"};

    /**
     * Inflates the header of popular cities and routes each of its buttons to onClick, where the
     * view id picks the city name.
     */
    private View createHeaderView() {
        View headView = View.inflate(this, R.layout.headlayout, null);
        headView.findViewById(R.id.tv_beijing).setOnClickListener(this);
        headView.findViewById(R.id.tv_shanghai).setOnClickListener(this);
        headView.findViewById(R.id.tv_guangzhou).setOnClickListener(this);
        headView.findViewById(R.id.tv_shenzhen).setOnClickListener(this);
        headView.findViewById(R.id.tv_chengdu).setOnClickListener(this);
        headView.findViewById(R.id.tv_hangzhou).setOnClickListener(this);
        headView.findViewById(R.id.tv_wuhan).setOnClickListener(this);
        headView.findViewById(R.id.tv_suzhou).setOnClickListener(this);

        return headView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode; leaving the search screen with its
        // cancel button returns no data, so this screen stays open.
        if (data != null) {
            switch (requestCode) {
                case 911:
                    finishWithCity(data.getExtras().getString("city"));
                    break;
            }
        }
    }

    private void finishWithCity(String city) {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        ChooseCityActivity.this.finish();
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below leave city null, and finishWithCity then returns a null name.
        String city = null;
        int id = v.getId();
        if (id == R.id.tv_beijing) {
            city = "北京";
        } else if (id == R.id.tv_shanghai) {
            city = "上海";
        } else if (id == R.id.tv_guangzhou) {
            city = "广州";
        } else if (id == R.id.tv_shenzhen) {
            city = "深圳";
        } else if (id == R.id.tv_chengdu) {
            city = "成都";
        } else if (id == R.id.tv_hangzhou) {
            city = "杭州";
        } else if (id == R.id.tv_wuhan) {
            city = "武汉";
        } else if (id == R.id.tv_suzhou) {
            city = "苏州";
        } else if (id == R.id.input_search_query) {
            Intent intent = new Intent(this, SelectedCityActivity.class);
            startActivityForResult(intent, 911);
            return;
        }
        finishWithCity(city);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecity);
        // Must run before getCities below, which hands the loaded list to the adapter.
        CityDataLoader.getInstance().loadCities();
        EditText searchInput = (EditText) findViewById(R.id.input_search_query);
        searchInput.setFocusable(false);
        searchInput.setOnClickListener(this);

        cityListView = (ListView) findViewById(R.id.lv_city);
        cityNames = CityDataLoader.getInstance().getCities();
        headerView = createHeaderView();
        // The header takes list position 0 and shifts every city row down by one, which
        // onItemClick undoes with position - 1.
        cityListView.addHeaderView(headerView);
        cityAdapter = new CityAdapter(this, cityNames);

        cityListView.setAdapter(cityAdapter);

        TouchView rightView = (TouchView) findViewById(R.id.touchview);

        rightView.setOnSelectedPositionListener(new TouchView.OnSelectedPositionListener() {

            @Override
            public void onSelectionEnded() {
                centerTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPositionSelected(int position) {
                Log.e("positionAA", " position " + " " + position);
                // Clamps the strip's index into the array range; a reported 30 becomes 22,
                // scrolling to row 348 and showing "Z", while 2 scrolls to row 13 and shows "B".
                if (position > letterPositions.length - 1) {
                    position = letterPositions.length - 1;
                }
                if (position < 0) {
                    position = 0;
                }

                cityListView.setSelection(letterPositions[position]);
                centerTextView.setText(letters[position]);
            }

            @Override
            public void onSelectionStarted() {
                centerTextView.setVisibility(View.VISIBLE);
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position == 0) {
                    return;
                }
                String city = cityNames.get(position - 1);
                // One-character entries are not treated as cities, so taps on them do nothing.
                if (city.length() != 1) {
                    finishWithCity(city);
                }
            }

        });

        // centerTextView is assigned only here, after the strip listener is registered; the
        // listener uses it only on later touch events, when it is already set.
        centerTextView = (TextView) findViewById(R.id.tv_center);
        centerTextView.setBackgroundResource(R.drawable.shape_grayconner_whitefill_3conner);
    }

}
