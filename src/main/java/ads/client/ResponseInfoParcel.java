/*
 * Carries an error code, a domain label, a description, an optional nested cause and an optional
 * response binder through parcels, and converts them into public error objects. toResponseInfo
 * builds an ErrorInfo with at most one level of cause. toFullResponseInfo does the same and also
 * resolves the binder into a ResponseInfoInterface wrapped in ResponseDetails. writeToParcel
 * writes the five fields with ids 1 to 5.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import ads.ErrorInfo;
import ads.LoadErrorInfo;
import ads.ResponseDetails;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class ResponseInfoParcel extends ParcelableBase
{
    public static final Parcelable.Creator<ResponseInfoParcel> CREATOR = new ResponseInfoParcelCreator();
    public final int errorCode;
    public final String label;
    public final String detail;
    /**
     * Optional nested error. The conversions copy only its own code, label and detail, so any
     * deeper causes are dropped there.
     */
    public ResponseInfoParcel cause;
    /**
     * May be null. When it is set, toFullResponseInfo resolves it to a ResponseInfoInterface.
     */
    public IBinder responseBinder;

    public ResponseInfoParcel(int error, String errorDomain, String description, ResponseInfoParcel mediationResponse, IBinder response)
    {
        this.errorCode = error;
        this.label = errorDomain;
        this.detail = description;
        this.cause = mediationResponse;
        this.responseBinder = response;
    }

    public final ErrorInfo toResponseInfo()
    {
        ErrorInfo adError = null;
        // Only one level of cause is copied. For example, a parcel with code 3, whose cause has
        // code 0, whose cause has code 1, gives an ErrorInfo with code 3 and a cause with code 0.
        if (cause != null)
        {
            String description = cause.detail;
            String domain = cause.label;
            int code = cause.errorCode;
            adError = new ErrorInfo(code, domain, description);
        }
        return new ErrorInfo(this.errorCode, this.label, this.detail, adError);
    }

    public final LoadErrorInfo toFullResponseInfo()
    {
        ErrorInfo adError = null;
        if (cause != null)
        {
            String description = cause.detail;
            String domain = cause.label;
            int code = cause.errorCode;
            adError = new ErrorInfo(code, domain, description);
        }
        ResponseInfoInterface responseInfo = null;
        if (this.responseBinder != null)
        {
            IBinder binder = this.responseBinder;
            // A binder from this process yields its local object. A remote binder is wrapped in a
            // ResponseInfoProxy.
            IInterface inter = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            if (inter instanceof ResponseInfoInterface)
            {
                responseInfo = (ResponseInfoInterface)inter;
            }
            else
            {
                responseInfo = new ResponseInfoProxy(binder);
            }
        }
        // responseInfo is still null here when no binder was set, and it is passed on as null.
        ResponseDetails response = ResponseDetails.from(responseInfo);
        return new LoadErrorInfo(this.errorCode, this.label, this.detail, adError, response);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // endObject takes the position returned here, so the two calls must bracket all the field
        // writes.
        int paramStart = ParcelWriter.beginObject(dest);
        ParcelWriter.writeInt(dest, 1, this.errorCode);
        ParcelWriter.writeString(dest, 2, this.label, false);
        ParcelWriter.writeString(dest, 3, this.detail, false);
        // The cause is written as a nested parcelable, so the parcel keeps the whole chain even
        // though the conversions read only one level of it.
        ParcelWriter.writeParcelable(dest, 4, this.cause, flags, false);
        ParcelWriter.writeBinder(dest, 5, this.responseBinder, false);
        ParcelWriter.endObject(dest, paramStart);
    }
}
