/*
 * Parcelable value holding a contact search's city, zip code and radius, so it can travel between
 * Android components inside a Parcel. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order. equals compares all three fields.
 */
package de.gardevo.pxc.catalog.activities.extended_contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request parameters: city, zip code and radius
 */
class RequestData implements Parcelable {

    String city;
    String zipCode;
    double radius;

    public RequestData(String city, String zipCode, double radius) {
        this.city = city;
        this.zipCode = zipCode;
        this.radius = radius;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (!(o instanceof RequestData)) {
            return false;
        }

        RequestData that = (RequestData) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
        // comparing with ==.
        return that.city.equals(this.city) && that.zipCode.equals(this.zipCode) &&
                Double.compare(this.radius, that.radius) == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order city, zipCode, radius must stay in step with the reads in the Parcel
        // constructor, or the fields are restored shifted.
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeDouble(radius);
    }

    private RequestData(Parcel in) {
        city = in.readString();
        zipCode = in.readString();
        radius = in.readDouble();
    }

    /**
     * Parcelable requires the CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RequestData> CREATOR = new Creator<RequestData>() {

        @Override
        public RequestData createFromParcel(Parcel in) {
            return new RequestData(in);
        }

        @Override
        public RequestData[] newArray(int size) {
            return new RequestData[size];
        }
    };
}
