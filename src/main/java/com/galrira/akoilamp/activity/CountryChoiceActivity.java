/*
 * Shows a searchable list of countries. onCreate binds a RecyclerView to an adapter built on
 * countryDataArrayList and then requests the region list from the server. When the reply arrives,
 * its regions are appended to that full list and the adapter is refreshed. Each edit in the search
 * box builds a filtered copy of the full list and hands that copy to the adapter, so searching
 * only reads the full list.
 */
package com.galrira.akoilamp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrira.akoilamp.BaseActivity;
import com.galrira.akoilamp.BaseApplication;
import com.galrira.akoilamp.R;
import com.galrira.akoilamp.data.RegionListInfo;
import com.galrira.akoilamp.network.CustomCallback;
import com.galrira.akoilamp.network.SendPostAsyncTask;
import com.galrira.akoilamp.recyclerAdapter.CountryChoiceActivityRecyclerAdapter;
import com.galrira.akoilamp.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CountryChoiceActivity extends BaseActivity {
    /**
     * The full region list that every search filters from. The adapter is constructed with this
     * same list instance.
     */
    private ArrayList<RegionListInfo.Region> countryDataArrayList;
    Context mContext;
    // top_navi
    TextView tv_top_navi_title; // 상단 네비게이션 타이틀 텍스트뷰
    ImageView iv_back_btn; // 상단 네비게이션 back 버튼 이미지뷰

    EditText et_search_country;
    RecyclerView recycler_box;
    CountryChoiceActivityRecyclerAdapter countryChoiceActivityRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_choice);
        mContext = this;
        setFindViewById(); // view id에 대한 설정

        recycler_box.setLayoutManager(new LinearLayoutManager(mContext));
        // The list starts empty so the adapter can be attached before the server reply arrives;
        // until then a search yields an empty list.
        countryDataArrayList = new ArrayList<>();
        countryChoiceActivityRecyclerAdapter = new CountryChoiceActivityRecyclerAdapter(mContext, countryDataArrayList);
        recycler_box.setAdapter(countryChoiceActivityRecyclerAdapter);

        BaseApplication.backBtnEvent(mContext, iv_back_btn);

        // 검색어를 입력할 때
        et_search_country.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Each search matches case-insensitively: both the country name and the search
                // text are upper-cased before the contains check. An empty search matches every
                // entry, because contains("") is true, so clearing the box gives the adapter the
                // whole list again.
                String text = et_search_country.getText().toString();
                filter(text);
            }
        });

        // The server request is made only here, once per onCreate.
        reqRegionList();
    }

    // 검색을 수행하는 메소드
    private void filter(String text) {
        // 검색에 매치되는 아이템들을 담아둘 새로운 리스트
        ArrayList<RegionListInfo.Region> filterdNames = new ArrayList<>();

        // 기존의 전체 리스트 (일명 원본)으로부터 하나씩 비교해가며 필터된 새 리스트로 add 해준다
        for (RegionListInfo.Region s: countryDataArrayList) {
            // 검색 단어를 포함하는지 확인
            if(s.national.toLowerCase().toUpperCase().contains(text.toLowerCase().toUpperCase())) {
                // 검색어가 있는 아이템이면 필터된 새 리스트에 추가한다
                filterdNames.add(s);
            }
        }

        // 새롭게 필터된 리스트를 adapter로 넘겨 설정한다
        countryChoiceActivityRecyclerAdapter.filterList(filterdNames);
    }

    private void setFindViewById() {
        tv_top_navi_title = (TextView) findViewById(R.id.tv_top_navi_title);
        iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);

        et_search_country = (EditText) findViewById(R.id.et_search_country);
        recycler_box = (RecyclerView) findViewById(R.id.recycler_box);
    }

    // 국가 목록 API
    private void reqRegionList() {
        JSONObject jsonObject = new JSONObject();
        String strURL = "https://api.service.example/prod/login";
        try {
            // The request body carries only the "api" field, with no id or token.
            jsonObject.put( "api", "logregion");
        }catch (Exception e) {}

        new SendPostAsyncTask(mContext, strURL, jsonObject, new CustomCallback() {
            @Override
            public void completionHandler(boolean isSuccess, JSONObject object) {
                // Any non-null reply is parsed, whether or not isSuccess is true; a null reply
                // leaves the list empty.
                if(object != null) {
                    MyLog.log("CountryChoiceActivity ", "reqRegionList data: "+object.toString());
                    RegionListInfo regionListInfo = new Gson().fromJson(object.toString(), RegionListInfo.class);
                    // The regions are appended rather than replacing the list. Because the request
                    // runs once, the list holds a single copy of them.
                    countryDataArrayList.addAll(regionListInfo.regions);
                    // adapter 갱신!!!!
                    countryChoiceActivityRecyclerAdapter.notifyDataSetChanged();
                    MyLog.log("CountryChoiceActivity", "reqRegionList "+regionListInfo.toString());
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
