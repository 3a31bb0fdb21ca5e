/*
 * Mutable model for one settings card. It holds display strings, an icon resource, a numeric
 * value, selection and enable flags, and an itemType code from CarBleItem that CarBleAdapter.find
 * searches by. Each constructor sets only the fields it takes, and the rest keep their
 * initializers. As a Parcelable it carries only name, unit, hint, uploadNum, imgId and itemType,
 * so value, clickStatu and enable come back at their initial values.
 */
package com.calbenor.ble.eb08_dt;

import android.os.Parcel;
import android.os.Parcelable;

public class CarBleBean implements Parcelable {

    public String name = "";
    public String unit = "";
    public String hint = "";
    public int value = -10086;   //  值
    /**
     * Stays null unless a constructor taking it is used, unlike the empty-string defaults of name,
     * unit and hint.
     */
    public String uploadNum;  //  上报的值
    /**
     * Drawable resource id that CarBleAdapter passes to setBackgroundResource; it is 0 when no
     * constructor sets it.
     */
    public int imgId;

    public boolean clickStatu = false;
    public int itemType = 0;  // ITEM_ 开头常量
    /**
     * When false, CarBleAdapter disables the row and dims its icon; CarBleAdapter.updateEnable
     * sets this flag on every card.
     */
    public boolean enable = true;

    public CarBleBean() {
    }


    public CarBleBean(String hint, int imgId) {
        this.hint = hint;
        this.imgId = imgId;
    }

    public CarBleBean(String hint, boolean clickStatu, int imgId) {
        this.hint = hint;
        this.clickStatu = clickStatu;
        this.imgId = imgId;
    }

    /**
     * Passing null for name replaces the empty default, after which isEquals on this bean throws
     * NullPointerException.
     */
    public CarBleBean(String name, String unit, String hint, boolean clickStatu) {
        this.name = name;
        this.unit = unit;
        this.hint = hint;
        this.clickStatu = clickStatu;
    }

    /**
     * Only constructors that take itemType give find something to match. All others leave it at 0,
     * the same code as ITEM_SPEED_GEAR.
     */
    public CarBleBean(int itemType, String hint, int imgId) {
        this.itemType = itemType;
        this.hint = hint;
        this.imgId = imgId;
    }

    public CarBleBean(int itemType, String hint, String name, int imgId) {
        this.itemType = itemType;
        this.hint = hint;
        this.name = name;
        this.imgId = imgId;
    }

    public CarBleBean(String name, String unit, String hint) {
        this.name = name;
        this.unit = unit;
        this.hint = hint;
    }

    public CarBleBean(String name, String hint) {
        this.name = name;
        this.hint = hint;
    }

    public CarBleBean(String hint, boolean clickStatu) {
        this.hint = hint;
        this.clickStatu = clickStatu;
    }

    public CarBleBean(String hint) {
        this.hint = hint;
    }

    public CarBleBean(String name, String unit, String hint, String uploadNum, int imgId) {
        this.name = name;
        this.unit = unit;
        this.hint = hint;
        this.uploadNum = uploadNum;
        this.imgId = imgId;
    }

    public CarBleBean(String name, String unit, String hint, String uploadNum) {
        this.name = name;
        this.unit = unit;
        this.hint = hint;
        this.uploadNum = uploadNum;
    }

    public CarBleBean(String name, String unit, String hint, int imgId) {
        this.name = name;
        this.unit = unit;
        this.hint = hint;
        this.imgId = imgId;
    }

    @Override
    public String toString() {
        return "CarBleBean{" +
                "name='" + name + '\'' +
                ", unit='" + unit + '\'' +
                ", hint='" + hint + '\'' +
                ", value=" + value +
                ", uploadNum='" + uploadNum + '\'' +
                ", imgId=" + imgId +
                ", clickStatu=" + clickStatu +
                ", itemType=" + itemType +
                ", enable=" + enable +
                '}';
    }

    //判断2个对象的参数是否相等
    public boolean isEquals(CarBleBean bean) {
        // Compares hint, name, clickStatu, enable and value; unit, uploadNum, imgId and itemType
        // are ignored. Throws NullPointerException if bean is null or this bean's hint or name is
        // null.
        return  hint.equals(bean.hint) &&
                name.equals(bean.name) &&
                hint.equals(bean.hint) &&
                clickStatu == bean.clickStatu &&
                enable == bean.enable &&
                value == bean.value;

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other shifts every later field. Field initializers run first, so value stays -10086,
     * clickStatu false and enable true.
     */
    protected CarBleBean(Parcel in) {
        name = in.readString();
        unit = in.readString();
        hint = in.readString();
        uploadNum = in.readString();
        imgId = in.readInt();
        itemType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeString(hint);
        dest.writeString(uploadNum);
        dest.writeInt(imgId);
        dest.writeInt(itemType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds beans through the protected Parcel constructor.
     */
    public static final Creator<CarBleBean> CREATOR = new Creator<CarBleBean>() {
        @Override
        public CarBleBean createFromParcel(Parcel in) {
            return new CarBleBean(in);
        }

        @Override
        public CarBleBean[] newArray(int size) {
            return new CarBleBean[size];
        }
    };
}
