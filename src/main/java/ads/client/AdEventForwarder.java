/*
 * Forwards ad lifecycle events from AdListenerBase to an AdCallback, and drops each event when no
 * callback was given. Failure-to-show events arrive as a ResponseInfoParcel and are converted to
 * an ErrorInfo before they are passed on.
 */
package ads.client;

import ads.AdCallback;
import ads.ErrorInfo;

public final class AdEventForwarder extends AdListenerBase
{
    /**
     * May be null, so every forwarding method checks it before calling.
     */
    private final AdCallback listener;

    public AdEventForwarder(AdCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onAdClicked()
    {
        if (listener != null)
        {
            listener.onAdClicked();
        }
    }

    @Override
    public final void onAdImpression()
    {
        if (listener != null)
        {
            listener.onAdImpression();
        }
    }

    @Override
    public final void onAdDismissed()
    {
        if (listener != null)
        {
            listener.onAdDismissed();
        }
    }

    @Override
    public final void onAdShowed()
    {
        if (listener != null)
        {
            listener.onAdShowed();
        }
    }

    @Override
    public final void onAdFailedToShow(ResponseInfoParcel responseInfo)
    {
        if (listener != null)
        {
            // The conversion runs only when a callback exists, so no ErrorInfo is built for a null
            // listener.
            ErrorInfo adResponseInfo = responseInfo.toResponseInfo();
            listener.onAdFailedToShow(adResponseInfo);
        }
    }
}
