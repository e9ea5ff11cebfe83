/*
 * Rebuilds an IntParcel from a field-tagged parcel. It walks the fields up to the end position
 * given by the header, keeps the int in field 2, skips all other fields, and then checks the end
 * position.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class IntParcelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel source)
    {
        int value = 0;
        int paramStart = ParcelReader.validateHeader(source);
        while (source.dataPosition() < paramStart)
        {
            int param = ParcelReader.readFieldHeader(source);
            int paramType = ParcelReader.fieldId(param);
            // If field 2 is absent, value stays 0. If field 2 appears more than once, the last
            // value read wins.
            if (paramType != 2)
            {
                ParcelReader.skipField(source, param);
            }
            else
            {
                value = ParcelReader.readInt(source, param);
            }
        }
        ParcelReader.checkEnd(source, paramStart);
        return new IntParcel(value);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new IntParcel[size];
    }
}
