/*
 * Turns a JSON play list into an AdModel holding an area id, a cycle length, timed ad items and
 * base sheets. The string overload parses the text and hands the object to the object overload.
 * That overload reads every field, builds both item lists through processResource and
 * processBaseResource, and only then stores them. Seconds from the JSON are stored as
 * milliseconds. ItemMeta and SheetsMeta parse and compare single entries, and AdModel.equals uses
 * ItemMeta.equals through containsAll.
 */
package com.obreria.h5player.models;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdModel {
    private String areaId = "";
    private int cycleLength = 0;
    /**
     * Left out of equals, so two models that differ only in base sheets compare equal.
     */
    private List<SheetsMeta> baseSheets = new ArrayList<>();
    private List<ItemMeta> ads = new ArrayList<>();

    /**
     * parse json string to @AdModel
     *
     * @param json json data like :{"cycleLength":"60","ads":[{"url":"a.jpg","type":"1","length":"10","beginDate":"2016-11-01","endDate":"2016-11-30"}]}
     * @return AdModel data
     */
    public static AdModel parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return parse(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // null is returned only when the text itself is not valid JSON; field errors are absorbed
        // by the object overload.
        return null;
    }
    /**
     * parse JSONObject to @AdModel
     *
     * @param jsonObject json data like :{"cycleLength":"60","ads":[{"url":"a.jpg","type":"1","length":"10","beginDate":"2016-11-01","endDate":"2016-11-30"}]}
     * @return AdModel data
     */
    public static AdModel parse(JSONObject jsonObject) {
        AdModel model = new AdModel();
        // All reads and nested parsing finish before the first setter. Any missing or mistyped
        // key, including one inside an ad or sheet, therefore leaves the model at its defaults:
        // empty areaId, cycle 0 and empty lists.
        try {
            int cycleLength = jsonObject.getInt("cycleLength");
            String areaId = jsonObject.getString("areaId");
            JSONArray ads = jsonObject.getJSONArray("ads");
            JSONArray baseSheets = jsonObject.getJSONArray("baseSheets");

            List<ItemMeta> items = processResource(ads);
            List<SheetsMeta> sheets = processBaseResource(baseSheets);
            model.setAds(items);
            model.setBaseSheets(sheets);
            // Converts seconds to milliseconds: "60" becomes 60000. org.json getInt accepts
            // numeric strings like the one in the sample.
            model.setCycleLength(cycleLength * 1000);
            model.setAreaId(areaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }


    /**
     * Builds one SheetsMeta per element in array order. An element that is not an object, or that
     * lacks url, type or length, throws and discards the whole list.
     */
    private static List<SheetsMeta> processBaseResource(JSONArray array) throws JSONException {
        List<SheetsMeta> sheetsMetaList = new ArrayList<>();
        for (int i = 0; i< array.length(); i++){
            JSONObject jobj = array.getJSONObject(i);
            SheetsMeta item = SheetsMeta.parse(jobj);
            sheetsMetaList.add(item);
        }
        return sheetsMetaList;
    }

    private static List<ItemMeta> processResource(JSONArray array) throws JSONException {
        List<ItemMeta> itemMetaList = new ArrayList<>();
        for (int i = 0; i< array.length(); i++){
            JSONObject jobj = array.getJSONObject(i);
            ItemMeta item = ItemMeta.parse(jobj);
            itemMetaList.add(item);
        }
        return itemMetaList;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdModel))
            return false;
        AdModel target = (AdModel) o;
        // Matches area and cycle, then requires every ad of target to be in this model. The check
        // runs one way, so a model with extra ads equals one holding a subset of them.
        boolean basic = this.areaId.equals(target.areaId) && this.cycleLength == target.cycleLength;
        boolean containsAll = this.ads.containsAll(target.ads);
        return basic && containsAll;
    }

    public List<ItemMeta> getAds() {
        return ads;
    }

    public String getAreaId() {
        return areaId;
    }

    public List<SheetsMeta> getBaseSheets() {
        return baseSheets;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public void setAds(List<ItemMeta> ads) {
        this.ads = ads;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setBaseSheets(List<SheetsMeta> baseSheets) {
        this.baseSheets = baseSheets;
    }

    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public static class ItemMeta {
        public String url = "";
        public int type = 0 ;
        /**
         * Play time in milliseconds; parse always replaces the 5000 default or throws.
         */
        public long length = 5000 ;
        public Date beginDate = new Date();
        public Date endDate = new Date();

        public static ItemMeta parse(JSONObject json) throws JSONException {
            ItemMeta meta = new ItemMeta();
            meta.url = json.getString("url");
            meta.type = json.getInt("type");
            // Converts seconds to milliseconds, e.g. "10" becomes 10000.
            meta.length = json.getInt("length")*1000;
            // Day precision only: "2016-11-01" parses to midnight of that day in the device's
            // default time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Both dates share one try. A bad beginDate leaves both dates at this meta's creation
            // time, while a bad endDate keeps the parsed beginDate.
            try {
                meta.beginDate = dateFormat.parse(json.getString("beginDate"));
                meta.endDate = dateFormat.parse(json.getString("endDate"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return meta;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ItemMeta))
                return false;
            ItemMeta target = (ItemMeta) o;
            // Field-by-field equality that AdModel.equals relies on through containsAll.
            return this.url.equals(target.url)
                    && this.type == target.type
                    && this.length == target.length
                    && this.beginDate.equals(target.beginDate)
                    && this.endDate.equals(target.endDate);
        }
    }

    public static class SheetsMeta{
        public long length = 5000 ;
        public String url = "";
        public int type = 0 ;

        public static SheetsMeta parse(JSONObject json) throws JSONException {
            SheetsMeta meta = new SheetsMeta();
            meta.url = json.getString("url");
            meta.type = json.getInt("type");
            // Same seconds-to-milliseconds step as ItemMeta.length.
            meta.length = json.getInt("length")*1000;
            return meta;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SheetsMeta))
                return false;
            SheetsMeta target = (SheetsMeta) o;
            return this.url.equals(target.url)
                    && this.type == target.type
                    && this.length == target.length;
        }
    }
}
