package com.sellaza.asset_management.pojo;

import org.json.JSONObject;

/**
 * One row of an asset list; json is the whole asset object the server sent. The id is not kept:
 * the row is found again through json.
 */
public class AssetPojo {
    private final String subcategory, name, cost, arrivalDate, status, imagePath;
    private final JSONObject json;

    public AssetPojo(String id, String subcategory, String name, String cost, String arrivalDate,
                     String status, String imagePath, JSONObject json) {
        this.subcategory = subcategory;
        this.name = name;
        this.cost = cost;
        this.arrivalDate = arrivalDate;
        this.status = status;
        this.imagePath = imagePath;
        this.json = json;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getName() {
        return name;
    }

    public String getCost() {
        return cost;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getStatus() {
        return status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public JSONObject getJson() {
        return json;
    }
}
