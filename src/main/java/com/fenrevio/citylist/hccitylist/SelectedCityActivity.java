/*
 * Live city search screen: each edit of the query starts a background search over the
 * CityDataLoader city list and shows the matches in a list. Typing reaches afterTextChanged, which
 * cancels any unfinished SearchTask and starts a new one; search runs on a worker thread and
 * showResults updates the adapter on the main thread. Tapping a match finishes with result code
 * 911 and the name in an Intent extra under "city"; the text cancel button finishes with no data.
 */
package com.fenrevio.citylist.hccitylist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrevio.citylist.R;
import com.fenrevio.citylist.hccitylist.adapter.CityNameAdapter;
import com.fenrevio.citylist.hccitylist.data.CityDataLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectedCityActivity extends Activity implements TextWatcher, View.OnClickListener {

    private ListView resultListView;
    private ArrayList<String> results;
    private ImageView cancelButton;
    private CityNameAdapter resultAdapter;
    private String query;
    private EditText searchInput;
    private SearchTask searchTask = null;
    boolean hasQuery = false;
    // The lock used while showing search results
    private Object lock = new Object();

    @Override
    public void afterTextChanged(Editable editString) {
        // The query is trimmed and upper-cased, so " bei " is searched as "BEI".
        query = searchInput.getText().toString().trim().toUpperCase();
        // A cancelled task does not get onPostExecute, so an older, slower search cannot replace
        // the results of a newer one.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                Log.i("ChooseCity_Tag", "Fail to cancel running search task");
            }
        }
        searchTask = new SearchTask();
        searchTask.execute(new String[]{query});
        if (!cancelButton.isShown()) {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_cancel) {
            // setText("") fires afterTextChanged with an empty query, which hides the result list
            // and shows the clear button again; hiding the button after that call keeps it hidden.
            searchInput.setText("");
            cancelButton.setVisibility(View.INVISIBLE);
        } else {//tv_cancel
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_selected);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.input_search_query);
        searchInput.setFocusable(true);
        searchInput.addTextChangedListener(this);

        cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(this);
        resultListView = (ListView) findViewById(R.id.lv_search);
        resultAdapter = new CityNameAdapter(this);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // results is the list last passed to showResults, so positions line up with the
                // rows the adapter was given.
                String city = results.get(position);
                if (city.length() != 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("city", city);
                    intent.putExtras(bundle);
                    // 911 is also the request code ChooseCityActivity uses; that screen checks the
                    // request code and the data, not this result code.
                    setResult(911, intent);
                    SelectedCityActivity.this.finish();
                }
            }
        });

        results = new ArrayList<String>();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private class SearchTask extends AsyncTask {

        protected ArrayList<String> search(String... params) {
            // The matches go into this search's own list on the worker thread; showResults makes
            // it the screen's results on the main thread.
            ArrayList<String> found = new ArrayList<String>();
            String term = params[0];
            // hasQuery is written here on the worker thread and read by showResults on the main
            // thread; an empty term skips the scan and yields an empty list.
            hasQuery = term.length() > 0;
            if (hasQuery) {
                List<String> list = CityDataLoader.getInstance().getCities();
                for (String currentCity : list) {
                    // A city matches when either its upper-cased or its raw form contains the
                    // term; with term "BEI", a name containing "Bei" matches through the
                    // upper-cased check.
                    boolean upperMatches = currentCity.toUpperCase().indexOf(term) > -1;
                    boolean rawMatches = currentCity.indexOf(term) > -1;
                    if (upperMatches || rawMatches) {
                        found.add(currentCity);
                    }
                }
            }

            return found;
        }

        protected void showResults(ArrayList<String> found) {
            synchronized (lock) {
                results = found;
                // With no query the list is hidden rather than showing an empty adapter.
                if (hasQuery) {
                    resultAdapter.setCities(results);
                    resultAdapter.notifyDataSetChanged();
                    resultListView.setVisibility(View.VISIBLE);
                } else {
                    resultListView.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is given a String[], so the raw Object[] parameter is that same array and
            // the cast holds; params[0] is the query.
            return search((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResults((ArrayList<String>) result);
        }
    }
}
