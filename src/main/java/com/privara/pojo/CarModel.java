package com.privara.pojo;

import java.io.Serializable;

/**
 * A car as the document screen receives it in the "car_model" extra.
 */
public class CarModel implements Serializable {

    private final String mBrand;
    private final String mModel;
    private final String mRegNo;

    public CarModel(String brand, String model, String regNo) {
        mBrand = brand;
        mModel = model;
        mRegNo = regNo;
    }

    public String getmBrand() {
        return mBrand;
    }

    public String getmModel() {
        return mModel;
    }

    public String getmRegNo() {
        return mRegNo;
    }
}
