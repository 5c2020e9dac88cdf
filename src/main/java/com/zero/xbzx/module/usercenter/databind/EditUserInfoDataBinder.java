/*
 * Uploads an edited UserInfo to the server and builds three nested lists of region names from a
 * bundled JSON asset. The upload runs on the io scheduler and its callbacks run on the main
 * thread. On success a user_info_has_changed event is posted, and either outcome clears the
 * pending handle and calls DateUtils.reset(). The region lists are read, parsed and assembled on a
 * new plain thread. They are then swapped into the fields together under the object's lock, so the
 * synchronized getters return either the constructor's empty lists or a complete new set.
 */
package com.zero.xbzx.module.usercenter.databind;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.zero.xbzx.api.user.UserInfoApi;
import com.zero.xbzx.common.eventbus.Event;
import com.zero.xbzx.common.eventbus.EventBus;
import com.zero.xbzx.common.log.Logger;
import com.zero.xbzx.common.mvp.databind.DataBinder;
import com.zero.xbzx.common.okhttp.RetrofitHelper;
import com.zero.xbzx.common.util.DateUtils;
import com.zero.xbzx.module.login.model.UserInfo;
import com.zero.xbzx.module.usercenter.model.DistrictBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class EditUserInfoDataBinder implements DataBinder {
    /**
     * Non-null while an upload is pending; uploadUserInfo does nothing until one of the two
     * callbacks sets it back to null.
     */
    private Disposable editDisposable;
    private ArrayList<DistrictBean> districts;
    private ArrayList<ArrayList<String>> cityNames;
    /**
     * Indexed by province, then city: areaNames.get(i).get(c) lists the areas of city c in
     * province i, matching cityNames.get(i).get(c) and districts.get(i).
     */
    private ArrayList<ArrayList<ArrayList<String>>> areaNames;

    public EditUserInfoDataBinder() {
        districts = new ArrayList<>();
        cityNames = new ArrayList<>() ;
        areaNames = new ArrayList<>();
    }

    public void uploadUserInfo(UserInfo info) {
        // A call made while an upload is in flight is dropped rather than queued, so the UserInfo
        // passed to it is never sent.
        if (editDisposable == null){
            editDisposable = RetrofitHelper.create(UserInfoApi.class)
                    .editUserInfo(info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> onUploadSuccess(o), throwable -> onUploadError(throwable));
        }
    }

    private void onUploadSuccess(Object o) throws Exception {
        EventBus.getInstance().post(new Event("user_info_has_changed", true));
        Logger.debug("UserInfo", "upload userInfo:" + o.toString());
        // Clearing the handle is what lets the next uploadUserInfo call start a new request;
        // onUploadError does the same.
        editDisposable = null;
        DateUtils.reset();
    }

    private void onUploadError(Throwable throwable) throws Exception {
        Logger.debug("UserInfo", "upload fail:" + throwable.getMessage());
        editDisposable = null;
        DateUtils.reset();
    }

    public void loadDistricts(Context context) {
        // Nothing signals when loading finishes, so a caller reading the getters straight away may
        // still get the empty lists from the constructor.
        new Thread(() -> loadDistrictsInBackground(context)).start();
    }

    private void loadDistrictsInBackground(Context context) {
        buildDistrictLists(context);
    }

    private void buildDistrictLists(Context mContext) {
        String districtJson = readDistrictJson(mContext);
        ArrayList<DistrictBean> districts = parseDistricts(districtJson);
        ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
        ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();
        for (int i = 0; i < districts.size(); i++) { // 遍历省份
            ArrayList<String> cityList = new ArrayList<>(); // 该省的城市列表（第二级）
            ArrayList<ArrayList<String>> areaList = new ArrayList<>();// 该省的所有地区列表（第三级）

            for (int c = 0; c < districts.get(i).getCityList().size(); c++) { // 遍历该省份的所有城市
                String cityName = districts.get(i).getCityList().get(c).getName();
                cityList.add(cityName);// 添加城市
                ArrayList<String> cityAreaList = new ArrayList<>();// 该城市的所有地区列表

                //如果无地区数据，添加空字符串
                if (districts.get(i).getCityList().get(c).getArea() == null
                        || districts.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city with a null or empty area list still gets a one-element list holding
                    // an empty string, so every city has a non-empty third level; areas [A, B]
                    // give [A, B], and none give [""].
                    cityAreaList.add("");
                } else {
                    cityAreaList.addAll(districts.get(i).getCityList().get(c).getArea());
                }
                areaList.add(cityAreaList);//添加该城市的地区数据
            }
            cityNames.add(cityList);
            areaNames.add(areaList);
        }
        // The lists are built in locals and assigned together under the same lock the getters use,
        // so a reader never pairs districts from one load with names from another.
        synchronized (this) {
            this.districts = districts;
            this.cityNames = cityNames;
            this.areaNames = areaNames;
        }
    }

    private ArrayList<DistrictBean> parseDistricts(String districtJson) {

        ArrayList<DistrictBean> districtList = new ArrayList<>();
        try {
            // A string that is not a JSON array, such as an empty one, throws here before anything
            // is added, giving an empty list.
            JSONArray data = new JSONArray(districtJson);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Each element is re-serialized and mapped on its own; an element that is not an
                // object makes optJSONObject return null, and the resulting exception ends the
                // loop through the catch below.
                DistrictBean entity = gson.fromJson(data.optJSONObject(i).toString(), DistrictBean.class);
                districtList.add(entity);
            }
        } catch (Exception e) {
            // 解析失败时返回已解析的部分
        }
        return districtList;
    }

    @NonNull
    private String readDistrictJson(Context mContext) {
        StringBuilder districtJsonSb = new StringBuilder();
        AssetManager am = mContext.getAssets();
        // Lines are joined without separators, which JSON does not need; try-with-resources closes
        // the reader, and on IOException the text read so far is returned.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open("district_list.json")))) {

            String line;
            while ((line = br.readLine()) != null) {
                districtJsonSb.append(line);
            }
        } catch (IOException e) {
            Logger.error("EditInvoice",e.getMessage());
        }
        return districtJsonSb.toString();
    }

    /**
     * The stored list itself is returned, so a caller sees whatever list the latest completed load
     * assigned.
     */
    public synchronized ArrayList<DistrictBean> getDistricts() {
        return districts;
    }

    public synchronized ArrayList<ArrayList<String>> getCityNames() {
        return cityNames;
    }

    public synchronized ArrayList<ArrayList<ArrayList<String>>> getAreaNames() {
        return areaNames;
    }
}
