/*
 * Country picker whose list mixes country entries of the form "Name(+code)" with single-letter
 * headers. getLetterIndexes records where each header sits, so touching a letter on the side bar
 * jumps there. The list opens scrolled to the country passed in "country_name", or the china
 * string when none is given. Tapping a country entry stores its code in the login manager and
 * returns the bare name as "country_name" with RESULT_OK.
 */
package com.yy.pomodoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.androidlib.util.adapter.BaseListAdapter;
import com.yy.pomodoro.R;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.util.EmptyCheck;
import com.yy.pomodoro.widget.SlideBarView;
import com.yy.pomodoro.widget.TitleBar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SelectCountryActivity extends BaseFragmentActivity {

    /**
     * Maps each header letter found in the list to its position; it is filled once in onCreate.
     */
    private HashMap<String, Integer> letterIndexMap;
    private List<String> hotLetters;

    private ListView listView;
    private SlideBarView sideBar;

    private List<String> countryNames;

    private String selectedCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        hotLetters = Arrays.asList(SlideBarView.letters);
        countryNames = AppModel.INSTANCE.getLoginManager().getCountryNames();
        letterIndexMap = getLetterIndexes(countryNames, hotLetters);
        selectedCountry = getIntent().getStringExtra("country_name");
        if (EmptyCheck.isEmpty(selectedCountry)) {
            selectedCountry = getString(R.string.china);
        }
        // The label is rebuilt in the same "Name(+code)" form as the list entries; if no entry
        // matches, indexOf gives -1.
        String selectedLabel = selectedCountry + "(+" + AppModel.INSTANCE.getLoginManager().getCountryCodeFor(selectedCountry) + ")";
        int index = countryNames.indexOf(selectedLabel);
        listView = (ListView) findViewById(R.id.lv_country);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(countryAdapter);
        listView.setSelection(index);
        sideBar = (SlideBarView) findViewById(R.id.sbv_country);
        sideBar.setListener(letterTouchListener);

        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_title);
        titleBar.setLeftButton(R.string.back, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private HashMap<String, Integer> getLetterIndexes(List<String> contries, List<String> hotLetters) {
        HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
        for (int i = 0; i < contries.size(); i++) {
            // Only entries equal to a side bar letter count as headers. If "B" sits at position 5,
            // the map gets "B" → 5; a repeated letter keeps its last position.
            if (hotLetters.contains(contries.get(i))) {
                indexMap.put(contries.get(i), i);
            }
        }
        return indexMap;
    }

    private SlideBarView.LetterListener letterTouchListener = new SlideBarView.LetterListener() {

        @Override
        public void onTouchLetterChange(MotionEvent ev, String firstLetter) {
            // Letters with no header in the list are ignored, so the list stays where it is.
            if (!EmptyCheck.isEmpty(firstLetter) && letterIndexMap.containsKey(firstLetter)) {
                int pos = letterIndexMap.get(firstLetter);
                listView.setSelection(pos);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            String country = countryNames.get(pos);
            // Taps on header rows do nothing; only country entries return a result.
            if (!hotLetters.contains(country)) {
                // Entries have the form "Name(+code)"
                int index = country.indexOf("(");
                String selectedCountry = country.substring(0, index);
                String countryCode = AppModel.INSTANCE.getLoginManager().getCountryCodeFor(selectedCountry);
                // The code is stored as the chosen country code before the result is returned.
                AppModel.INSTANCE.getLoginManager().setCountryCode(countryCode);
                Intent intent = new Intent();
                intent.putExtra("country_name", selectedCountry);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Reads countryNames on each call, so it must not be attached before onCreate has set that
     * list, as it is here.
     */
    private BaseListAdapter<String> countryAdapter = new BaseListAdapter<String>() {

        @Override
        public int getCount() {
            return countryNames.size();
        }

        @Override
        public String getItem(int pos) {
            return countryNames.get(pos);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the text is reset for every position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_country, null);
            }
            TextView countryText = (TextView) convertView.findViewById(R.id.tv_country);
            countryText.setText(countryNames.get(pos));

            return convertView;
        }
    };
}
