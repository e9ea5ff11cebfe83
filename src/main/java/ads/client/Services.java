package ads.client;

import com.google.android.gms.internal.ads.gt;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.nt;

public final class Services
{
    private static final Services instance = new Services();
    private final gt firstService;
    private final ht secondService;
    private final nt thirdService;

    protected Services()
    {
        gt firstService = new gt();
        ht secondService = new ht();
        nt thirdService = new nt();

        this.firstService = firstService;
        this.secondService = secondService;
        this.thirdService = thirdService;
    }

    public static gt getFirstService()
    {
        return instance.firstService;
    }

    public static ht getSecondService()
    {
        return instance.secondService;
    }

    public static nt getThirdService()
    {
        return instance.thirdService;
    }
}
